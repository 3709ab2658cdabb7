/*
 * Shows one person's salary breakdown for a chosen month or year as a two-column list, fetched
 * from the server in the background. A query reads the person code and the year and month pickers,
 * runs through QueryXinChouTask, and InitSimpleAdpter parses the reply into list rows and into
 * datarowsString. That text is shared state: it is written to SHARED_FILE_NAME after each good
 * reply and on the save menu item, and it is handed to the share action. Teachers get a month
 * query as soon as the screen opens, and onResume closes the screen when the permission check
 * fails.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreria.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestTypeName;

public class functions_ty_xinchou extends FragmentActivity {

	Context context;
	Handler Qhandler = null;
	ProcessWaiting waiting = null;

	String[] itemintr = null;
	EditText percode = null;
	Button bntquery = null, bntyearquery = null;
	ListView listView = null;
	MySimpleAdapter listViewSimpleAdapter = null;
	ArrayList<HashMap<String, Object>> listViewItem;
	String datarowsString = "";
	/**
	 * Target of both the automatic save after a successful query and the save menu item; the same
	 * path is given to the share action.
	 */
	String SHARED_FILE_NAME = MainActivity.temppath + "/薪酬明细汇总.csv";

	private NumberPicker yearP = null;
	private NumberPicker monthP = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.functions_ty_xinchou);
		Init_ClickListener();

		waiting = new ProcessWaiting(context, 1.0F, 0.1F);
		// Only teachers trigger a query on open; everyone else must press a query button first.
		if (CheckPermission.checkPermission.isTeacher()) {
			waiting.StartForLoading();
			
			new QueryXinChouTask().execute(QuestTypeName.TYQueryMonthSalary
					.name());
		}
	}

	void Init_ClickListener() {
		listView = (ListView) findViewById(R.id.listview1);
		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		bntyearquery = (Button) findViewById(R.id.bntyearquery);
		bntyearquery.setOnClickListener(ButtonClickListener);
		percode=(EditText)findViewById(R.id.percode);
		// Defaults to the logged-in user's own code; CheckValidationPass decides whether the field
		// is enabled for editing.
		percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		Init_NumberPicker();
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		super.onResume();
		// The permission check is repeated on every resume, not only at creation.
		if (!CheckValidationPass()) {
			finish();
		}
	}
	
	boolean CheckValidationPass()
	{  
	   boolean  result=true;
	   if(CheckPermission.checkPermission.CheckPermissionByActivity(this))
	   {
		 // Administrators get the code field enabled, so they can type another person's code,
		 // which QueryXinChou then sends.
		 if(CheckPermission.checkPermission.isAdministrator(context))
		 {
			 percode.setEnabled(true);
		 }
		 
		 // A code field emptied by the user is put back to the user's own code when the screen
		 // resumes.
		 if(percode.getText().toString().equals(""))
		 {
			 percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		 }
		 
	   }
	   else
	   {
		 result=false;  
		 Toast.makeText(context, CheckPermission.Error_Permission,Toast.LENGTH_LONG).show(); 
	   }
	   return result;
	}
	
	private void Init_NumberPicker() {

		Time now = new Time();
		now.setToNow();

		int year = now.year;
		// Time.month is 0-based, so 1 is added to match the 1 to 12 range of the month picker.
		int month = now.month + 1;

		yearP = (NumberPicker) findViewById(R.id.date_picker_year);
		// The year picker spans from five years before the current year to ten years after it.
		yearP.setMinValue(now.year - 5);
		yearP.setMaxValue(now.year + 10);

		// During the first week of January the default becomes December of the previous year;
		// monthDay starts at 1, so this covers days 1 to 7.
		if (now.month == 0) {
			if (0 <= now.monthDay && now.monthDay <= 7)// 修改成上个月
			{
				year = year - 1;
				month = 12;
			}
		}

		yearP.setValue(year);

		monthP = (NumberPicker) findViewById(R.id.date_picker_month);
		monthP.setMinValue(1);
		monthP.setMaxValue(12);

		monthP.setValue(month);
		
		// Keeps any child view of the two pickers from taking focus.
		yearP.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthP.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
	
	private String GetDateYearMonth() {
		// Joins the year digits with GetFormater's text for the month, with no separator between
		// them.
		return yearP.getValue() + FilePathHelper.GetFormater(monthP.getValue());
	}

	
	/**
	 * 解析数据表中包括的字段说明
	 * 
	 * @param fieldsString
	 */
	void GetDataArrayString(String fieldsString) {
		// Each CRLF-separated line is read as 'expression as label', and the part after ' as '
		// becomes the label for the value at the same index, e.g. 'col as Base' gives 'Base'. A
		// line without ' as ' leaves a null label in its slot.
		String[] rowStrings = fieldsString.split("\r\n");
		if (rowStrings != null && rowStrings.length > 0) {
			itemintr = new String[rowStrings.length];
			for (int i = 0; i < rowStrings.length; i++) {
				String[] tmps = rowStrings[i].split(" as ");
				if (tmps != null && tmps.length >= 2) {
					itemintr[i] = tmps[1];
				}
			}
		}
	}

	
	/**
	 * 查询工资明细数据
	 * 
	 * @param QueryType
	 * @return
	 */
	private String QueryXinChou(String QueryType) {
		String percodestr=percode.getText().toString();
		// The request argument is 'year,yearmonth,code', built from both pickers and the code
		// field.
		String extend=yearP.getValue()+"," + GetDateYearMonth()+","+percodestr;
		CwisTycw operator = new CwisTycw(context,
				StaticUserBaseInfo.qMessage);
		// The type name picks the month or the year request; any other name returns an empty
		// string without calling the server.
		return (QueryType == QuestTypeName.TYQueryMonthSalary.name()) ? operator
				.TYQueryMonthSalary(extend)
				: (QueryType == QuestTypeName.TYQueryYearSalary.name()) ? operator
						.TYQueryYearSalary(extend) : "";
	}

	/**
	 * Returns the index of the first field at or after iStart that is not exactly "0", or
	 * Datafields.length when every remaining field is "0"; a value such as "0.00" counts as
	 * non-zero.
	 */
	int GetNextDataNotZero(String[] Datafields, int iStart) {
		while (iStart < Datafields.length) {
			if (!Datafields[iStart].equals("0")) {
				break;
			} else {
				iStart++;
			}
		}
		return iStart;
	}

	/**
	 * 初始化ListView中的数据 xinchouname1 xinchouvalue1 xinchouname2 xinchouvalue2
	 */
	String[] itemnames = { "xinchouname1", "xinchouvalue1", "xinchouname2",
			"xinchouvalue2" };
	int[] itemids = { R.id.xinchouname1, R.id.xinchouvalue1, R.id.xinchouname2,
			R.id.xinchouvalue2 };

	protected void InitSimpleAdpter(String resultString) {

		if (listViewItem == null)
			listViewItem = new ArrayList<HashMap<String, Object>>();
		else
			listViewItem.clear();

		// 获取错误码或者数据
		String[] tmps = resultString.split("▓");
		// The response is a field-description block and a data block separated by "▓". Fewer than
		// two parts leaves the list and the text to save empty.
		datarowsString="";
		if (tmps != null && tmps.length >= 2) {// 有数据
			GetDataArrayString(tmps[0]);
			String[] Datafields = tmps[1].split("～");

			if (Datafields != null && Datafields.length > 0) {
				// Values are shown only when their count equals the label count; on a mismatch the
				// list stays empty.
				if (Datafields.length == itemintr.length) {

					// Each list row takes up to two non-zero values, with zeros skipped. Example:
					// values 100,0,50,0 with labels A,B,C,D: i=0 puts A 100 on the left, i moves
					// to 1 and skips to 2 for C 50 on the right; the loop's i++ gives 3, the skip
					// reaches 4 and the loop ends, leaving one row.
					for (int i = 0; i < Datafields.length; i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();

						i = GetNextDataNotZero(Datafields, i);
						if (i >= Datafields.length) {
							break;
						}
						map.put(itemnames[0], itemintr[i]);
						map.put(itemnames[1], Datafields[i] + "元");
						// Each shown value is also appended to the saved text as one 'label～value'
						// line.
						datarowsString += itemintr[i] + "～" + Datafields[i] + "\r\n";

						// When the left value is the last field, the right cells get a blank; if
						// the skip after it runs past the end instead, the right keys stay unset.
						if ((i + 1) < Datafields.length) {
							i++;
							i = GetNextDataNotZero(Datafields, i);
							if (i < Datafields.length) {
								map.put(itemnames[2], itemintr[i]);
								map.put(itemnames[3], Datafields[i] + "元");

								datarowsString += itemintr[i] + "～" + Datafields[i] + "\r\n";
							}
						} else {
							map.put(itemnames[2], " ");
							map.put(itemnames[3], " ");
						}

						listViewItem.add(map);
					}

				}
			}
		}

		// A new adapter is built on every call, including for an empty reply, so earlier rows
		// disappear.
		listViewSimpleAdapter = new MySimpleAdapter(this, listViewItem,
				R.layout.functions_ty_xinchou_item, itemnames, itemids);
		InitListview();
	}

	private void InitListview() {
		listView.setAdapter(listViewSimpleAdapter);
		// 为ListView的子项绑定点击事件
		listView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);

		// The share action receives datarowsString as it is when the menu is created, which may be
		// before any query has returned.
		if (MainActivity.HASSHAREMENU) {
			MenuItem menuItem = menu.findItem(R.id.share_provider);
			SendSharedataByfile shareAction = new SendSharedataByfile(menuItem,
					SHARED_FILE_NAME, datarowsString);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.data_save:
			SaveQueryResult();
			// The dialog names the file path after the write has been made.
			ProcessWaiting.ShowDialogTips(this, "提示", "薪酬明细保存到文件:"+SHARED_FILE_NAME);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	void SaveQueryResult() {
		FilePathHelper.WriteString(SHARED_FILE_NAME, datarowsString, false);
	}

	// 实现 OnItemClickListener 类，绑定ListView的子项点击事件
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			HashMap<String, Object> item = (HashMap<String, Object>) arg0
					.getItemAtPosition(arg2);
			// Marks the tapped row as current and redraws so the adapter can show it as selected.
			listViewSimpleAdapter.SetCurItemPos(arg2);
			listViewSimpleAdapter.notifyDataSetChanged();// 点击时及时刷新选中项
		}
	}

	/**
	 * 异步查询数据
	 * 
	 */
	class QueryXinChouTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread, so the server call does not block the screen.
			String result = QueryXinChou(params[0]);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A reply that passes the TCP check fills the list and is saved at once; any other
			// reply empties the list and shows a query error.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				InitSimpleAdpter(result);
				SaveQueryResult();
			}else
            {
            	InitSimpleAdpter("");
            	Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
            }

			// The waiting indicator is stopped in both branches, matching the StartForLoading that
			// precedes every execute.
			waiting.StopForLoading();
			super.onPostExecute(result);
		}

	}
	
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// When StaticClickDelay reports a click within its delay, the click is dropped and no
			// query starts.
			if(StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime))
			{
				return;
			}
			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
			
			switch (v.getId()) {
			
			case R.id.bntquery:
				waiting.StartForLoading();
				new QueryXinChouTask().execute(QuestTypeName.TYQueryMonthSalary
						.name());
				break;
				
			case R.id.bntyearquery:
				waiting.StartForLoading();
				new QueryXinChouTask().execute(QuestTypeName.TYQueryYearSalary
						.name());
				break;
			}
		}

	};
}
