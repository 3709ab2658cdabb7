/*
 * Shows one college's course schedule for today in a pull-to-refresh grid and loads it one page at
 * a time. The college name comes from the starting intent. It sets the title and goes into every
 * query. onCreate builds the adapter over listItems and starts the first GetXYKCInfoTask. Each
 * time the last item becomes visible another task runs, and its onPostExecute appends the parsed
 * rows and advances CURPAGE. onResume runs the permission check on every resume and finishes the
 * activity when it fails.
 */
package lvz.cwisclient.funcactivitys;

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

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;

public class functions_jw_cengke_today_kcxx extends FragmentActivity {
	Context context;
	private PullToRefreshGridView mPullToRefreshGridView;

	ArrayList<HashMap<String, Object>> listItems;		//存放文字信息  
	MySimpleAdapter   GridAdapter;						//适配器  

	String XYMC = "";							// 可能传进来的学院名称
	/**
	 * Zero-based page to request next. It only advances after a non-empty reply, so after an empty
	 * reply the next scroll asks for the same page again.
	 */
	int CURPAGE = 0;
	/**
	 * Rows per page, sent as text inside the comma-joined query.
	 */
	String PAGENUM = "50";

	/**
	 * These are both the map keys and the labels. The order and length must match mListItemId,
	 * because the adapter binds key k to view k.
	 */
	String[] mListItemName = new String []{"选课课号", "课程名称", "学院教师", "上课地点", "上课时间", "教材名称", "学期学年", "上课班级"};
	int[] mListItemId = new int[]{R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5, R.id.name6, R.id.name7, R.id.name8};
	
	String GetExtrasData() {
		Intent intent = getIntent();
		String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
		return datestring;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.functions_pullrefresh_gridview);    
		context = this;
		XYMC = GetExtrasData();
		setTitle(XYMC + " 当天所有排课");
		
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);	
		mPullToRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
					// Every time the last item shows, a new task starts. The toast appears when
					// the load starts, before its result arrives.
					new GetXYKCInfoTask().execute();								//滑到最后一项时加载下一页
					Toast.makeText(context, "刷新成功!", Toast.LENGTH_SHORT).show();
				}
		});
		
		GridView actualGridView = mPullToRefreshGridView.getRefreshableView();
		     //生成动态数组,并且转载数据  
	    listItems = new ArrayList<HashMap<String, Object>>(); 
	    GridAdapter = new MySimpleAdapter(this, listItems, R.layout.functions_jw_cengke_xykcxx_item, 
		       mListItemName,mListItemId);
	    // No header row is used here, because each cell's value already begins with its label.
	    GridAdapter.SetFirstLineTitle(false);
	    actualGridView.setAdapter(GridAdapter);  	 
	    actualGridView.setOnItemClickListener(new ItemClickListener());   
	    new GetXYKCInfoTask().execute();
	            
	}	 

	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{	@Override
	  public void onItemClick(AdapterView<?> arg0,							//The AdapterView where the click happened  
	                          View arg1,									//The view within the AdapterView that was clicked
	                          int arg2,										//The position of the view in the adapter  
	                          long arg3) 									//The row id of the item that was clicked  
	  { 
		  // Marks the tapped cell as current and redraws the grid. Nothing else is opened from
		  // here.
		  GridAdapter.SetCurItemPos(arg2);
		  GridAdapter.notifyDataSetChanged();
		  mPullToRefreshGridView.onRefreshComplete();
	  } 
	}
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(functions_jw_cengke_today_kcxx.this);
		if(!CheckValidationPass())
			functions_jw_cengke_today_kcxx.this.finish();
		// super.onResume still runs when the activity is finishing, because Android requires every
		// onResume override to call it.
		super.onResume();
	}
	
	boolean CheckValidationPass()
	{
		if(CheckPermission.checkPermission.isDesigner(context) ||						//被允许开发使用则直接运行
				CheckPermission.checkPermission.CheckPermissionByActivity(functions_jw_cengke_today_kcxx.this) )			//否则按当前activity检查权限
		{
			return true;																//验证通过
		}
		else
		{
			Toast.makeText(context,CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();	
			return false;
		}
	}
	
	protected void LoadeAdpterTitlesData(String[] titles)  
	{
		// A header row is added only when the label count matches the view-id count, here eight
		// and eight. Its values equal its keys, and it is inserted at index 0.
		if( mListItemId.length == titles.length )
		{
			HashMap<String, Object> map = new HashMap<String, Object>();  
		    for(int k=0; k<titles.length;k++)
		    	map.put(titles[k], titles[k]); 
		 
		    listItems.add(0, map);  	    
		}
	}										
	
	protected void LoadeAdpterData(String QueryResult)
	{
		// The list is not cleared, so each new page is appended after the pages already loaded.
		if(!QueryResult.equals(""))
		{
			String [] Datarows = QueryResult.split("\r\n");		//先按回车换行把每行分开		
			if(Datarows != null)
				for(int i = 0;i<Datarows.length; i ++)
				{
					String [] row =  Datarows[i].split("～");		//再用～把行内的每一列项目分开
					// A row needs at least nine fields. Field 0 is never shown.
					if(row==null || row.length < mListItemName.length+1)	continue;			//该行不够列则跳过不要
					
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					for(int k = 0; k<mListItemName.length; k++)
					{
						// Field k+1 fills column k with its label in front. For example,
						// "x～A～B～C～D～E～F～G～H" gives 选课课号 the value "选课课号:A" and 课程名称 the value
						// "课程名称:B".
						String tp = mListItemName[k] + ":" +row[k+1];
						map.put(mListItemName[k], tp);
					}
					listItems.add(map);
				}

		}
	}
	
	private class GetXYKCInfoTask extends AsyncTask<Void, Void, String> 
    {
        @Override
        protected String doInBackground(Void... params) 
        {
            // For example, college X sends "X,50,0" on the first load and "X,50,1" after one
            // non-empty page.
            String extend = XYMC+","+PAGENUM+","+CURPAGE;    //学院名称、每页条数、当前页
            // The query runs on the background thread, and its reply text becomes the task's
            // result.
            CwisZfjw operator = new CwisZfjw(context,StaticUserBaseInfo.qMessage); 
            String result = operator.ZFQueryCengkeToday(extend); 
            return result;
        }

        @Override
        protected void onPostExecute(String result) 
        {
        	// Only a non-empty reply moves the page forward and changes the data.
        	// onRefreshComplete runs in both cases, so the refresh indicator is always cleared.
        	if(!result.equals(""))
        	{
        		CURPAGE++;
            	LoadeAdpterData(result);
            	GridAdapter.notifyDataSetChanged();
        	}
        	// Call onRefreshComplete when the list has been refreshed.
        	mPullToRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
