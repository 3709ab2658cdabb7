/*
 * Searches a book catalogue by title, author and publication year and shows the hits in a
 * pull-to-refresh list. The query button and each pull both start a GetDataTask with the three
 * field values. The task calls QueryBookInfos off the UI thread with the shared page counter
 * CurPagenum and then advances it. Back on the UI thread, LoadeAdpterData parses the reply into
 * maps in listItems, which the adapter displays. The query button and any edit to the three fields
 * reset CurPagenum to 0, and every resume rechecks access, closing the screen when it fails.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTsg;

/**
 * List screen for searching books by title, author and publication year. A new search starts a
 * new list; each further page's rows are added at the top, so earlier pages stay below.
 */
public final class functions_tsg_jiansuo extends ListActivity {
	Context context;
	Button bntquery = null;
	EditText bookname = null;
	EditText bookauthor = null;
	EditText bookpubyear = null;
	/**
	 * Page number sent with the next query; GetDataTask.doInBackground reads it and then
	 * increments it, so successive pulls ask for pages 0, 1, 2 and so on.
	 */
	int CurPagenum=0;
	
	MySimpleAdapter ListAdapter;
	/**
	 * Rows shown by ListAdapter; onCreate hands this same list object to the adapter, so it must
	 * be changed in place (clear, add) rather than replaced, followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,Object>> listItems; 
	/**
	 * Raw reply from the last query: rows separated by \r\n and columns by ～. GetDataTask
	 * overwrites it before each parse.
	 */
	String resultString="1～Oracle8i备份与恢复手册～(美) Rama Velpuri,  Anand Adkoli著～机械工业出版社～TP311.132.3/528～长峙流通书库～55元～7-111-09052-7～00420162～41～0000130189～CHI\r\n"+
			"2～Oracle8i备份与恢复手册～(美) Rama Velpuri,  Anand Adkoli著～机械工业出版社～TP311.132.3/528～普科校区密集书库～55元～7-111-09052-7～00420163～41～0000130189～CHI";
	
