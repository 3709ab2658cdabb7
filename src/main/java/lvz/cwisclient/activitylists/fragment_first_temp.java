/*
 * Shows a pull-to-refresh grid of news records of one class name, loaded from a server one page at
 * a time. onCreateView builds the grid and adapter and starts the first fetch.
 * ShowNewsRecordByClass opens a waiting dialog and runs GetNewsRecordByClassTask, whose
 * onPostExecute appends each accepted reply to CurListNewsStrings, advances CurPagenum and
 * rebuilds every row from the whole saved text through LoadGridItem. LoadGridItem then calls
 * FlushScalePic, which starts one GetScalePicFileTask per row to reuse or download a picture file
 * and store its path in that row. A click opens functions_news_show with the row's code, and
 * onResume rebuilds the rows from the saved text.
 */
package lvz.cwisclient.activitylists;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_news_show;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.library_cwistcp.cwisfuncs.CwisNews;
import lvz.library_cwistcp.cwistcp.TcpOperator;

/**
 * CurPagenum is the next page to request and CurListNewsStrings is the text of every page accepted
 * so far; the grid rows are always rebuilt from that text.
 */
public class fragment_first_temp extends Fragment {

	// 定义下拉刷新网格
	private PullToRefreshGridView mPullRefreshGridView;

	// 定义网格控件
	private GridView mGridView;

	// 网格索引项列表
	private ArrayList<HashMap<String, Object>> lstGridItem;

	// 网格SimpleAdapter
	private MySimpleAdapter mAdapter;

	// 上下文参数
	Context context;

	private View curView = null;
	
    /*定义处理提示框控件*/
    ProcessWaiting waiting;

	// 查询页码
	private int CurPagenum = 0;

	// 单页查询信息记录数
	private int pagelines = 5;

	// 下拉刷新标志
	private boolean isPullDownToRefresh = false;

	// 当前信息项列表信息
	private String CurListNewsStrings = "";

	// 当前新闻种类
	private String CurNewsClassName = "我的消息";

	// 显示图像宽度
	private int picWidth = 60;

