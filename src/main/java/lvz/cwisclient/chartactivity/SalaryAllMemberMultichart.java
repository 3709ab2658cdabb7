/*
 * Shows a pull-to-refresh list of bar charts, one per queried year, each plotting every employee's
 * total or monthly-average pay for one salary subsection. After the permission check, each refresh
 * sends the year in CurQueryYear to the server through an AsyncTask and then moves CurQueryYear
 * back a year, so refreshes walk backward toward STARTYEAR. The task parses "name～value" rows into
 * the shared listvaluenames and listvalues, wraps them in a new BarChartItem appended to list, and
 * notifies the adapter. Choosing a menu item clears the charts, resets the year and starts over
 * with that subsection.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;
import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class SalaryAllMemberMultichart extends DemoBase {
	Context context;
	ProcessWaiting waiting = null;
	ChartDataAdapter cda;
	private PullToRefreshListView mPullRefreshListView;
	ArrayList<ChartItem> list;

	/**
	 * Overwritten in onCreate, and on each menu choice, by SalaryPersonalMultichart.GetCurYear().
	 */
	private int CurQueryYear = 2015;
	/**
	 * Menu item id that picks the subsection code sent to the server; R.id.bymonth maps to
	 * subsection "0".
	 */
	int CurItemID = R.id.subsection0;
	private String ChartTitleString = "";
	final int STARTYEAR = 2010;
	String listvaluesdesc = "";
	/**
	 * Shared by GetValues and the task's onPostExecute; GetValues clears and refills them for each
	 * result.
	 */
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float> listvalues = new ArrayList<Float>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设为添加布局
		setContentView(R.layout.functions_pullrefresh_listview);
		context = this;
		// Initializes the chart library's Utils with the app resources before any chart is built.
		Utils.init(getResources());

		CurQueryYear = SalaryPersonalMultichart.GetCurYear();

		// 允许下拉刷新
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Scrolling to the last chart loads the next earlier year, as does pulling
						// from the top.
						RefreshQuery();
					}
				});
		mPullRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						if (PullToRefreshBase.State.RELEASE_TO_REFRESH == state) {
							if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
								RefreshQuery();
							}
						}
					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		// ArrayAdapter keeps this list as its backing store, so list.add in the task and cda.clear
		// in the menu handler change what is shown.
		list = new ArrayList<ChartItem>();
		cda = new ChartDataAdapter(getApplicationContext(), list);
		actualListView.setAdapter(cda);

		// 创建进度条
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
		waiting.SetsetCancelable(false);

		// CheckValidationPass also starts the first query when it passes; on failure the activity
		// closes.
		if (!CheckValidationPass()) {
			finish();
		}
	}

	@Override
	public void onResume() {
		ShareScreenThread.Constructor(this);
		super.onResume();
	}

	/**
	 * 校验是否有权限，通过则开始查询
	 * 
	 * @return
	 */
	boolean CheckValidationPass() {
		boolean res = true;
		// Designers skip the per-activity permission check.
		if (CheckPermission.checkPermission.isDesigner(context)) {
			// 无需判断权限
		} else if (!CheckPermission.checkPermission
				.CheckPermissionByActivity(SalaryAllMemberMultichart.this)) {
			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
			res = false;
		} else {
			// 可以进行查询
		}
		if (res == true) {
			RefreshQuery();
		}
		return res;
	}

	boolean isAverageBymonth = false;

	/**
	 * 进行新的查询
	 */
	void RefreshQuery() {
		waiting.StartForLoading();
		String type = "年";
		if (isAverageBymonth) {
			type = "月均";
		}
		// Nothing is queried before STARTYEAR, and the loading indicator is stopped here because
		// no task will stop it.
		if (CurQueryYear >= STARTYEAR) {
			switch (CurItemID) {
			case R.id.subsection0:
				ChartTitleString = "年各员工实发" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "0", ChartTitleString);
				break;
			case R.id.subsection1:
				ChartTitleString = "年各员工应发" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "1", ChartTitleString);
				break;
			case R.id.subsection2:
				ChartTitleString = "年各员工计税" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "2", ChartTitleString);
				break;
			case R.id.subsection4:
				ChartTitleString = "年各员工住房公积金" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "4", ChartTitleString);
				break;
			case R.id.subsection5:
				ChartTitleString = "年各员工绩效" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "5", ChartTitleString);
				break;
			case R.id.subsection6:
				ChartTitleString = "年各员工扣税" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "6", "年各员工扣税" + type + "金额");
				break;
			case R.id.subsection3:
				ChartTitleString = "年各员工基本" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "3", ChartTitleString);
				break;
			case R.id.bymonth:
				ChartTitleString = "年各员工实发" + type + "工资";
				QuerySalaryAllMember(CurQueryYear, "0", ChartTitleString);
				break;
			default:
				break;
			}
			// The task has already received the year as a string, so decrementing here makes the
			// next refresh ask for the year before.
			CurQueryYear--;
			// Shown when the query starts, before its result arrives.
			Toast.makeText(context, "刷新成功!", Toast.LENGTH_SHORT).show();
		} else {
			waiting.StopForLoading();
			Toast.makeText(context, "已经到2010年，不能再向前查询了",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按年查询所有员工的工资汇总
	 * 
	 * @param year
	 * @param subsection
	 * @param Salarydesc
	 */
	void QuerySalaryAllMember(int year, String subsection, String Salarydesc) {
		QueryTYSalaryAllMemberByYearTask q = new QueryTYSalaryAllMemberByYearTask();
		// The third parameter becomes the dataset label, prefixed with the year, as in
		// "2015年各员工实发年工资".
		q.execute(year+"", subsection, year+Salarydesc);
	}

	private class QueryTYSalaryAllMemberByYearTask extends
			AsyncTask<String, Void, String> {
		/**
		 * Replaced by the parsed year when three parameters arrive, and used in the chart title.
		 */
		int year = 10000;
		String desc = "";

		@Override
		protected String doInBackground(String... params) {
			// Stays "false" when fewer than three parameters are given.
			String res = "false";
			if (params.length >= 3) {
				// Builds the request "year,subsection,sum" or "year,subsection,average", for
				// example "2015,0,sum".
				String Querystring = params[0] + "," + params[1];
				year = Integer.parseInt(params[0]);
				if (isAverageBymonth) {
					Querystring += ","+"average";
				}else{
					Querystring += ","+"sum";
				}
				desc = params[2];

				CwisTycw operator = new CwisTycw(context,
						StaticUserBaseInfo.qMessage);
				res = operator.TYSalaryAllMemberByYear(Querystring);
			}
			return res;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Only a result accepted by TcpOperator.CheckReceiveTcpString is parsed; either way
			// the indicator is stopped and the adapter refreshed.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				listvalues = GetValues(result);
				listvaluesdesc = desc;
				// A year with no parsed rows adds no chart.
				if (listvalues != null && listvalues.size() >= 1) {
					list.add(new BarChartItem(generateDataBar(listvaluesdesc,
							listvaluenames, listvalues),
							SalaryAllMemberMultichart.this
									.getApplicationContext(), year + "年员工薪金年汇总曲线"));
				}
			}
			waiting.StopForLoading();
			cda.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/**
	 * 得到数据
	 * 
	 * @param resString
	 *            数据格式：姓名～data
	 */
	private ArrayList<Float> GetValues(String resString) {
		// Clears and refills the shared lists and returns listvalues itself, so the caller's
		// assignment keeps the same object.
		listvaluesdesc = "";
		listvaluenames.clear();
		listvalues.clear();
		String[] groups = resString.split("\r\n");
		if (groups == null || groups.length < 1) {
			return listvalues;
		}
		// The loop stops before the last \r\n segment, so that segment is never read, and rows
		// with fewer than two fields are skipped. "Tom～3000\r\nAnn～2800\r\nX" gives names [Tom,
		// Ann] and values [3000, 2800]. A non-numeric value makes Float.parseFloat throw.
		for (int i = 0; i < groups.length - 1; i++) {
			String[] tmps = groups[i].split("\uff5e");
			if (tmps.length >= 2) {
				listvaluenames.add(tmps[0]);
				Float f = Float.parseFloat(tmps[1]);
				listvalues.add(f);
			}
		}
		return listvalues;
	}

	private BarData generateDataBar(String chartdesc,
			ArrayList<String> valuenames, ArrayList<Float> values) {

		// x轴成员名字
		ArrayList<String> xVals = new ArrayList<String>();
		// Names and values are copied into new lists and entries, so when GetValues later clears
		// the shared lists, charts already built do not change. Each entry's index matches its x
		// label.
		for (int i = 0; i < valuenames.size(); i++) {
			xVals.add(valuenames.get(i));
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < values.size(); i++) {
			yVals1.add(new BarEntry(values.get(i), i));
		}
		BarDataSet set1 = new BarDataSet(yVals1, chartdesc);
		set1.setColor(Color.rgb(104, 241, 175));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1); // add the datasets

		BarData cd = new BarData(xVals, dataSets);
		return cd;
	}

	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each ChartItem builds its own row view.
			return getItem(position).getView(position, convertView, getContext());
		}
		/**
		 * ListView needs every view type below getViewTypeCount, so each ChartItem's getItemType
		 * must be 0, 1 or 2.
		 */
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.salarysubsection_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clearing the adapter also empties list, its backing list.
		cda.clear();
		cda.notifyDataSetChanged();
		CurQueryYear = SalaryPersonalMultichart.GetCurYear();
		CurItemID = item.getItemId();
		switch (item.getItemId()) {
		case R.id.bymonth:
			// Only this item toggles averaging and its check mark. Because CurItemID becomes
			// bymonth, later refreshes use subsection "0".
			isAverageBymonth = !isAverageBymonth;
			item.setChecked(isAverageBymonth);
			break;
		default:
			break;
		}
		RefreshQuery();
		return true;
	}
}