	private  PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Shared by all three search fields: any keystroke resets paging, so a pull after editing the
	 * terms asks for page 0 again.
	 */
	private TextWatcher texWathcer=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			CurPagenum=0;
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	private android.view.View.OnClickListener ButtonClickListener=new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!StaticClickDelay.isQueryDelay(context, 2000))//如果不满足防快速点击发送消息出现死机情况，在此进行了点击间隔控制
			{
				StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
				
				switch (v.getId()) {
				case R.id.bntquery:
					String keybookname= bookname.getText().toString();
					String keyauthor= bookauthor.getText().toString();
					String keypubyear= bookpubyear.getText().toString();
					// A new search starts a new list from its first page. GetDataTask reads
					// CurPagenum when it runs.
					listItems.clear();
					CurPagenum=0;
					new GetDataTask().execute(keybookname,keyauthor,keypubyear);
					
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_tsg_jiansuo);
		context=this;
		bntquery=(Button)findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		bookname=(EditText)findViewById(R.id.bookname);
		bookauthor=(EditText)findViewById(R.id.bookauthor);
		bookpubyear=(EditText)findViewById(R.id.bookpubyear);
		bookname.addTextChangedListener(texWathcer);
		bookauthor.addTextChangedListener(texWathcer);
		bookpubyear.addTextChangedListener(texWathcer);
		
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		SetListViewHeight();
		// A pull fetches the next page for whatever terms are in the fields now, without clearing
		// listItems, so the new rows join the ones already shown.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Field text is read here on the UI thread and passed to the task as parameters,
				// in the order name, author, year that doInBackground expects.
				String keybookname= bookname.getText().toString();
				String keyauthor= bookauthor.getText().toString();
				String keypubyear= bookpubyear.getText().toString();
				
				new GetDataTask().execute(keybookname,keyauthor,keypubyear);
			}
		});
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(functions_tsg_jiansuo.this, "已经到表尾!", Toast.LENGTH_SHORT).show();
            }
        });
        
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        
        listItems = new ArrayList<HashMap<String, Object>>();    
        ListAdapter = new MySimpleAdapter(this,listItems,R.layout.functions_tsg_jiansuo_item,
                            new String[] {"grid_pic", "grid_name0","grid_name1","grid_name2", //图像资源的ID
                            "grid_name3","grid_name4","grid_name5","grid_name6","grid_name7"},     
                            new int[] {R.id.grid_pic,R.id.grid_name0,R.id.grid_name1,
                            R.id.grid_name2,R.id.grid_name3,R.id.grid_name4,R.id.grid_name5,R.id.grid_name6,R.id.grid_name7}); 
        // 为ListView绑定适配器       
        actualListView.setAdapter(ListAdapter);    
        actualListView.setOnItemClickListener(new ItemClickListener());

    }
	@Override
	protected void onResume() {	
		ShareScreenThread.Constructor(this);
		if(!CheckValidationPass())
		{
			finish();
		}
		
		// super.onResume must still run even after finish(), as Android requires it of every
		// onResume.
		super.onResume();
	}
	/**
	 * Passes when the user is a designer or the permission check for this activity succeeds; only
	 * when both fail does it show the error toast and return false.
	 */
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
	/**
	 * Sizes the list to fill the screen below the search area: screen height minus 160
	 * density-scaled units, e.g. 1920 px at scale 3 gives 1920 - 480 = 1440 px. The threshold
	 * compares raw pixels with 160; at or below it the list gets a fixed 80 scaled units.
	 */
	void SetListViewHeight()
	{
		android.view.ViewGroup.LayoutParams params=mPullRefreshListView.getLayoutParams();
		int screenheight=StaticIntentHandleHelper.GetScreenHeight(this);
		if(screenheight>160)
		{
			params.height=screenheight-(int)(160*StaticIntentHandleHelper.GetDensityScale(this));
		}
		else
		{
			params.height=(int)(80*StaticIntentHandleHelper.GetDensityScale(this));
		}
		mPullRefreshListView.setLayoutParams(params);
	}
	 /**
	  * Parses one reply into list rows. A row is kept only with at least itemids.length (9)
	  * columns, so k%cols.length always equals k, and cols[1..8] fill grid_name0..grid_name7, each
	  * prefixed with its label, e.g. 书名:<title>. Column 0 is never shown. Each row is inserted at
	  * index 0, so within one reply the order flips: rows 1 and 2 appear as 2 above 1.
	  */
	 protected void LoadeAdpterData(String QueryResult) 
     {   
		 // An empty reply, from blank search terms or no hits, leaves the list unchanged.
		 if(!QueryResult.equals(""))
			{
				String[] Datarows=QueryResult.split("\r\n");
				if(Datarows!=null)
				{
					for(int i=0;i<Datarows.length;i++)
					{
						String[] cols=Datarows[i].split("～");
						if(cols.length>=itemids.length)
						{
				            HashMap<String, Object> map = new HashMap<String, Object>();        
				            map.put("grid_pic", R.drawable.ic_launcher); 
				            for(int k=1;k<itemnames.length;k++)
				            {
				           	 map.put(itemnames[k], itemintr[k]+":"+cols[k%cols.length]);
				            }
				            listItems.add(0,map);
						}
					}
				}
			}
     }  
	 /**
	  * Labels, keys and view ids are parallel by index; index 0 is the picture slot, which gets a
	  * drawable id rather than a labelled value.
	  */
	 String[] itemintr={"照片","书名","作者","出版社","索书号","馆藏地","价格","ISDN号","条码号"};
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
	   };
	class ItemClickListener implements android.widget.AdapterView.OnItemClickListener    
    {    
        @Override    
        public void onItemClick(AdapterView<?> parent, View view, int position,    
                long id) 
        {  
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
        	String bookname=(String)item.get("grid_name0");
			// 显示所选Item的ItemText    
			setTitle(bookname);
			
			ListAdapter.SetCurItemPos(position-1);
			ListAdapter.notifyDataSetChanged();//数据集变化后,通知adapter
			mPullRefreshListView.onRefreshComplete();
		}    
               
    } 
	
	/**
	 * Builds the request string name,author,year,page, e.g. "Java,,,2" for a title-only search on
	 * page 2, and sends it through CwisTsg. When all three terms are empty, no request is made and
	 * "" is returned.
	 */
	String  QueryBookInfos(String keybookname,String keyauthor,String keypubyear,int pagenum)
	{
		String tsg_res="";
		if(keybookname.equals("")&&keyauthor.equals("")&&keypubyear.equals(""))
    	{
    		;
    	}
    	else{
			String extend=keybookname+","+keyauthor+","+keypubyear+","+pagenum;		
	    	CwisTsg operator=new CwisTsg(context, StaticUserBaseInfo.qMessage);
	    	tsg_res=operator.TsgQueryBooks(extend);
		}
    	return tsg_res;

	}
	
    private class  GetDataTask extends AsyncTask<String, Void, String>{    
        @Override    
        protected String doInBackground(String... params) {    
        	String keybookname=params[0];
        	String keyauthor=params[1];
        	String keypubyear=params[2];
        	// Runs on a background thread; CurPagenum is incremented even when QueryBookInfos made
        	// no request or returned nothing.
        	resultString=QueryBookInfos(keybookname,keyauthor,keypubyear,CurPagenum);
        	CurPagenum++;
            return resultString;    
        }    
     
        @Override    
        protected void onPostExecute(String result) {    
            // onPostExecute runs on the UI thread, so listItems and the adapter are only changed
            // here.
            if(!result.equals(""))
            {
			    LoadeAdpterData(result);
			    ListAdapter.notifyDataSetChanged();//数据集变化后,通知adapter
            }
            // Call onRefreshComplete when the list has been refreshed. 
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);    
        }   
    } 
}
