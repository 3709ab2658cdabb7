/*
 * Shows a grid of colleges for class observation. QueryCengkeXYDataTask fetches the college list
 * through CwisZfjw. GetDataArrayString parses it into the parallel arrays mMenuText and
 * mMenuSummary, with a fixed whole-school entry at index 0, and setListItemsValue turns those
 * arrays into grid items. Tapping the first tile opens a NumberPicker dialog over every menu text
 * and starts the today's-courses activity with the chosen text. Any other tile starts the college
 * course activity with that tile's name.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;

/**
 * 
 * @describe  学院列表业务实现类
 * <p>
 * @ClassName  functions_jw_cengke
 */
public class functions_jw_cengke  extends Activity  
{
	Context context;
	private String mListItemName[]={"ListName","ListDesc"};//适配器元素标签名
    private  int mListItemId[]={R.id.name1,R.id.name2};//适配器元素值
    /**
     * Parallel to mMenuSummary: index 0 is the whole-school entry and index i+1 holds server row
     * i.
     */
    private String mMenuText[]=null;
    private String mMenuSummary[]=null;
	GridView gridview1=null;	 	
	ArrayList<HashMap<String, Object>> listViewItem=null;
	MySimpleAdapter listAdapter=null;
	
	/**
	 * Holds the name text of the last tapped tile.
	 */
	String putdataString="";
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context=this;//存储对象
		this.setTitle("学院列表");
		setContentView(R.layout.xueyuan_gridview);//装入布局文档		
		gridview1=(GridView) findViewById(R.id.gridview1);
		
		listViewItem=new ArrayList<HashMap<String, Object>>();
		listAdapter= new MySimpleAdapter(context, listViewItem, R.layout.xueyuan_gridview_item,
				   mListItemName, mListItemId);		
		gridview1.setOnItemClickListener(new ItemClickListener());
		gridview1.setAdapter(listAdapter);		
		new QueryCengkeXYDataTask().execute();		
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
 * 处理返回的学院列表数据
 */
    int  GetDataArrayString(String resultQuery)
    {
    	// Each row fills slot i+1. A row such as "01～计算机学院～12" gives mMenuText[1]="计算机学院" and
    	// mMenuSummary[1]="12", later shown as "共12门课程". Rows with fewer than three fields leave
    	// their slots null.
    	String  []temparray=resultQuery.split("\r\n");//每行为一个数组
    	if(temparray==null)
    	{
    		mMenuText=new String[1];
        	mMenuSummary=new String[1];
    	}
    	else
    	{
    		mMenuText=new String[temparray.length+1];
        	mMenuSummary=new String[temparray.length+1];    	
        	for(int i=0; i<temparray.length; i++)
        	{
        		String  temp[]=temparray[i].split("～");
        		if((temp!=null)&&(temp.length>=3))
        		{
        			mMenuText[i+1]=temp[1];
            		mMenuSummary[i+1]=temp[2];
        		}
        	}
    	}
    	
        // Index 0 is filled after parsing, so no row can overwrite it.
        mMenuText[0]="今日全校课程";
        mMenuSummary[0]="当天所有课程的排课时间和教室";
    	// Appends to listViewItem without clearing it; the returned length includes the fixed
    	// entry.
    	setListItemsValue();
    	
    	return  mMenuText.length;
    }
	 /**
	  * 根据得到的item值加入动态参数表中
	  */
	private void setListItemsValue()
	{		
		if((mMenuSummary!=null)&&(mMenuText!=null))
		{
			// The first entry keeps its summary text as is, while each later summary is wrapped as
			// a course count.
			if(mMenuSummary.length > 0 && mMenuText.length == mMenuSummary.length)
			{
				int  size=mMenuText.length;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(mListItemName[0], mMenuText[0]);
				map.put(mListItemName[1], mMenuSummary[0]);
				listViewItem.add(map);
				for(int j=1; j<size; j++)
				{
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put(mListItemName[0], mMenuText[j]);
					// A slot left null by a short row is concatenated as the text null.
					item.put(mListItemName[1], "共"+mMenuSummary[j]+"门课程");
					listViewItem.add(item);
				}
			}
			listAdapter.notifyDataSetChanged();			
		}
	}
	
    public void  ShowXmlDialogText(Context context, final String[] valueStrings)
    {    	     
    	LayoutInflater inflater= LayoutInflater.from(context);
	    View dialogView=inflater.inflate(R.layout.select_number, null);//返回自定义界面
	    AlertDialog.Builder dlgBuilder=new AlertDialog.Builder(context);
	    // Not cancelable, so only the two buttons close the dialog.
	    dlgBuilder.setCancelable(false);
	    dlgBuilder.setTitle("选择一个学院");     
	    dlgBuilder.setView(dialogView);
	    final NumberPicker np=(NumberPicker) dialogView.findViewById(R.id.number);
		// The picker shows every entry of the array, including index 0, and the maximum of
		// length-1 lets the picker value index the same array.
		np.setDisplayedValues(valueStrings);
		np.setMinValue(0);
		np.setMaxValue(valueStrings.length-1);
	    dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passes the chosen text; for example, picking index 0 sends "今日全校课程".
					Intent intent = StaticIntentHandleHelper.CreateIntent(context, functions_jw_cengke_today_kcxx.class, valueStrings[np.getValue()]);
        			startActivity(intent);
				}
			});
	    dlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {							
					dialog.cancel();						
				}
			});
	    Dialog  dialog=dlgBuilder.create();
	    dialog.show();        
    }
    class ItemClickListener implements AdapterView.OnItemClickListener//事件监听器	 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			TextView tView=(TextView) view.findViewById(R.id.name1);
			// The name is read from the tile's view rather than from the list data.
			putdataString=(String) tView.getText();		
		    switch(position)
		    {
			   case 0:	
				  // Cleared for the first tile, because the dialog supplies the value that is
				  // sent.
				  putdataString="";//传全校所有信息			 
				  StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());//隐藏系统自带的软键盘 
				  ShowXmlDialogText(context, mMenuText);			      
				  break;
			   default:
			   {				   
				   // Passes the tapped college's name text as the intent string.
				   Intent intent = StaticIntentHandleHelper.CreateIntent(context, functions_jw_cengke_xykc.class, putdataString);
    			   startActivity(intent);
    			   break;
			   }			   			
		    }   
		}
	}  
    
	 /**查询学院名称
     */
     private class QueryCengkeXYDataTask extends AsyncTask<Void, Void, String> 
     {//线程函数
    	 @Override
    	 protected String doInBackground(Void... params)//多类型参数数组
    	 {
    		 String resultString="";
    		 String extend="";    		 
    		 CwisZfjw operator=new CwisZfjw(context,StaticUserBaseInfo.qMessage);
    		 resultString=operator.ZFQueryCengkeXYMC(extend);    		 
    		 return resultString;
    	 }
    	 @Override
    	 protected void onPostExecute(String result) 
    	 {
    		// An empty result shows the query error toast and leaves the grid empty.
    		if(!result.equals(""))
    		{
    			GetDataArrayString(result);
    			// setListItemsValue has already notified the adapter, so this second notify only
    			// redraws again.
    			listAdapter.notifyDataSetChanged();	  			
    		}
    		else  //操作错误
    			Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
    		super.onPostExecute(result);
    	 }     
     }	 
}
