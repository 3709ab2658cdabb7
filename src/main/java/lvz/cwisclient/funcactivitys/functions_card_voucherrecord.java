/*
 * Looks up a card holder's top-up records by an entered code and shows them in a list headed by
 * three title rows. onCreate finds the views, fills the code from the signed-in user's info and
 * runs QueryProcess at once, and the query button runs it again. QueryProcess clears the previous
 * rows and starts QueryProcessTask, which fetches the record text through CwisCard off the main
 * thread and hands it to ShowQueryProcess. InitSimpleAdpter parses that text into listViewItem.
 * While doing so, MapListViewItem also builds datarowsString, the comma-separated text used by the
 * share menu and the save action.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;

public class functions_card_voucherrecord extends FragmentActivity 
{ 
	Context context;
    EditText  percode=null;
    Button bntquery=null;
    
    ListView listView = null;
    SimpleAdapter listViewSimpleAdapter=null;
    
    ProcessWaiting waiting=null;
    
	/**
	 * Record lines of the last parsed reply; their count becomes the shown record count.
	 */
	String []DataRows=null;
	
	String SHARED_FILE_NAME=MainActivity.temppath+"/历史充值记录.csv";
    /**
     * CSV text of every row put into the list, one CRLF-terminated line per row.
     */
    String datarowsString="";
   
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
  	    
  	  	context=this;
     	
   	    setContentView(R.layout.functions_card_voucherrecord);
   	    
   	    Init_ClickListener();
   	    
   	    waiting=new ProcessWaiting(context, 1.0f, 0.1f);
   	    
   	    QueryProcess();
    }
    
    
  //界面事件处理初始化
  	void Init_ClickListener()
  	{
            listView=(ListView)findViewById(R.id.listview1);
	    	
	    	bntquery = (Button)findViewById(R.id.bntquery);	
			bntquery.setOnClickListener(ButtonClickListener);
		    
			percode=(EditText)findViewById(R.id.percode);
			// Pre-filled so the query started from onCreate can run without user input.
			percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
	}
  	
  	@Override
	protected void onResume() 
	{
		ShareScreenThread.Constructor(this); 
		CheckValidationPass();
		super.onResume();
	}
	
  	//按键响应事件
  	private View.OnClickListener ButtonClickListener = new View.OnClickListener()
  	{
  		@Override
  		public void onClick(View arg0) 
  		{
  			// Ignores the click when StaticClickDelay.isQueryDelay returns true.
  			if(StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime)) return;
  			
  			// Hides the keyboard before the query runs.
  			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
  			
  			switch(arg0.getId())
  			{
  			    case R.id.bntquery:
	  			   	
	  			    QueryProcess();
	  			    
	  			    break;
  			    default:	
  			 	    break; 
  			}
  		}
  	};
  	
    //检查权限，有权限时启用查询
  	boolean CheckValidationPass()
	{ 
		boolean isok=true;
		
		if(!CheckPermission.checkPermission.CheckPermissionByActivity(this))
		{
			isok=false;
		}
		else
		{
			// When the check passes, the code field and button are enabled, and an emptied code
			// field is refilled from the user info.
			percode.setEnabled(true);
			bntquery.setEnabled(true);
			
			if(percode.getText().toString().equals(""))
			{
				percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
			}
		}
		
		return isok;
	}
	
	void QueryProcess()
	{
		// Old rows and their export text are cleared first, so a new result replaces them
		// instead of extending them, and an empty one leaves nothing to save.
		if(listViewItem!=null)listViewItem.clear();
		datarowsString="";
		if(listViewSimpleAdapter!=null)listViewSimpleAdapter.notifyDataSetChanged();
		
		String percodestr=percode.getText().toString();
		// An empty code starts no query and no loading indicator, leaving the cleared list empty.
		if(!percodestr.equals(""))
		{
			waiting.StartForLoading();
			new QueryProcessTask().execute(percodestr);
		}
	}
	private class QueryProcessTask extends AsyncTask<String,Void,String> {

		@Override
		protected String doInBackground(String... params) 
		{
			String datasString="";
			// Only a single code is queried; any other argument count returns empty text, which
			// ShowQueryProcess reports as a failed query.
			if(params.length==1)
			{
				datasString=QueryVoucherRecord(params[0]);
			}
			return datasString;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			ShowQueryProcess(result);
			super.onPostExecute(result);
		}
		
	}
       private String QueryVoucherRecord(String percodestr)
       {
	    	// Called from doInBackground, so the request is made off the main thread.
	    	CwisCard Operator=new CwisCard(context,StaticUserBaseInfo.qMessage);
			
			String  result=Operator.CardVoucherStatistics(percodestr);
			return result;
       }
       
       private void ShowQueryProcess(String QueryResultString)
       {
    	   if(!QueryResultString.equals(""))
    	   {
	            InitSimpleAdpter(QueryResultString);
    	   }
    	   else
    	   {
    		   // An empty reply shows the query error toast; the loading indicator is stopped
    		   // either way.
    		   Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
    	   }
    	   waiting.StopForLoading();
       }
       
       String []itemdesc1={"次数","账号","姓名","班级/部门"};
       String []itemdesc2={"总金额","月消费","天消费","月数"};  
       String []itemdesc3={"序号","时间","金额","充值方式"}; 
 	   /**
 	    * Map keys shared by every row; itemids binds them in order to the four text views.
 	    */
 	   String []itemnames={"name1","name2","name3","name4"};
 	   
 	   int []itemids={R.id.name1,R.id.name2,R.id.name3,R.id.name4};
 	   
 	   ArrayList<HashMap<String, Object>> listViewItem = new ArrayList<HashMap<String,Object>>(); 
 	   
 	   void MapListViewItem(String[] values) 
 	   {
		   HashMap<String, Object> map = new HashMap<String, Object>();
		   
			   for(int i=0;i<itemnames.length;i++)
			   {
				   if(values.length>=itemnames.length)
				   {
					   map.put(itemnames[i],values[i]);
				   
					   datarowsString+=values[i]+",";
				   }
			   }
		   
		   listViewItem.add(map);
		   datarowsString+="\r\n";
 	   }
 	   
  	  protected void InitSimpleAdpter(String QueryResultString) 
       {
    	      datarowsString="";
    	      // The reply is a header part and a record part separated by "▓"; any other number of
    	      // parts leaves the list empty.
    	      String []tmps=QueryResultString.split("▓");
    	      
    	      if(tmps==null||tmps.length!=2) return;
    	      
    	      
    	      String []DataTitles=tmps[0].split("～");
    	      
    	      // The header needs at least eight "～"-separated fields: four for the first summary
    	      // row and four for the second.
    	      if(DataTitles==null||DataTitles.length<8) return;
    	      
    	      DataRows=tmps[1].split("\r\n");
    			
	  		  if(DataRows==null) return;
	  		  
	  		  String  values[]=new String[4];
	  		  
	  		  // The first header field is replaced by the number of record lines, counted before
	  		  // short lines are skipped below; for example, three lines make it "3".
	  		  DataTitles[0]=DataRows.length+"";
	  		  
	  		  // Rows are laid out as title, values 0-3, title, values 4-7, title, then one row per
	  		  // record, which puts the titles at positions 0, 2 and 4.
	  		  MapListViewItem(itemdesc1);
	  		  // values is reused for both summary rows; this works because MapListViewItem copies
	  		  // each element into a new map before the next arraycopy.
	  		  System.arraycopy(DataTitles, 0, values, 0, 4);
	  		  MapListViewItem(values);
	  		  
	  		  MapListViewItem(itemdesc2);
	  		  System.arraycopy(DataTitles, 4, values, 0, 4);
	  		  MapListViewItem(values);
	  		  
	  		  MapListViewItem(itemdesc3);
	  		  for(int i=0;i<DataRows.length;i++) 
		   	  {
	 				String []Datafields=DataRows[i].split("～");
	     		    
	 				if(Datafields!=null&&Datafields.length>=itemnames.length)
	 				{
	     			  MapListViewItem(Datafields);
	 				}
		   	  }
	  		  
		   	  listViewSimpleAdapter=  new SimpleAdapter(this, listViewItem, 
		   			  R.layout.functions_card_voucherrecord_item,	itemnames, itemids)
		   	  {
					@Override
		   		  public View getView(int position, View convertView, ViewGroup parent) 
		   		  {
		   			        View view = super.getView(position, convertView, parent);
		   			        
		   			        // 标题行使用标题背景色
		   			        if(0==position||2==position||4==position)
		   			        {
		   			        	view.setBackgroundResource(R.color.titleblue);
		   			        }
		   			        else 
		   			        {
		   			        	view.setBackgroundColor(Color.TRANSPARENT);
		   			        }
		   			        
		   			        return view;
		   		  }
		   	  };
		   	  
		   	  listView.setAdapter(listViewSimpleAdapter);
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
 	    	// Gets the file path and the CSV text present when the menu is created.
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
 	        	
 	        	String filename=SHARED_FILE_NAME;
 	        	// Writes the gathered CSV lines to SHARED_FILE_NAME and shows the path.
 	        	String datas[]=datarowsString.split("\r\n");
 	        	if(datas!=null)
 	        	{
 	        	   FilePathHelper.WriteStringsToFile(datas, filename);
 	        	   ProcessWaiting.ShowDialogTips(this, "提示", "充值记录保存到文件:"+SHARED_FILE_NAME);
 	        	}
 	        	break;
 	        default:
 	            break;
 	    }
 	    return super.onOptionsItemSelected(item);
 	}
}
