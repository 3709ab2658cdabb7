/*
 * Shows one department's per-member top-up amounts as a single bar chart, titled with the group
 * name and labelled with the average. The department number comes from the launching intent.
 * onCreate checks permission and, if it passes, starts QueryCardVouchersByDepnameTask and the
 * waiting dialog; otherwise it closes the activity. onPostExecute keeps the reply text in
 * CardVouchers, parses it through GetValues and adds one BarChartItem. It also shows the text to
 * teachers and writes it as a CSV file for the share menu item.
 */
package lvz.cwisclient.chartactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class CardVouchersByDepnameChart extends DemoBase {

	//进度等待
	Context context;
	ProcessWaiting waiting = null;
	/**
	 * Set only when MainActivity.HASSHAREMENU is true; while it is null, ShareQueryResult writes
	 * nothing.
	 */
	MenuItem share_provider_item; //用于进行分享处理的菜单项
	
	//查询参数 
	String Depnum = "";
	boolean isFirstLoading = true;

	//变量用于显示使用
	EditText editText;
	/**
	 * The reply with ▓ turned into line breaks, shown in editText for teachers and converted to
	 * CSV for sharing.
	 */
	String CardVouchers = "";//转化为逗号方式sharefile
	
	/** variables for the consumption chart **/
	ChartDataAdapter cda;
	ArrayList<ChartItem> list;

	String ChartTitle = "";
	String listvaluesdesc = "";
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float> listvalues = new ArrayList<Float>();
	/**
	 * Holds the running sum of parsed amounts during GetValues, then their average.
	 */
	float VouchersAverage = 0;//平均值

	/**
	 * Default name only; ShareQueryResult replaces it with one built from ChartTitle.
	 */
	String SHARED_FILE_NAME =  MainActivity.temppath + "/班级成员充值汇总.csv";
	
	//从intent中取出查询参数
	String GetExtrasData() {
		Intent intent = getIntent();
		String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
		return datestring;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(  
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		setContentView(R.layout.activity_listview_chart);

		context = this;
		Depnum = GetExtrasData();
		
		Utils.init(getResources());

		ListView lv = (ListView) findViewById(R.id.listView1);

		list = new ArrayList<ChartItem>();

		editText = (EditText)findViewById(R.id.editView1);
		
		cda = new ChartDataAdapter(getApplicationContext(), list);
		lv.setAdapter(cda);

		waiting = new ProcessWaiting(context, (float) 1.0, (float) 0.1);
		waiting.SetNotifyMessage("该查询的计算量较大约需30-60秒，请等待....");
		waiting.SetsetCancelable(false);

		// CheckValidationPass starts the query itself when it passes, so the failure branch only
		// needs to close the activity.
		if (!CheckValidationPass()) {
			finish();
		}
	}

	@Override
	public void onResume() {
		ShareScreenThread.Constructor(this);

		// The text box is shown only to teachers, and onPostExecute fills it only for them.
		if(CheckPermission.checkPermission.isTeacher())
			editText.setVisibility(View.VISIBLE);
		else
			editText.setVisibility(View.GONE);
		
		super.onResume();
	}

	boolean CheckValidationPass() {
		boolean result = false;
		if (!CheckPermission.checkPermission
				.isDesigner(context)
				&& !CheckPermission.checkPermission.CheckPermissionByActivity(this)) {

			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();

		} else {
			new QueryCardVouchersByDepnameTask().execute(Depnum);
			// The task's result is delivered on the UI thread after this method returns, so
			// starting the dialog after execute still pairs with StopForLoading.
			waiting.StartForLoading();
			result = true;
		}
		return result;
	}

	// 数据汇总
	private String GetValues(String resString) {

		// Clears the chart and all parsed state first, so a reply without the ▓ separator leaves
		// an empty title and empty data.
		cda.clear();
		ChartTitle = "";
		listvaluesdesc = "";
		listvaluenames.clear();
		listvalues.clear();
		VouchersAverage = 0;

		// Expected layout: a header section, then ▓, then CRLF rows of name～amount.
		String[] groups = resString.split("▓");
		if (groups == null || groups.length < 2)
			return "";

		String[] tmps = groups[0].split("～");
		if (tmps != null && tmps.length >= 3) {
			// The header needs at least three parts; parts 0 and 2 form the title, and part 2
			// begins the legend.
			ChartTitle = "学院班级:" + tmps[0] + "-" + tmps[2];
			listvaluesdesc += tmps[2] + "班－人均充值：";
		}

		String[] rows = groups[1].split("\r\n");
		for (int i = 0; i < rows.length; i++) {
			String[] tmps1 = rows[i].split("～");
			if (tmps1 == null || tmps1.length < 2)
				continue;
			// Labels are 1-based row positions, so a skipped short row leaves a gap in the
			// numbering.
			listvaluenames.add((i + 1) + "");
			float f = Float.parseFloat(tmps1[1]);
			listvalues.add(f);
			VouchersAverage += f;
		}

		// 平均人均充值值
		VouchersAverage = VouchersAverage / rows.length;
		listvaluesdesc += (int) VouchersAverage + "元";

		return ChartTitle;
	}

	// 创建图形显示数据
	private BarData generateDataBar(String chartdesc,
			ArrayList<String> Xfieldnames, ArrayList<Float> Yvalues) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < Xfieldnames.size(); i++) {
			xVals.add(Xfieldnames.get(i));
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < Yvalues.size(); i++) {
			yVals1.add(new BarEntry(Yvalues.get(i), i));
		}

		BarDataSet set1 = new BarDataSet(yVals1, chartdesc);
		// Uses one fixed color for every bar, and value labels are switched off below.
		set1.setColor(Color.rgb(104, 241, 175));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		
		set1.setDrawValues(false); 

		BarData cd = new BarData(xVals, dataSets);
		return cd;
	}

	// 添加菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		if (MainActivity.HASSHAREMENU) {
			share_provider_item = menu.findItem(R.id.share_provider);
		}
		return true;
	}

	// 处理不同菜单的触发
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.data_save:
		{
			// Only shows the path; the file itself is written by ShareQueryResult after a
			// successful query.
			Toast.makeText(context, "充值记录保存到文件:" + SHARED_FILE_NAME, Toast.LENGTH_LONG).show();
		}
			break;
		default:

			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	void ShareQueryResult() {
		if (share_provider_item != null) {
			// Turns the ～ field separators into commas; the line breaks already came from the ▓
			// replacement, so the text reads as CSV.
			String result = CardVouchers.replace("～", ",");
			// The colon in ChartTitle is replaced so the title can be used as a file name.
			SHARED_FILE_NAME = MainActivity.temppath + "/"
					+ ChartTitle.replace(":", "-") + ".csv";
			//保存查询的内容到文件，方便用户分享
			FilePathHelper.WriteString(SHARED_FILE_NAME,
					result, false);

			// 通过分享菜单分享该文件
			new SendSharedataByfile(share_provider_item, SHARED_FILE_NAME);
		}
	}

	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 返回view of the ChartItem.
			return getItem(position).getView(position, convertView, getContext());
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

	private class QueryCardVouchersByDepnameTask extends
			AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String resultString = "false";
			if (params.length >= 1) {
				String extend = params[0];
				CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
				resultString = operator.CardVouchersByDepname(extend);
			}
			return resultString;
		}

		protected void onPostExecute(String result) {

			if (TcpOperator.CheckReceiveTcpString(result)) {
				// Stored before parsing so that the text box and the shared file keep the full
				// reply.
				CardVouchers = result.replace("▓", "\r\n");
				// GetValues also clears the adapter, so only the chart added next is shown.
				ChartTitle = GetValues(result);
				// 生成图表显示视图
				list.add(new BarChartItem(generateDataBar(listvaluesdesc,
						listvaluenames, listvalues), getApplicationContext(),
						ChartTitle));
				// A chart row is added even when parsing found no rows, which gives an empty chart
				// with an empty title.
				cda.notifyDataSetChanged();

				if (CheckPermission.checkPermission.isTeacher()) {
					editText.setText(CardVouchers);
				}
				
				//分享分析数据
				ShareQueryResult();
			}

			waiting.StopForLoading();

			super.onPostExecute(result);
		}
	}
}
