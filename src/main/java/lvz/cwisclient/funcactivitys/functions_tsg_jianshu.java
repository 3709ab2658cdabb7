/*
 * Lists the books a card holder currently has borrowed and lets the user renew one from a
 * long-press menu. The query button starts QueryProcessTask, which sends the card number from the
 * percode field through CwisTsg and stores the reply in QueryResultDatarowsString.
 * InitSimpleAdpter then parses that text into one map per row and binds the list. A context-menu
 * choice reads the barcode and fine back out of the displayed labels and, when the fine is "0",
 * runs RenewBookProcessTask with "card,barcode". The shared ProcessWaiting indicator is started
 * before each task and stopped on its result paths.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTsg;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class functions_tsg_jianshu extends Activity {
	private static String TAG = "functions_jianshu";
	Context context = null;
	
	ListView mGrid = null;
	LayoutInflater mInflater = null;
	View mMyView = null;
	MySimpleAdapter grivViewSimpleAdapter = null;
	Button bntquery = null;
	EditText percode = null;
	Handler Qhandler = null;
	Handler Rhandler = null;
	String Grid_Bookname = "";
	String QueryResultDatarowsString = "";
	ProcessWaiting waiting = null;
	/**
	 * Row index saved when the context menu opens and read when one of its items is picked.
	 */
	int mListPos = -1;
	
	private  View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that come too soon after the previous one are dropped before the keyboard is
			// hidden or the indicator started.
			if(StaticClickDelay.isQueryDelay(context,StaticClickDelay.delaytime))
			{
				return;
			}

			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
			// For the query button the indicator is stopped either by InitSimpleAdpter or by the
			// failure branch in onPostExecute.
			waiting.StartForLoading();
			switch (v.getId()) {
			case R.id.bntquery:
				QueryProcessTask Qtask = new QueryProcessTask();
				Qtask.execute();
				break;
			default:
				break;
			}	
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mInflater = LayoutInflater.from(this);
		mMyView = mInflater.inflate(R.layout.functions_tsg_jianshu, null);
		setContentView(mMyView);
		mGrid = (ListView)mMyView.findViewById(R.id.listview1);
		bntquery = (Button)mMyView.findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		percode = (EditText)mMyView.findViewById(R.id.percode);
		// The field defaults to the logged-in user's own card number.
		percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		waiting = new ProcessWaiting(context,(float)(1),(float)(0.1));	
		setTitle("查询已借阅图书");
	}
	        
	@Override
	protected void onStart() {
		super.onStart();
		/*如果为管理员可以进行一卡通查询:*/
		if(CheckPermission.checkPermission.isAdministrator(context)){
			percode.setEnabled(true);
		}
		if(percode.getText().toString().equals("")){
			percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		}
	}
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// Same rule as the news page: designers pass, others need CheckPermissionByActivity, and a
		// failure closes the screen.
		if(!CheckValidationPass()){
			finish();
		}
		
		/*如果为管理员可以进行一卡通查询:*/
		if(CheckPermission.checkPermission.isDesigner(context) ||
				CheckPermission.checkPermission.isAdministrator(context)){
			percode.setEnabled(true);
		}
		if(percode.getText().toString().equals("")){
			percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		}
		super.onResume();
	}
	
	/**
	 * 
	 * @Description: 验证当前用户是否有权限
	 * @return boolean    返回类型
	 */
	boolean CheckValidationPass()
	{
		boolean yes = true;
		if(!CheckPermission.checkPermission.isDesigner(context)){
			if(!CheckPermission.checkPermission.CheckPermissionByActivity(this)){
				/*提示无权限,操作将退出!*/
				Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
				yes = false;
			}	
		}
		return yes;
	}
	
	/**
	 * itemnames and itemids are parallel arrays: the key at index i is bound to the view with the
	 * id at the same index in each row layout.
	 */
	String[] itemnames= new String[]{
			"grid_pic",
			"grid_bookname",
			"grid_name1",
			"grid_name2",
			"grid_name3",
			"grid_name4",
			"grid_name5",
			"grid_name6",
			"grid_name7",
			"grid_name8",
			"grid_name9",
			"grid_name10"};
	
	int[] itemids = new int[]{
			R.id.grid_pic,
			R.id.grid_bookname,
			R.id.grid_name1,
			R.id.grid_name2,
			R.id.grid_name3,
			R.id.grid_name4,
			R.id.grid_name5,
			R.id.grid_name6,
			R.id.grid_name7,
			R.id.grid_name8,
			R.id.grid_name9,
			R.id.grid_name10
	};
	/**
	 * 描述：利用查询得到的字符串数据:初始化:
	 */
	protected void InitSimpleAdpter()
	{
		/*解析查询后的字符串成为对应的多行信息*/
		String[] Datarows = QueryResultDatarowsString.split("\r\n");
		if(Datarows == null){
			return;
		}
		ArrayList<HashMap<String, Object>> lstGridItem = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < Datarows.length; i++) {
			String[] row = Datarows[i].split("～");
			if (row != null && row.length >= (itemnames.length)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(itemnames[0], R.drawable.ic_launcher);
				map.put(itemnames[1], "书名:" + row[0]);
				map.put(itemnames[2], "作者:" + row[1]);
				// onContextItemSelected splits this label and the fine label on ':' and expects
				// exactly one colon, so these prefixes must keep that shape.
				map.put(itemnames[3], " 条码号:" + row[2]);
				map.put(itemnames[4], "出版社:" + row[3]);
				map.put(itemnames[5], " 索书号:" + row[4]);
				map.put(itemnames[6], "馆藏地:" + row[5]);
				map.put(itemnames[7], " ISDN号:" + row[6]);
				map.put(itemnames[8], "超期天数: " + row[7] + "天");
				// A label such as " 罚款额: 2.5元" is later split into " 2.5元", and then "元" is
				// removed and the rest trimmed, giving "2.5".
				map.put(itemnames[9], " 罚款额: " + row[8] + "元");
				map.put(itemnames[10], "借阅时段: " + row[9] + "至" + row[10]);
				map.put(itemnames[11], "续借次数: " + row[11]);
				lstGridItem.add(map);
			}
		}
		
		grivViewSimpleAdapter = new MySimpleAdapter(this,
				lstGridItem,
				R.layout.functions_tsg_jianshu_item, 
				itemnames,
				itemids);
		InitListview();
		// Stops the indicator started by the button click once the list is bound.
		waiting.StopForLoading();
	}
	
	private void InitListview() {
		mGrid.setAdapter(grivViewSimpleAdapter);
		mGrid.setOnItemClickListener(new ItemClickListener());
		mGrid.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// The position is kept for onContextItemSelected; item id 0 means renew and id 1 means
			// pay the balance.
			mListPos = info.position;
			menu.setHeaderTitle("");
			/*添加上下文菜单项:*/
			menu.add(0, 0, 0, "此书续借一月");
			menu.add(0, 1, 0, "校园卡还欠款");			
			}	
		});	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		waiting.StartForLoading();
		// The values are read back from the labelled strings held in the adapter's row map.
		HashMap<String, Object> map = (HashMap<String, Object>)grivViewSimpleAdapter.getItem(mListPos);
		String prop_no = (String) (map.get("grid_name4"));
		Grid_Bookname = (String) (map.get("grid_bookname"));
		/*获得费用字段:key = grid_name8*/
		String moneytmp  = (String) map.get("grid_name8");
		// money stays "0" unless the label splits into exactly two parts. Any other amount text,
		// "0.00" included, counts as a debt: " 罚款额: 0元" allows renewal, while " 罚款额: 0.5元" blocks
		// it.
		String money = "0";
		String[] tmps = moneytmp.split(":");
		if(tmps != null && tmps.length == 2){
			/*去掉空格和单位,只保留金额*/
			money = tmps[1].replace("元", "").trim();
		}
		if(prop_no.indexOf(":") != -1){
			String[] tmp = prop_no.split(":");
			// For " 条码号:A123" this gives the barcode "A123".
			prop_no = tmp[1] ;
			/*根据选中的不同菜单项不同处理:*/
			switch (item.getItemId()) {
			case 0:
				/*如果欠款不为0,先还款再续借*/
				if(!money.equals("0")){
					ProcessWaiting.ShowDialogTips(this,"提示", "存在欠款请先还款!");
					waiting.StopForLoading();
					return false;
				}
				
				// The renew request sends the card number and barcode joined by a comma, e.g.
				// "2019001,A123".
				String extend = percode.getText().toString() + "," + prop_no;
				RenewBookProcessTask task = new RenewBookProcessTask();
				task.execute(extend);
				break;
			case 1:
				// Option 1 only shows a toast and stops the indicator.
				Toast.makeText(context, "此功能未开发,请关注新版本", Toast.LENGTH_LONG).show();
				waiting.StopForLoading();
				break;
			}	
		}
		
		return super.onContextItemSelected(item);
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			/*从listview中获取点击的绑定数据*/
			HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
			String bookname = (String)(item.get("grid_bookname"));
			String lend_date = (String)(item.get("grid_name9"));
			// The title adds the text after the colon in grid_name9, which InitSimpleAdpter fills
			// with the fine label, e.g. " 罚款额: 0元" gives " 0元"; the book name keeps its "书名:"
			// prefix.
			setTitle(bookname + "  " +  lend_date.split(":")[1]);	
			
			// Marks the clicked row in the adapter, then redraws the list so the mark shows.
			grivViewSimpleAdapter.SetCurItemPos(position);
			grivViewSimpleAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * 
	 * @ClassName: QueryProcessTask
	 * @Description: 开辟线程:向服务器查询被借阅图书信息
	 */
	private class QueryProcessTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			// Clears the previous reply, then sends the current text of the card field.
			QueryResultDatarowsString = "";
			String percodestr = percode.getText().toString();
			/*执行查询操作:*/
			CwisTsg operator = new CwisTsg(context, StaticUserBaseInfo.qMessage);
			String result = operator.TsgUserLibrarys(percodestr);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			QueryResultDatarowsString = result;
			
			// CheckReceiveTcpString decides between binding the rows and showing the "no books or
			// network down" toast.
			if (TcpOperator.CheckReceiveTcpString(result))
			{				
				InitSimpleAdpter();
			} else {					
				/*添加提示消息:*/
				Toast.makeText(context, "无借书或网络不通", Toast.LENGTH_SHORT).show();
				waiting.StopForLoading();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 
	 * @ClassName: RenewBookProcessTask
	 * @Description: 开辟线程执行图书续借
	 */
	private class RenewBookProcessTask extends AsyncTask<String, Void, String> {
	
		@Override
		protected String doInBackground(String... params) {
			
			// The renew reply reuses QueryResultDatarowsString, which replaces the list text, but
			// the rows already bound stay on screen.
			QueryResultDatarowsString = "";
			String extend = params[0];
			/*执行续借操作:*/
			CwisTsg operator = new CwisTsg(context, StaticUserBaseInfo.qMessage);
			String result = operator.TsgRenewBook(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			QueryResultDatarowsString = result;
			
			if (TcpOperator.CheckReceiveTcpString(result))
			{				
				/*执行操作成功提示消息:*/
				Toast.makeText(context,Grid_Bookname+"\r\n续借成功!",Toast.LENGTH_LONG).show();		
			} else {
				/*执行操作失败提示消息:*/
				Toast.makeText(context,"续借失败:\r\n"+QueryResultDatarowsString,Toast.LENGTH_LONG).show();	
			}
			// Stopped on both branches, so the indicator started in onContextItemSelected always
			// ends here.
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}
}
