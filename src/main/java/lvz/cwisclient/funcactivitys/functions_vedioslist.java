/*
 * Shows a pull-to-refresh grid of video entries fetched page by page from the server, and plays
 * the chosen entry's link in another activity. Every pull, down or up, runs
 * QueryVedioslistProcessTask with the next page number. Its result rows are parsed into maps in
 * lstGridItem, the list the adapter displays. FlushScalePic then starts one GetScalePicFileTask
 * per item to fetch or reuse a thumbnail file and write its path back into that item. isPullDown
 * is set before each query and decides whether new rows go to the front or the back.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisNews;

public class functions_vedioslist extends FragmentActivity {
	final static int MENU_SET_MODE = 0;
	private static String TAG = "functions_vedioslist";
	Context context;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private MySimpleAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> lstGridItem;
	/**
	 * Position of the last tapped item; it is set only by the click handler.
	 */
	private int CurItemPos = -1;// 当前项
	/**
	 * Number of the next page to request; each query takes the current value and then increments
	 * it, so the first load asks for page 0 and every later pull, in either direction, asks for
	 * the page after that.
	 */
	private int CurPagenum = 0;// 当前页码
	/**
	 * LoadGridItem reads this when results arrive, so it must be set before a query task starts.
	 */
	private boolean isPullDown = true;
	private int pagelines = 3;// 每页条数
	private int picWidth = 80;// 图片显示宽度像素
	private int picHeight = 60;// 图片显示高度像素

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_pullrefresh_gridview);

		context = this;
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		lstGridItem = new ArrayList<HashMap<String, Object>>();// 存放教学信息内容

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Toast.makeText(context, "Pull Down!", Toast.LENGTH_SHORT).show();
				isPullDown = true;
				new QueryVedioslistProcessTask().execute(CurPagenum++, pagelines);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Toast.makeText(context, "Pull Up!", Toast.LENGTH_SHORT).show();
				isPullDown = false;
				new QueryVedioslistProcessTask().execute(CurPagenum++, pagelines);
			}
		});

		mAdapter = new MySimpleAdapter(context, lstGridItem, R.layout.functions_pullrefresh_gridview_item,
				new String[] { "grid_code", "pic_code", "grid_pic", "grid_name" }, new int[] { R.id.grid_code,
						R.id.pic_code, R.id.grid_pic, R.id.grid_name });

		// 填充数据
		mGridView.setAdapter(mAdapter);
		// 单击产生下钻效果
		mGridView.setOnItemClickListener(new ItemClickListener());

		SetShowPictureSize();
		// The initial load uses page 0 while isPullDown is still true, so its rows are inserted at
		// the front like a pull-down.
		new QueryVedioslistProcessTask().execute(CurPagenum++, pagelines);
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// 判断权限，如没有则返回
		if (!CheckValidationPass()) {
			this.finish();
		}
		super.onResume();
	}

	// 检测权限有效性
	boolean CheckValidationPass() {
		if (CheckPermission.checkPermission.isDesigner(context)
				|| CheckPermission.checkPermission.CheckPermissionByActivity(this)) {
			return true;
		} else {
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	// 设置图片大小参数
	private void SetShowPictureSize() {
		int screenw = StaticIntentHandleHelper.GetScreenWidth((Activity) context);
		int screenh = StaticIntentHandleHelper.GetScreenHeight((Activity) context);
		// The thumbnail height is the screen width divided by ScreenSizeType plus 5; for example,
		// a 720-pixel-wide screen with ScreenSizeType 1 gives 720 / 6 = 120 pixels.
		picHeight = screenw / (MainActivity.ScreenSizeType + 5);
		picWidth = picHeight * screenh / screenh;
		mAdapter.SetPictureWidth(picWidth);
		mAdapter.SetPictureHeight(picHeight);
	}

	// /加载表格一项内容
	// /String[] dataValues:原数据内容，
	private void LoadGridItem(String[] dataValues) {
		// Rows with fewer than six fields, such as blank lines, are skipped, because fields 2 to 5
		// are read below.
		if (dataValues == null || dataValues.length < 6)
			return;

		String grid_name = dataValues[3] + "  " + dataValues[5];
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Field 4 is stored as grid_code, which the click handler passes to PlayVedio as the video
		// link.
		map.put("grid_code", "" + dataValues[4]);
		map.put("pic_code", "" + dataValues[2]);
		// This stays empty until a GetScalePicFileTask writes the thumbnail file path in.
		map.put("grid_pic", ""); // 图片数据
		map.put("grid_name", grid_name);
		// Pull-down inserts each row at index 0, so a page's rows end up in reverse order above
		// the existing items; pull-up appends them in order at the end.
		if (isPullDown)
			lstGridItem.add(0, map);
		else
			lstGridItem.add(map);
	}

	/**
	 * 读取视频列表 param: 1 页码， 2 每页条数
	 */
	private String[] QueryVedioslistProcess(int pagenum, int pagelines) {
		// 扩展参数：1 页码， 2 每页条数，
		String extend = pagenum + "," + pagelines + ",1,1,0";
		CwisNews operator = new CwisNews(context, StaticUserBaseInfo.qMessage);
		String result = operator.VedioRecordList(extend);// 执行查询
		// The reply holds one record per CRLF-separated line.
		String datasofcommand[] = result.split("\r\n");
		return datasofcommand;
	}

	// /<summary>
	// /后台处理缩放图片文件 task
	// /<summary>
	private class GetScalePicFileTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String index = params[0];
			String picCode = params[1];
			// Thumbnails are cached under MainActivity.temppath by picture code, so a file already
			// on disk is reused without a server request.
			String picFile = MainActivity.temppath + "/" + picCode + ".jpg";
			String result = null;// hashmap相关信息
			if (FilePathHelper.isFileExist(picFile)) {
				// The result joins the item index and the file path with ▓, and onPostExecute
				// splits them apart again.
				result = index + "▓" + picFile;
			} else {
				CwisNews operator = new CwisNews(context, StaticUserBaseInfo.qMessage);
				operator.NewsRecordPics(picCode, picFile);// 获取缩放图片文件
				result = index + "▓" + picFile;
			}
			return result;// string hashmap相关信息
		}

		// 特别注意：OnPostExecute()方法不能够被手动的去调用，
		// 因为它的调用是由系统在doInBackground()方法结束之后由系统自动调用的。
		@Override
		protected void onPostExecute(String result) {
			String[] tmps = result.split("▓");
			// Only a result that splits into exactly two parts updates an item, and the index is
			// the item's position at the time the task was started.
			if (tmps != null && tmps.length == 2) {
				// 得到listitem对象
				HashMap<String, Object> listitem = (HashMap<String, Object>) mAdapter.getItem(Integer
						.parseInt(tmps[0]));
				listitem.put("grid_pic", tmps[1]);
			}
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	// 刷新缩放图片
	void FlushScalePic() {
		// This runs after every page load and starts one task per item, including items that
		// already have a picture.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			String pic_code = (String) ((HashMap<String, Object>) mAdapter.getItem(i)).get("pic_code");// pic_code图片,grid_pic图片
			new GetScalePicFileTask().execute(String.valueOf(i), pic_code);
		}
	}

	/**
	 * 播放视频， 参数 文件的http链接地址
	 * */
	void PlayVedio(String httpLnk) {
		Intent newIntent = StaticIntentHandleHelper.SetStringToIntent(httpLnk);
		newIntent.setClass(context, functions_vedioplay.class);
		startActivity(newIntent);
	}

	// item点击监听事件
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (mAdapter.getCount() == 0)
				return;
			// grid_code holds field 4 of the record, which is used as the link to play.
			String puthttpLnk = (String) ((HashMap<String, Object>) mAdapter.getItem(arg2)).get("grid_code");
			CurItemPos = arg2;
			// The adapter is given the tapped position so it can mark that item when it redraws.
			mAdapter.SetCurItemPos(arg2);
			mAdapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();
			PlayVedio(puthttpLnk); // 播放视频
		}
	}

	/**
	 * private AsyncTask(线程类的名字) 里面三个参数<Params, Progress, Result>
	 * 分别对应着doInBackground()方法里面的参数，doInBackground()方法返回值，和OnPostExecute()方法里面的参数
	 * 这三个参数，必须在你实现的子类里面指定，如果啥参数都不需要指定，就用Void。
	 */
	private class QueryVedioslistProcessTask extends AsyncTask<Integer, Void, String[]> {
		// 后台完成某个任务的方法，注意，这个方法不能够被手动的去调用，系统会自动调用的
		// 这个方法有参数，其实是开启这条线程的时候传递过来的。
		@Override
		protected String[] doInBackground(Integer... params) {
			// This runs on a worker thread; any call without exactly a page number and a page size
			// returns null, which onPostExecute treats as a failed load.
			if (params.length != 2)
				return null;
			String[] data = null;
			int pagenum = params[0];
			int pagelines = params[1];
			data = QueryVedioslistProcess(pagenum, pagelines);
			return data; // string hashmap相关信息
		}

		// 特别注意：OnPostExecute()方法不能够被手动的去调用，
		// 因为它的调用是由系统在doInBackground()方法结束之后由系统自动调用的。
		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					// The fields in each record are separated by ～ and handed to LoadGridItem,
					// which ignores records with fewer than six fields.
					String[] datasString = result[i].split("～");
					if (datasString != null)
						LoadGridItem(datasString);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
				FlushScalePic(); // 刷新图片
				super.onPostExecute(result);
			} else {
				// The refresh indicator is closed even when nothing loaded, so the grid can be
				// pulled again.
				mPullRefreshGridView.onRefreshComplete();
			}
		}
	}
}
