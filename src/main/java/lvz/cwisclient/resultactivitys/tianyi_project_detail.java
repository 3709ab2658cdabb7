/*
 * Shows a paged list of project expense records for the code string from the launching intent,
 * fetching 30 rows per request from CwisTycw.TYQueryPrjAmtDetail. onCreate sets up the
 * pull-to-refresh list and runs the first QueryProcessProjDetailBudgetTask; each pull runs another
 * for the next page index. A non-empty result is parsed into listItems by LoadeAdpterData and
 * appended as CSV to datarowsString, which ShareQueryResult writes to a temp file. The list shows
 * newer rows first, while the file keeps server order. Permission is checked on every resume, and
 * the screen closes on failure.
 */
package lvz.cwisclient.resultactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;

public class tianyi_project_detail  extends FragmentActivity{
	MySimpleAdapter ListAdapter;
  	ArrayList<HashMap<String, Object>> listItems;
  	Context context;
  	private PullToRefreshListView mPullRefreshListView;
  	String Year_Projcode ="";
  	/**
  	 * Next page index; doInBackground reads it and then increments it, once per task.
  	 */
  	int CurPagenum =0;
  	int LinesInpage =30;
  	/**
  	 * Row-map keys in server field order, also used for the title row and CSV header; the count of
  	 * 8 must match mListItemId.
  	 */
  	String[] mListItemName = {"序号","日期","项目代码","经办人","项目名称", "金额","内容","科目"};
  	int[] mListItemId ={R.id.ItemText0, R.id.ItemText1, R.id.ItemText2, R.id.ItemText3, 
  		R.id.ItemText4, R.id.ItemText5, R.id.ItemText6, R.id.ItemText7};
  	/**
  	 * Cleared by the first non-empty result so the title row is tried just once.
  	 */
  	boolean isFirst = true;
  	MenuItem share_provider_item;
  	/**
  	 * Path named by the save dialog until the first page arrives and ShareQueryResult renames it.
  	 */
  	String SHARED_FILE_NAME = MainActivity.temppath+"/项目支出明细.csv"; 
  	/**
  	 * Holds the CSV header plus every page received, in arrival order.
  	 */
  	String datarowsString ="";
  	
