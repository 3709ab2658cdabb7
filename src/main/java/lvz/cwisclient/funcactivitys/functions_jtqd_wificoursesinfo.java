/*
 * Shows a paged list of lecture sessions in a pull-to-refresh list. Each GetCourseInfoTask asks
 * CwisDjtqd for page CurPagenum with PageLines rows, then advances the page and appends the parsed
 * rows to listItems. The first page loads in onCreate, behind a waiting indicator. Each later page
 * loads when the last item becomes visible. Tapping a row opens the per-course activity with that
 * row's code.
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
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisDjtqd;

public final class functions_jtqd_wificoursesinfo extends FragmentActivity{

	Context context;
	private PullToRefreshListView mPullRefreshListView;
	MySimpleAdapter ListAdapter ;
	ProcessWaiting waiting=null;
	ArrayList<HashMap<String, Object>> listItems;
	
	/**
	 * Page counter starts at 0 and is advanced on the background thread by each task.
	 */
	int CurPagenum=0;
	int PageLines=8;
	
	private String  mListItemName[]={"代码","主题","主讲人","类型","教室","签到SSID","日期","时间"};
	private  int mListItemId[]={R.id.text0,R.id.text1,R.id.text2,R.id.text3,R.id.text4,R.id.text5,R.id.text6,R.id.text7};
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
          
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.functions_pullrefresh_listview);
        context=this; 
        
        this.setTitle("讲堂信息");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnLastItemVisibleListener(
        		new PullToRefreshBase.OnLastItemVisibleListener(){
					@Override					
					public void onLastItemVisible() {
						Toast.makeText(context, "完成刷新!", Toast.LENGTH_SHORT).show();
						// Each time the last item becomes visible, the next page is requested and
						// appended; the list is never cleared.
						new GetCourseInfoTask().execute();
					}        			
        });
        ListView actualListView=mPullRefreshListView.getRefreshableView();       
        
        //生成动态数组，加入数据
        listItems=new ArrayList<HashMap<String, Object>>();    
        //生成适配器的Item和动态数组对应的元素        
        ListAdapter=new MySimpleAdapter(
        	this,listItems, R.layout.functions_djt_wificourseinfo,
            mListItemName, mListItemId);
        //添加并且显示
        actualListView.setAdapter(ListAdapter);
        actualListView.setOnItemClickListener(new ItemClickListener());
        
        waiting=new ProcessWaiting(context, 1, (float)0.1);//创建等待类对象，并且传入相应的父活动（View)
        // The indicator is shown only for the first load, but every task calls StopForLoading when
        // it finishes.
        waiting.StartForLoading();//启动等待效果 
        
        new GetCourseInfoTask().execute();
    }
    @Override//活动切换时Activity函调管理器
    protected void onResume() {  
    	ShareScreenThread.Constructor(this);//启动共享屏幕线程	 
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
    	if((!CheckPermission.checkPermission.isDesigner(context))
     	  &&(!CheckPermission.checkPermission.CheckPermissionByActivity(this)))
     	{
     		Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
     		bCheck=false;
     	}
    	return  bCheck;
    }
   /**
    * 加载数据到适配器
	 * @param QueryResult
	 */
	protected void LoadeAdpterData(String QueryResult) {
    	if(!QueryResult.equals(""))
    	{   		
    		String Datarows[]=QueryResult.split("\r\n");
    		if(Datarows!=null)
        	{
        		String fields[];
        		for(int i=0; i<Datarows.length; i++)
        	   	{
        	   		if(!Datarows[i].equals(""))
        	   		{
        	   		   fields=Datarows[i].split("～");
        		       // Needs at least nine fields, since eight ids plus one. fields[0] is not
        		       // used, fields[1] is the code, and label j takes fields[j+1]. For example,
        		       // "x～K01～T～S～..." gives 代码 "K01" and 主题 "K01主题:T".
        		       if((fields!=null)&&(fields.length-1>=mListItemId.length))//有效数据
        		       {			       
        				   HashMap<String, Object> map = new HashMap<String, Object>();
        			       map.put(mListItemName[0], fields[1]);//参数 
        				   // The topic text is prefixed with the course code.
        				   map.put(mListItemName[1], fields[1]+mListItemName[1]+":"+fields[2]);//主题
        				   for(int j=2; j<mListItemName.length; j++)
        					   map.put(mListItemName[j], mListItemName[j]+":"+fields[j+1]);
        				   listItems.add(map);
        			   }
        		   }
        		}
        	}
    	}
	}
    /**查询讲堂信息列表过程函数
   	 */
   	String  QueryCoursesInfoProcess(int Pagenum,int Pagelines)
   	{
   		// The page spec is "page,lines"; for example, the third call with 8 lines sends "2,8".
   		String extend=Pagenum+","+Pagelines;
   		
   		CwisDjtqd ditiqiandao=new CwisDjtqd(context,StaticUserBaseInfo.qMessage);
   		String  resultString=ditiqiandao.JtqdQueryWifiCourses(extend);
   		
 		return resultString;
   	}
   	
   	/**异步调用更新Adapter
     *连接服务器并更新
     */
	 private class GetCourseInfoTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				
				//按页查询数据

				String resultString=QueryCoursesInfoProcess(CurPagenum++, PageLines);
				return resultString;
			}

			@Override
			protected void onPostExecute(String result) {
				if(!result.equals("")){
					LoadeAdpterData(result);
					ListAdapter.notifyDataSetChanged();
				}				
				// Ends the refresh state and stops the indicator even when the result is empty.
				mPullRefreshListView.onRefreshComplete();//更新数据完毕
				waiting.StopForLoading();
				super.onPostExecute(result);				
			}		
	 }//更新类结束
		 
	 class ItemClickListener implements AdapterView.OnItemClickListener
	 {//列表单击事件
			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map=(HashMap<String, Object>) parent.getItemAtPosition(position);
			String kcid=(String) map.get(mListItemName[0]);
			// The adapter receives the clicked position minus one as its current item.
			ListAdapter.SetCurItemPos(position-1);
			ListAdapter.notifyDataSetChanged();	     
			mPullRefreshListView.onRefreshComplete();//更新数据完毕
			 
			// The code value has no colon, so the split keeps it whole; for example, code K01
			// sends "0,20,K01".
			String putdataString="0,20,"+kcid.split(":")[0];
			   
			Intent intent = StaticIntentHandleHelper.CreateIntent(context, functions_jtqd_bywificourse.class, putdataString);
		    startActivity(intent);   
		}			 
	 }		 
}
