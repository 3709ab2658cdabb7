/*
 * Shows one account's lecture sign-in records as a list. The account code comes first from the
 * launching intent, and later from the text field (button) or from the current value (menu).
 * ShowListData starts a waiting indicator and clears the list. It then runs QueryProcessTask, or
 * opens the input activity if the code is empty. The task fetches text through CwisDjtqd in the
 * background, and on the UI thread LoadListData parses it into listItem and updates the title.
 * Every resume re-runs the permission check and closes the activity when it fails.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.InputPercode;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisDjtqd;

/**
 * 指定用户的蓝色大讲堂签到信息
 */
public class functions_jtqd_wificourse_byuser extends FragmentActivity {
    Context context=null;
    EditText percode=null;
    Button bntquery=null;
    ListView listview=null;
    List<Map<String, String>> listItem=null;
    
    MySimpleAdapter listItemAdapter=null;//适配器
    ProcessWaiting waiting=null;
    
    /**
     * These eleven labels are the adapter's map keys and also the prefixes of the shown text, so
     * they must line up index by index with mListItemId.
     */
    private String mListItemName[]={"序号","学号","姓名","主题","主讲人","教室","签到SSID","课程日期","签到时间","听讲时长","计时次数"};
    private int mListItemId[]={R.id.text1,R.id.text2,R.id.text3,R.id.text4,R.id.text5,
                               R.id.text6,R.id.text7,R.id.text8,R.id.text9,R.id.text10,R.id.text11};
    
    /**
     * Code used by the next query; an empty value makes ShowListData prompt for input instead of
     * querying.
     */
    String percodeString ="";
    
