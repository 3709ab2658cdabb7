/*
 * Lets the user query either a staff member's projects or a student's tuition payments, picked by
 * two radio buttons, and lists the rows returned. The query button starts
 * QueryProcessProjXuefeiTask. In the background, it reads the checked radio button, builds a
 * "year,code" key in GetExtend and calls CwisTycw. On the UI thread, the reply goes to a fresh
 * list and adapter with either the project layout or the tuition layout. Project rows have a
 * long-press menu that opens detail or budget screens with "year,projectcode". The year comes from
 * ProjListYear, which the last project query stored.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.ButtonEnable;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.resultactivitys.tianyi_project_budget;
import lvz.cwisclient.resultactivitys.tianyi_project_detail;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;

public class functions_ty_xiangmu extends FragmentActivity {
	Context context = null;
	ListView listview = null;
	ArrayList<HashMap<String, Object>> listItem;
	MySimpleAdapter listItemAdapter;
	EditText percode = null;
	Button bntquery = null;
	RadioGroup radiogroup = null;
	RadioButton rb_teacher = null;
	RadioButton rb_student = null;
	RadioButton rb_usertype = null;
	/**
	 * The query-type codes are shared by GetExtend and QueryProcess to pick the year rule and the
	 * backend call.
	 */
	static final int QUERY_TEACHER_PROJINFO = 1;
	static final int QUERY_STUDENT_XUEFEI = 2;
	int CurItemPos = -1;
	/**
	 * Project code of the row last long-pressed, taken from its ItemText2 text.
	 */
	String CurItemPcode = "";
	boolean isProjectList = false;// 列表中是项目(教工)行
	String ProjListYear = "";// 项目列表所查询的年份
	ProcessWaiting waiting = null;
	String[] itemnames = new String[] { "ItemTitle", "ItemText1", "ItemText2",
			"ItemText3", "ItemText4", "ItemText5", "ItemText6" };
	int[] itemids = new int[] { R.id.ItemTitle, R.id.ItemText1, R.id.ItemText2,
			R.id.ItemText3, R.id.ItemText4, R.id.ItemText5, R.id.ItemText6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_ty_xiangmu);
		context = this;
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);

		Init_ClickListener();

		// The result is ignored here; onResume repeats the check and is the place that closes the
		// activity on failure.
		CheckValidationPass();
	}

	@Override
	protected void onResume() {
		// 开启共享屏幕功能
		ShareScreenThread.Constructor(this);

		if (!CheckValidationPass()) {
			finish();
		}

		super.onResume();
	}

	boolean CheckValidationPass() {
		boolean validation = true;

		// 校园设计人员给于权限
		if (CheckPermission.checkPermission.isDesigner(context)
				|| CheckPermission.checkPermission
						.CheckPermissionByActivity(functions_ty_xiangmu.this)) {
			// For non-administrators the field is set back to their own code on every check, so
			// any edit is replaced before the next query.
			if (percode != null
					&& CheckPermission.checkPermission.isAdministrator(context))
				percode.setEnabled(true);
			else
				percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		} else {
			validation = false;
			Toast.makeText(context, CheckPermission.Error_Permission,
					Toast.LENGTH_LONG).show();
		}

		return validation;
	}

	private void Init_ClickListener() {
		listview = (ListView) findViewById(R.id.listview1);

		percode = (EditText) findViewById(R.id.percode);
		percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		if (CheckPermission.checkPermission.isAdministrator(context))
			percode.setEnabled(true);

		rb_teacher = (RadioButton) findViewById(R.id.rb_teacher);
		rb_teacher.setOnClickListener(ButtonClickListener);
		// This is checked before the group listener exists, so the initial state shows no toast.
		rb_teacher.setChecked(true); // rb_teacher是默认状态

		rb_student = (RadioButton) findViewById(R.id.rb_student);
		rb_student.setOnClickListener(ButtonClickListener);

		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_teacher:
							bntquery.setText("项目查询");
							Toast.makeText(context, "查询教工的项目基本信息",
									Toast.LENGTH_LONG).show();
							break;
						case R.id.rb_student:
							bntquery.setText("缴费查询");
							Toast.makeText(context, "学生查询学费缴费情况!",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	/**
	 * Student path: each reply gets a new list and adapter bound to the ListView. A row needs at
	 * least eight fields. Field 0 becomes the title, e.g. "第1项\t年份:<field0>", fields 1–7 fill
	 * ItemText2–ItemText8, and fields 4–7 get a "元" suffix. ItemText1 is left empty.
	 */
	private void SetSimpleAdapterStudent(String QueryResultString) {
		isProjectList = false;
		listItem = new ArrayList<HashMap<String, Object>>();
		listItemAdapter = new MySimpleAdapter(context, listItem,// 数据源
				R.layout.tianyi_xuefei_item,// ListItem的XML实现
				new String[] {// 动态数组与ListItem对应的子项
						"ItemTitle", "ItemText1", "ItemText2", "ItemText3",
						"ItemText4", "ItemText5", "ItemText6", "ItemText7",
						"ItemText8", },
				new int[] {// ListItem的XML文件里面的TextView ID
						R.id.ItemTitle, R.id.ItemText1, R.id.ItemText2,
						R.id.ItemText3, R.id.ItemText4, R.id.ItemText5,
						R.id.ItemText6, R.id.ItemText7, R.id.ItemText8 });
		InitListview();

		String[] Datarows = QueryResultString.split("\r\n");
		if (Datarows != null) {
			for (int i = 0; i < Datarows.length; i++) {

				String[] row = Datarows[i].split("～");
				if (row != null && row.length >= 8) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", "第" + (i + 1) + "项" + "\t" + "年份:"
							+ row[0]); // 标题文字
					map.put("ItemText2", "姓名:" + row[1]); // 详情描述
					map.put("ItemText3", "学号:" + row[2]); // 详情描述
					map.put("ItemText4", row[3]); // 详情描述
					map.put("ItemText5", row[4] + "元");
					map.put("ItemText6", row[5] + "元");
					map.put("ItemText7", row[6] + "元");
					map.put("ItemText8", row[7] + "元");
					listItem.add(map);
				}
			}
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Project path: each row needs at least eight fields (itemnames.length + 1), and later fields
	 * are ignored. Fields 0 and 1 form the title, and fields 2–7 fill ItemText1–ItemText6.
	 */
	private void SetSimpleAdapterTeacher(String QueryResultString) {
		isProjectList = true;
		listItem = new ArrayList<HashMap<String, Object>>();
		listItemAdapter = new MySimpleAdapter(context, listItem,// 数据源
				R.layout.tianyi_project_item,// ListItem的XML实现
				itemnames, itemids);

		InitListview();

		String[] Datarows = QueryResultString.split("\r\n");

		if (Datarows != null) {
			for (int i = 0; i < Datarows.length; i++) {
				String[] row = Datarows[i].split("～");

				if (row != null && row.length >= (itemnames.length + 1)) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put(itemnames[0], "第" + (i + 1) + "项" + "    " + "项目大类:"
							+ row[0] + "    " + row[1]); // 标题文字
					map.put(itemnames[1], "负责人:" + row[2]); // 详情描述
					// onContextItemSelected takes the project code from this text by splitting on
					// ':', so the label and colon format here must stay as it is.
					map.put(itemnames[2], "项目代码:" + row[3]); // 详情描述
					// An empty balance field is shown as 0.
					if (row[4].compareToIgnoreCase("") == 0)
						row[4] = "0";
					map.put(itemnames[3], "项目余额:" + row[4] + "元"); // 详情描述
					map.put(itemnames[4], "项目名称:" + row[5]);
					map.put(itemnames[5], "工号:" + row[6]);
					map.put(itemnames[6], "是否有效:" + row[7]);

					listItem.add(map);
				}
			}
			listItemAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * This runs each time an adapter is rebuilt, so the click and menu listeners are attached
	 * again to the same ListView.
	 */
	private void InitListview() {
		listview.setAdapter(listItemAdapter);
		listview.setOnItemClickListener(new ItemClickListener());
		// 长按列表项时弹出ContextMenu
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Only project rows get menu entries, so a long-press on a tuition row shows
				// nothing.
				if (isProjectList) {
					menu.setHeaderTitle("");
					menu.add(0, 0, 0, "支出明细"); // 显示交易/支出明细
					menu.add(0, 1, 0, "预算分配"); // 预算分配和剩余预算
				}
			}
		});
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) parent
					.getItemAtPosition(position);

			// For project rows, ItemText4 is the project-name text; for tuition rows, it holds
			// field 3.
			Toast.makeText(context, (String) map.get(itemnames[4]),
					Toast.LENGTH_SHORT).show();

			CurItemPos = position;
			listItemAdapter.SetCurItemPos(position);
			listItemAdapter.notifyDataSetChanged();
		}
	}

	// 长按选择菜单的响应函数
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position indexes the current adapter's list, so this is always a project row,
		// because only project lists add menu entries.
		CurItemPos = info.position;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> amap = (HashMap<String, Object>) listItemAdapter
				.getItem(CurItemPos);
		// 从ItemText2中取出项目代码
		CurItemPcode = ((String) amap.get(itemnames[2])).split(":")[1];

		// The year the project list was queried for, early-January rollback included.
		String year = ProjListYear; // 项目列表的年份

		// For example, list year Y and code A01 give "Y,A01" for the target screen.
		String putdataString = year + "," + CurItemPcode;

		Intent intent = null;
		switch (item.getItemId()) {
		case 0: // 支出明细

			intent = StaticIntentHandleHelper.CreateIntent(context,
					tianyi_project_detail.class, putdataString);
			break;
		case 1: // 剩余预算
			intent = StaticIntentHandleHelper.CreateIntent(context,
					tianyi_project_budget.class, putdataString);
			break;
		default:
			break;
		}
		startActivity(intent);
		return super.onContextItemSelected(item);
	}

	// 点击查询按钮时发生的显示动作
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The indicator starts before the delay check, so the early return must stop it again.
			waiting.StartForLoading();

			if (StaticClickDelay.isQueryDelay(context,
					StaticClickDelay.delaytime)) {
				waiting.StopForLoading();
				return;
			}

			StaticIntentHandleHelper.hideSoftInputFromWindow(percode);

			// A view matches its own id, so this returns v itself; RadioButton is a Button
			// subclass, so the cast works for the radio buttons too.
			Button btn = (Button) v.findViewById(v.getId());
			btn.setEnabled(false);
			ButtonEnable be = new ButtonEnable();
			// ShowQueryProcessProj normally enables the button again; ButtonEnable is also given a
			// 30000 ms delay for it.
			be.ButtonDelayBackToEnable(btn, context, 30000, true);

			// The radio buttons share this listener and fall into default, which stops the
			// indicator and enables the radio button again; the query button waits for its reply.
			switch (v.getId()) {
			case R.id.bntquery: // 显示项目信息或学费缴费情况
				new QueryProcessProjXuefeiTask().execute();
				break;
			default:
				waiting.StopForLoading();
				btn.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * android.text.format.Time months run from 0 (January), so month 0 with days 1–9 moves the
	 * year back by one. Example for year Y: in March, the project key uses Y and the tuition key
	 * uses Y-1; on 5 January, both use Y-1; in October, both use Y.
	 */
	private String GetExtend(int querytype) {
		String extend = "";
		String percodestr = percode.getText().toString();

		Time nowTime = new Time();
		nowTime.setToNow();
		int year = nowTime.year;
		if (nowTime.month == 0 && nowTime.monthDay >= 0 && nowTime.monthDay <= 9) // 1月
			year--; // 1月1日至9日查询上一年的数据

		switch (querytype) {
		case QUERY_TEACHER_PROJINFO: // 查询教工项目信息
			extend = year + "," + percodestr;
			break;
		case QUERY_STUDENT_XUEFEI: // 查询学生缴费信息
			// 每年的9月之前,查询的是上一个学年的学费
			if (nowTime.month >= 8 || (nowTime.month == 0 // 1月
					&& nowTime.monthDay >= 0 && nowTime.monthDay <= 9))
				extend = year + "," + percodestr;
			else
				extend = (year - 1) + "," + percodestr;
			break;
		default:
			break;
		}

		return extend;
	}

	// 显示项目预算
	void ShowQueryProcessProjDetailBudget(String QueryResultString) {
		// The literal text "null" counts as no result, not an empty string.
		if (QueryResultString.compareToIgnoreCase("null") != 0) {
			Intent intent = StaticIntentHandleHelper
					.SetArrayStringToIntent(QueryResultString);
			intent.setClass(context, tianyi_project_budget.class);
			startActivity(intent);
		} else {
			Toast.makeText(context, CheckPermission.Error_QueryResult,
					Toast.LENGTH_SHORT).show();
		}
		waiting.StopForLoading();
	}

	/**
	 * This is called from doInBackground, so the query and the ProjListYear update run off the UI
	 * thread.
	 */
	private String QueryProcess(int querytype) {
		String QueryResultString = "";
		String extend = GetExtend(querytype);
		CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);

		switch (querytype) {
		case QUERY_TEACHER_PROJINFO: // 查询教工项目信息
			QueryResultString = operator.TYQueryPrjinfo(extend);
			// Stores the year actually sent, with the January rollback, so detail and budget
			// requests match the listed projects.
			ProjListYear = extend.split(",")[0];
			break;
		case QUERY_STUDENT_XUEFEI: // 查询学生学费缴费情况
			QueryResultString = operator.TYQueryXuefei(extend);
			break;
		default:
			break;
		}

		return QueryResultString;
	}

	private String QueryProcessProjXuefei() {
		int querytype = QUERY_TEACHER_PROJINFO; // 默认是查询教工项目
		int id = radiogroup.getCheckedRadioButtonId();
		// Only the student button selects the tuition query; any other state, including none
		// checked, queries projects.
		if (id == R.id.rb_student) // 查询学生学费缴费情况
			querytype = QUERY_STUDENT_XUEFEI;

		String QueryResultString = "";
		switch (querytype) {
		case QUERY_TEACHER_PROJINFO: // 查询
			QueryResultString = QueryProcess(QUERY_TEACHER_PROJINFO);
			break;
		case QUERY_STUDENT_XUEFEI:
			QueryResultString = QueryProcess(QUERY_STUDENT_XUEFEI);
			break;
		default:
			break;
		}

		return QueryResultString;
	}

	private void ShowQueryProcessProj(String QueryResultString) {
		if (!QueryResultString.equals("")) {
			int id = radiogroup.getCheckedRadioButtonId();
			// The layout is chosen from the radio state when the reply arrives, not when the query
			// was sent.
			if (id == R.id.rb_teacher)
				SetSimpleAdapterTeacher(QueryResultString);
			else
				SetSimpleAdapterStudent(QueryResultString);
		} else
			Toast.makeText(context, CheckPermission.Error_QueryResult,
					Toast.LENGTH_SHORT).show();
		// Ends the indicator started by the button click and enables the button again.
		waiting.StopForLoading();
		bntquery.setEnabled(true);
	}

	private class QueryProcessProjXuefeiTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// Runs on the worker thread; the result goes to onPostExecute on the UI thread.
			String datasString = QueryProcessProjXuefei();

			return datasString;
		}

		@Override
		protected void onPostExecute(String result) {

			ShowQueryProcessProj(result);

			super.onPostExecute(result);
		}
	}
}
