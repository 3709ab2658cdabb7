/*
 * Lists one college's courses for the current term in a pull-to-refresh list with a header row,
 * and opens the detail screen for a tapped course. The college name from the starting intent sets
 * the title and is the only query argument. onCreate starts one GetXYKCInfoTask, and its result
 * replaces listItems with a title row followed by the parsed rows. A tap reads the course name and
 * teacher number from the row's views, joins them with the college name and passes them to
 * functions_jw_cengke_xykcxx.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;

public class functions_jw_cengke_xykc extends FragmentActivity {
	Context context;
	private PullToRefreshListView mPullRefreshListView;

	ArrayList<HashMap<String, Object>> listItems;		//存放文字信息  
	MySimpleAdapter   ListAdapter;						//适配器   

	/**
	 * College name taken from the starting intent. It is used in the title, the query and the text
	 * passed on when a row is tapped.
	 */
	String XYMC = "";
	/**
	 * These are the map keys and also the header labels. The order matches mListItemId and the
	 * incoming field order, and the last column holds the teacher number read on tap.
	 */
	String[] mListItemName = new String []{"序号", "课程名", "姓名", "教务号"};
	int[] mListItemId = new int[]{R.id.ItemText, R.id.ItemText0, R.id.ItemText1,  R.id.ItemText2};
	
	String GetExtrasData() {
		Intent intent = getIntent();
		String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
		return datestring;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.functions_pullrefresh_listview);   
		context = this;
		XYMC = GetExtrasData();
		setTitle(XYMC + " 本学期排课");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);		
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		     //生成动态数组,并且转载数据  
	    listItems = new ArrayList<HashMap<String, Object>>(); 
	    ListAdapter = new MySimpleAdapter(this, listItems, R.layout.functions_jw_cengke_xykc_item, 
	       mListItemName,mListItemId);
	    // The first entry is a title row, which LoadeAdpterData always puts at index 0.
	    ListAdapter.SetFirstLineTitle(true);
	    actualListView.setAdapter(ListAdapter);  	 
	    actualListView.setOnItemClickListener(new ItemClickListener());    
	    new GetXYKCInfoTask().execute();
	            
	}	 

	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{	@Override
	  public void onItemClick(AdapterView<?> arg0,							//The AdapterView where the click happened  
	                          View arg1,									//The view within the AdapterView that was clicked
	                          int arg2,										//The position of the view in the adapter  
	                          long arg3) 									//The row id of the item that was clicked  
		  {
			
			 // Values are taken from the text the tapped row shows, not from listItems.
			 TextView tView = (TextView)arg1.findViewById(R.id.ItemText2);
			 String jszgh = (String) tView.getText();				//获取到选择的老师的教务号
			 
			 tView = (TextView)arg1.findViewById(R.id.ItemText0);
			 String kcmc = (String) tView.getText();				//获取选择的课程
			 
			 ListAdapter.SetCurItemPos(arg2-1);	
			 ListAdapter.notifyDataSetChanged();
			 mPullRefreshListView.onRefreshComplete();
			 
			 // This is a comma-joined triple that the detail screen splits on ",". For example,
			 // "X,Math,123" gives that screen the title 《Math》.
			 String putString = XYMC + "," + kcmc + "," + jszgh;			
			 Intent intent = StaticIntentHandleHelper.CreateIntent(context, functions_jw_cengke_xykcxx.class, putString);
			 startActivity(intent);
		  } 
	}
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(functions_jw_cengke_xykc.this);
		if(!CheckValidationPass())
			functions_jw_cengke_xykc.this.finish();
		// super.onResume is still called when finishing, as Android requires.
		super.onResume();
	}
	
	boolean CheckValidationPass()
	{
		if(CheckPermission.checkPermission.isDesigner(context) ||						//被允许开发使用则直接运行
				CheckPermission.checkPermission.CheckPermissionByActivity(functions_jw_cengke_xykc.this) )			//否则按当前activity检查权限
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
		// The header is added only when the label and view-id counts match, here four and four.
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
			// Every non-empty reply replaces the whole list. The header is then put back at index
			// 0, ahead of the data rows.
			if(listItems != null)	
				listItems.clear();							
			LoadeAdpterTitlesData(mListItemName);
			
			String [] Datarows = QueryResult.split("\r\n");		//先按回车换行把每行分开		
			if(Datarows != null)
				for(int i = 0;i<Datarows.length; i ++)
				{
					String [] row =  Datarows[i].split("～");		//再用～把行内的每一列项目分开
					// A row needs at least four fields, and any extra fields are ignored.
					if(row==null || row.length < mListItemName.length) continue;		//该行不够列则跳过不要
								
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					for(int k = 0; k<mListItemName.length; k++)
						map.put(mListItemName[k], row[k%row.length]);	
					 
					listItems.add(map);
				}

		}
	}
	
	private class GetXYKCInfoTask extends AsyncTask<Void, Void, String> 
    {
        @Override
        protected String doInBackground(Void... params) 
        {
            String extend = XYMC; //从启动传进来的上一窗口获取的学院名称，指定要查询
            CwisZfjw operator = new CwisZfjw(context,StaticUserBaseInfo.qMessage); 
            String result = operator.ZFQueryCengkeXYKC(extend); 
            return result;
        }

        @Override
        protected void onPostExecute(String result) 
        {
        	// An empty reply leaves the previous list in place. The refresh indicator is cleared
        	// in both cases.
        	if(!result.equals(""))
        	{
            	LoadeAdpterData(result);
            	ListAdapter.notifyDataSetChanged();
        	}
        	// Call onRefreshComplete when the list has been refreshed.
        	mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
