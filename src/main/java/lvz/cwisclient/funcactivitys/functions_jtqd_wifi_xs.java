/*
 * Lets a student sign in to a lecture over Wi-Fi and then log listening time for it. At start-up
 * and on the check button, the current Wi-Fi's SSID, BSSID, IP and MAC are recorded, courses bound
 * to that BSSID are loaded into the list, and one task per row then fetches that row's Wi-Fi link
 * count. Tapping a row sets CurKcid, and the sign-in button sends it with the Wi-Fi and user data.
 * A successful sign-in starts a counting thread whose handler messages update the countdown and
 * report each finished time unit to the server. The Cur* fields and the counters are shared by the
 * UI thread, the tasks and the counting thread.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisDjtqd;
import lvz.library_cwistcp.cwistcp.NetIPHelper;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class functions_jtqd_wifi_xs extends FragmentActivity {
	/**
	 * Message codes for mHandler: TIME_UPDATE arrives once per counted second, TIMES_UPDATE once
	 * per finished time unit.
	 */
	private static final int TIMES_UPDATE = 2;
	private static final int TIME_UPDATE = 1;
	
	Context context;
	CwisDjtqd operator;
	
	Button bntqiandao = null;
	Button bntcheckwifi = null;
	TextView curwifistatus = null;
	TextView counttime = null;
	TextView nexttime = null;
	
	ListView CourseListView1 = null;
	ArrayList<HashMap<String, Object>> CourseListViewItem = null;
	MySimpleAdapter CourseListAdapter = null;
	
	
	String CurKcid = "";
	String CurSSID = "";
	String CurBssid = "";
	String CurHostIP = "";
	String CurHostMac = "";
	String CurXsxh = "";
	String CurXsName = "";
	String CurSktimes = "0";
	
	/**
	 * These labels are both the row map keys and the prefixes of the shown values; their order
	 * matches ItemIds and the field order of server rows. The second-last entry holds the SSID
	 * read by FreshWifiLinks, and the last is filled later by QueryWifiLinksTask.
	 */
	String []itemNames = {"代码","课名","主讲人","教室","时间","类型","部门","签到WIFI名称","签到WIFI连接数"};
	int []ItemIds = {R.id.name1,R.id.name2,R.id.name3,R.id.name4,R.id.name5,R.id.name6,R.id.name7,R.id.name8,R.id.name9};
	
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
       	 // Two presses are needed: presses at 0 ms and 1500 ms exit, while presses at 0 ms and
       	 // 2500 ms only show the hint again and restart the window.
       	 if((System.currentTimeMillis()-exitTime) > 2000){
       		 Toast.makeText(getApplicationContext(), "再按一次退出程序，将停止听课时间计时", Toast.LENGTH_SHORT).show();                                
            exitTime = System.currentTimeMillis();   
       	 }
       	 else
       	 {
       		 // Clearing the flag makes both loops of the counting thread stop at their next check.
       		 isStartCountTime = false;
       		 finish();
       	 }
           return true;
        }
			return super.onKeyDown(keyCode, event);
    }
	
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
			switch (v.getId()) {
				case R.id.bntqiandao:
					// Sign-in is allowed only when TcpOperator reports the LAN network in use and
					// opened.
					if(TcpOperator.isUseLanNetwork&&TcpOperator.isOpenedNetwork==true)
						new QiandaoByWifiTask().execute();
					else
						Toast.makeText(context, "请使用校内网中指定的WIFI进行签到!", Toast.LENGTH_LONG).show();
					break;
				case R.id.bntcheckwifi:
					// Runs synchronously first so the task reads the fresh CurBssid; it also
					// clears the chosen course.
					CheckCurWifiBssid();
					new CheckCurWifiBssidTask().execute();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		
		setContentView(R.layout.functions_jtqd_wifi_xs);
		operator = new CwisDjtqd(context, StaticUserBaseInfo.qMessage);
		Init_Activity();
		CheckCurWifiBssid();
		new CheckCurWifiBssidTask().execute();
	}

	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// The permission check repeats on every resume, and a failure closes the activity.
		if(!CheckValidationPass())
			finish();
		
		super.onResume();
	}
	
	/**名称：CheckValidationPass
	 * 功能：检测身份可效性，对于不是开发者且不具备权限的用户将不允许使用本功能。
	 * */
	boolean CheckValidationPass()
	{
		boolean isPass = true;
		
		// Designers skip the per-activity permission check.
		if(!CheckPermission.checkPermission.isDesigner(context))//如果不是开发者
			if(CheckPermission.checkPermission.CheckPermissionByActivity(this) == false){
				Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
				isPass = false;//检查权限验证不通过
			}
		
		return isPass;
	}
	
	/**
	 * 名称: Init_Activity
	 * 功能: 初始化activity界面
	 * */
	void Init_Activity()
	{
		counttime = (TextView)findViewById(R.id.counttime);
		nexttime = (TextView)findViewById(R.id.nexttime);
		curwifistatus = (TextView)findViewById(R.id.curwifistatus);
		bntqiandao = (Button) findViewById(R.id.bntqiandao);
		bntqiandao.setOnClickListener(ButtonClickListener);
		bntcheckwifi = (Button)findViewById(R.id.bntcheckwifi);
		bntcheckwifi.setOnClickListener(ButtonClickListener);
		
		CourseListViewItem = new ArrayList<HashMap<String, Object>>();
		CourseListView1 = (ListView)findViewById(R.id.CourseListView1);
		CourseListAdapter = new MySimpleAdapter(context,
				CourseListViewItem,
				R.layout.functions_jtqd_wificourse_item, 
				itemNames,
				ItemIds);
		CourseListView1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					HashMap<String, Object> map = (HashMap<String, Object>)CourseListAdapter.getItem(position);
					// Stored values look like "代码:1001", so the label prefix is removed to leave
					// the bare code "1001".
					CurKcid = ((String) map.get(itemNames[0]));
					CurKcid = CurKcid.replace(itemNames[0] + ":", "");
					Toast.makeText(context, CurKcid, Toast.LENGTH_LONG).show();
					// Hands the chosen position to the adapter and redraws the list.
					CourseListAdapter.SetCurItemPos(position);
					CourseListAdapter.notifyDataSetChanged();
			}			
		});
		CourseListView1.setAdapter(CourseListAdapter);
	}
	
	/**
	 * Rows are split on CRLF and fields on "～". Rows with fewer than nine fields are skipped, so
	 * an empty reply gives an empty list. The first eight fields become "label:value", and the
	 * link-count entry is left as a bare label even when the row has a ninth field.
	 */
	private void LoadListViewItems(String QueryResultString)
	{
		if(CourseListViewItem != null)
			CourseListViewItem.clear();
		
		
		String []tmps = QueryResultString.split("\r\n");//拆分行
		if(tmps==null)
			return;
		
		HashMap<String, Object> map;
		
		for(int i=0;i<tmps.length;i++)
		{
			String []Datafields = tmps[i].split("～"); //拆分行中的字段
			if(Datafields==null||Datafields.length<itemNames.length)
				continue;

			map = new HashMap<String, Object>();
			int j=0;
			for(;j<itemNames.length-1;j++)
			{
				map.put(itemNames[j], itemNames[j]+":"+Datafields[j]);
			}
			map.put(itemNames[j], itemNames[j]+":"); //空出一个字段
			
			CourseListViewItem.add(map);
		}
		
		CourseListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Takes the row index as a string and the row's SSID, and returns that index with the raw
	 * reply; a wrong argument count returns null, which onPostExecute ignores.
	 */
	class QueryWifiLinksTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			if(params.length!=2)
				return null;
			
			String results[] = new String[2];
			results[0] = params[0];//Index
			String extend = params[1];//wifi名称
			results[1] = operator.JtqdQueryWifiLinks(extend);
			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(result==null)
				return;
			if(result[1].equals(""))
				return;

			String wifilinks = ":";
			String []tmps = result[1].split("\r\n");//拆分行
			if(tmps==null)
				return;
			
			// Reply lines are appended until the first one failing CheckReceiveTcpString; lines
			// "3" and "5" give ":3;5;".
			for(int i=0;i<tmps.length;i++)
			{
				if(!TcpOperator.CheckReceiveTcpString(tmps[i]))
					break;
				wifilinks += tmps[i]+";";
			}

			// The row is found by the index passed when the task was started.
			HashMap<String, Object> listitem = (HashMap<String, Object>)CourseListAdapter.getItem(Integer.parseInt(result[0]));
			listitem.put(itemNames[itemNames.length - 1], itemNames[itemNames.length - 1] + wifilinks);
			CourseListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	void FreshWifiLinks()
	{
		// One background query is started per row; the replies may arrive in any order, each
		// writing its own row.
		for(int i=0;i<CourseListAdapter.getCount();i++)
		{
			HashMap<String, Object> listitem = (HashMap<String, Object>)CourseListAdapter.getItem(i);
			String ssids = listitem.get(itemNames[itemNames.length - 2]).toString();
			ssids = ssids.replace(itemNames[itemNames.length - 2]+":", "");
			new QueryWifiLinksTask().execute(i+"", ssids);
		}
	}
	
	
	/**
	 * 
	 * 名称: CheckCurWifiBssidTask
	 * 功能: 按当前WIFI查询课程并刷新列表
	 * */
	class CheckCurWifiBssidTask extends AsyncTask<Void,Void,String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String ret = "";
			// With no BSSID recorded, the empty result loads an empty list and no link queries
			// start.
			if(CurBssid=="")
				return ret;
			String extend = CurBssid;
			ret = operator.JtqdQueryCourseByWifi(extend);
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LoadListViewItems(result);
			
			// Runs after loading because it reads the rows back through the adapter.
			FreshWifiLinks();
			super.onPostExecute(result);
		}
	}
	
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case TIME_UPDATE:
					nexttime.setText("离计时"+(CountTimeUnit - time)+"秒");
					break;
					
				case TIMES_UPDATE:
					counttime.setText("本次累计"+times+"秒");
					// Each finished unit triggers one time report to the server.
					new QiandaoCountTimeUnitTask().execute();
					break;
			}
		}
	};
	
	/**
	 * CountTimeUnit is counted in ticks of about one second, so 300 gives five minutes. times
	 * totals the seconds, and time counts within the current unit.
	 */
	int CountTimeUnit = 300;
	boolean isStartCountTime = false;
	int times = 0;
	int time = 0;
	Thread CountTimeThread;
	
	void StartCountTime()
	{
		// Starts counting. A call while counting (a further sign-in) keeps the running thread, and
		// a call while idle starts a new thread.
		if(isStartCountTime)
		{
			return;
		}
		else
		{
			isStartCountTime = (isStartCountTime==false)?true:false;
			CountTimeThread = new Thread()
			{
				@Override
				public void run()
				{
					times = 0;
					while(isStartCountTime)
					{
						time = 0;
						// Pre-increment gives 299 one-second delays per unit, ending with time at
						// 300. If the flag clears, time keeps its partial count, and that count is
						// still added and reported below.
						while(isStartCountTime && (++time<CountTimeUnit))
						{
							StaticClickDelay.Delay(1000);
							mHandler.sendEmptyMessage(TIME_UPDATE);
						}
						times += time;
						// CurSktimes passes this unit's seconds to QiandaoCountTimeUnitTask.
						CurSktimes = time+"";
						mHandler.sendEmptyMessage(TIMES_UPDATE);
					}
				}
			};
			CountTimeThread.start();
		}
	}
	
	void SetBntqiandaoText(String text,int color)
	{
		bntqiandao.setText(text);
		bntqiandao.setTextColor(color);
	}

	/**
	 * 名称: QiandaoCountTimeUnitTask
	 * 功能: 5分钟计时单元的网络通信线程
	 * */
	private class QiandaoCountTimeUnitTask extends AsyncTask<Void,Void,String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String ret;
			// With no course chosen, the hint is shown and the string "false" goes through the
			// normal result check.
			if(CurKcid.equals(""))
			{
				// 界面只能在主线程中修改
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SetBntqiandaoText("请选择签到课程", Color.RED);
					}
				});
				ret = "false";
			}
			else
			{
				// Payload is course code, host MAC and the unit's seconds, joined by commas.
				String extend = CurKcid + "," + CurHostMac
						+ "," + CurSktimes;
				ret = operator.JtqdCountTimeWifiCourse(extend);
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!TcpOperator.CheckReceiveTcpString(result))
			{
				SetBntqiandaoText("计时失败！\r\n"+result, Color.RED);
				// A reply containing "over" stops counting after the thread's current check.
				if(result.indexOf("over")!=-1)
					isStartCountTime = false;
			}
			else
			{
				SetBntqiandaoText("计时成功！\r\n"+result, Color.BLACK);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 名称: QiandaoByWifiTask
	 * 功能: 学生签到的网络通信线程
	 * */
	private class QiandaoByWifiTask extends AsyncTask<Void,Void,String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String ret;
			if(CurKcid.equals(""))
			{
				// 界面只能在主线程中修改
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SetBntqiandaoText("请选择一项签到课程", Color.RED);
					}
				});
				ret = null;
			}
			else
			{
				// Student number and name are read from the user info at send time.
				CurXsxh = StaticUserBaseInfo.userBaseInfo.Percode;
				CurXsName = StaticUserBaseInfo.userBaseInfo.Accname;
				
				// Seven fields in fixed order: course code, SSID, BSSID, host IP, host MAC,
				// student number and name.
				String extend = CurKcid + "," + CurSSID
						+ "," + CurBssid + "," + CurHostIP + ","
						+ CurHostMac + "," + CurXsxh + ","
						+ CurXsName;//用,表示分割
				ret = operator.JtqdWifiCourse(extend);
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// null: no lecture chosen, the hint set above stays
			if(result==null)
				return;
			if(!TcpOperator.CheckReceiveTcpString(result))
			{
				SetBntqiandaoText("签到失败！\r\n"+result, Color.RED);
				if(result.indexOf("over")!=-1)
					isStartCountTime = false;
			}
			else
			{
				SetBntqiandaoText("签到成功！\r\n"+result, Color.BLACK);
				// Counting starts only after a successful sign-in.
				StartCountTime();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * 名称: CheckCurWifiBssid
	 * 功能: 检测当前Wifi的连接，未连接则显示连接提示，已连接则记录并显示Wifi信息
	 * */
	void CheckCurWifiBssid()
	{
		// The choice is cleared on every Wi-Fi check, so a course must be picked again from the
		// reloaded list.
		CurKcid = "";
		// When Wi-Fi is not connected, the Cur* network fields keep their earlier values.
		if(!NetIPHelper.isWifiConnected(context))
		{
			Toast.makeText(context,"请选择WIFI网络连接进行签到", Toast.LENGTH_LONG).show();
		}
		else
		{
			CurSSID = NetIPHelper.GetWifiSSidName(context);
			// Double quotes are removed from the SSID before it is shown and sent.
			CurSSID = CurSSID.replace("\"", "");
			CurBssid = NetIPHelper.GetWifiSSidMac(context);
			CurHostIP = NetIPHelper.GetWifiIPAddress(context);
			CurHostMac = NetIPHelper.GetLocalMacAddress(context);
			curwifistatus.setText(CurSSID);
		}
		
	}
}
