/*
 * Shows card fee statistics for one fee type: a bar chart of one day's transaction count and money
 * sum, plus a list of history charts for the preceding days. onCreate builds the chart and the
 * list, runs a first query with the default fee number, then loads the fee types into a spinner.
 * Each query clears the list and starts two background tasks that send a comma-joined argument
 * string through CwisCard.CardTimesSumCount. The day task parses the first result line into
 * TimesCount and MonSum and redraws the bar chart, while the history task appends up to two
 * ChartItems to the list. Picking a spinner entry only changes cur_feenum and cur_feenum_name, and
 * onResume closes the activity when the permission check fails.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.droplist.DropListAdapter;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.InputFromDialog;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class CardFeeTimesCountMultichart extends FragmentActivity {

	private BarChart mChart;
	Typeface mTf;
	Context context;
	ChartDataAdapter cda;
	ArrayList<ChartItem> _listChartItem;
	EditText ev_date;
	Button bntquery;
	Spinner sp_feenum;
	String[] sp_feenum_names;
	/**
	 * Started before each task and stopped in that task's onPostExecute, also when the result
	 * check fails.
	 */
	ProcessWaiting waiting = null;
	/**
	 * Passed to GetChartItem for both history charts; the adapter then asks each item for its own
	 * view type.
	 */
	int ChartItemType = 0;
	/**
	 * Sent as the last argument of the history query and used in chart titles, e.g. "最近60天交易次数".
	 */
	private int HistroyDays = 60;
	/**
	 * Today's date, built in onCreate from the GetCurentYorMorD parts joined by "-"; a date field
	 * equal to it counts as today.
	 */
	String CurDateString = "";
	/**
	 * TimesCount and MonSum keep their defaults of 1 and 1.0, or their last parsed values, until a
	 * day result with at least three fields arrives.
	 */
	int TimesCount = 1;
	float MonSum = (float)1.0;
	/**
	 * Fee number sent to the server until a spinner selection replaces it together with
	 * cur_feenum_name.
	 */
	String cur_feenum = "45";
	String cur_feenum_name = "自助转帐";
	/**
	 * The spinner is preselected on the first entry whose text contains this name.
	 */
	final String InitFeenumName= "自助转帐";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.cardfeetimes_multichart);
		context = this;
		// Runs before the chart is configured, so the chart library can convert sizes with these
		// resources.
		Utils.init(getResources());
		waiting = new ProcessWaiting(context, 1, 0.1f);
		waiting.SetsetCancelable(false);
		
		ev_date = (EditText) findViewById(R.id.ev_date);
		CurDateString = StaticUtils.GetCurentYorMorD(1) + "-"
				+ StaticUtils.GetFormater(StaticUtils.GetCurentYorMorD(2)) + "-"
				+ StaticUtils.GetFormater(StaticUtils.GetCurentYorMorD(3));
		ev_date.setText(CurDateString);
		ev_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputFromDialog.ShowDateDialog(context,ev_date);
			}
		});
		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				QueryCardFeeTimesCount();
			}
		});
		
		// The adapter and mChart must exist before QueryCardFeeTimesCount, which clears cda and
		// sets mChart's description; InitSpinner comes last, so the first query uses fee "45".
		ListView lv = (ListView) findViewById(R.id.listView1);
		_listChartItem = new ArrayList<>();
		cda = new ChartDataAdapter(getApplicationContext(), _listChartItem);
		lv.setAdapter(cda);
		
		AutoUpdateBarChart();
		QueryCardFeeTimesCount();
		InitSpinner();
	}
	
	@Override
	public void onResume(){
		ShareScreenThread.Constructor(this);
		super.onResume();
		// Checked on every resume; the activity finishes when neither the designer check nor the
		// per-activity permission passes.
		if(!CheckValidationPass()){
			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}
	boolean CheckValidationPass(){
		return CheckPermission.checkPermission.isDesigner(context) 
				||CheckPermission.checkPermission.CheckPermissionByActivity(this);
	}
	/**
	 * Reads the date field and chooses the request form, e.g. for fee 45: empty or today gives the
	 * day task ("45") and, if empty, the history task ("45","60"); a chosen day D gives
	 * ("45",D,"0") and ("45",D,"60").
	 */
	void QueryCardFeeTimesCount() {
		// Drops the previous history charts so the new ones are not appended after them.
		cda.clear();
		waiting.StartForLoading();
		String date = ev_date.getText().toString();
		if (date.equals("") ||CurDateString.equals(date) ) {
			mChart.setDescription(CurDateString+cur_feenum_name+"交易次数与金额");
			new QueryCardFeeTimesCountTodayTask().execute(cur_feenum);
		} else {
			mChart.setDescription(date+""+cur_feenum_name+"交易次数与金额");
			new QueryCardFeeTimesCountTodayTask().execute(cur_feenum, date, "0");
		}
		// Second start matches the history task's stop, as the first matches the day task's.
		waiting.StartForLoading();
		// A date equal to today still goes to the history task with three arguments, so its titles
		// use the "前" form.
		if (date.equals(""))
			new QueryCardFeeTimesCountHistroryTask().execute(cur_feenum, HistroyDays + "");
		else
			new QueryCardFeeTimesCountHistroryTask().execute(cur_feenum, date,
					HistroyDays + "");
	}

	/**
	 * Sets up a static chart: touch is off, the left axis scales the count bar and the right axis
	 * the amount bar.
	 */
	private void AutoUpdateBarChart() {
		mChart = (BarChart) findViewById(R.id.barChart1);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setTouchEnabled(false);
		mChart.setDescription(cur_feenum_name+"交易人次数与金额");
		mChart.setDescriptionTextSize(14);
		// Bar values are drawn only while fewer than 8 entries are visible; the two bars here stay
		// labelled.
		mChart.setMaxVisibleValueCount(8);
		mChart.setPinchZoom(false);
		mChart.setDrawGridBackground(false);

		mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTypeface(mTf);
		leftAxis.setLabelCount(4, false);
		leftAxis.setSpaceTop(25f);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(4, false);
		rightAxis.setSpaceTop(25f);
	}

	/**
	 * Builds two single-bar sets, count at x index 0 and sum at x index 1, so each bar is scaled
	 * on its own axis. With TimesCount 12 and MonSum 350.5 the left axis tops near 12 and the
	 * right near 350.5, each with 25% head room.
	 */
	private void SetTodayData() {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
		BarDataSet set1 = new BarDataSet(yVals1, "人次");
		BarDataSet set2 = new BarDataSet(yVals2, "金额");
		
		xVals.add("人次");
		xVals.add("金额");
			yVals1.add(new BarEntry(TimesCount, 0));
			yVals2.add(new BarEntry(MonSum, 1));
			set1.notifyDataSetChanged();
			set2.notifyDataSetChanged();
			set1.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
			set2.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
			
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(14);
		mChart.setData(data);
		mChart.notifyDataSetChanged();
		mChart.moveViewToX(data.getXValCount());
	}

	/**
	 * len records how many arguments were passed so onPostExecute can pick the title form;
	 * datestring is set only in the three-argument case.
	 */
	private class QueryCardFeeTimesCountHistroryTask extends
			AsyncTask<String, Void, String> {
		int len = 0;
		String datestring = "";
		@Override
		protected String doInBackground(String... params) {
			String extend = "";
			// Two arguments ("45","60") become "45,60"; three become "45,D,60". Any other count
			// sends an empty string.
			if(params.length == 2){
				len = 2;
				 extend = params[0] + "," + params[1];
			}
			else if(params.length == 3){
				len = 3;
				datestring = params[1];
				 extend = params[0] + "," + params[1]+ ","+ params[2];
			}
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			String resultString = operator.CardTimesSumCount(extend);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TcpOperator.CheckReceiveTcpString(result)) {
				QueryReslutToChartArrayList _resultProcess = new QueryReslutToChartArrayList(context);
				_resultProcess._isDrawValues = false;
				String chartTitle = cur_feenum_name + "最近" + HistroyDays + "天交易次数";
				if (len == 3)
					chartTitle = cur_feenum_name +datestring+"前" + HistroyDays + "天交易次数";
				// Both calls parse the same result; the count chart passes 1 and the amount chart
				// passes 2 in the int array.
				_resultProcess.GetChartDataH(result, 0, new String[] {
						cur_feenum_name}, new int[] {1});
				
				ChartItem ci = _resultProcess.GetChartItem(ChartItemType, chartTitle);
				// A null item is skipped, so the list can end with zero, one or two charts.
				if (ci != null)
					_listChartItem.add(ci);
				
				 chartTitle = cur_feenum_name + "最近" + HistroyDays + "天交易金额";
				if (len == 3)
					chartTitle = cur_feenum_name+datestring +"前" +  HistroyDays + "天交易金额";
				_resultProcess.GetChartDataH(result, 0, new String[] {
						cur_feenum_name}, new int[] {2});
				
				 ci = _resultProcess.GetChartItem(ChartItemType, chartTitle);
				if (ci != null)
					_listChartItem.add(ci);
			}
			// Notified even when the check fails, so the list cleared by the query is redrawn
			// empty.
			cda.notifyDataSetChanged();
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	/**
	 * One argument sends just the fee number; three send "fee,date,0". Any other count sends an
	 * empty string.
	 */
	private class QueryCardFeeTimesCountTodayTask extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String extend = "";
			if(params.length == 1){	
				 extend = params[0];
			}
			else if(params.length == 3){	
				 extend = params[0] + "," + params[1]+ ","+ params[2];
			}
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			String resultString = operator.CardTimesSumCount(extend);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// On a failed check the chart keeps its previous bars, although the query has already
			// changed the description.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				GetQuestCount(result);
				SetTodayData();
			}
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}
	
	void InitSpinner() {
		sp_feenum = (Spinner) findViewById(R.id.sp_feenum);
		waiting.StartForLoading();
		new QueryCardFeenumsTask().execute("");
	}

	Spinner SpinnerSetAdapter(int spinnerID, String[] names) {
		DropListAdapter spinneradapter = new DropListAdapter( this, -1, names);
		Spinner spinner = (Spinner) findViewById(spinnerID);
		spinner.setAdapter(spinneradapter);
		return spinner;
	}

	/**
	 * The listener is attached before the adapter is set, so selections made while filling the
	 * spinner reach onItemSelected. The loop stops at the first match; with no match the spinner
	 * keeps its default position.
	 */
	void InitSpinnerQueryList(final Spinner spinner, String[] names) {
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Selecting an entry only updates cur_feenum and cur_feenum_name; the new fee type
				// is used on the next query.
				// A line without ":" is no fee type; the current one stays.
				String[] tmps = sp_feenum_names[position].split(":");
				if (tmps.length < 2)
					return;
				cur_feenum = tmps[0];
				cur_feenum_name = tmps[1];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		DropListAdapter spinneradapter = new DropListAdapter(
				this, -1, names);
		spinner.setAdapter(spinneradapter);
		for (int i = 0; i < sp_feenum_names.length; i++)
			if (sp_feenum_names[i].indexOf(InitFeenumName) != -1) {
				sp_feenum.setSelection(i);
				break;
			}
	}

	private class QueryCardFeenumsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			String result = operator.CardCardFeenums("");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Each line becomes "feenum:name", the form that onItemSelected splits on ":". On a
			// failed check the spinner stays empty and the defaults stay in use.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				// A line "45～自助转帐" becomes "45:自助转帐".
				String s = result.replace("～", ":");
				String[] tmps = s.split("\r\n");
				sp_feenum_names = StaticUtils.RemoveDuplicate(tmps);
				InitSpinnerQueryList(sp_feenum, sp_feenum_names);
			}
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	// first line holds "～"-separated fields: [1] = times count, [2] = money sum
	void GetQuestCount(String result) {
		// Only the first line is read: "x～12～350.5" gives TimesCount 12 and MonSum 350.5. With
		// fewer than three fields both keep their earlier values. A non-numeric field makes
		// parseInt or parseFloat throw NumberFormatException, which this method does not catch.
		String[] tmps = result.split("\r\n");
		if (tmps.length >= 1) {
			String[] values = tmps[0].split("～");
			if (values.length >= 3) {
				 TimesCount = Integer.parseInt(values[1]);
				 MonSum = Float.parseFloat(values[2]);
			}
		}
	}

	/**
	 * Each ChartItem builds its own row view and reports its own type. ListView expects every
	 * getItemType value to fall in 0..2, because getViewTypeCount returns 3.
	 */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position,
					convertView, getContext());
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
	}
}
