/*
 * Lets the user pick a dealer and a date range, fetches that dealer's sales records in the
 * background through CwisCard, and shows them either as a table with a title row or as two bar
 * charts, one of counts and one of amounts. onCreate wires the views and starts a task that fills
 * the dealer spinner. The query button builds a comma-separated request from the selected dealer,
 * both dates and five checkboxes, then runs QueryProcessTask. Its result fills the table rows, the
 * raw rows used for export and the chart value lists together. The chart button swaps the list
 * view over to the chart adapter, and the menu saves or shares the raw rows as a CSV file.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.droplist.DropListAdapter;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.InputFromDialog;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;

/**
 * Keeps each query result in three forms that are rebuilt together: listViewItem for the table,
 * DataRows for export, and listvaluenames with listvalues1 and listvalues2 for the charts.
 */
public class functions_card_dealersales_report extends FragmentActivity {

	Context context;

	Spinner spinner;
	Button bntquery = null;
	Button bntchart = null;
	EditText startdate = null;
	EditText enddate = null;

	int CurListPos = -1;
	ListView listView = null;
	ArrayList<HashMap<String, Object>> listViewItem = null;
	MySimpleAdapter listViewSimpleAdapter = null;

	/**
	 * Raw CRLF-separated lines of the last non-empty query result; null before any query and after
	 * a query that returned nothing.
	 */
	String[] DataRows = null;

	/**
	 * One entry per line of the dealer-name reply, each expected as "name:number"; while it is
	 * null the query button does nothing.
	 */
	private String[] DealerNames = null;

	String DealerNum = "";
	String DealerName = "";

	ProcessWaiting waiting = null;

	/**
	 * Both the save action and the share action write to this path in the temp directory.
	 */
	String SHARED_FILE_NAME = MainActivity.temppath + "/商户分组汇总.csv";

