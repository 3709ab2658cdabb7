/*
 * Shows one course's sign-in records as a paged list that can be pulled to refresh. The launching
 * intent supplies the page number, page size and course number as one comma-separated string. The
 * first load and each pull run QueryProcessTask, which hands these values to a CwisDjtqd query off
 * the UI thread. The text it returns is split into rows of nine fields, turned into maps keyed by
 * the column names, and put at the front of the shared listItems list. Every request advances the
 * page counter, so each pull fetches the next page, and onResume closes the screen if the
 * permission check fails.
 */
package lvz.cwisclient.funcactivitys;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisDjtqd;

public class functions_jtqd_bywificourse extends ListActivity {

	private PullToRefreshListView mPullRefreshListView;
	MySimpleAdapter ListAdapter;
	ArrayList<HashMap<String, Object>> listItems;
	Context context = null;
	String[] DataRows = null;
	ProcessWaiting waiting = null;
	
	/**
	 * The names serve as the keys of each row map and as the adapter's source columns. Their order
	 * must match mListItemId and the field order of each returned record.
	 */
	private String[] mListItemName = { "序号", "学号", "姓名", "课程名", "主讲人", "签到SSID","签到时间","听讲时长","计时次数" }; // 可以显示的字段
	private int[] mListItemId = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9 }; // 填充的列表项
	/**
	 * The page index for the next query. It is post-incremented at each request, so the first load
	 * uses the intent's value and each later pull uses the next page.
	 */
	int CurPagenum = 0;
	String  PageLines ="20";
	String  CourseNumber = "";
	String SHARED_FILE_NAME = "讲座签到明细.csv" ;
	
	/**
	 * Only an intent string that splits into exactly three parts overwrites the defaults (page 0,
	 * "20" lines, empty course); "2,20,X" gives page 2, "20" lines and course "X". A non-numeric
	 * first part makes Integer.parseInt throw, and the raw string is returned unchanged.
	 */
	String GetQueryPara()
	{
		Intent intent = this.getIntent();
       String paras = StaticIntentHandleHelper.GetStringFromIntent(intent);
        String[] tmp = paras.split(",");
        if (tmp.length == 3)
        {
        	CurPagenum    = Integer.parseInt(tmp[0]);
        	PageLines        = tmp[1];
        	CourseNumber = tmp[2];
        }  
		return paras;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    context = this;
	    
	    setContentView(R.layout.functions_pullrefresh_listview);
	    
	    GetQueryPara();
	    				 		 
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);		
						// The current page is sent and the counter then advances, so the refresh
						// after a load of page 0 asks for page 1.
						new QueryProcessTask().execute(""+CurPagenum++,PageLines,CourseNumber);
						
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						Toast.makeText(context, "已经到表尾!", Toast.LENGTH_SHORT)
								.show();
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		listItems = new ArrayList<HashMap<String, Object>>();		
		ListAdapter = new MySimpleAdapter(this, listItems,
				R.layout.functions_djt_bywificourse, mListItemName, mListItemId);

		actualListView.setAdapter(ListAdapter);	
		actualListView.setOnItemClickListener(new ItemClickListener());		
		// The waiting indicator is started only here, but onPostExecute stops it after every
		// query, refreshes included.
		waiting = new ProcessWaiting(context,1f,0.1f);
		waiting.StartForLoading();
		new QueryProcessTask().execute(""+CurPagenum++,PageLines,CourseNumber);
		
	} 	
   
	@Override
	protected void onResume() {
		
		
		ShareScreenThread.Constructor(this);
		// Runs on every resume. When the check fails, finish() is called and super.onResume still
		// runs after it.
		if(!CheckValidationPass())
		{
			finish();
		}
		
		super.onResume();
	}
	
	/**
	 * Designers skip the check; anyone else needs permission for this activity, and a refusal
	 * shows the permission error as a long toast.
	 */
	boolean CheckValidationPass()
	{
		boolean blean = true ;
		
		//如果不是设计者，也没有相应的权限
		if (!CheckPermission.checkPermission.isDesigner(context)) {
			
			if(!CheckPermission.checkPermission.CheckPermissionByActivity(this))
			{
				Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();	
				blean = false;
			}
		}
		
		return blean;
	}
	
	
	/**
	 * Rows are split on CRLF and fields on "～". Blank rows and rows with fewer than nine fields
	 * are skipped, and fields beyond nine are ignored. An empty result adds nothing.
	 */
	protected void LoadeAdpterData(String QueryResult)
	{
		if(!QueryResult.equals(""))
		{
			String[] Datarows = QueryResult.split("\r\n");
			if (Datarows != null) {
				for (int i = 0; i < Datarows.length; i++)// 将中文名字作Key，值作为Value
				{
					if (!Datarows[i].equals("")) {

						String[] fields = Datarows[i].split("～");

						if (fields != null
								&& fields.length >= mListItemId.length) {
							HashMap<String, Object> v = new HashMap<String, Object>();

							for (int j = 0; j < mListItemName.length; j++) {
								v.put(mListItemName[j], fields[j]);
							}
							// Inserting at index 0 reverses the order within one result, and each
							// later page appears above earlier ones. For rows "A" then "B", the
							// list shows B above A.
							listItems.add(0,v);
						}
					}
				}
			}
			
		}
		
	}

	/**
	 * Called from doInBackground, so the network query runs off the UI thread, using the shared
	 * user info qMessage, and its text result is returned as is.
	 */
	String QueryProcess(String extend) {

		CwisDjtqd operator = new CwisDjtqd(context,StaticUserBaseInfo.qMessage);
		String ResultString = operator.JtqdQuerySigninByWificourse(extend);
		
		return ResultString;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, // The AdapterView where
														// the click happened
				View arg1, // The view within the AdapterView that was clicked
				int arg2, // The position of the view in the adapter
				long arg3 // The row id of the item that was clicked
		) {

			//点击后，取出列表项
			HashMap item = (HashMap) arg0.getItemAtPosition(arg2);
			
			// The adapter gets the tapped position minus one as the current item, and the list is
			// redrawn so the change shows.
			ListAdapter.SetCurItemPos(arg2 - 1) ;	
			ListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 处理查询进度
	 */
	private class QueryProcessTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String datasString = "";

			// Any other number of parameters leaves the result empty, which LoadeAdpterData
			// ignores.
			if (params.length == 3)
			{
				String extend = ""+params[0]+","+params[1]+","+params[2];
				datasString = QueryProcess(extend);
				
			}
			return datasString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread: it adds the parsed rows, redraws the list, ends the
			// pull-refresh animation and hides the waiting indicator.
			LoadeAdpterData(result);
			ListAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}
}
