/*
 * Shows a pull-to-refresh list of rows with three columns: index, class name and department
 * number. The rows are for the string passed in through the launching Intent. onCreate reads that
 * string into XYMC, binds the empty listItems to MySimpleAdapter and starts GetXYKCInfoTask. The
 * task fetches the rows off the UI thread, and its onPostExecute rebuilds listItems through
 * LoadeAdpterData, with a header row first. Tapping a row opens CardVouchersByDepnameChart with
 * that row's department number, and onResume closes the screen if the permission check fails.
 */
package lvz.cwisclient.chartactivity;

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
import lvz.library_cwistcp.cwisfuncs.CwisCard;

public class CardBanjiInXueyuanList  extends FragmentActivity{

	Context context;
	private PullToRefreshListView mPullRefreshListView; 
	
	/**
	 * Filled once in onCreate and used in both the title and the background query, so it must be
	 * set before GetXYKCInfoTask starts.
	 */
	String XYMC = "";
	
	/**
	 * These strings are the HashMap keys, the header row text and the column order expected from
	 * the server, and they pair by index with mListItemId.
	 */
	String[] mListItemName = new String[] { "序号", "班级名", "部门号" };
	int[] mListItemId = new int[] { R.id.ItemText, R.id.ItemText0, R.id.ItemText1 };
 
	String GetExtrasData()
	{ 
		Intent intent = getIntent(); //获取已有的intent对象
		String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
		return datestring; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.functions_pullrefresh_listview);
		
		context = this;
		
		XYMC = GetExtrasData(); 
		setTitle(XYMC + " 近四年班级列表");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		 
		listItems = new ArrayList<HashMap<String, Object>>();  
        
        /*新建适配器*/  
        ListAdapter = new MySimpleAdapter(
        		this,
        		listItems, /*数据源*/  
        		R.layout.cardbanji_in_xueyuan_list_item, /*ListItem的XML实现*/  
        		/*动态数组与ListItem对应的子项*/          
        		mListItemName,  
        		/*ListItem的XML文件子项布局中的id*/      
        		mListItemId); 
        ListAdapter.SetFirstLineTitle(true);
  
		actualListView.setAdapter(ListAdapter); 
		actualListView.setOnItemClickListener(new ItemClickListener());
 
  
		new GetXYKCInfoTask().execute();
		 
	}
	

	@Override
	protected void onResume() {  
		
		ShareScreenThread.Constructor(CardBanjiInXueyuanList.this);  
		 
		super.onResume();
		
		// The permission check runs on every resume, not just at creation; on failure a toast is
		// shown and the activity finishes.
		if(!CheckValidationPass())			
			finish();		
	} 
     
    boolean CheckValidationPass(){
		if((!CheckPermission.checkPermission.isDesigner(context)) &&
				(!CheckPermission.checkPermission.CheckPermissionByActivity(this))){
	    	Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show(); 
	    	return false;
	    	
	    }
		return true;
    }
 
 
    
    //--------------加载到listview 部分
    ArrayList<HashMap<String, Object>> listItems; //存放文字信息   
    MySimpleAdapter ListAdapter;  
	
    protected void LoadeAdpterTitlesData(String[] columnnames){ //加载显示列表标题 
		
		// The header is added only when the names and view ids line up one to one; otherwise the
		// list starts directly with data rows.
		if(mListItemId.length == columnnames.length){	     
			HashMap<String, Object> map = new HashMap<String, Object>();
			for(int k=0; k<columnnames.length; k++)
				map.put(columnnames[k], columnnames[k]);
			listItems.add(0, map);    
		}
	}
	
	
	/**
	 * An empty reply returns at once and keeps the rows already shown. Otherwise rows are split on
	 * CRLF and columns on the full-width tilde. Rows with fewer than three columns are dropped and
	 * extra columns are ignored; for example "1～A1～0101" becomes {序号:"1", 班级名:"A1", 部门号:"0101"}.
	 */
	protected void LoadeAdpterData(String QueryResult){
		
		if(QueryResult.equals(""))
			return;
		
		if(listItems != null) 
			listItems.clear();
		
		LoadeAdpterTitlesData(mListItemName);
		
		final String Datarowdiv = "\r\n";
		final String Datacoldiv = "～";	
		String[] Datarows;
		 
		Datarows = QueryResult.split(Datarowdiv);
 
		if(Datarows != null)
		{
			for(int i=0; i<Datarows.length; i++){
				
				String[] row = Datarows[i].split(Datacoldiv);
				if(row != null && row.length >= mListItemName.length){  
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					for(int k=0; k<mListItemName.length; k++)
						map.put(mListItemName[k], row[k]);
					
					listItems.add(map);    
				}
				
			}
		}
	}


	
    private class GetXYKCInfoTask extends AsyncTask<Void, Void, String> {
		
		
		@Override
		protected String doInBackground(Void... arg0) {
		 
			String extend = XYMC;
			
			// Runs on the background thread; the connection details come from the shared
			// StaticUserBaseInfo.qMessage.
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			String result = operator.CardXYAndDepnames(extend);
			 
			return result;
		}

		@Override
		 protected void onPostExecute(String result) { 
			// Runs on the UI thread. An empty result leaves the list untouched, but the refresh
			// animation is stopped either way.
			if(!result.equals("")){
				LoadeAdpterData(result);
				ListAdapter.notifyDataSetChanged(); 
			} 
			 
			mPullRefreshListView.onRefreshComplete(); //关闭刷新动画
			
			super.onPostExecute(result);
		}
		
     }
    
    
    class ItemClickListener implements AdapterView.OnItemClickListener {
		 
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The department number is read from the clicked row's third text view rather than
			// from listItems.
			TextView tView=(TextView)view.findViewById(R.id.ItemText1); 
			String depnum=(String) tView.getText();
			   
			
			ListAdapter.SetCurItemPos(position-1);
			ListAdapter.notifyDataSetChanged(); 
			mPullRefreshListView.onRefreshComplete(); //关闭刷新动画
			 
			// The department number travels as the single string extra that
			// StaticIntentHandleHelper packs, the same way GetExtrasData reads XYMC here.
			Intent intent = StaticIntentHandleHelper.CreateIntent(
					context, 
					CardVouchersByDepnameChart.class,
					depnum
					);
		
			startActivity(intent);
			 
		}
		
	 	 
	}
}
