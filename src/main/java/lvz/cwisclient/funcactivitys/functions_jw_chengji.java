/*
 * Queries one student's grades and basic information through CwisZfjw, and shows the grades in a
 * ListView whose first entry is a title row. onCreate wires the views and runs a first query with
 * the stored Percode. QueryChengjiData starts two independent AsyncTasks: the grade result is
 * parsed by GetDataArrayString into listItems, and the base-info result is written to xsbaseinfo.
 * Datarows keeps the raw grade lines so that GetShareData can build the lines used by the share
 * menu and the save item. onResume finishes the activity when the permission check fails.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class functions_jw_chengji extends FragmentActivity {
	/**
	 * Holds the activity itself; it is used for toasts and for constructing CwisZfjw.
	 */
	Context context;
	/**
	 * Backing list shared with listViewAdapter: after a parse it holds the title map first, then
	 * one map per grade row.
	 */
	ArrayList<HashMap<String, Object>> listItems;
	
	TextView xsbaseinfo = null;
	ListView listView = null;
	/**
	 * Raw result lines from the last grade parse; null until one runs, and read by GetShareData.
	 */
	String[] Datarows = null;
	EditText percode = null;
	Button bntquery = null;
	MySimpleAdapter listViewAdapter = null;

	/**
	 * The same path is used by the share provider and by the save menu item.
	 */
	String SHARED_FILE_NAME =MainActivity.temppath+"/成绩信息文件.csv";

	/**
	 * Serve both as map keys and as column titles, and match itemResId by index; index 0 is a
	 * sequence number computed locally, and the rest come from result fields.
	 */
	String[] itemNames=new String[]{"序号","学年","学期","教师","课程名称","成绩","学分","绩点分"};
	int[] itemResId=new int[]{R.id.name0,R.id.name1,R.id.name2,R.id.name3,R.id.name4,
			R.id.name5,R.id.name6,R.id.name7};
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context=this;
        setContentView(R.layout.functions_jw_chengji);
        listView=(ListView) findViewById(R.id.listview1);
        xsbaseinfo=(TextView) findViewById(R.id.xsbaseinfo);
        
        percode=(EditText) findViewById(R.id.percode);
		percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
 
        bntquery=(Button) findViewById(R.id.bntquery);
        bntquery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first makes a new query replace the old rows instead of appending;
				// GetDataArrayString re-adds the title row.
				listItems.clear();
				listViewAdapter.notifyDataSetChanged();
				QueryChengjiData();
			}
		});

   		// The list and adapter are created once and reused, and later queries only clear and
   		// refill listItems.
   		listItems=new ArrayList<HashMap<String,Object>>();
		listViewAdapter = new MySimpleAdapter(this,listItems,			
				R.layout.functions_jw_chengji_item,
				itemNames,
				itemResId);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Stores the tapped position in the adapter and redraws the list so the adapter
				// can use it.
				listViewAdapter.SetCurItemPos(arg2);
				listViewAdapter.notifyDataSetChanged();
			}
		});
		
		listViewAdapter.SetFirstLineTitle(true);
        listView.setAdapter(listViewAdapter);

    	// First query uses the Percode put into the text box above.
    	QueryChengjiData();
    }
    
	@Override
    protected void onResume() {
		ShareScreenThread.Constructor(this);
		super.onResume();
		// Runs on every resume, so losing permission while paused also closes the screen.
		if(!CheckValidationPass())
			finish();
	}

	boolean CheckValidationPass(){
		// 设计者或有权限才给过，否则不许过
		 if(CheckPermission.checkPermission.isDesigner(context)||CheckPermission.checkPermission.CheckPermissionByActivity(this)){
		}else{
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			return false;
		}
		return true; 
	}

	/**
	 * Both tasks start only when isStudent accepts the entered text, and their results may arrive
	 * in either order; otherwise only a toast is shown and the list stays as it is.
	 */
	void QueryChengjiData(){
		
		String percodestr=percode.getText().toString();
		if(CheckPermission.checkPermission.isStudent(percodestr)){
			//查询学生成绩
			QueryChengjiDataTask task = new QueryChengjiDataTask();				
			task.execute();	
			
			//查询学生基本信息
			QueryStudentBaseInfosTask task1 = new QueryStudentBaseInfosTask();				
			task1.execute();
		}else{
			Toast.makeText(context, "请输入学生学号...", Toast.LENGTH_LONG).show();
    	}
	}

    private class QueryChengjiDataTask extends AsyncTask<Void, Void, String>{  
        @Override  
        protected String doInBackground(Void... params) {
            String queryResult="";
            
    		// Reads and checks the text box again in the background; if the check fails, an empty
    		// string goes to onPostExecute.
    		String percodestr=percode.getText().toString();
    		if(CheckPermission.checkPermission.isStudent(percodestr)){
				CwisZfjw operator=new CwisZfjw(context,StaticUserBaseInfo.qMessage);
 				queryResult=operator.ZFQueryXueshengChengji(percodestr);
    		} 
			
            return queryResult;  
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
			// Only results that CheckReceiveTcpString accepts are parsed; anything else gives the
			// Error_QueryResult toast.
			if(TcpOperator.CheckReceiveTcpString(result)){
				GetDataArrayString(result) ;
            } else{
    			Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();            	
            }
            super.onPostExecute(result);  
        }  
     } 
    

    private class QueryStudentBaseInfosTask extends AsyncTask<Void, Void, String>{  
        @Override  
        protected String doInBackground(Void... params) {
            String queryResult="";

    		String percodestr=percode.getText().toString();
    		if(CheckPermission.checkPermission.isStudent(percodestr)){
				CwisZfjw operator=new CwisZfjw(context,StaticUserBaseInfo.qMessage);
	            // 学号有效才查询
				queryResult=operator.ZFQueryUserBaseInfos(percodestr);
			}
            
            return queryResult;  
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
			if(TcpOperator.CheckReceiveTcpString(result)){
				// Fields are separated by "～"; indexes 0 to 3, 5 and 6 are shown and index 4 is
				// skipped.
				String[] tmps=result.split("～");
				xsbaseinfo.setText("基本信息:"+tmps[0]+","+tmps[1]+","+tmps[2]+","+
						tmps[3]+","+tmps[5]+","+tmps[6]);
            } else{
    			Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();            	
            }
            super.onPostExecute(result);  
        }  
     } 
    
    //显示数据到屏幕
    boolean GetDataArrayString(String resultQuery){
    	// An empty result returns false and leaves the list untouched.
    	if(!resultQuery.equals("")){
    		Datarows=resultQuery.split("\r\n");
    		if(Datarows!=null){
    			HashMap<String, Object> map;
    			// The title row maps each key to its own name, so the column titles become the
    			// first list entry.
    			map = new HashMap<String, Object>();
    			for(int j=0;j<itemNames.length;j++)
        			map.put(itemNames[j], itemNames[j]);
    			listItems.add(map);

    			int seq=1;
    			String lastYear="";
    			String[] tmp;
    		    for(int i=0;i<Datarows.length;i++) {  
    		    	// The limit of -1 keeps trailing empty fields, so a row that ends with an
    		    	// empty field still counts toward nine.
    		    	tmp=Datarows[i].split("～",-1);
    		    	// A row with fewer than nine fields stops parsing and returns false. Rows
    		    	// added before it stay in listItems.
    		    	if(tmp==null||tmp.length<9)
    		    		return false; 

        			map = new HashMap<String, Object>();
    		    	
    		    	// 学年变化时序号从1重新计数
    		    	if(!lastYear.equals(tmp[2])){
    		    		lastYear=tmp[2];
    		    		seq=1;
    		    	}
        			map.put(itemNames[0], seq++);
		
        			// Keeps only the text before the first "/", so "X/Y" becomes "X"; this field
        			// feeds the teacher column.
        			tmp[4]=tmp[4].split("/")[0];
        			// Column j takes field j+1, from year in tmp[2] through grade points in
        			// tmp[8]; fields 0 and 1 are not shown.
        			for(int j=1;j<itemNames.length;j++)
	        			map.put(itemNames[j], tmp[j+1]);

    		    	listItems.add(map);
    		    }
    		    listViewAdapter.notifyDataSetChanged();
    		    return true;
    		}else{ 
    			Toast.makeText(context, "没有查询记录", Toast.LENGTH_LONG).show();
    			return false;
    		}    		
    	}else{
   			return false;
    	}
    }
    
    //获取分享内容
    String[] GetShareData(){
    	if(Datarows!=null){
    		// One extra slot at the front holds the header line.
    		String[] sShareDatarows = new String[Datarows.length+1];
    		
    		// Header is the column titles joined by commas, for example "序号,学年,…"; the rows after
    		// it are the result lines exactly as received.
    		sShareDatarows[0]=itemNames[0];
    	    for(int i=1;i<itemNames.length;i++)  
    	    	sShareDatarows[0]=sShareDatarows[0]+","+itemNames[i];
  
    	    System.arraycopy(Datarows, 0, sShareDatarows,1, Datarows.length); 
        	return sShareDatarows;
    	}else
    		return null;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);

        // The share data is taken when this method runs, so if no grade result has been parsed
        // yet, GetShareData returns null.
        if(MainActivity.HASSHAREMENU){
			MenuItem provide_item = menu.findItem(R.id.share_provider);
	        String[] sShareData = GetShareData();
	        new SendSharedataByfile(provide_item,SHARED_FILE_NAME,sShareData);
        }
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.data_save:
			// Writes the same header and rows that sharing uses, then shows the path; the item
			// still reaches super.onOptionsItemSelected.
			FilePathHelper.WriteStringsToFile(GetShareData(), SHARED_FILE_NAME);
			Toast.makeText(context, "成绩信息到文件:"+SHARED_FILE_NAME, Toast.LENGTH_LONG).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}		
	
}
