/*
 * Shows a list of CRLF-separated strings passed in the starting Intent and lets a caller on
 * another thread block until the user picks one. WaitGetSelectString polls two shared volatile
 * static fields. A tap stores the chosen text in SelectListDataString and finishes the activity,
 * while onPause clears isNoClose. Either change ends the wait.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.sharescreen.ShareScreenThread;

public class functions_waitingselect_listview extends Activity {
	Context context;
	/**
	 * onPause clears this, so a waiting caller stops when the list leaves the screen without a
	 * choice.
	 */
	static volatile boolean isNoClose = true;// 未关闭
	public static volatile String SelectListDataString = "";
	String DatarowsString = "";
	String[] Listrows = null;
	private String[] mListItemName = { "ListName" };
	private int[] mListItemId = { R.id.text };
	MySimpleAdapter sAdapter = null;
	ListView listview = null;

	// 等待窗口工作
	public static String WaitGetSelectString() {
		// The wait is bounded at 650 rounds of Delay(100); if neither field changes in that time,
		// the empty string is returned.
		int times = 650;
		// Both fields are reset here and the loop blocks the calling thread, so this must be
		// called before the user can choose; a selection made earlier would be lost.
		SelectListDataString = "";
		isNoClose = true;
		while (times-- > 0) {
			if (SelectListDataString.equals("") && isNoClose) {
				StaticClickDelay.Delay(100);
			} else {
				isNoClose = false;
				break;
			}
		}
		return SelectListDataString;
	}

	// 获取传递数据信息
	boolean GetDataArrayString() {
		Intent intent = this.getIntent();
		DatarowsString = StaticIntentHandleHelper.GetStringFromIntent(intent);
		// 分解字符串
		Listrows = DatarowsString.split("\r\n");
		if (Listrows == null || Listrows.length == 0)
			return false;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_listview);
		context = this;
		listview = (ListView) findViewById(R.id.listview1);

		// 取传参
		GetDataArrayString();

		// 生成适配器，数组===》ListItem
		sAdapter = new MySimpleAdapter(this, getListValues(),// 数据来源
				R.layout.functions_selectlistview_item,// ListItem的XML布局实现
				mListItemName, mListItemId);
		listview.setAdapter(sAdapter);
		// 单击
		listview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	protected void onPause() {
		isNoClose = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		super.onResume();
	}

	private ArrayList<Map<String, String>> getListValues() {
		ArrayList<Map<String, String>> values = new ArrayList<Map<String, String>>();
		if (Listrows != null) {
			for (int i = 0; i < Listrows.length; i++) {
				Map<String, String> v = new HashMap<String, String>();
				// Each row is stored under "ListName", the key the adapter binds to R.id.text.
				v.put(mListItemName[0], Listrows[i]);
				values.add(v);
			}
		}
		return values;
	}

	// 单击选择
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			// 设置选择值
			SelectListDataString = item.get(mListItemName[0]).toString();
			functions_waitingselect_listview.this.finish();

			sAdapter.SetCurItemPos(position);
			sAdapter.notifyDataSetChanged();
		}
	}
}
