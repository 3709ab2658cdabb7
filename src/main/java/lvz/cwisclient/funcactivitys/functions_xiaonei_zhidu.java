/*
 * A list screen of four campus handbooks, shown in a pull-to-refresh list, with a four-cell icon
 * grid at the bottom. List rows are maps built from titleStrings and introStrings under the
 * itemnames keys and bound to name0/name1 by MySimpleAdapter. Pulling down stamps the current time
 * as the last-updated label and runs GetDataTask, which rebuilds the same rows and ends the
 * refresh. Tapping a row or a grid cell toasts its name and passes its position to the adapter;
 * the grid also swaps in the second icon set and a blue background for the chosen cell. On resume
 * the activity finishes unless the permission check passes.
 */
package lvz.cwisclient.funcactivitys;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.sharescreen.ShareScreenThread;

// 功能简介：校内规章制度查询
public final class functions_xiaonei_zhidu extends ListActivity { 
	ArrayList<HashMap<String, Object>> listItems;
	MySimpleAdapter ListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	Context  context;
	GridView mBottomGrid=null;
	MySimpleAdapter mBottomGridAdapter = null;
	
	/**
	 * Paired with introStrings by index; LoadeAdpterData adds rows only when both arrays have the
	 * same length (4 here).
	 */
	String[] titleStrings=new String[]{"学工手册","教务手册","财务手册","校卡手册"};
	String[] introStrings=new String[]{"学生手册","教务手册","财务手册","    包含校园卡管理办法，校园卡常见问题及注意事项，校园卡和银校卡新办、补换流程及注意事项，校园卡充值点工作时间公告等。"};
	/**
	 * The map keys for each row, in the same order as the target view ids in itemids.
	 */
	String[] itemnames=new String[]{"名称","简介"};
	int[] itemids=new int[]{R.id.name0, R.id.name1};
	static int CurItemPos = -1; 
	