	/**
	 * Takes effect only for queries built after this call. Until it is called, the default class
	 * name is used. It is also kept in the arguments, so call it before the fragment is added.
	 */
	public void SetNewsClassName(String NewsClassName)
    {
    	// A fresh Bundle is written each time, so any arguments set before are replaced.
    	CurNewsClassName = NewsClassName;
    	Bundle args = new Bundle();
    	args.putString("NewsClassName", NewsClassName);
    	setArguments(args);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every subclass shares this layout.
        curView = inflater.inflate(R.layout.fragment_first_1, container, false);
        context = curView.getContext();
        // A fragment the system rebuilt gets its class name back from the arguments.
        if (getArguments() != null) CurNewsClassName = getArguments().getString("NewsClassName");
        
        waiting = new ProcessWaiting(context,1.0f,0.1f);
		waiting.SetsetCancelable(false);
		waiting.SetAutoCancelableTime(30);
        
        // 信息项显示区域
		mPullRefreshGridView = (PullToRefreshGridView) curView.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		// 新闻记录列表
		lstGridItem = new ArrayList<HashMap<String, Object>>();

		// 设置下拉刷新刷新监听
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// Both pull directions ask for the page after the last one loaded, so new rows are
			// appended rather than replacing the list.
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				isPullDownToRefresh = true;
				ShowNewsRecordByClass();
			}
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				isPullDownToRefresh = true;
				ShowNewsRecordByClass();
			}
		});

		// 初始化显示适配器
		InitAdapter();

		// 设置显示图像适配参数
		SetShowPictureSize();

		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new ItemClickListener());
		
		// 查询信息项记录
		ShowNewsRecordByClass();
        return curView;
    }

	@Override
	public void onResume()
	{
		// 如果切换界面后再返回则直接刷新显示
		if((lstGridItem!=null)&&(!CurListNewsStrings.equals("")))
		{
			// Rebuilds rows from the saved reply text, so coming back shows the list without a new
			// server call; LoadGridItem also starts the picture tasks again.
			lstGridItem.clear();
			LoadGridItem(CurListNewsStrings);
		}
		super.onResume();
	}
	
	// 单击事件监听器
    class ItemClickListener implements AdapterView.OnItemClickListener {
       public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
                               View arg1,//The view within the AdapterView that was clicked
                               int arg2,//The position of the view in the adapter
                               long arg3//The row id of the item that was clicked
       )
       {
    	   // Ignores a click while the list is empty.
    	   if(mAdapter.getCount()==0) return;
			
    	   // grid_code holds field 1 of the record line and is the identifier handed to the news
    	   // screen.
    	   String newsID = (String)((HashMap<String, Object>)mAdapter.getItem(arg2)).get("grid_code");		           
    	   mAdapter.SetCurItemPos(arg2);
    	   mAdapter.notifyDataSetChanged();
			
    	   ShowNews(newsID);
       }
    }

	// 初始化网格适配器
    void InitAdapter() {
		// 生成适配器的Item和动态数组对应的元素

		mAdapter = new MySimpleAdapter(
				context,//
				lstGridItem,// 数据源
				R.layout.functions_pullrefresh_gridview_item,//
				new String[] { "grid_code", "pic_code", "grid_pic", "grid_name" },
				new int[] { R.id.grid_code, R.id.pic_code, R.id.grid_pic, R.id.grid_name });
	}

    // 更新消息
    void ShowNewsRecordByClass() {
		// For class X on the first page this builds X,0,5,1|10,0,0; the page part rises with each
		// accepted reply.
		String extend = CurNewsClassName + "," + CurPagenum + "," + pagelines + ",1|10,0,0" ;
		
		// The dialog is stopped in the task's onPostExecute and also in FlushScalePic when rows
		// load.
		waiting.StartForLoading();
		// 通知显示
		new GetNewsRecordByClassTask().execute(extend); 
	}
	
    void ShowNews(String newsID)
    {
    	// 向附加数据Intent中写入要显示记录的newsID
		Intent intent = StaticIntentHandleHelper.SetStringToIntent(newsID);
		// 设置要跳转的Activity
		intent.setClass(context,functions_news_show.class);
		// 跳转
		startActivity(intent);
    }

    // 设置显示图像大小
  	private void SetShowPictureSize() {
  		int screenw  = StaticIntentHandleHelper.GetScreenWidth(context);
  		// With a screen 720 wide and ScreenSizeType 0, pictures are 720 / 6 = 120 wide.
  		picWidth = screenw / (MainActivity.ScreenSizeType+6);
  		mAdapter.SetPictureWidth(picWidth);
  	}

  	// 加载项目单元
  	private void LoadGridItem(String resultString) {
  		
  		if(lstGridItem != null)lstGridItem.clear();
  		
  		// Every accepted reply is joined into one text, so this parses all pages loaded so far.
  		String[] result = resultString.split("\r\n");
  		
  		if((result==null)||(result.equals(""))) return;

  		String[] dataValues;
  		
  		for (int i = 0; i < result.length; i++) {

  			dataValues = result[i].split("\uFF5E");

  			// A line with fewer than five fields stops parsing: later lines are dropped and
  			// FlushScalePic is not reached.
  			if ((dataValues == null) || (dataValues.length < 5)) return;

  			// Example: fields a, 7, p9, T, D give grid_code 7, pic_code p9 and a name of T and D
  			// on two lines.
  			String grid_name = dataValues[3] + "\r\n" + dataValues[4];

  			// 新建List
  			HashMap<String, Object> map = new HashMap<String, Object>();
  			
  			map.put("grid_code", dataValues[1] + "");
  			map.put("pic_code", dataValues[2] + "");
  			// Stays empty until GetScalePicFileTask supplies the local file path.
  			map.put("grid_pic", "");
  			map.put("grid_name", grid_name);
  			
  			lstGridItem.add(map);
  		}
  		
  		FlushScalePic();

  	}
  	
  	String SaveViewListString(String newsQueryresult) {
  		
  		// Only replies passing the check are appended, each followed by a line break.
  		if(TcpOperator.CheckReceiveTcpString(newsQueryresult)){
  			CurListNewsStrings += newsQueryresult + "\r\n";
  		}
  		return CurListNewsStrings;
  	}

  	void FlushScalePic() {
  		// 缩放图片
  		int count = lstGridItem.size();

  		// One picture task per row, tagged with its position so the result can find the row again.
  		for (int i = 0; i < count; i++) {
  			HashMap<String, Object> listitem = (HashMap<String, Object>) mAdapter
  					.getItem(i);
  			
  			String pic_code = (String) listitem.get("pic_code");
  			
	  		// 异步缩放图片，并在缩放完成后显示
			new GetScalePicFileTask().execute(i + "", pic_code);
  		}
  		// Stops the dialog as soon as the tasks are started, before any picture has arrived.
  		waiting.StopForLoading();
  	}

  	// 异步任务获取信息
  	class GetNewsRecordByClassTask extends AsyncTask<String, Void, String> {

  		// 获取消息记录列表
  		protected String doInBackground(String... params) {
  			isPullDownToRefresh = false;
  			// 说明字符串
  			String extend = params[0];

  			// 从服务器获取记录
  			CwisNews Operator = new CwisNews(context,StaticUserBaseInfo.qMessage);
  			// The network call runs off the main thread and reads context and the shared message
  			// object here.
  			String result = Operator.NewsRecordByClass(extend);
  			return result;
  		}

  		@Override
  		protected void onPostExecute(String result) {
  			
  			// Re-attaching the adapter and ending the refresh animation happen whether or not the
  			// reply passes the check.
  			mGridView.setAdapter(mAdapter);
  			mPullRefreshGridView.onRefreshComplete();
  			
  			// On a failed reply the page number and saved text stay unchanged, so the next pull
  			// asks for the same page again; on success with 10 rows and 5 per page the selection
  			// moves to row 5, the first new row.
  			if(TcpOperator.CheckReceiveTcpString(result)){
	  			// 更新当前页页码
	  			CurPagenum += 1;
	  			// 保存查询结果
	  			CurListNewsStrings = SaveViewListString(result);
	  			// 根据查询结果加载列表显示
	  			LoadGridItem(CurListNewsStrings);
	  			// 定位到新加载的记录
	  			mGridView.setSelection(mAdapter.getCount()-pagelines);
  			}
  			else result = "";
  			
  			waiting.StopForLoading();

  			super.onPostExecute(result);
  		}
  	}

  	// 异步任务获取图片数据，结果为"序号▓文件路径"
  	class GetScalePicFileTask extends AsyncTask<String, Void, String> {

  		// 获取图片数据
  		protected String doInBackground(String... params) {

  			String picCode = params[1];

  			// A picture code that fails the check yields an empty result, which onPostExecute
  			// treats as nothing to set.
  			if(!TcpOperator.CheckReceiveTcpString(picCode))return"";

  			// Pictures are cached as files named by their code in the temp folder; an existing
  			// file is reused without a server call.
  			String picFile = MainActivity.temppath + "/" + picCode + ".jpg";
  			if (FilePathHelper.isFileExist(picFile))
  				return params[0] + "\u2593" + picFile;

  			//从服务器获取照片文件
  			CwisNews Operator = new CwisNews(context,StaticUserBaseInfo.qMessage);
  			Operator.NewsRecordPics(picCode, picFile);
  			
  			return  params[0] + "\u2593" + picFile;
  		}

  		protected void onPostExecute(String result) {
  			String[] tmps = result.split("\u2593");

  			if (tmps.length == 2) {
  				int index = Integer.parseInt(tmps[0]);

  				// The list may have been rebuilt smaller since the task started, so the position
  				// is checked against the current count.
  				if (mAdapter.getCount()>index) {
  					HashMap<String, Object> listitem = (HashMap<String, Object>) mAdapter
  						.getItem(index);

  					listitem.put("grid_pic", tmps[1]);
  				}
  			}
  			
  			mAdapter.notifyDataSetChanged();
  			mPullRefreshGridView.onRefreshComplete();

  			super.onPostExecute(result);
  		}
  	}
}
