/*
 * Shows the current-term class sessions for one course and teacher in a pull-to-refresh grid. The
 * starting intent carries a comma-joined string that sets the title and is sent as the query.
 * onCreate starts a single GetXYKCInfoTask, and a non-empty result replaces listItems with cells
 * whose values begin with their labels. onResume checks permission each time and finishes the
 * activity if the check fails.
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

public class functions_jw_cengke_xykcxx extends FragmentActivity {
	Context context;
	private PullToRefreshGridView mPullToRefreshGridView;

	ArrayList<HashMap<String, Object>> listItems;		//存放文字信息  
	MySimpleAdapter   GridAdapter;						//适配器  

	/**
	 * The comma-joined query text from the intent. The course list sends it as college, course
	 * name and teacher number.
	 */
	String XYKCJSXX = "";

	/**
	 * These are the map keys and also the labels. They must stay aligned, one to one, with
	 * mListItemId.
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
		XYKCJSXX = GetExtrasData();
		
		String[] tmps = XYKCJSXX.split(",");
		// Three parts means the course name is known, so it is shown inside 《》. Any other count,
		// such as a course name that contains a comma, falls back to the first part.
		if(tmps != null && tmps.length == 3 ) 
			setTitle("《" + tmps[1] + "》本学期排课");
		else
			setTitle(tmps[0] + " 本学期排课");
		
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);		
		GridView actualGridView = mPullToRefreshGridView.getRefreshableView();
		     //生成动态数组,并且转载数据  
	    listItems = new ArrayList<HashMap<String, Object>>(); 
	    GridAdapter = new MySimpleAdapter(this, listItems, R.layout.functions_jw_cengke_xykcxx_item, 
		       mListItemName,mListItemId);
	    // No header row is used, because every value already starts with its label.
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
		  // Marks the tapped cell as current and redraws the grid. No other screen opens from
		  // here.
		  GridAdapter.SetCurItemPos(arg2);
		  GridAdapter.notifyDataSetChanged();
		  mPullToRefreshGridView.onRefreshComplete();
	  } 
	}
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(functions_jw_cengke_xykcxx.this);
		if(!CheckValidationPass())
			functions_jw_cengke_xykcxx.this.finish();
		// super.onResume still runs when finishing, as Android requires.
		super.onResume();
	}
	
	boolean CheckValidationPass()
	{
		if(CheckPermission.checkPermission.isDesigner(context) ||						//被允许开发使用则直接运行
				CheckPermission.checkPermission.CheckPermissionByActivity(functions_jw_cengke_xykcxx.this) )			//否则按当前activity检查权限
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
		// A header is added only when the counts match, here eight and eight.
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
		if(!QueryResult.equals(""))
		{
			// Each reply replaces the list, because this screen loads only once and has no paging.
			if(listItems != null)	
				listItems.clear();							
			
			
			String [] Datarows = QueryResult.split("\r\n");		//先按回车换行把每行分开		
			if(Datarows != null)
				for(int i = 0;i<Datarows.length; i ++)
				{
					String [] row =  Datarows[i].split("～");		//再用～把行内的每一列项目分开
					// A row needs at least nine fields. The first field is skipped.
					if(row==null || row.length < mListItemName.length+1)	continue;			//该行不够列则跳过不要
					
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					for(int k = 0; k<mListItemName.length; k++)
					{
						// Column k is filled from field k+1. For example, the ninth field becomes
						// "上课班级:" followed by that field.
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
            String extend = XYKCJSXX; 							//从启动传进来的上一窗口获取的参数，指定要查询
            CwisZfjw operator = new CwisZfjw(context,StaticUserBaseInfo.qMessage); 
            String result = operator.ZFQueryCengkeXYKCXX(extend); 
            return result;
        }

        @Override
        protected void onPostExecute(String result) 
        {
        	// Only a non-empty reply changes the grid. The refresh indicator is cleared either
        	// way.
        	if(!result.equals(""))
        	{
        		LoadeAdpterData(result);
            	GridAdapter.notifyDataSetChanged();
        	}
        	// Call onRefreshComplete when the list has been refreshed.
        	mPullToRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