	/**
	 * Shared by both date fields and both buttons; the soft keyboard is hidden first on every
	 * click.
	 */
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow()
					.getDecorView());

			String[] tmps;

			switch (v.getId()) {

			case R.id.bntquery:
				if (DealerNames != null) {
					// The selected entry must split into exactly two parts, so "Shop A:0012" gives
					// name "Shop A" and number "0012", while an entry with no colon or with two
					// colons shows a toast and stops here.
					tmps = DealerNames[spinner.getSelectedItemPosition()]
							.split(":");
					if (tmps == null || tmps.length != 2) {
						Toast.makeText(context, "请选择一个商户和时间范围",
								Toast.LENGTH_LONG).show();
						break;
					}
					DealerName = tmps[0];
					DealerNum = tmps[1];
					// The query only runs when StaticClickDelay.isQueryDelay returns false.
					if (!StaticClickDelay.isQueryDelay(context,
							StaticClickDelay.delaytime)) {
						// The table is reset to its title row and its adapter is set again,
						// because the chart button may have left the chart adapter on the list
						// view.
						listViewItem.clear();
						MapListViewItemTitle(itemnames);
						listView.setAdapter(listViewSimpleAdapter);

						QueryProcess();
					}
				}
				break;
			case R.id.startdate:
				InputFromDialog.ShowDateDialog(context, startdate);
				StaticIntentHandleHelper.hideSoftInputFromWindow(startdate);
				break;
			case R.id.enddate:
				InputFromDialog.ShowDateDialog(context, enddate);
				StaticIntentHandleHelper.hideSoftInputFromWindow(enddate);
				break;
				
			case R.id.bntchart:
				// Old charts are always cleared, so with no values from a previous query the list
				// view stays empty.
				list.clear();
				listView.setAdapter(cda);
				
				if(listvalues1.size()>=1 && listvalues2.size()>=1)
				{
					// The first chart plots counts (listvalues1) and the second plots amounts
					// (listvalues2), both over the same labels.
					list.add(new BarChartItem(generateDataBar(listvaluesdesc1,listvaluenames,listvalues1), getApplicationContext(),chartTitledesc1));
					list.add(new BarChartItem(generateDataBar(listvaluesdesc2,listvaluenames,listvalues2), getApplicationContext(),chartTitledesc2));
				}
				cda.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * These titles serve as column headers, as the HashMap keys of every table row and as the CSV
	 * header; itemids gives the TextView for each key in the row layout, in the same order.
	 */
	String[] itemnames = new String[] { "序号", "日期", "站-终-钱", "总金额", "人次" };
	int[] itemids = new int[] { R.id.name1, R.id.name2, R.id.name3, R.id.name4,
			R.id.name5 };
	
	String chartTitledesc1="";
	String chartTitledesc2="";
	String listvaluesdesc1="";
	String listvaluesdesc2="";
	
	/**
	 * The three lists are parallel, so index i in each comes from the same record: the label
	 * "field1:field3", the count from field 7 and the amount from field 6.
	 */
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float> listvalues1 = new ArrayList<Float>();
	ArrayList<Float> listvalues2 = new ArrayList<Float>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.functions_card_sellreport);
		Init_ClickListener();

		new QueryDealerNameTask().execute();

		waiting = new ProcessWaiting(context, 1, 0.1f);
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);

		// The permission check runs on every resume, and a failure closes the activity.
		if (!CheckValidationPass()) {
			this.finish();
		}
		super.onResume();
	}

	/*----------------------------------验证权限------------------------------*/
	boolean CheckValidationPass() {
		boolean ret = false;
		/* 验证是否老师 */
		if (CheckPermission.checkPermission.isTeacher() == false) {
			Toast.makeText(context, CheckPermission.Error_IsNotTeacher,
					Toast.LENGTH_LONG).show();
		} else {
			/* 验证客户端和学校是否正指定该厂商 */
			if (CheckPermission.checkPermission.isDesigner(context) == true
					|| CheckPermission.checkPermission
							.CheckPermissionByActivity(this) == true) {
				ret = true;
			} else {
				Toast.makeText(context, CheckPermission.Error_Permission,
						Toast.LENGTH_LONG).show();
			}
		}
		return ret;
	}

	void Init_ClickListener() {
		startdate = (EditText) findViewById(R.id.startdate);
		startdate.setOnClickListener(ButtonClickListener);
		startdate.setText(StaticUtils.CurDateAddDayToString(-1));

		enddate = (EditText) findViewById(R.id.enddate);
		enddate.setOnClickListener(ButtonClickListener);
		enddate.setText(StaticUtils.GetCurDateString());

		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		
		bntchart = (Button) findViewById(R.id.bntchart);
		bntchart.setOnClickListener(ButtonClickListener);

		spinner = (Spinner) findViewById(R.id.spinner);

		listView = (ListView) findViewById(R.id.listview1);
		listViewItem = new ArrayList<HashMap<String, Object>>();
		listViewSimpleAdapter = new MySimpleAdapter(this, listViewItem,
				R.layout.functions_card_sellreport_item, itemnames, itemids);
		// The column titles are the first data item of the list rather than a ListView header, so
		// they scroll with the rows.
		MapListViewItemTitle(itemnames);
		listView.setAdapter(listViewSimpleAdapter);
		
		// The chart list and its adapter are created here but reach the list view only when the
		// chart button is pressed.
		list = new ArrayList<ChartItem>();
		cda = new ChartDataAdapter(getApplicationContext(), list);
	}

	void QueryProcess() {
		waiting.StartForLoading();

		String extend = GetExtendString();
		if (!extend.equals(""))
			new QueryProcessTask().execute(extend);
	}

	/**
	 * Builds "dealer,start,end,c1,c2,c3,c4,c5,500", where each c is 1 if its checkbox is checked
	 * and 0 if not; with only checkboxes 1 and 3 checked the tail is ",1,0,1,0,0,500". Returns an
	 * empty string when no dealer is selected.
	 */
	String GetExtendString() {
		String extend = "";

		if (!DealerNum.equals("")) {
			String sdate = startdate.getText().toString();
			// A start date that is empty or not in three dash-separated parts is replaced by the
			// current date.
			if (sdate.equals("") || sdate.split("-").length != 3)
				sdate = StaticUtils.GetCurDateString();
			extend = DealerNum + "," + sdate;

			String edate = enddate.getText().toString();
			// The dates are compared as strings, so an end date that sorts before the start date
			// is raised to the start date; this matches date order only for zero-padded
			// year-month-day text.
			if (edate.compareToIgnoreCase(sdate) < 0)
				edate = sdate;
			if (edate.equals("") || edate.split("-").length != 3)
				extend += "," + sdate;
			else
				extend += "," + edate;

			CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
			if (cb.isChecked())
				extend += ",1";
			else
				extend += ",0";

			CheckBox cb1 = (CheckBox) findViewById(R.id.checkBox2);
			if (cb1.isChecked())
				extend += ",1";
			else
				extend += ",0";

			CheckBox cb2 = (CheckBox) findViewById(R.id.checkBox3);
			if (cb2.isChecked())
				extend += ",1";
			else
				extend += ",0";

			CheckBox cb3 = (CheckBox) findViewById(R.id.checkBox4);
			if (cb3.isChecked())
				extend += ",1";
			else
				extend += ",0";

			CheckBox cb4 = (CheckBox) findViewById(R.id.checkBox5);
			if (cb4.isChecked())
				extend += ",1";
			else
				extend += ",0";

			extend += ",500";
		}
		return extend;
	}

	/**
	 * The server call runs off the UI thread, and onPostExecute updates the views on it; anything
	 * other than exactly one parameter gives an empty result, which is shown as no data.
	 */
	private class QueryProcessTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String datasString = "";
			if (params.length == 1) {
				datasString = QueryDealerReportRecord(params[0]);
			}
			return datasString;
		}

		@Override
		protected void onPostExecute(String result) {
			ShowQueryProcess(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * An empty request returns an empty string without creating a CwisCard.
	 */
	private String QueryDealerReportRecord(String extend) {

		String ReturnString = "";
		if (extend.equals(""))
			return ReturnString;
		CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
		ReturnString = operator.CardDealerReport(extend);
		return ReturnString;
	}

	/**
	 * A non-empty result rebuilds everything; an empty one leaves only the title row and shows a
	 * toast. The waiting indicator stops in both cases.
	 */
	private void ShowQueryProcess(String QueryResultString) {
		if (!QueryResultString.equals("")) {
			InitSimpleAdpter(QueryResultString);
		} else {
			if (listViewItem != null)
				listViewItem.clear();
			MapListViewItemTitle(itemnames);
			listViewSimpleAdapter.notifyDataSetChanged();
			// Nothing of the previous result is left for save, share or chart.
			DataRows = null;
			listvaluenames.clear();
			listvalues1.clear();
			listvalues2.clear();

			Toast.makeText(context, CheckPermission.Error_QueryResult,
					Toast.LENGTH_SHORT).show();
		}

		waiting.StopForLoading();
	}

	/**
	 * Needs at least 8 fields and never reads field 2. For fields [1, d, S, T, W, 120.5, 3, ...]
	 * the row is "1", "d", "S-T-W", "120.5", "3", the label is "d:S", the count is 3 and the
	 * amount is 120.5. Fields 6 and 7 must be numeric text, since Float.parseFloat throws
	 * NumberFormatException otherwise.
	 */
	void MapListViewItemData(String[] values) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(itemnames[0], values[0]);
		map.put(itemnames[1], values[1]);
		String tmp2 = values[3] + "-" + values[4] + "-" + values[5];
		map.put(itemnames[2], tmp2);
		map.put(itemnames[3], values[6]);
		map.put(itemnames[4], values[7]);
		listViewItem.add(map);
		
		listvaluenames.add(values[1]+":"+values[3]);
		listvalues1.add(Float.parseFloat(values[7]));
		listvalues2.add(Float.parseFloat(values[6]));
	}

	/**
	 * Given itemnames, it maps each key to itself and so builds the title row; an array shorter
	 * than itemnames adds an empty map instead.
	 */
	void MapListViewItemTitle(String[] values) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < itemnames.length; i++) {
			if (values.length >= itemnames.length) {
				map.put(itemnames[i], values[i]);
			}
		}
		listViewItem.add(map);
	}

	protected void InitSimpleAdpter(String QueryResultString) {
		if (listViewItem != null)
			listViewItem.clear();
		MapListViewItemTitle(itemnames);

		// Records are split on CRLF and fields on U+FF5E. Rows with fewer than the 8 fields that
		// MapListViewItemData reads are skipped.
		DataRows = QueryResultString.split("\r\n");
		if (DataRows != null) {
			listvaluenames.clear();
			listvalues1.clear();
			listvalues2.clear();
			// The chart titles take the dealer name chosen when the query was started.
			listvaluesdesc1 = "交易人次";
			listvaluesdesc2 = "交易金额";
			chartTitledesc1 = DealerName+"的交易人次";
			chartTitledesc2 = DealerName+"的交易金额";
			
			for (int i = 0; i < DataRows.length; i++) {
				String[] Datafields = DataRows[i].split("\uff5e");
				if (Datafields != null
						&& Datafields.length >= 8) {
					MapListViewItemData(Datafields);
				}
			}
			listViewSimpleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Row 0 is the column titles joined by commas, followed by the records as received. Returns
	 * null until a query has returned data, and after a query that returned none.
	 */
	String[] GetShareData() {
		String[] rows = null;

		if (DataRows != null) {
			// One extra slot holds the header, for example "序号,日期,站-终-钱,总金额,人次". The records are
			// copied unchanged, so their fields stay separated by U+FF5E and not by commas.
			rows = new String[DataRows.length + 1];
			rows[0] = itemnames[0];
			for (int i = 1; i < itemnames.length; i++) {
				rows[0] += "," + itemnames[i];
			}
			System.arraycopy(DataRows, 0, rows, 1, DataRows.length);
			return rows;
		} else
			return rows;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		if (MainActivity.HASSHAREMENU) {
			// 获取并保存分享的Item.
			MenuItem item = menu.findItem(R.id.share_provider);
			// The share action gets the rows available at the moment the menu is created.
			new SendSharedataByfile(item, SHARED_FILE_NAME, GetShareData());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Writes the same rows as sharing; when there is nothing to save it returns false without
		// calling super.
		case R.id.data_save:
			// SHARED_FILE_NAME already contains the temp directory
			String filename = SHARED_FILE_NAME;

			String[] datas = GetShareData();
			if (datas == null || datas.length == 0) {
				return false;
			}

			// 保存文件
			FilePathHelper.WriteStringsToFile(datas, filename);

			Toast.makeText(context, "充值记录保存到文件:" + filename, Toast.LENGTH_LONG)
					.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each CRLF line of the reply becomes one spinner entry, so a spinner position indexes
	 * DealerNames directly.
	 */
	void InitDealerList(String result) {
		int dm = StaticIntentHandleHelper.GetDensity(this);
		float scale = StaticIntentHandleHelper.GetDensityScale(this);
		int i = (int) (dm * scale);

		DealerNames = result.split("\r\n");
		DropListAdapter spinneradapter = new DropListAdapter(this,
				R.drawable.ic_launcher, DealerNames);
		spinner.setAdapter(spinneradapter);
	}

	/**
	 * Fetches the dealer list once, on creation; the spinner stays without entries until it
	 * completes.
	 */
	private class QueryDealerNameTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			String result = operator.CardDealerName();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			InitDealerList(result);
			super.onPostExecute(result);
		}
	}
	
	
	/***********************************统计图表部分**********************************************/
	
	
	/**
	 * adapter that supports 3 different item types
	 */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position, convertView,
					getContext());
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			return 3; // we have 3 different item-types
		}
	}
	
	ChartDataAdapter cda;
	ArrayList<ChartItem> list;
	
	/** 直方图数据集 */
	private BarData generateDataBar(String chartdesc,ArrayList<String> Xfieldnames,ArrayList<Float> Yvalues) {

		ArrayList<String> xVals = new ArrayList<String>();
		// The value lists hold no title row: every record gets a bar, entry i at x position i.
		// For example, values [4, 9, 2] give three bars: 4 at x 0, 9 at x 1 and 2 at x 2.
		for (int i = 0; i < Xfieldnames.size(); i++) {
			xVals.add(Xfieldnames.get(i));		
		}
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < Yvalues.size(); i++) {
			yVals1.add(new BarEntry(Yvalues.get(i), i));
		}
		// All values go into a single data set with a fixed colour, and the values are not drawn
		// on the bars.
		BarDataSet set1 = new BarDataSet(yVals1, chartdesc);
		set1.setColor(Color.rgb(104, 245, 175));
		dataSets.add(set1);
		set1.setDrawValues(false);

		BarData cd = new BarData(xVals, dataSets);
		return cd;
	}
}
