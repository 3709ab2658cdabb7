/*
 * Runs one name or ID lookup when the screen opens and lists the matching people, and picking a
 * row hands back that row's third field. onCreate binds the adapter to listViewItem, shows the
 * waiting dialog and starts QueryInfoBynameTask with the intent string. The task fetches the reply
 * on a worker thread, then on the main thread parses it into listViewItem, refreshes the list and
 * closes the dialog. A row click writes the static fragment_second.newpercode before finishing, so
 * the caller can read it when it comes back.
 */
package lvz.cwisclient.activitylists;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;

/**
 * 根据身份证号或名字查询用户（fragment_second 的 bntinfobyname 打开，INTENT_DATASTRING 为输入的名字或证件号）。
 * 回复：行以"\r\n"分隔，字段以"～"分隔，至少3个字段：姓名～班级/部门～工/学号（与 CardUserBaseInfo 的前三个字段相同）。
 * 点击一行，把工/学号交给 fragment_second.newpercode 后关闭，fragment_second.onResume 再把它填入 percode。
 */
public class fragment_second_infobyname extends FragmentActivity {
	Context context;
	ListView listView = null;
	MySimpleAdapter listViewSimpleAdapter = null;
	/**
	 * The adapter wraps this same list, so rows added here appear only after notifyDataSetChanged
	 * is called.
	 */
	ArrayList<HashMap<String, Object>> listViewItem = new ArrayList<HashMap<String, Object>>();
	ProcessWaiting waiting = null;

	/**
	 * itemnames serves as both the map keys and the adapter's from-columns. Its order matches
	 * itemids and the field order of the reply, and index 2 is the number handed back on click.
	 */
	String[] itemnames = { "姓名", "班级/部门", "工/学号" };
	int[] itemids = { R.id.name1, R.id.name2, R.id.name3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_second_infobyname);

		String namestr = StaticIntentHandleHelper.GetStringFromIntent(getIntent());
		setTitle("查询:" + namestr);

		listView = (ListView) findViewById(R.id.listview1);
		listViewSimpleAdapter = new MySimpleAdapter(this, listViewItem, R.layout.fragment_second_infobyname_item, itemnames, itemids);
		listView.setAdapter(listViewSimpleAdapter);
		listView.setOnItemClickListener(new ItemClickListener());

		// The dialog is shown before the task starts and is closed at the end of onPostExecute.
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
		waiting.StartForLoading();
		new QueryInfoBynameTask().execute(namestr);
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		super.onResume();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the clicked position. It indexes listViewItem directly because the adapter
			// shows that list in order.
			fragment_second.newpercode = (String) listViewItem.get(arg2).get(itemnames[2]);
			finish();
		}
	}

	class QueryInfoBynameTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// This runs on the worker thread; the reply reaches the views only through
			// onPostExecute.
			CwisCard Operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			return Operator.CardQueryInfoByname(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Example: "A～C1～1001\r\nB～D2～1002～x" gives two rows, and the extra "x" is dropped. A
			// line with fewer than three fields, such as text without "～", is skipped.
			String[] Datarows = result.split("\r\n");
			for (int i = 0; i < Datarows.length; i++) {
				String[] row = Datarows[i].split("～");
				if (row.length >= itemnames.length) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (int k = 0; k < itemnames.length; k++)
						map.put(itemnames[k], row[k]);
					listViewItem.add(map);
				}
			}
			listViewSimpleAdapter.notifyDataSetChanged();
			// An empty list after parsing is reported as a query error, whether the reply had no
			// lines or none with three fields.
			if (listViewItem.size() == 0)
				Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}
}
