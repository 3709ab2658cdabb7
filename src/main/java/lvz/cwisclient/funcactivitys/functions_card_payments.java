/*
 * Shows the card holder's consumption records as a pull-to-refresh list that loads one page per
 * request and appends it. onCreate builds the adapter over listItems and starts
 * GetPaymentsInfoTask, and the same task runs again whenever the last row becomes visible. Each
 * task asks CwisCard for the page numbered by CurPagenum. On a non-empty reply the main thread
 * first adds the text to datarowsString and the CSV file through SaveQueryResult, then parses it
 * into rows with LoadeAdpterData. The share menu and the save action both work from that gathered
 * text.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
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
import lvz.library_cwistcp.cwisfuncs.CwisCard;

public final class functions_card_payments extends FragmentActivity{
  
	 Context context;
	  
	private PullToRefreshListView mPullRefreshListView;
	
    /**
     * Row maps keyed by the mListItemName labels; after the first non-empty page, index 0 holds
     * the title row.
     */
    ArrayList<HashMap<String, Object>> listItems; //存放文字、图片信息  
    MySimpleAdapter ListAdapter; //适配器 
	  
    CwisCard Operator;
	
	ProcessWaiting waiting=null;
	
	/**
	 * Set once from the launching intent and sent as the first part of every page request.
	 */
	String Percode_Date="";
	/**
	 * Next page to request; each task increments it, so the first request asks for page 0, the
	 * next for page 1, and so on.
	 */
	int  CurPagenum=0;
	public boolean isUsingLanNetwork=false;
	/**
	 * Column labels, used both as the map keys of each row and as the text of the title row; they
	 * pair one to one with mListItemId, 11 entries each.
	 */
	String []mListItemName={"序号","消费时间","姓名","钱包号","消费额","卡余额","库余额","交易名",
			                       "站点号","终端号","商户名"};
	int []mListItemId={R.id.ItemText,R.id.ItemText0,R.id.ItemText1,R.id.ItemText2,R.id.ItemText3,R.id.ItemText4
			          ,R.id.ItemText5,R.id.ItemText6,R.id.ItemText7,R.id.ItemText9,R.id.ItemText10};
	   
	/**
	 * Makes the title row get inserted only once, before the first page that returns data.
	 */
	boolean isFirst=true;

	/**
	 * All returned text so far, one CRLF-terminated block per call of SaveQueryResult, written out
	 * to the CSV file.
	 */
	String datarowsString="";
	String SHARED_FILE_NAME=MainActivity.temppath+"/我的消费明细.csv";
	//获取Intent传递数据
		String GetExtrasData()
		{
			Intent intent=getIntent();
			String  datestring=StaticIntentHandleHelper.GetStringFromIntent(intent);
			return datestring;
		}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_pullrefresh_listview);
		  
		context=this;
    	  
    	Operator=new CwisCard(context,StaticUserBaseInfo.qMessage);
    	
		setTitle("校园卡消费记录");
		
		Percode_Date=GetExtrasData();
   		  
      mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
      // 滚动到最后一项时加载下一页
      mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
    	 @Override
    	 public void onLastItemVisible() {
    		 	// Each time the end of the list is reached another page is requested, so repeated
    		 	// scrolling keeps appending rows until the server returns empty text.
    		 	new GetPaymentsInfoTask().execute();
    		 	Toast.makeText(context, "刷新成功!", Toast.LENGTH_SHORT).show();
    	 }
      });
      ListView actualListView = mPullRefreshListView.getRefreshableView();
      
      // 创建空ListView并其添加内容  
      listItems = new ArrayList<HashMap<String, Object>>();
      
      //创建适配器  
      ListAdapter
      =new MySimpleAdapter(this,listItems, R.layout.functions_card_payments_item,mListItemName,mListItemId);
      ListAdapter.SetFirstLineTitle(true);
      
      // Set the adapter
      actualListView.setAdapter(ListAdapter);
      actualListView.setOnItemClickListener(new	ItemClickListener());
      
      waiting=new ProcessWaiting(context, 1.0f, 0.1f);
	  // The loading indicator is stopped in onPostExecute of the first task.
	  waiting.StartForLoading();
	      
      //获取消费明细信息
      new  GetPaymentsInfoTask().execute();
     
	} 
	
	@Override
	protected void onResume() 
	{
		ShareScreenThread.Constructor(this);
		// Closes the screen when the permission check fails; the check itself shows the error
		// toast.
		if(!CheckValidationPass()) finish();
		super.onResume();
	}
	
	//是否有权限标志
	boolean CheckValidationPass()
	{ 
		boolean isok=true;
		// Passes when the user is a designer or the activity is permitted for them.
		if(!CheckPermission.checkPermission.isDesigner(context)
				&&!CheckPermission.checkPermission.CheckPermissionByActivity(this))
		{
			isok=false;
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
		}
		return isok;
	}
	//显示列表标题
	protected void LoadeAdpterTitlesData(String[] Titles) 
	{	
			
			// The title row is added only when the label count matches the view id count, so every
			// column has a view to bind to.
			if(mListItemId.length==Titles.length)
			{
			   HashMap<String, Object> map = new HashMap<String, Object>();
					
			   for(int k=0;k<Titles.length;k++)
			   {      	   
				   map.put(Titles[k],Titles[k]);
			   }
			   listItems.add(0, map);//以标题形式显示第一条数据
			}
	}
		
	//显示查询结果数据
	protected void LoadeAdpterData(String QueryResult)
	{
		if(!QueryResult.equals(""))
		{
			 // Inserted before the data rows of the first non-empty reply, so it lands at index 0
			 // above them.
			 if(isFirst)
			 {
				 LoadeAdpterTitlesData(mListItemName);
				 isFirst=false;
			 }
			 
			  // The reply is CRLF-separated records whose fields are separated by "～".
			  String[] Datarows=QueryResult.split("\r\n");
	    		
				if(Datarows!=null)
				{
					for (int i = 0; i < Datarows.length; i++) 
					{
						String []Datafields=Datarows[i].split("～");
						// Records with fewer than 11 fields are dropped and extra fields are
						// ignored. Because k stays below mListItemName.length, which is at most
						// Datafields.length, k%Datafields.length equals k; for example, field 3
						// maps to the fourth label.
						if(Datafields!=null&&Datafields.length>=mListItemName.length)
						{
						   HashMap<String, Object> map = new HashMap<String, Object>();
								
						   for(int k=0;k<mListItemName.length;k++)
						   {      	   
							   map.put(mListItemName[k],Datafields[k%Datafields.length]);
						   }
						   
						   listItems.add(map);
						}
					}
			    }
		}
	}
	
	
	private class GetPaymentsInfoTask extends AsyncTask<Void,Void,String> {

		@Override
		protected String doInBackground(Void... params) 
		{
			// The post-increment sends the current number and moves the counter on; the first call
			// sends Percode_Date+",0" and leaves CurPagenum at 1.
			String extend=Percode_Date+","+(CurPagenum++);
			
			String resultString=Operator.CardUserPayment(extend);
			return resultString;
		}  
  	  
		@Override
		protected void onPostExecute(String Result) 
		{
			// On empty text nothing is saved or added, but the refresh state and loading indicator
			// are still reset.
			if(!Result.equals(""))
			{
				 SaveQueryResult(Result);
				 LoadeAdpterData(Result);
				 ListAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			waiting.StopForLoading();
			super.onPostExecute(Result);
		} 
	}
	
	//选择ListView某项后的处理
	class ItemClickListener implements AdapterView.OnItemClickListener //监听器
	{  
        public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened 
                                View arg1,//The view within the AdapterView that was clicked 
                                int arg2,//The position of the view in the adapter
                                long arg3//The row id of the item that was clicked 
                                   ) 
        { 	
        	  // The clicked position minus one is passed to the adapter as the current item, and
        	  // the list is redrawn.
        	  ListAdapter.SetCurItemPos(arg2-1);
        	  
        	  ListAdapter.notifyDataSetChanged();
        	  
        	  mPullRefreshListView.onRefreshComplete();
        }  
    } 
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.share_menu, menu);
	    
	    //获取ActionProvider  
	    if(MainActivity.HASSHAREMENU)
	    {
	    	MenuItem shareItem= menu.findItem(R.id.share_provider);  
	    	// Hands the share provider the file path and the text gathered up to the moment the
	    	// menu is created.
	    	new SendSharedataByfile(shareItem,SHARED_FILE_NAME,datarowsString);
	    	
	    } 
	    
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle presses on the action bar items
	    switch (item.getItemId()) 
	    {
	        case R.id.data_save:
	        	
	        	// Appends an empty line to the gathered text and rewrites the file; the case then
	        	// falls into default before the superclass call.
	        	SaveQueryResult("");
	        	
	        	ProcessWaiting.ShowDialogTips(this, "提示", "消费明细保存到文件:"+SHARED_FILE_NAME);
	            
	        default:
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	void SaveQueryResult(String result)
	{
		// Each call rewrites the whole file from the gathered text with "～" turned into commas, so
		// the file holds every page fetched so far.
		datarowsString+=result+"\r\n";

		String tmp=datarowsString.replace("～", ",");
    	FilePathHelper.WriteString(SHARED_FILE_NAME, tmp,false);
	}
}
