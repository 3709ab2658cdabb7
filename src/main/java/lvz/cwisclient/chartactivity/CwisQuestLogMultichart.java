/*
 * Shows two live server counters in a bar chart above a list of history charts for the last 30
 * days, in full screen. onCreate wires the parts in a required order: it creates the handler,
 * builds the chart, creates the waiting dialog, starts the history query, and then starts a
 * polling thread. The thread runs up to 30 rounds. Each active round starts
 * QueryQuestCountTodayTask, whose result is parsed into linkcount and visitcount and posted
 * through the static mHandler to UpdateData. Lifecycle callbacks pause or end the polling through
 * two boolean fields that the thread reads.
 */
package lvz.cwisclient.chartactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.TcpOperator;

/**
 * 绘制Quest日志表图
 * 
 */
public class CwisQuestLogMultichart extends FragmentActivity {

	Context context;

	private BarChart mChart;
	Typeface mTf;
	ProcessWaiting waiting = null;
	/**
	 * Item type passed to GetChartItem for both history charts.
	 */
	int ChartItemType = 0;

	/**
	 * Read by the polling thread: isStartRefreshCount pauses queries (true in onResume, false in
	 * onStop), and isColseRefreshCount ends the loop (set in onDestroy).
	 */
	private boolean isStartRefreshCount = true;
	private boolean isColseRefreshCount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全屏显示
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.cwisquestlog_multichart);

		context = this;

		Utils.init(this.getResources());
		// The handler must exist before the polling thread's first reply is posted to it.
		this.InitChartHandle();

		ListView lv = (ListView) findViewById(R.id.listView1);
		_listChartItem = new ArrayList<ChartItem>();
		// 设置数据
		cda = new ChartDataAdapter(getApplicationContext(), _listChartItem);
		lv.setAdapter(cda);

		// Sets mChart, which every later UpdateData call draws into.
		this.AutoUpdateBarChart();

		// Must be created before GetQuestLogCount, which calls StartForLoading on it.
		waiting = new ProcessWaiting(this.context, 1f, 0.1f);
		waiting.SetsetCancelable(false);

		String daycount = "30";
		this.GetQuestLogCount(daycount);

		this.ThreadUpdateCount();

	}

	@Override
	public void onResume() {
		ShareScreenThread.Constructor(this);

		// This re-enables queries in a running loop, but it does not restart a thread that has
		// already finished its 30 rounds.
		this.isStartRefreshCount = true;
		super.onResume();

		// 判断是否有该功能权限
		if (!this.CheckValidationPass()) {
			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	@Override
	protected void onStop() {
		// The loop keeps sleeping and counting rounds while paused, so time spent in the
		// background uses up rounds.
		this.isStartRefreshCount = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The polling loop exits at its next condition check.
		this.isColseRefreshCount = true;
		super.onDestroy();
	}

	void AutoUpdateBarChart() {

		mChart = (BarChart) findViewById(R.id.barChart1);

		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);

		// The chart only displays values pushed in by UpdateData.
		mChart.setTouchEnabled(false);

		String curdateString = "";
		int year = StaticUtils.GetCurentYorMorD(1);
		int month = StaticUtils.GetCurentYorMorD(2);
		int day = StaticUtils.GetCurentYorMorD(3);
		// Joins the three values with dashes, formatting month and day with GetFormater, to prefix
		// the description.
		curdateString = year + "-" + StaticUtils.GetFormater(month) + "-"
				+ StaticUtils.GetFormater(day);
		mChart.setDescription(curdateString + "Cwis服务器实时连接数和访问人数");
		mChart.setDescriptionTextSize(14f);

		// if more than 8 entries are displayed in the chart, no values will be
		// drawn
		mChart.setMaxVisibleValueCount(8);

		// scaling can now only be done on x- and y-axis separately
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
		// Leaves 25% headroom above the tallest bar for the value drawn above it.
		leftAxis.setSpaceTop(25f);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(4, false);
		rightAxis.setSpaceTop(25f);

		this.setData();

	}

	ArrayList<String> xVals = new ArrayList<String>();
	ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
	ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

	/**
	 * Both sets wrap yVals1 and yVals2 from construction, which is what lets UpdateData refill
	 * those lists in place.
	 */
	BarDataSet set1 = new BarDataSet(yVals1, "连接次数");
	BarDataSet set2 = new BarDataSet(yVals2, "访问人数");

	private void setData() {
		xVals.add("连接次数");
		xVals.add("访问人数");

		// BarEntry takes (value, xIndex): a placeholder value of 1 goes at slot 0 for the link
		// count and at slot 1 for the visitor count. Because each set uses its own axis, left or
		// right, counts of very different sizes each scale to the full height.
		yVals1.add(new BarEntry(1, 0));
		yVals2.add(new BarEntry(1, 1));

		set1.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
		set2.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);

		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set2.setAxisDependency(YAxis.AxisDependency.RIGHT);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(14f);

		mChart.setData(data);
	}

	/**
	 * Runs on the main thread, because it is only called from mHandler's handleMessage.
	 */
	private void UpdateData(int linkcount, int visitcount) {
		// set1 and set2 wrap these same lists, so clearing and refilling them keeps colors and
		// axis choices. The sets recompute their cached min and max, and a new BarData is built.
		yVals1.clear();
		yVals2.clear();

		yVals1.add(new BarEntry(linkcount, 0));
		yVals2.add(new BarEntry(visitcount, 1));
		set1.notifyDataSetChanged();
		set2.notifyDataSetChanged();

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);

		BarData data = new BarData(xVals, dataSets);

		mChart.setData(data);
		mChart.notifyDataSetChanged();
		mChart.moveViewToX(data.getXValCount());
	}

	/***
	 * 
	 * *********************************************************************
	 * *********************************************************************
	 * ---------------- Start To ListView 和ListViewItem -------------------
	 * *********************************************************************
	 * *********************************************************************
	 * 
	 * 关于Item Chart绘制
	 * 
	 */

	ArrayList<ChartItem> _listChartItem;

	ChartDataAdapter cda;

	/**
	 * 侦测用户权限
	 */
	boolean CheckValidationPass() {
		// Unlike the check in CardXueyuanList, this only reports the result; onResume shows the
		// toast and finishes.
		boolean b_result = false;
		// 首先检查是否是开发者权限，开发者权限跳过权限检查阶段
		if (CheckPermission.checkPermission.isDesigner(context)) {
			b_result = true;
		} else if (CheckPermission.checkPermission
				.CheckPermissionByActivity(this)) {
			b_result = true;
		}
		return b_result;
	}

	/**
	 * 查询QuestLog历史数据日志表统计
	 * @param daycount
	 */
	void GetQuestLogCount(String daycount) {
		// The dialog is not cancelable, and it is closed in the task's onPostExecute whatever the
		// result.
		this.waiting.StartForLoading();
		new QueryQuestLogCountTask().execute(daycount);
	}

	/**
	 * 侦测访问实时数据
	 */
	private void ThreadUpdateCount() {

		this.isStartRefreshCount = true;
		this.isColseRefreshCount = false;

		Thread processThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// At most 30 queries are made, one every 5*1000 pause. A round skipped while
				// paused still counts toward the 30.
				for (int i = 0; !isColseRefreshCount && i < 30; i++) {
					if (isStartRefreshCount) {
						// 查询快照结果
						new QueryQuestCountTodayTask().execute("");
					}
					// 延时5秒
					StaticClickDelay.Delay(5 * 1000);
				}

			}
		});

		processThread.start();

	}

	/***
	 * 
	 * 
	 * 异步处理区 ---------------------------------------------------------------------
	 * ---------------------------------------------------------------------
	 * ---------------------------------------------------------------------
	 * ---------------------------------------------------------------------
	 * ---------------------------------------------------------------------
	 * 
	 */

	final int _msg_what = 0x1;
	/**
	 * These start at 1 to match the placeholder bars. GetQuestCount overwrites them, and
	 * SendRefreshMessage copies them into the message.
	 */
	int linkcount = 1;
	int visitcount = 1;

	/**
	 * 回传消息结果
	 * @param mHandler
	 */
	void SendRefreshMessage(Handler mHandler) {
		Message msg = new Message();
		msg.what = _msg_what;
		Bundle bundle = new Bundle();
		// These keys must match the ones read in handleMessage.
		bundle.putInt("linkcount", linkcount);
		bundle.putInt("visitcount", visitcount);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * 解析服务器返回的连接次数和访问人数
	 * @param result
	 */
	void GetQuestCount(String result) {
		// Uses the second "～" field of the first two lines. For example, "a～12\r\nb～7" gives
		// linkcount 12 and visitcount 7. With fewer than two lines, or a line without "～", the old
		// value stays. A non-numeric field makes parseInt throw NumberFormatException.
		String[] tmps = result.split("\r\n");
		if (tmps.length >= 2) {
			String[] values = tmps[0].split("～");
			if (values.length >= 2) {
				this.linkcount = Integer.parseInt(values[1]);
			}
			values = tmps[1].split("～");
			if (values.length >= 2) {
				this.visitcount = Integer.parseInt(values[1]);
			}
		}
	}

	/**
	 * Static, so it is shared by all instances; each onCreate replaces it, and replies from any
	 * instance then reach the newest handler.
	 */
	private static Handler mHandler;

	/**
	 * 接收处理结果
	 */
	@SuppressLint("HandlerLeak")
	void InitChartHandle() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				Bundle bundle = msg.getData();
				// These locals shadow the fields of the same name; the values come only from the
				// bundle.
				int linkcount = bundle.getInt("linkcount");
				int visitcount = bundle.getInt("visitcount");

				// 更新绘制用数据源
				UpdateData(linkcount, visitcount);
			}
		};
	}

	/**
	 * 查询用户访问次数
	 */
	private class QueryQuestCountTodayTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultString;
			CwisPub operator;
			String extend = "";

			// The polling thread always passes "", so extend stays empty.
			if (params.length == 1) {
				extend = params[0];
			}

			operator = new CwisPub(context, StaticUserBaseInfo.qMessage);
			resultString = operator.CwisQuestCountToday(extend);
			return resultString;

		}

		@Override
		protected void onPostExecute(String result) {
			// Only a reply that passes CheckReceiveTcpString is parsed and pushed; otherwise the
			// bars keep their last values.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				GetQuestCount(result);
				SendRefreshMessage(mHandler);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * 查询历史数据日志表统计
	 */
	private class QueryQuestLogCountTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultString;
			CwisPub operator;

			// Without exactly one argument, the text "false" is handed to onPostExecute instead of
			// a reply.
			if (params.length == 1) {
				String extend = params[0];
				operator = new CwisPub(context, StaticUserBaseInfo.qMessage);
				resultString = operator.CwisQuestLogCount(extend);
			} else {
				resultString = "false";
			}

			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TcpOperator.CheckReceiveTcpString(result)) {

				String chartTitledesc = "最近30天每天系统访问连接次数";
				QueryReslutToChartArrayList _resultProcess;// 结果转化到ChartItem集合
				_resultProcess = new QueryReslutToChartArrayList(context);

				// The same reply is converted twice, with index array {1} and then {2}, giving the
				// link-count chart and the visitor chart. Null items are skipped, and items are
				// appended, never replaced.
				_resultProcess._isDrawValues = false;
				_resultProcess.GetChartDataH(result, 0,
						new String[] { "连接次数" }, new int[] { 1 });

				ChartItem ci = _resultProcess.GetChartItem(ChartItemType,
						chartTitledesc);
				if (ci != null) {
					_listChartItem.add(ci);
				}

				chartTitledesc = "最近30天每天系统访问人数";
				_resultProcess.GetChartDataH(result, 0,
						new String[] { "访问人数" }, new int[] { 2 });
				ci = _resultProcess.GetChartItem(ChartItemType, chartTitledesc);
				if (ci != null) {
					_listChartItem.add(ci);
				}

				cda.notifyDataSetChanged();

			}
			waiting.StopForLoading();
			super.onPostExecute(result);
		}

	}

	/***
	 * 适配器adapter
	 * 
	 */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			// Resource id 0 is never inflated, because getView delegates to ChartItem.getView.
			super(context, 0, objects);
		}

		/**
		 * 1、动态改变分组类型（BarChartItem,LineChartItem,PieChartItem）
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ChartItem item = getItem(position);

			return item.getView(position, convertView, getContext());
		}

		/**
		 * 2、动态改变分组类型（BarChartItem,LineChartItem,PieChartItem）
		 */
		@Override
		public int getItemViewType(int position) {
			// ListView requires this value to be in 0..getViewTypeCount()-1, so every getItemType
			// must return 0, 1 or 2.
			return getItem(position).getItemType();
		}

		/**
		 *  3、动态改变分组类型（BarChartItem,LineChartItem,PieChartItem） 
		 */
		@Override
		public int getViewTypeCount() {
			return 3; // we have 3 different item-types
		}

	}
}