    String GetQueryPara()
    {
    	String paras="";
    	Intent intent = getIntent();
    	// The intent's string is the first account queried in onCreate, before the text field is
    	// ever read.
    	paras=StaticIntentHandleHelper.GetStringFromIntent(intent);
    	return paras;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.functions_djt_wificoursebyuser);//主界面		
		listview=(ListView) findViewById(R.id.listview1);
		context=this;
		listItem = new ArrayList<Map<String, String>>();
		listItemAdapter=new MySimpleAdapter(this,listItem, R.layout.functions_djt_wificoursebyuser_item, mListItemName, mListItemId);       
        listview.setAdapter(listItemAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Stores the tapped row in the adapter, then notifies it so the rows are redrawn
				// with the new position.
				listItemAdapter.SetCurItemPos(position);
				listItemAdapter.notifyDataSetChanged();
			}
        });
        percode=(EditText) findViewById(R.id.percode);
        // The field is prefilled with the logged-in user's code, but the first query uses the
        // intent value instead.
        percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);//显示用户账号
        
        bntquery=(Button) findViewById(R.id.bntquery);
        bntquery.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The field is read only on click, so edits take effect on the next button press.
				percodeString=percode.getText().toString();
				ShowListData();
			}
		});
        this.setTitle("大讲堂签到共计 ");
        percodeString=GetQueryPara();
        ShowListData();
	}
	@Override//活动切换时Activity函调管理器
    protected void onResume() {  
    	// Runs on every resume, before the permission check.
    	ShareScreenThread.Constructor(this);//启动共享屏幕线程	 
    	// When the check fails, finish is requested but super.onResume still runs below.
    	if(!CheckValidationPass())
    		finish(); 
        super.onResume();  
    }
    /**验证用户权限
     * @return
     */
    boolean  CheckValidationPass()
    {
    	boolean    bCheck=true;
    	// Designers always pass; anyone else passes only if the per-activity check succeeds,
    	// otherwise a toast explains the refusal.
    	if((!CheckPermission.checkPermission.isDesigner(context))
     	  &&(!CheckPermission.checkPermission.CheckPermissionByActivity(this)))
     	{
     		Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
     		bCheck=false;
     	}
    	return  bCheck;
    }
    /**
     *数据查询并绑定
     */
    void ShowListData()
    {
    	// A new waiting object replaces the field on each call, and ShowQueryProcess stops
    	// whichever one the field holds when the task returns.
    	waiting=new ProcessWaiting(context, 1, (float)0.1);//创建等待类并使用		
		waiting.StartForLoading();
		// The cleared list is redrawn only in onPostExecute, so in the empty-code branch the old
		// rows stay on screen.
		listItem.clear();
    	//处理
		if(!percodeString.equals(""))//输入账号有效
		{
			new QueryProcessTask().execute(percodeString);
		}
    	else
    	{
    		waiting.StopForLoading();
    		// An empty code opens the input activity with this message as its intent string.
    		StartInputPercode("请输入正确的学号");
    	}
    }
    /**加载Listview的Adpter数据
     * @param DataStrings
     */
    private void LoadListData(String  DataStrings)
    {
    	if(!DataStrings.equals(""))
    	{
    		int record=0;
    		// Rows are split on CRLF and fields on the full-width tilde. For example, the row
    		// "1～b～c～d～e～f～g～h～i～j～k" becomes an entry whose key 学号 maps to "学号:b". Rows with
    		// fewer than eleven fields are skipped, and extra fields are ignored.
    		String []DataRows=DataStrings.split("\r\n");
    		if(DataRows!=null)
        	{		
        		for(int i=0; i<DataRows.length; i++)
        		{
            		String []fields=DataRows[i].split("～");
            		if((fields!=null)&&(fields.length>=mListItemName.length))
            		{
            			Map<String, String>item=new HashMap<String, String>();
            			for(int j=0; j<mListItemName.length; j++)
            				item.put(mListItemName[j], mListItemName[j]+":"+fields[j]);
            			listItem.add(item);
            			record++;
            		}        			
        		}
        		// The count covers only accepted rows; if the data is empty, the title keeps the
        		// text set in onCreate.
        		this.setTitle("参加蓝色大讲堂共计 "+record+" 次");
        	}
    	}
    }
    
    /**
     * 启动对本用户的账号输入
     * @param notifyString
     */
    void StartInputPercode(String notifyString)
    {
		Toast.makeText(context,"请在30秒内完成输入,否则超时需重试!", Toast.LENGTH_LONG).show();
		Intent intent=new Intent(context,InputPercode.class);
		StaticIntentHandleHelper.SetStringToIntent(intent, notifyString);
		startActivity(intent);
    }
    /**
	 * 查询用户业务
	 * @param percodestr:校内账号(学号/工号)
	 * @return
	 */
     String QueryProcess(String percodestr)
	 {
		 // Runs on the background thread from doInBackground.
		 CwisDjtqd operator=new CwisDjtqd(context, StaticUserBaseInfo.qMessage);
		 String result=operator.JtqdQueryWificourseByuser(percodestr);

		 return result;		  
	 }
	
     /*
      * 等待类结束后的处理流程
      * */
	 
	 void  ShowQueryProcess(String resultString)
	 {
		// An empty result leaves the list cleared; the waiting indicator is stopped either way.
		if(!resultString.equals(""))
		{
			LoadListData(resultString);
		}
		waiting.StopForLoading();//结束等待
	 }
	private class QueryProcessTask extends AsyncTask<String, Void, String>
	{
	     @Override
	     protected String doInBackground(String... params) {
		     String datasString = "";//返回数据     
	     	 // Only a single parameter starts a query; otherwise the empty string is returned and
	     	 // treated as no data.
	     	 if (params.length==1) 
	     	 {   	
	     		datasString = QueryProcess(params[0]);
	     	}    	 
	    	return datasString;
	     }
	     @Override
	     protected void onPostExecute(String result) {
	    	 ShowQueryProcess(result);
	    	 // Notifies after parsing so the adapter shows either the new rows or the cleared
	    	 // list.
	    	 listItemAdapter.notifyDataSetChanged();
	    	 super.onPostExecute(result);
	     }     
    }

//Menu建立
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) { 
 		 getMenuInflater().inflate(R.menu.qiaodao_menu, menu);//装载Menu项 		 
 		 return true; 
 		} 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	   	
	    	switch (item.getItemId()) 
	    	{
	    	case R.id.query_otheruser:
	    		// Re-runs the query with the stored code, without reading the text field again.
	    		this.ShowListData();
	    		break;
	        } 
	        return super.onOptionsItemSelected(item);
	    } 

}
