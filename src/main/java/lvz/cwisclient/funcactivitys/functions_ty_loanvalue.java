/*
 * Queries loan records for one person and lists them, one row per record. The name field starts as
 * the signed-in account name and is used as the query key; an empty field falls back to that name.
 * QueryLoanValueTask sends the name to CwisTycw on a background thread. Its reply goes to
 * InitSimpleAdpter, which parses it into the shared listViewItem and refreshes the adapter. Each
 * resume checks permission again and closes the activity if the check fails.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;

public class functions_ty_loanvalue extends FragmentActivity {
	/**
	 * Holds this activity; it is used for toasts, the waiting indicator and the CwisTycw operator
	 * built inside the task.
	 */
	Context context = null;
	EditText pername = null;
	TextView notetext = null;
	Button bntquery = null;
	ListView listView = null;
	MySimpleAdapter listViewSimpleAdapter = null;
	ArrayList<HashMap<String, Object>> listViewItem;
	ProcessWaiting waiting = null;
	/**
	 * Each name is both the map key for a column and the label shown before its value; itemids
	 * must match it index by index, seven entries each.
	 */
	String[] itemnames = new String[] { "凭证号", "经办人", "借款额", "摘要", "项目代码",
			"项目名称", "项目负责人" };
	int[] itemids = new int[] { R.id.name1, R.id.name2, R.id.name3, R.id.name4,
			R.id.name5, R.id.name6, R.id.name7 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_ty_loanvalue);
		context = this;

		Init_ClickListener();
		
		// Only teachers get an automatic first query.
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
		if (CheckPermission.checkPermission.isTeacher()) {
			ShowLoanValue();
		}
	}

	@Override
	protected void onResume() {
		// 开启共享屏幕功能
		ShareScreenThread.Constructor(this);

		super.onResume();

		// This runs after super on every resume, so returning from the background also checks
		// permission again and may enable the name field for administrators.
		if (!CheckValidationPass()) {
			finish();
		}
	}

	void Init_ClickListener() {
		listView = (ListView) findViewById(R.id.listview1);

		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		notetext = (TextView) findViewById(R.id.notetext);

		pername = (EditText) findViewById(R.id.pername);
		pername.setText(StaticUserBaseInfo.userBaseInfo.Accname);

		// 初始化SimpleAdpter
		InitListview();
	}

	private void InitListview() {
		// The adapter keeps this exact list object, so InitSimpleAdpter must clear and refill it
		// in place; a new list would not be shown.
		listViewItem = new ArrayList<HashMap<String, Object>>();
		listViewSimpleAdapter = new MySimpleAdapter(this,
				listViewItem,// 数据来源
				R.layout.functions_ty_loanvalue_item,// ListItem的XML实现
				itemnames, itemids);

		listView.setAdapter(listViewSimpleAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	boolean CheckValidationPass() {
		boolean validation = true;

		if (CheckPermission.checkPermission
				.CheckPermissionByActivity(functions_ty_loanvalue.this)) {
			if (CheckPermission.checkPermission.isAdministrator(context))
				pername.setEnabled(true);

			// Puts the default name back if the user cleared the field.
			if (pername.getText().toString().equals(""))
				pername.setText(StaticUserBaseInfo.userBaseInfo.Accname);
		} else {
			Toast.makeText(context, CheckPermission.Error_Permission,
					Toast.LENGTH_LONG).show();
			validation = false;
		}

		return validation;
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click inside the delay window is dropped before the indicator starts, so no stop
			// call is needed on that path.
			if (StaticClickDelay.isQueryDelay(context,
					StaticClickDelay.delaytime))
				return;

			StaticIntentHandleHelper
					.hideSoftInputFromWindow(getWindow().getDecorView());

			switch (v.getId()) {
			case R.id.bntquery:
				// QueryLoanValueTask.onPostExecute stops this indicator once the reply arrives.
				waiting.StartForLoading();
				ShowLoanValue();
				break;
			}
		}
	};

	void ShowLoanValue() {
		String extend = pername.getText().toString();
		if (extend.equals(""))
			extend = StaticUserBaseInfo.userBaseInfo.Accname;

		new QueryLoanValueTask().execute(extend);
	}

	/**
	 * Expects "note▓rows", with rows separated by CRLF and fields by "～". For example,
	 * "N▓a～b～c～d～e～f～g\r\nx～y" sets the note to "N" and adds one row; "x～y" has only two fields
	 * and is skipped. A reply that does not split into exactly two groups leaves the cleared list
	 * and the "no loans" note.
	 */
	protected void InitSimpleAdpter(String resultString) {
		if (listViewItem != null) {
			// Clears the old rows before parsing, so a reply without valid rows shows an empty
			// list.
			notetext.setText("您无借款！");
			listViewItem.clear();
		}

		String[] groups = resultString.split("▓");
		if (groups.length == 2) {
			notetext.setText(groups[0]);
			String[] tmps = groups[1].split("\r\n");

			if (resultString.equals("") || tmps == null || tmps.length <= 0)
				return;

			for (int i = 0; i < tmps.length; i++) {
				String[] Datafields = tmps[i].split("～");
				// A row with fewer than seven fields is dropped; any fields after the seventh are
				// ignored.
				if (Datafields.length >= itemnames.length) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (int j = 0; j < itemnames.length; j++) {
						// For example, label "借款额" with value 500 shows as "借款额:500".
						map.put(itemnames[j], itemnames[j] + ":"
								+ Datafields[j]);
					}
					listViewItem.add(map);
				}
			}
		}

		// 通知listview改变数据显示
		listViewSimpleAdapter.notifyDataSetChanged();
	}

	// 添加点击ListItem监听器
	class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Tapping a row only marks it as the adapter's single current position and redraws the
		 * list.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) parent
					.getItemAtPosition(position);

			// 设置单选模式
			listViewSimpleAdapter.SetCurItemPos(position);

			// 通知listview改变数据显示
			listViewSimpleAdapter.notifyDataSetChanged();
		}
	}

	class QueryLoanValueTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String extend = params[0];

			// This runs off the UI thread; each query builds its own CwisTycw from the shared
			// message object.
			CwisTycw operator = new CwisTycw(context,
					StaticUserBaseInfo.qMessage);
			String result = operator.TYTeacherLoanValueByDate(extend);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply shows the query-error toast and leaves the list unchanged; the
			// indicator is stopped in both cases.
			if (!result.equals(""))
				InitSimpleAdpter(result);
			else
				Toast.makeText(context, CheckPermission.Error_QueryResult,
						Toast.LENGTH_SHORT).show();
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}
}