	String[] bottomNames = {"学工手册","教务手册","财务手册","校卡手册"}; 
	//本地图片
	int[] sIconArray = {
			R.drawable.xuegong1, 
	        R.drawable.jiaowu1,
	        R.drawable.caiwu1,
	        R.drawable.xiaoka1
	}; 
	int[] sIconArray2 = {
			R.drawable.xuegong, 
	        R.drawable.jiaowu,
	        R.drawable.caiwu,
	        R.drawable.xiaoka
	}; 
	/**
	 * -1 means no grid cell is selected, so getView draws every cell with its normal icon and a
	 * transparent background.
	 */
	int CurBottomGridPos=-1;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_xiaonei_zhidu);		
		context=this;  
		this.setTitle("校内规章制度查询助手");
		InitPullRefreshListView();
		InitBottomGridView();		
	}
	@Override
	protected void onResume() {
		
		// As in the other function screens, finish() does not stop super.onResume from running.
		ShareScreenThread.Constructor(this);
		
		//验证权限
		if(!CheckValidationPass()){this.finish();}		
		
		super.onResume();
	}
	boolean CheckValidationPass(){
		boolean res=true;
		if( //未登录
	   		!CheckPermission.checkPermission.isDesigner(context)
	   		&&
	   		//不在权限限制表内
	   		!CheckPermission.checkPermission.CheckPermissionByActivity(this)
	   	){
	   		//提示非法权限
	   		Toast.makeText(context, 
	   				CheckPermission.Error_Permission, 
   				Toast.LENGTH_LONG).show();
	   		res =false;
	   	}
		return res;
	}
	void InitPullRefreshListView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// 设置可下拉事件
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {  
			@Override  
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Updates the last-updated label with the current date and time, then reloads the list.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads off the pull gesture; the task's onPostExecute ends the refresh
				// animation.
				new GetDataTask().execute();
			}
		});

		// 设置滑到底部监听
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
			@Override  
			public void onLastItemVisible() {
				String text = "已经到表尾!" ;
				Toast.makeText(functions_xiaonei_zhidu. this, text, Toast.LENGTH_SHORT).show();
			}
		});

		
		// The inner ListView that actually holds the rows and receives the adapter.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		
		//初始化数据
		listItems=new ArrayList<HashMap<String, Object>>();
		// Rows are loaded before the adapter is built. The adapter is given the same listItems
		// object, so a later clear-and-reload shows up after notifyDataSetChanged.
		LoadeAdpterData();
 
		ListAdapter=new MySimpleAdapter(this,listItems,R.layout.functions_xiaonei_zhidu_listitem,
				itemnames,
				itemids);
		actualListView.setAdapter(ListAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				//从parent中取得选中的信息的HashMap
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) 
						parent.getItemAtPosition(position);
				String name= (String)item.get(itemnames[0]);
				Toast.makeText(context,
						name, Toast.LENGTH_LONG).show();	
				//position为id，position在mPullRefreshListView中是从1开始的，在ListView中是从0开始的
				//传递刷新后的列表选中行
		      	 ListAdapter.SetCurItemPos(position-1); 
			   	 // Redraws the rows so the adapter can apply the new selected position.
			   	 ListAdapter.notifyDataSetChanged();
			}
		});

		
	}
	
	/**
	 * Builds one map per bottom name, with the normal icon id under "grid_icon" and the name under
	 * "grid_name", and binds them to the grid cell layout.
	 */
	protected void InitBottomGridView() {
		mBottomGrid = (GridView)findViewById(R.id.gridview1); 
		ArrayList<HashMap<String, Object>> lstGridItem = new ArrayList<HashMap<String, Object>>();
		
		// 生成动态数组，并且转载数据
		for (int i = 0; i < bottomNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("grid_icon", sIconArray[i]);/*添加图像资源的ID*/
			map.put("grid_name", bottomNames[i]); /*按序号做ItemText*/
			lstGridItem.add(map);
		}
		mBottomGridAdapter = new MySimpleAdapter(context, 
				lstGridItem,//数据源 
				R.layout.functions_xiaonei_zhidu_griditem,
												 			 //显示布局
												 new String[] {
													//动态数组与ImageItem对应的子项 
													            "grid_icon", "grid_name"}, 
												 //ImageItem的XML文件里面的一个ImageView,一个TextView ID
												   new int[] {R.id.grid_icon, R.id.grid_name}){
												 // Sets the icon and background again for every cell,
												 // in both branches, so a recycled view never keeps
												 // another cell's selected look.
												 @Override 
												   public View getView(int position, View convertView, ViewGroup parent) { 
													 View ref = super.getView(position, convertView, parent); 
													 ImageView grid_icon =(ImageView) ref.findViewById(R.id.grid_icon);     	
													 // Example: after cell 2 is tapped, CurBottomGridPos
													 // is 2, so cell 2 gets sIconArray2[2] and the
													 // selectbackblue2 background, while cells 0, 1 and 3
													 // get their sIconArray icons on a transparent
													 // background.
													 if(CurBottomGridPos == position){
														 grid_icon.setImageResource(
																 sIconArray2[CurBottomGridPos]);
														 ref.setBackgroundResource(R.color.selectbackblue2);
											        	 }else{ grid_icon.setImageResource(
																  sIconArray[position]);
											        	 	ref.setBackgroundColor(Color.TRANSPARENT);
											        	 }
												     return ref; 
												   } 
		};
		mBottomGrid.setAdapter(mBottomGridAdapter);//配置适配器	
		mBottomGrid.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,View view,int position,long id){
						// Must be set before notifyDataSetChanged below, since getView reads it
						// for every cell.
						CurBottomGridPos=position;
						@SuppressWarnings("unchecked")
						HashMap<String, Object> item =(HashMap<String, Object>)(parent.getItemAtPosition(position));
						String name=(String) item.get("grid_name");
						Toast.makeText(context,
						name, Toast.LENGTH_LONG).show();
						mBottomGridAdapter.SetCurItemPos(position);
						mBottomGridAdapter.notifyDataSetChanged();
					}
			});
	}
	
	
	
 

	/**
	 * Appends rows and never clears, so callers that reload must clear listItems first or the four
	 * rows would be duplicated.
	 */
	protected void LoadeAdpterData()
	{
		if( titleStrings.length==introStrings.length )
		{
			for(int i=0;i<titleStrings.length;i++)
			{
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put(itemnames[0], titleStrings[i]);
				map.put(itemnames[1], introStrings[i]);
				listItems.add(map);
			}
		}
	}

	
	/**
	 * doInBackground returns titleStrings, which is never null, so onPostExecute always rebuilds
	 * the list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return titleStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(result!=null)
			{ 
				// Clearing first keeps the list at four rows instead of growing by four on each
				// pull.
				listItems.clear();
				LoadeAdpterData();
				ListAdapter.notifyDataSetChanged();
			}
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	} 
	
}
