/*
 * Screen where an operator signs a student or staff member in to a course through the WiFi access
 * point the device is on. On start it reads the current WiFi identity, asks the server for courses
 * bound to that access point's BSSID, fills the list, and then starts one background query per row
 * for its connection counts. Signing in needs two earlier steps: tapping a course sets CurKcid,
 * and a lookup by number sets CurXsxh and, when the reply arrives, CurXsName. The Cur* fields are
 * written on the UI thread and read by the background tasks, so they carry the state between these
 * steps.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwisfuncs.CwisDjtqd;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;
import lvz.library_cwistcp.cwistcp.NetIPHelper;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class functions_jtqd_wifi_js extends FragmentActivity {

	Context context;
	CwisDjtqd operator;

	Button bntqiandao = null;
	Button bntcheckwifi = null;
	Button bntqueryuser = null;
	TextView curwifistatus = null;
	TextView userbaseinfo = null;
	EditText percode = null;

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

	/**
	 * Each label is both a row map key and the "label:value" text prefix. The order must match the
	 * "～"-separated fields of each server row, and the last entry is filled in later by
	 * QueryWifiLinksTask.
	 */
	String itemNames[] = { "代码", "课名", "主讲人", "教室", "时间", "类型", "部门", "签到WIFI名称",
			"签到WIFI连接数" };
	int ItemIds[] = { R.id.name1, R.id.name2, R.id.name3, R.id.name4,
			R.id.name5, R.id.name6, R.id.name7, R.id.name8, R.id.name9 };

	/**
	 * Time of the last back press that showed the exit toast, used to detect a second press.
	 */
	private long exitTime = 0;

	/**
	 * Back only exits when pressed twice within 2000 ms. For example, a press at t shows the
	 * toast, a press at t+1500 finishes, and a press at t+2500 shows the toast again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序，将停止听课时间计时",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.functions_jtqd_wifi_js);

		// One CwisDjtqd instance is shared by the course, connection-count and sign-in tasks.
		operator = new CwisDjtqd(context, StaticUserBaseInfo.qMessage);

		Init_Activity();

		// Runs synchronously, so CurBssid is already set when the course query's background step
		// reads it.
		CheckCurWifiBssid();
		new QueryCourseByWifiTask().execute();

	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// Permission is rechecked on every resume, and the screen closes if it fails.
		if (!CheckValidationPass()) {
			this.finish();
		}
		super.onResume();
	}

	boolean CheckValidationPass() {
		boolean res = true;
		// Designers pass outright; anyone else needs activity-level permission.
		if (!CheckPermission.checkPermission.isDesigner(context)
				&& !CheckPermission.checkPermission.CheckPermissionByActivity(this)) {
			Toast.makeText(context, CheckPermission.Error_Permission,
					Toast.LENGTH_LONG).show();
			res = false;
		}
		return res;
	}

	void Init_Activity() {
		userbaseinfo = (TextView) findViewById(R.id.userbaseinfo);
		percode = (EditText) findViewById(R.id.percode);
		curwifistatus = (TextView) findViewById(R.id.curwifistatus);

		bntqiandao = (Button) findViewById(R.id.bntqiandao);
		bntqiandao.setOnClickListener(ButtonClickListener);
		bntcheckwifi = (Button) findViewById(R.id.bntcheckwifi);
		bntcheckwifi.setOnClickListener(ButtonClickListener);
		bntqueryuser = (Button) findViewById(R.id.bntqueryuser);
		bntqueryuser.setOnClickListener(ButtonClickListener);

		CourseListViewItem = new ArrayList<HashMap<String, Object>>();

		CourseListView1 = (ListView) findViewById(R.id.CourseListView1);
		CourseListAdapter = new MySimpleAdapter(context, CourseListViewItem,
				R.layout.functions_jtqd_wificourse_item, itemNames, ItemIds);
		CourseListView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 点击时设置变色并显示选择状态
						HashMap<String, Object> map = (HashMap<String, Object>) CourseListAdapter
								.getItem(arg2);
						// The stored value is "代码:<id>", so the label prefix is stripped to leave
						// the bare course id.
						CurKcid = (String) map.get(itemNames[0]);
						CurKcid = CurKcid.replace("" + itemNames[0] + ":", "");
						Toast.makeText(context, CurKcid, Toast.LENGTH_LONG)
								.show();
						// Marks the tapped row as selected so the adapter can draw it differently.
						CourseListAdapter.SetCurItemPos(arg2);
						CourseListAdapter.notifyDataSetChanged();
					}
				});
		CourseListView1.setAdapter(CourseListAdapter);
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Teachers skip this check; anyone else needs permission for this screen under their
			// own Percode, otherwise all three buttons do nothing.
			if (!CheckPermission.checkPermission.isTeacher()
					&& !CheckPermission.checkPermission.Check(
							"functions_jtqd_wifi_js",
							StaticUserBaseInfo.userBaseInfo.Percode))// 非老师权限控制
			{
				Toast.makeText(context, "对不起，您该功能的权限!", Toast.LENGTH_LONG)
						.show();
				return;
			}

			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow()
					.getDecorView());
			switch (v.getId()) {
			case R.id.bntqiandao:
				// The check disables the button, and the task's onPostExecute enables it again,
				// which blocks overlapping sign-ins.
				if (CheckQiandaoByWifiBssid()) {
					new QiandaoByWifiBssidTask().execute();
				}
				break;
			case R.id.bntcheckwifi:
				// Rereading WiFi clears CurKcid, so a course has to be picked again after a
				// refresh.
				CheckCurWifiBssid();
				new QueryCourseByWifiTask().execute();
				break;
			case R.id.bntqueryuser:
				String percode_query = percode.getText().toString();
				if (CheckPermission.checkPermission.isStudent(percode_query)) {
					// The typed number becomes the signer before the lookup returns. Signing
					// waits until its lookup fills CurXsName again.
					CurXsxh = percode_query;
					CurXsName = "";
					new QueryUserBaseInfoTask().execute(percode_query);
				} else if (CheckPermission.checkPermission.isTeacher(percode_query)) {
					CurXsxh = percode_query;
					CurXsName = "";
					new QueryCardUserBaseInfoTask().execute(percode_query);
				} else {
					Toast.makeText(context, "请输入学生学号或教工", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * Each "\r\n" line is split on "～". A line with fewer than nine fields is skipped, and fields
	 * beyond nine are ignored. The first eight become "label:value" and the ninth holds only its
	 * label until the counts arrive. An empty reply gives one empty line, so the list just ends up
	 * cleared.
	 */
	private void LoadListViewItems(String QueryResultString) {
		if (CourseListViewItem != null) {
			CourseListViewItem.clear();
		}
		String[] tmps = QueryResultString.split("\r\n");
		if (tmps == null) {
			return;
		}
		String[] Datafields;
		for (int i = 0; i < tmps.length; i++) {
			Datafields = tmps[i].split("～");
			if (Datafields == null || Datafields.length < itemNames.length) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			int j = 0;
			for (j = 0; j < itemNames.length - 1; j++) {
				map.put(itemNames[j], itemNames[j] + ":" + Datafields[j]);
			}
			map.put(itemNames[j], itemNames[j] + ":");
			CourseListViewItem.add(map);
		}

		CourseListAdapter.notifyDataSetChanged();
	}

	/**
	 * The row index is passed as a string with each course id so the reply can find its row again.
	 */
	void FreshWifiLinks() {
		HashMap<String, Object> listitem;
		String kcid;
		for (int i = 0; i < CourseListAdapter.getCount(); i++) {
			listitem = (HashMap<String, Object>) CourseListAdapter.getItem(i);
			kcid = listitem.get(itemNames[0]).toString();
			kcid = kcid.replace("" + itemNames[0] + ":", "");
			new QueryWifiLinksTask().execute("" + i, kcid);
		}
	}

	/**
	 * CurKcid is always cleared. When WiFi is off on a designer's device, the previous WiFi values
	 * are kept; otherwise they are blanked. The SSID has its surrounding quotes removed before
	 * display.
	 */
	String CheckCurWifiBssid() {
		CurKcid = "";
		if (NetIPHelper.isWifiConnected(context)) {
			CurSSID = NetIPHelper.GetWifiSSidName(context);
			CurSSID = CurSSID.replace("\"", "");
			CurBssid = NetIPHelper.GetWifiSSidMac(context);
			CurHostIP = NetIPHelper.GetWifiIPAddress(context);
			CurHostMac = NetIPHelper.GetLocalMacAddress(context);
			curwifistatus.setText(CurSSID);
		} else if (!CheckPermission.checkPermission.isDesigner(context)) {
			Toast.makeText(context, "请选择WIFI网络连接进行签到", Toast.LENGTH_LONG)
					.show();
			CurHostMac = "";
			CurHostIP = "";
			CurBssid = "";
			CurSSID = "";
			curwifistatus.setText("");
		}
		return CurSSID;
	}

	void SetBntqiandaoText(String text, int color) {
		bntqiandao.setText(text);
		bntqiandao.setTextColor(color);
	}

	/**
	 * Checks the course first, then the person, and shows on the button itself which one is
	 * missing.
	 */
	private boolean CheckQiandaoByWifiBssid() {
		boolean res = false;
		if (CurKcid.equals("")) {
			SetBntqiandaoText("请选择一项签到课程", Color.RED);
			return res;
		}
		if (CurXsName.equals("") || CurXsxh.equals("")) {
			SetBntqiandaoText("请查询一个学生的信息", Color.RED);
			return res;
		}
		bntqiandao.setEnabled(false);
		res = true;
		return res;
	}

	class QiandaoByWifiBssidTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result;
			// Fields are joined with commas in a fixed order: course, SSID, BSSID, IP with ":0"
			// appended, MAC, number, name.
			String extend = CurKcid + "," + CurSSID + "," + CurBssid + ","
					+ CurHostIP + ":0," + CurHostMac + "," + CurXsxh + ","
					+ CurXsName;
			result = operator.JtqdWifiCourse(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the person is kept so the sign-in can be retried. On success the person
			// is cleared, so the next sign-in needs a new lookup.
			if (!TcpOperator.CheckReceiveTcpString(result)) {
				SetBntqiandaoText("签到失败！" + result, Color.RED);
			} else {
				SetBntqiandaoText(CurXsName + "--签到成功！", Color.BLACK);
				CurXsName = "";
				CurXsxh = "";
				percode.setText("");
				userbaseinfo.setText("人个信息:");
			}
			bntqiandao.setEnabled(true);
			super.onPostExecute(result);
		}

	}

	class QueryUserBaseInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (params.length != 1) {
				return result;
			}
			String extend = params[0];
			CwisZfjw zfjwOperator = new CwisZfjw(context, StaticUserBaseInfo.qMessage);
			result = zfjwOperator.ZFQueryUserBaseInfos(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null reply leaves CurXsName empty, so signing in stays blocked.
			if (result == null || result.equals("")) {
				return;
			}
			userbaseinfo.setText("学生信息:" + result);
			// The name is the second "～" field; with fewer than two fields no name is set.
			String[] tmps = result.split("～");
			if (tmps == null || tmps.length < 2) {
				CurXsName = "";
			} else {
				CurXsName = tmps[1];
			}
			super.onPostExecute(result);
		}

	}

	class QueryCardUserBaseInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (params.length != 1) {
				return result;
			}
			String extend = params[0];
			CwisCard cardOperator = new CwisCard(context, StaticUserBaseInfo.qMessage);

			result = cardOperator.CardUserSimpleInfo(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.equals("")) {
				return;
			}
			// Same reply layout as the student lookup, with the name in the second "～" field.
			userbaseinfo.setText("教工信息:" + result);
			String[] tmps = result.split("～");
			if (tmps == null || tmps.length < 2) {
				CurXsName = "";
			} else {
				CurXsName = tmps[1];
			}
			super.onPostExecute(result);
		}

	}

	class QueryCourseByWifiTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Designers send the fixed word "extend" so courses load without WiFi. For anyone else
			// an empty BSSID returns "" without a server call, which leaves the list cleared.
			String extend = CurBssid;
			if (CheckPermission.checkPermission.isDesigner(context)) {
				extend = "extend";
			} else {
				if (extend.equals("")) {
					return "";
				}
			}
			String result = operator.JtqdQueryCourseByWifi(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			LoadListViewItems(result);
			FreshWifiLinks();
			super.onPostExecute(result);
		}

	}

	class QueryWifiLinksTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = null;
			if (params.length != 2) {
				return result;
			}
			// Slot 0 carries the row index through to onPostExecute, and slot 1 holds the server
			// reply.
			result = new String[2];
			result[0] = params[0];
			String extend = params[1];
			result[1] = operator.JtqdQueryWifiLinks(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// An empty reply leaves the row showing only the bare label.
			if (result == null || result.length < 1 || result[1].equals("")) {
				return;
			}
			// Reply lines are joined with a trailing ";" each, so two lines "a" and "b" give
			// "签到WIFI连接数:a;b;".
			String wifilinks = ":";
			String[] wifilinksarray = result[1].split("\r\n");
			if (wifilinksarray == null) {
				return;
			}
			for (int i = 0; i < wifilinksarray.length; i++) {
				wifilinks += wifilinksarray[i] + ";";
			}
			// The row is found by the index passed in, then its last field is replaced and the
			// list redrawn.
			HashMap<String, Object> listitem = (HashMap<String, Object>) CourseListAdapter
					.getItem(Integer.parseInt(result[0]));
			listitem.put(itemNames[itemNames.length - 1], itemNames[itemNames.length - 1]
					+ wifilinks);
			CourseListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}
}
