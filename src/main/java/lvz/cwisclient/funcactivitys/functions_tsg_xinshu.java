/*
 * Shows a paged grid of new-book results filtered by title, author and publication year. The
 * query, previous and next buttons set the shared page counter CurPagenum and start a
 * QueryProcessTask, which sends the terms and page through CwisTsg off the UI thread. Back on the
 * UI thread, the reply is stored in QueryResultDatarowsString and checked with
 * TcpOperator.CheckReceiveTcpString; if accepted, InitSimpleAdpter turns it into a fresh adapter
 * that replaces the whole grid. A handler on the main looper offers a second route: a
 * WHAT_HANDLE_GETDATA message re-enables the query button and rebuilds the grid from its content.
 * Every resume rechecks access.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTsg;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class functions_tsg_xinshu extends Activity {
	Context context=null;
	GridView mGrid=null;
	LayoutInflater mInflater=null;
	View mMyView=null;
	Bitmap bmImg=null;
	ImageView imView=null;
	Button bntquery=null;
	Button bntprepage=null;
	Button bntnextpage=null;
	EditText bookname = null;
	EditText bookauthor = null;
	EditText bookpubyear = null;
	Handler Qhandler=null;
	MySimpleAdapter grivViewSimpleAdapter=null;
	/**
	 * Raw reply currently shown: rows split on \r\n, columns on ～. Written by the task and by
	 * Qhandler, read by InitSimpleAdpter.
	 */
	String QueryResultDatarowsString="";
	/**
	 * Page sent with the next request; only the buttons change it, and it never goes below 0.
	 */
	int CurPagenum=0;
	private static String TAG="functions_xinshu";
	
	/**
	 * Parallel by index with itemnames and itemids; index 0 is the picture slot. Ten labels here,
	 * one more than the search screen, with the publication year added after the location.
	 */
	String[] itemintr={"照片","书名","作者","出版社","索书号","馆藏地","出版年份","价格","ISDN号","条码号"};
	String[] itemnames={
			 "grid_pic",
			 "grid_name0",
			 "grid_name1",
			 "grid_name2",
			 "grid_name3",
			 "grid_name4",
			 "grid_name5",
			 "grid_name6",
			 "grid_name7",
			 "grid_name8",
	   };
	int[] itemids={
			 R.id.grid_pic,
			 R.id.grid_name0,
			 R.id.grid_name1,
			 R.id.grid_name2,
			 R.id.grid_name3,
			 R.id.grid_name4,
			 R.id.grid_name5,
			 R.id.grid_name6,
			 R.id.grid_name7,
			 R.id.grid_name8,
	   };
	int onebookwidth=300;
	
	private android.view.View.OnClickListener ButtonClickListener=new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!StaticClickDelay.isQueryDelay(context, 2000))//如果不满足防快速点击发送消息出现死机情况，在此进行了点击间隔控制
			{
				StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
				
				switch (v.getId()) {
				case R.id.bntquery:
					CurPagenum=0;
					new QueryProcessTask().execute();
					break;
				// At page 0 the previous button stays on 0 and repeats the first page's query.
				case R.id.bntprepage:
					if(CurPagenum>0)
						CurPagenum--;
					else
					{
						CurPagenum=0;
					}
					new QueryProcessTask().execute();
					break;
				// No upper bound is checked here.
				case R.id.bntnextpage:
					CurPagenum++;
					new QueryProcessTask().execute();
					break;
				default:
					break;
				}
			}
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//注意：此条语句一定要位于其他语句之前
		context=this;
		mInflater=LayoutInflater.from(this);
        mMyView=mInflater.inflate(R.layout.functions_tsg_xinshu, null);		
		setContentView(mMyView);
		
		mGrid=(GridView)mMyView.findViewById(R.id.gridview1); 
		bntquery=(Button)mMyView.findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		bntprepage=(Button)mMyView.findViewById(R.id.bntprepage);
		bntprepage.setOnClickListener(ButtonClickListener);
		bntnextpage=(Button)mMyView.findViewById(R.id.bntnextpage);
		bntnextpage.setOnClickListener(ButtonClickListener);
		bookname=(EditText)mMyView.findViewById(R.id.bookname);
		bookauthor=(EditText)mMyView.findViewById(R.id.bookauthor);
		bookpubyear=(EditText)mMyView.findViewById(R.id.bookpubyear);
		
		// The handler and a first adapter are set up before the grid is wired. With
		// QueryResultDatarowsString still "", the split yields one row of one column, below the
		// 8-column minimum, so the grid starts empty.
		Init_Handle();
		InitSimpleAdpter();
		
		mGrid.setAdapter(grivViewSimpleAdapter);
		mGrid.setOnItemClickListener(new ItemClickListener());
		setTitle("新书查询");
		
	}
	@Override
	protected void onResume() {	
		ShareScreenThread.Constructor(this);
		if(!CheckValidationPass())
		{
			finish();
		}
		
		super.onResume();
	}
	boolean CheckValidationPass()
	{
		boolean isRet=true;
		if(!CheckPermission.checkPermission.isDesigner(context)&& !CheckPermission.checkPermission.CheckPermissionByActivity(this))
		{
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			isRet=false;
		}
		return isRet;
	}
	int GetShowPictureWidth()
	{
		int showwidth=500/(MainActivity.ScreenSizeType+9)*2;
		android.view.ViewGroup.LayoutParams ps=mGrid.getLayoutParams();
		ps.width=(int)(240*showwidth/500.0);
		mGrid.setLayoutParams(ps);
		return showwidth;
	}
	/**
	 * Handler bound to the main looper, so handleMessage may touch views whatever thread posts to
	 * it.
	 */
	private void Init_Handle() 
	{
		Looper looper = Looper.getMainLooper();
		Qhandler=new Handler(looper)
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				bntquery.setEnabled(true);
				if(msg.what==StaticIntentHandleHelper.WHAT_HANDLE_GETDATA)
				{
					QueryResultDatarowsString=StaticIntentHandleHelper.GethandleMessageContent(msg,StaticIntentHandleHelper.WHAT_HANDLE_GETDATA,StaticIntentHandleHelper.CONNECTSERVER_RECVBYTES);
					// A content of "null", in any letter case, counts as a failed query and shows
					// the error instead of rebuilding.
					if(QueryResultDatarowsString.compareToIgnoreCase("null")!=0)
					{
						InitSimpleAdpter();
					}
					else
					{
						Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		};
	}
	/**
	 * Builds a new item list and a new adapter on every call and sets them on the grid, so each
	 * page replaces the previous one instead of adding to it; the click listener is attached again
	 * with it.
	 */
	protected void InitSimpleAdpter() 
	{
		String[] Datarows=QueryResultDatarowsString.split("\r\n");
		if(Datarows!=null)
		{
			ArrayList<HashMap<String, Object>> lstGridItem = new ArrayList<HashMap<String, Object>>();
			for(int i=0;i<Datarows.length;i++)
			{
				String[] row=Datarows[i].split("～");
				// Rows need at least 8 columns, but labels run to index 9. With 8 or 9 columns,
				// the labels past the last column show an empty value.
				if(row!=null&&row.length>=8)
				{
		            HashMap<String, Object> map = new HashMap<String, Object>();        
		            map.put("grid_pic", R.drawable.ic_launcher);        
		            for(int k=1;k<itemnames.length;k++)
		            {
		           	 // Key k takes column k, e.g. k = 6 gives grid_name5 the text 出版年份:<row[6]>.
		           	 map.put(itemnames[k], itemintr[k]+":"+(k<row.length?row[k]:""));
		            }
		            lstGridItem.add(map);
				}
			}
			grivViewSimpleAdapter = new MySimpleAdapter(this,lstGridItem,R.layout.functions_tsg_xinshu_item,
	                  //所需的真实字段
	                  itemnames,   
	                  itemids); 
			mGrid.setAdapter(grivViewSimpleAdapter);
			mGrid.setOnItemClickListener(new ItemClickListener());

		}
	}
    
   private void ProcessFunctions(int itempos) 
   {
		switch (itempos)
		{
		default:
			return;
		}
   }
    /**
     *内部类,AdpterView.OnItemClickListener接口实现.
     */
    class ItemClickListener implements android.widget.AdapterView.OnItemClickListener    
    {    
        @Override    
        public void onItemClick(AdapterView<?> parent, View view, int position,    
                long id) 
        {  
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
			// 显示所选Item的ItemText    
			setTitle((String)item.get("grid_name0"));
			
			// Grid positions are used as adapter indices directly, unlike the search list screen.
			grivViewSimpleAdapter.SetCurItemPos(position);
			ProcessFunctions(position);
			grivViewSimpleAdapter.notifyDataSetChanged();//数据集变化后,通知adapter
		  }    
               
    }
    
    private class  QueryProcessTask extends AsyncTask<String, Void, String>{    
        @Override    
        protected String doInBackground(String... params) {    
        	QueryResultDatarowsString="";
            String booknamestr=bookname.getText().toString();
            String bookauthorstr=bookauthor.getText().toString();
            String bookpubyearstr=bookpubyear.getText().toString();
			// Unlike the search screen, the request is sent even when all three terms are empty,
			// e.g. ",,,0".
			String extend=booknamestr+","+bookauthorstr+","+bookpubyearstr+","+CurPagenum;

			CwisTsg operator=new CwisTsg(context, StaticUserBaseInfo.qMessage);
            final String result=operator.TsgQueryXinshu(extend);
            return result;    
        }    
     
        @Override    
        protected void onPostExecute(String result) {    
            QueryResultDatarowsString=result;
			// A reply that fails the check leaves the grid as it was and shows the error toast,
			// while QueryResultDatarowsString still holds that reply.
			if(TcpOperator.CheckReceiveTcpString(QueryResultDatarowsString))
			{
				InitSimpleAdpter();
			} 
			else
			{
				Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
			}
            super.onPostExecute(result);    
        }    
    }
}