  	String GetExtrasData(){
  		Intent intent = this.getIntent();
  		String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
  		return datestring;
  	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.functions_pullrefresh_listview);
        context =this;
        Year_Projcode = GetExtrasData();
        mPullRefreshListView =(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull requests the next page and merges it into the current list rather than
				// replacing it.
				new QueryProcessProjDetailBudgetTask().execute();
			}
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Notice only; no further page is fetched here.
				Toast.makeText(context, "已经到达表尾!", Toast.LENGTH_SHORT).show();
			}        	
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
  		listItems=new ArrayList<HashMap<String,Object>>();
  		ListAdapter= new MySimpleAdapter(this, listItems, R.layout.tianyi_project_detail_item,
  				mListItemName, mListItemId);
  		// Pairs with the title row placed at index 0 by LoadeAdpterTitlesData.
  		ListAdapter.SetFirstLineTitle(true);
  		actualListView.setAdapter(ListAdapter);
  		actualListView.setOnItemClickListener(new ItemClickListener());
        
        // Page 0 is requested after the adapter exists, since onPostExecute notifies it.
        new QueryProcessProjDetailBudgetTask().execute();
    }
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		if(!CheckValidationPass()){
			this.finish();
		}
        super.onResume();
	}
	
	boolean CheckValidationPass(){
		boolean isvalidation = true;
		// Designers bypass the activity permission check.
		if(CheckPermission.checkPermission.isDesigner(context)){
			return isvalidation;
		}
		if(!CheckPermission.checkPermission.CheckPermissionByActivity(this)){
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			isvalidation =false;			
		}
		return isvalidation;
	}
	
	/**
	 * Makes a row whose values are its own keys so the column names appear as a header; skipped if
	 * the name and view-id counts differ.
	 */
	protected void LoadeAdpterTitlesData(String[] titles) {
		if(mListItemId.length ==titles.length){
			HashMap<String,Object> map =new HashMap<String,Object>();
			for(int k =0;k < titles.length; k++){
				map.put(titles[k], titles[k]);
			}
			listItems.add(0,map);
		}
	}
	
	protected void LoadeAdpterData(String QueryResult) {
		if(!QueryResult.equals("")){
			if(isFirst){
				LoadeAdpterTitlesData(mListItemName);
				isFirst =false;
			}
			// CRLF separates rows and U+FF5E separates fields; rows with under eight fields are
			// dropped, and split discards trailing empty fields first.
			String Datarows[] =QueryResult.split("\r\n");
			if(Datarows !=null){
				for(int i=0;i < Datarows.length; i++){
					String row[] =Datarows[i].split("\uff5e");
					// Because each accepted row goes to index 1, a page ends up reversed and sits
					// above older pages: rows A, B, C give title, C, B, A.
					if(row!=null && row.length >=mListItemName.length){
						HashMap<String,Object> map =new HashMap<String,Object>();
						for(int k =0;k < mListItemName.length; k++){
							map.put(mListItemName[k], row[k]);
						}
						// inserted right below the title row
						listItems.add(1,map);
					}
				}
			}
		}
	}
	
    /* Loads the next page of the project expense list */
   	private class QueryProcessProjDetailBudgetTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// The current index is sent and then advanced, so tasks request pages 0, 1, 2 in turn.
			String resultString =GetQueryResultString(Year_Projcode,CurPagenum++,LinesInpage);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty results leave list and file alone, but the pull indicator is still reset
			// below.
			if(!result.equals("")){
				LoadeAdpterData(result);
				ShareQueryResult(result);
				ListAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
   	
   	private String GetQueryResultString(String year_prjcode, int pagenum, int linesInpage) {
		// Arguments joined by commas, e.g. code "P", page 1, size 30 gives "P,1,30".
		String extend =year_prjcode+","+pagenum+","+linesInpage;
		CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
		String result =operator.TYQueryPrjAmtDetail(extend);
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		// Without the share menu, share_provider_item stays null and nothing is shared.
		if(MainActivity.HASSHAREMENU){
			share_provider_item =menu.findItem(R.id.share_provider);
		}
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.data_save: 
            	// Displays the path only; writing happens in ShareQueryResult after every page.
            	ProcessWaiting.ShowDialogTips(this, "提示", "项目支出明细保存到文件:"+SHARED_FILE_NAME);
                break;
            default:
                    break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	String GetDatarowsString(String result){
		// Header line is built once, from the column names, ending in CRLF.
		if(datarowsString.equals("")){
			String titles=mListItemName[0];
			for(int i =1; i < mListItemName.length; i++){
				titles +=","+mListItemName[i];
			}
			titles +="\r\n";
			datarowsString=titles;
		}
		// Tildes become commas; short rows are kept here even though the list skips them.
		String tmp=result.replace("\uff5e", ",");
		datarowsString +=tmp+"\r\n";
		return datarowsString;
	}
	
	void ShareQueryResult(String result){
		String datarowsString =GetDatarowsString(result);
		// Commas in the code string turn into dashes, e.g. "A,B" gives 项目支出明细A-B.csv.
		SHARED_FILE_NAME = MainActivity.temppath+"/项目支出明细"+Year_Projcode.replace(",", "-")+".csv";
		// Writes the full accumulated text, not only the latest page.
		FilePathHelper.WriteString(SHARED_FILE_NAME,datarowsString, false);
		if(share_provider_item !=null){
			new SendSharedataByfile(share_provider_item,SHARED_FILE_NAME);
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Stores the clicked position minus one as the adapter's current item, e.g. position 5
			// stores 4, then redraws.
			ListAdapter.SetCurItemPos(arg2-1);
			ListAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}
