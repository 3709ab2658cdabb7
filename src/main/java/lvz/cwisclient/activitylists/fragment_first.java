/*
 * Shows a pull-to-refresh grid of news with a bottom bar of four news classes; each class has its
 * own row list, adapter, page counter and cached text, all indexed by CurBottomGridPos. Tapping a
 * class or pulling the grid calls ShowNewsRecordByClass, which builds a query and either runs
 * GetNewsRecordByClassTask or rebuilds rows from the cache. Each successful page is appended to
 * that class's cached text, LoadGridItem parses the whole cache into rows, and FlushScalePic
 * starts one GetScalePicFileTask per row to fill in image paths. A waiting dialog and a disabled
 * bottom grid cover each load, and tapping a row opens functions_news_show with that row's news
 * code.
 */
package lvz.cwisclient.activitylists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_news_show;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.library_cwistcp.cwisfuncs.CwisNews;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class fragment_first extends Fragment {
    Context context;
    private static String TAG = "fragment_first";
    private View curView = null;
    private ImageView top_pic;
    /**
     * Page size sent in each query; also used to scroll back to the start of the newest page.
     */
    private int pagelines = 5;
    /**
     * Forces a fetch even when the class has not changed; it is cleared in the task's
     * doInBackground or in the cache branch of ShowNewsRecordByClass.
     */
    private boolean isPullDownToRefresh = false;
    /**
     * Next page to request for each class; advanced after every accepted fetch and reset to 0 in
     * onResume when that class has no cached text.
     */
    private int[] CurPagenum = new int[4];
    /**
     * Raw text of every page fetched so far for each class, each page followed by CRLF; switching
     * classes rebuilds rows from here.
     */
    private String[] ListNewsStrings = {"", "", "", ""};
    private String CurListNewsStrings = "";
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mPullGridView = null;
    private GridView mBottomGrid = null;
    /**
     * Must stay in 0..3, since it indexes the four-entry arrays and selects which row list and
     * adapter every method works on.
     */
    int CurBottomGridPos = 1;//当前所选的底部gridview的项目
    private String[] ClassNames = {"我的消息", "浙海新闻", "教务消息", "校务消息"};
    private String CurNewsClassName = ClassNames[1];//默认采用第1个
    private MySimpleAdapter mBottomGridAdapter = null;
    /**
     * Icon shown for a class that is not selected.
     */
    int[] sIconArray = new int[]{
            R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher};
    /**
     * Icon shown for the selected class, by the same index as sIconArray.
     */
    int[] sIconArray2 = new int[]{
            R.drawable.xuegong, R.drawable.jiaowu,
            R.drawable.caiwu, R.drawable.xiaoka};

    /**
     * Class of the last query; starting at -1 makes the first call to ShowNewsRecordByClass always
     * fetch.
     */
    int CurClassid = -1;
    static final int MENU_SET_MODE = 0;
    private ArrayList<HashMap<String, Object>> lstGridItem0;
    private ArrayList<HashMap<String, Object>> lstGridItem1;
    private ArrayList<HashMap<String, Object>> lstGridItem2;
    private ArrayList<HashMap<String, Object>> lstGridItem3;

    /**
     * One adapter per class over lstGridItem0..3; the methods change those lists in place and then
     * notify the matching adapter.
     */
    private MySimpleAdapter[] mAdapter;
    private ProcessWaiting waiting;
    private int picWidth = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: InitActivity creates mAdapter and finds mBottomGrid, which
        // SetShowPictureSize and InitBottomGridView then use.
        curView = inflater.inflate(R.layout.fragment_first, container, false);
        context = curView.getContext();
        InitActivity();
        SetShowPictureSize();
        InitBottomGridView();//底部分类栏
        LoadTopPicture();
        return curView;
    }

    @Override
    public void onResume() {//刷新后重新载入新数据

        // Picks the row list of the current class, defaulting to class 1.
        ArrayList<HashMap<String, Object>> lstGridItem = lstGridItem1;
        if (CurBottomGridPos == 0) {
            lstGridItem = lstGridItem0;
        } else if (CurBottomGridPos == 1) {
            lstGridItem = lstGridItem1;
        } else if (CurBottomGridPos == 2) {
            lstGridItem = lstGridItem2;
        } else if (CurBottomGridPos == 3) {
            lstGridItem = lstGridItem3;
        }

        // Refreshes only after the login check passes; with cached text the rows are rebuilt from
        // it, otherwise paging restarts at 0 and a fetch runs.
        if (lstGridItem != null && CheckPermission.checkPermission.CheckLoginPass(context)) {
            lstGridItem.clear();
            if (ListNewsStrings[CurBottomGridPos] != "") {
                LoadGridItem(ListNewsStrings[CurBottomGridPos]);
                mBottomGrid.setEnabled(true);
            } else {
                CurPagenum[CurBottomGridPos] = 0;
                ShowNewsRecordByClass(CurBottomGridPos);
                // Closes the dialog ShowNewsRecordByClass opened while the fetch continues; the
                // task's onPostExecute re-enables the bottom grid when it ends.
                waiting.StopForLoading();
            }
            mBottomGrid.setSelection(CurBottomGridPos);
            mBottomGridAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    void InitActivity() {
        waiting = new ProcessWaiting(context, 1f, 0.1f);
        // The dialog cannot be dismissed by the user; SetAutoCancelableTime is given 30.
        waiting.SetsetCancelable(false);
        waiting.SetAutoCancelableTime(30);
        mPullRefreshGridView = (PullToRefreshGridView) curView.
                findViewById(R.id.pull_refresh_grid);
        mPullGridView = mPullRefreshGridView.getRefreshableView();
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPullDownToRefresh = true;
                ShowNewsRecordByClass(CurBottomGridPos);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPullDownToRefresh = true;
                ShowNewsRecordByClass(CurBottomGridPos);
            }
        });

        // The lists must exist before InitAdapter, since each adapter is built over one of them.
        lstGridItem0 = new ArrayList();
        lstGridItem1 = new ArrayList();
        lstGridItem2 = new ArrayList();
        lstGridItem3 = new ArrayList();
        InitAdapter();
        mPullGridView.setAdapter(mAdapter[CurBottomGridPos]);
        mPullGridView.setOnItemClickListener(new ItemClickListener());
        mBottomGrid = (GridView) curView.findViewById(R.id.bottomgrid);
    }

    void InitAdapter() {
        mAdapter = new MySimpleAdapter[]{
                new MySimpleAdapter(context, lstGridItem0, R.layout.functions_pullrefresh_gridview_item,//Item布局
                        new String[]{"grid_code", "pic_code", "grid_pic", "grid_name"},
                        new int[]{R.id.grid_code, R.id.pic_code, R.id.grid_pic, R.id.grid_name}),
                new MySimpleAdapter(context, lstGridItem1, R.layout.functions_pullrefresh_gridview_item,//Item布局
                        new String[]{"grid_code", "pic_code", "grid_pic", "grid_name"},
                        new int[]{R.id.grid_code, R.id.pic_code, R.id.grid_pic, R.id.grid_name}),
                new MySimpleAdapter(context, lstGridItem2, R.layout.functions_pullrefresh_gridview_item,//Item布局
                        new String[]{"grid_code", "pic_code", "grid_pic", "grid_name"},
                        new int[]{R.id.grid_code, R.id.pic_code, R.id.grid_pic, R.id.grid_name}),
                new MySimpleAdapter(context, lstGridItem3, R.layout.functions_pullrefresh_gridview_item,//Item布局
                        new String[]{"grid_code", "pic_code", "grid_pic", "grid_name"},
                        new int[]{R.id.grid_code, R.id.pic_code, R.id.grid_pic, R.id.grid_name})
        };
    }

    protected void InitBottomGridView() {//底部新闻分类展示
        ArrayList<HashMap<String, Object>> lstBottomGridItem = new ArrayList();
        for (int i = 0; i < ClassNames.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("grid_icon", sIconArray[i]);//添加图像资源的ID
            map.put("grid_name", ClassNames[i]);//按序号做ItmeText
            lstBottomGridItem.add(map);
        }
        // getView compares each position with CurBottomGridPos, not with the adapter's own stored
        // position, to swap between the two icon sets and paint the selected cell's background.
        mBottomGridAdapter = new MySimpleAdapter(context, lstBottomGridItem,
                R.layout.fragment_first_bottomgriditem,//Item布局
                new String[]{"grid_icon", "grid_name"}, new int[]{R.id.grid_icon, R.id.grid_name}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView grid_icon = (ImageView) view.findViewById(R.id.grid_icon);
                if (CurBottomGridPos == position) {
                    grid_icon.setImageResource(sIconArray2[CurBottomGridPos]);
                    view.setBackgroundResource(R.color.selectbackblue2);
                } else {
                    grid_icon.setImageResource(sIconArray[position]);
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        mBottomGrid.setAdapter(mBottomGridAdapter);
        mBottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps within StaticClickDelay.delaytime of the last one are ignored, so one query
                // runs at a time.
                if (StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime)) {
                    return;
                }
                mPullGridView.setEnabled(false);
                CurBottomGridPos = position;
                CurNewsClassName = ClassNames[CurBottomGridPos];
                // Called with an empty result to read back the class's cached text; an empty cache
                // means the class was never loaded, so it is fetched, otherwise its adapter is
                // shown and rows are rebuilt with no network call.
                CurListNewsStrings = SaveViewListString(CurBottomGridPos, "");
                if (CurListNewsStrings.equals("")) {
                    ShowNewsRecordByClass(CurBottomGridPos);
                } else {
                    mPullGridView.setAdapter(mAdapter[CurBottomGridPos]);
                    LoadGridItem(CurListNewsStrings);
                    mAdapter[CurBottomGridPos].notifyDataSetChanged();
                    mPullRefreshGridView.onRefreshComplete();
                }
                mBottomGridAdapter.SetCurItemPos(position);
                mBottomGridAdapter.notifyDataSetChanged();
                mPullGridView.setEnabled(true);

            }
        });
    }

    /**
     * Builds the query as class name, page, page size, then flags; class 0 sends 1|10 as the
     * fourth field and the others send 1. For example, class 2 on its first page with pagelines 5
     * sends its name followed by ,0,5,1,0,0.
     */
    void ShowNewsRecordByClass(int classid) {
        String extend = "";
        switch (classid) {
            case 0:
                extend = CurNewsClassName + "," + CurPagenum[classid] + "," + pagelines + ",1|10,0,0";
                break;
            case 1:
                extend = CurNewsClassName + "," + CurPagenum[classid] + "," + pagelines + ",1,0,0";
                break;
            case 2:
                extend = CurNewsClassName + "," + CurPagenum[classid] + "," + pagelines + ",1,0,0";
                break;
            case 3:
                extend = CurNewsClassName + "," + CurPagenum[classid] + "," + pagelines + ",1,0,0";
                break;
            default:
                break;
        }
        waiting.StartForLoading();
        mBottomGrid.setEnabled(false);
        // Fetches when the class changed since the last query or a pull asked for it; otherwise
        // rows come from the cache and the busy state is undone at once.
        if (CurClassid != classid) {
            CurClassid = classid;
            new GetNewsRecordByClassTask().execute(extend);
        } else if (isPullDownToRefresh == true) {
            new GetNewsRecordByClassTask().execute(extend);
        } else {
            CurListNewsStrings = SaveViewListString(CurBottomGridPos, "");
            LoadGridItem(CurListNewsStrings);
            isPullDownToRefresh = false;
            mPullRefreshGridView.onRefreshComplete();
            waiting.StopForLoading();
            mBottomGrid.setEnabled(true);
        }
    }

    void LoadTopPicture() {
        top_pic = (ImageView) curView.findViewById(R.id.top_pic);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.zjhydx1);
        // Scales the banner bitmap to the screen width.
        int screenW = StaticIntentHandleHelper.GetScreenWidth((Activity) context);
        top_pic.setImageBitmap(BitmapHelper.fitBitmap(bmp,screenW));
    }

    /**
     * 展示图片宽度 = 屏幕宽度 / (ScreenSizeType + 6)
     */
    private void SetShowPictureSize() {
        int screenw = StaticIntentHandleHelper.GetScreenWidth(context);
        // For example, a 1080-pixel screen with ScreenSizeType 0 gives picWidth 1080 / 6 = 180,
        // which every class adapter receives.
        picWidth = screenw / (MainActivity.ScreenSizeType + 6);
        for (int i = 0; i < mAdapter.length; i++) {
            mAdapter[i].SetPictureWidth(picWidth);
        }
    }

    /**
     * Clears the current class's rows, then splits the text into CRLF lines and each line into
     * fields on U+FF5E. Field 1 is the news code, field 2 the picture code, and fields 3 and 4
     * joined by CRLF form the label; field 0 is not used. A line with fewer than 5 fields ends
     * parsing, keeping only the rows added before it. For example, a～101～77～T～S gives code 101,
     * picture 77 and label T, CRLF, S.
     */
    private void LoadGridItem(String resultString) {
        if (CurBottomGridPos == 0 && lstGridItem0 != null) {
            lstGridItem0.clear();
        } else if (CurBottomGridPos == 1 && lstGridItem1 != null) {
            lstGridItem1.clear();
        } else if (CurBottomGridPos == 2 && lstGridItem2 != null) {
            lstGridItem2.clear();
        } else if (CurBottomGridPos == 3 && lstGridItem3 != null) {
            lstGridItem3.clear();
        }
        String result[] = resultString.split("\r\n");
        if (result == null || result.equals("")) {
            return;
        }
        for (int i = 0; i < result.length; i++) {
            String dataValues[] = result[i].split("\uff5e");
            if (dataValues == null || dataValues.length < 5) {
                return;
            }
            String grid_name = dataValues[3] + "\r\n" + dataValues[4];
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("grid_code", "" + dataValues[1]);//新闻编号
            map.put("pic_code", "" + dataValues[2]);//图片编号
            // Left empty here; GetScalePicFileTask later fills it with the local image path.
            map.put("grid_pic", "");//图片文件路径，稍后载入
            map.put("grid_name", grid_name);//按序号做ItmeText
            if (CurBottomGridPos == 0) {
                lstGridItem0.add(map);
            } else if (CurBottomGridPos == 1) {
                lstGridItem1.add(map);
            } else if (CurBottomGridPos == 2) {
                lstGridItem2.add(map);
            } else if (CurBottomGridPos == 3) {
                lstGridItem3.add(map);
            }
        }
        // After the rows change, the adapter redraws and the image tasks for the new rows start.
        mAdapter[CurBottomGridPos].notifyDataSetChanged();
        FlushScalePic();
    }

    /**
     * Appends the result and a CRLF to the class's cache only when CheckReceiveTcpString accepts
     * it, then returns the whole cache, so the grid always shows every page fetched so far.
     */
    String SaveViewListString(int classid, String newsQueryresult) {
        if (TcpOperator.CheckReceiveTcpString(newsQueryresult)) {
            ListNewsStrings[classid] += newsQueryresult + "\r\n";
        }
        CurListNewsStrings = ListNewsStrings[classid];
        return CurListNewsStrings;
    }

    void FlushScalePic() {
        // Counts the rows of the current class; each gets its own image task.
        int count = lstGridItem0.size();
        if (CurBottomGridPos == 0) {
            count = lstGridItem0.size();
        } else if (CurBottomGridPos == 1) {
            count = lstGridItem1.size();
        } else if (CurBottomGridPos == 2) {
            count = lstGridItem2.size();
        } else if (CurBottomGridPos == 3) {
            count = lstGridItem3.size();
        }
        for (int i = 0; i < count; i++) {
            String pic_code = (String) ((HashMap<String, Object>) mAdapter[CurBottomGridPos].getItem(i)).get("pic_code");
            // Each task gets its row index as text with the picture code, so results can return in
            // any order and still land on the right row.
            new GetScalePicFileTask().execute(i + "", pic_code);
        }
        waiting.StopForLoading();
    }

    void ShowNews(String newsID) {
        Intent intent = StaticIntentHandleHelper.SetStringToIntent(newsID);
        intent.setClass(context, functions_news_show.class);
        startActivity(intent);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Ignores taps while the current class has no rows.
            if (mAdapter[CurBottomGridPos].getCount() == 0) {
                return;
            }
            HashMap<String, Object> item = (HashMap<String, Object>) mAdapter[CurBottomGridPos].getItem(position);
            String newsID = (String) item.get("grid_code");
            mAdapter[CurBottomGridPos].SetCurItemPos(position);
            mAdapter[CurBottomGridPos].notifyDataSetChanged();
            ShowNews(newsID);
        }
    }


    // AsyncTask<三个泛型：传入参数的数据类型，进度的数据类型，返回结果的数据类型>
    class GetNewsRecordByClassTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; clearing the flag here means a later call for the same
            // class without a pull uses the cache.
            isPullDownToRefresh = false;
            String extend = params[0];
            String result = "";
            CwisNews Operator = new CwisNews(context, StaticUserBaseInfo.qMessage);
            result = Operator.NewsRecordByClass(extend);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mPullGridView.setAdapter(mAdapter[CurBottomGridPos]);
            mPullRefreshGridView.onRefreshComplete();
            // An accepted result advances the page counter so the next pull requests the following
            // page; any other result is blanked so nothing is added to the cache.
            if (TcpOperator.CheckReceiveTcpString(result)) {
                CurPagenum[CurBottomGridPos]++;
            } else {
                result = "";
            }
            CurListNewsStrings = SaveViewListString(CurBottomGridPos, result);
            LoadGridItem(CurListNewsStrings);
            // Scrolls so the newest page starts at the top, for example position 10 when 15 rows
            // are shown and pagelines is 5.
            mPullGridView.setSelection(mAdapter[CurBottomGridPos].getCount() - pagelines);
            mBottomGrid.setEnabled(true);
            waiting.StopForLoading();
            super.onPostExecute(result);
        }
    }

    // AsyncTask<三个泛型：传入参数的数据类型，进度的数据类型，返回结果的数据类型>
    class GetScalePicFileTask extends AsyncTask<String, Void, String> {
        // The class whose rows this task fills, fixed when the task is made.
        int classid = CurBottomGridPos;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the row index and params[1] the picture code; a code that
            // CheckReceiveTcpString rejects returns an empty string, which onPostExecute skips
            // because splitting it gives one part.
            String picCode = params[1];
            String mTempPicFile = "";
            if (TcpOperator.CheckReceiveTcpString(picCode) == false) {
                return mTempPicFile;
            }
            // Images are cached as temppath/code.jpg: an existing file is reused, otherwise
            // NewsRecordPics downloads it. Both paths return the row index and the path joined by
            // ▓.
            mTempPicFile = MainActivity.temppath + "/" + picCode + ".jpg";
            if (FilePathHelper.isFileExist(mTempPicFile)) {
                mTempPicFile = params[0] + "▓" + mTempPicFile;//不用存文件
                return mTempPicFile;
            } else {
                CwisNews Operator = new CwisNews(context, StaticUserBaseInfo.qMessage);
                Operator.NewsRecordPics(picCode, mTempPicFile);
                mTempPicFile = params[0] + "▓" + mTempPicFile;
                return mTempPicFile;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            String[] tmps = result.split("▓");
            if (tmps.length == 2) {
                int index = Integer.parseInt(tmps[0]);
                // The bounds check matters because the class's rows may have been reloaded with
                // fewer entries since this task started.
                if (mAdapter[classid].getCount() > index) {
                    HashMap<String, Object> listitem = (HashMap<String, Object>) mAdapter[classid].getItem(index);
                    listitem.put("grid_pic", tmps[1]);
                }
            }
            // Redraws the class this task was created for, which may no longer be the class on
            // screen.
            mAdapter[classid].notifyDataSetChanged();
            mPullRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
