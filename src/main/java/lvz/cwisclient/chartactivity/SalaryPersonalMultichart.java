/*
 * Shows salary figures as bar charts in a pull-to-refresh list, one year per request. Each request
 * runs in an AsyncTask. The first request goes out from onCreate, and later ones come from a pull
 * from the top or from reaching the list end. Each request uses CurQueryYear and then lowers it,
 * stopping at STARTYEAR. GetValues parses each reply into three shared lists, and onPostExecute
 * turns those into BarChartItem entries appended to list, which backs the adapter. Designers also
 * get an input and a button that clear the charts and query another Percode in comparison mode.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;
import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ixreria.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.ixreria.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.ixreria.pulltorefresh.library.PullToRefreshBase.State;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

//对应layout文件为activity_pulllistview_chart
public class SalaryPersonalMultichart extends DemoBase {
	/**
	 * Code sent with every query; starts as the signed-in user's Percode and is replaced by the
	 * button's input, falling back to that Percode when the input is empty.
	 */
	private String PercodeString;
	Button bntquery;
	ChartDataAdapter cda;
	Context context;
	ArrayList<ChartItem> list;

	private PullToRefreshListView mPullRefreshListView;
	EditText percodes;
	ProcessWaiting waiting = null;
	/**
	 * Chooses the chart layout in onPostExecute: true puts every row in one chart, false pairs
	 * each row with row 0. It is cleared after every reply.
	 */
	boolean isPersonCompare = false;

	/**
	 * Next year to request; the initial value is replaced in onCreate, and each request lowers it
	 * by one so the next refresh loads the previous year.
	 */
	private int CurQueryYear = 2015;
	private int STARTYEAR = 2013;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_pulllistview_chart);

		context = this;

		Utils.init(getResources());

		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);
		percodes = (EditText) findViewById(R.id.percodes);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 滚动到列表末尾时继续查询前一年
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						RefreshQuery();
					}
				});
		mPullRefreshListView
				.setOnPullEventListener(new OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							State state, Mode direction) {
						if (State.RELEASE_TO_REFRESH == state
								&& Mode.PULL_FROM_START == direction) {
							RefreshQuery();
						}
					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		list = new ArrayList<ChartItem>();

		cda = new ChartDataAdapter(getApplicationContext(), list);

		actualListView.setAdapter(cda);

		// Loading indicator that cannot be cancelled; started before each query and stopped in
		// onPostExecute or when no older year remains.
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
		waiting.SetsetCancelable(false);

		PercodeString = StaticUserBaseInfo.userBaseInfo.Percode;
		CurQueryYear = SalaryPersonalMultichart.GetCurYear();
		RefreshQuery();

	}

	/**
	 * Takes year, month and day from GetCurentYorMorD with 1, 2 and 3. For month 1, day 7 it
	 * returns the year minus one; for day 8 or any later month it returns the year unchanged.
	 */
	public static int GetCurYear() {
		int cury = StaticUtils.GetCurentYorMorD(1);
		int curm = StaticUtils.GetCurentYorMorD(2);
		int curd = StaticUtils.GetCurentYorMorD(3);
		// 若目前日期在1月8号之前，则查询上一年的数据
		if (curm == 1 && curd < 8) {
			cury--;
		}
		return cury;
	}

	/**
	 * Does not change CurQueryYear; the button handler passes it with a post-decrement.
	 */
	void QueryTYSalaryPersonal(int year,String percode) {
		if(year>=STARTYEAR)
		new QueryTYSalaryPersonalTask().execute("" + year, percode);
	}

	@Override
	public void onResume() {
		ShareScreenThread.Constructor(SalaryPersonalMultichart.this);
		StaticIntentHandleHelper.hideSoftInputFromWindow(percodes);
		super.onResume();
		// Runs on every resume, and besides the check it sets whether the Percode input and button
		// are shown.
		if (!CheckValidationPass()) {
			Toast.makeText(context, "请确定是否已授权该功能！",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	boolean CheckValidationPass() {

		if (CheckPermission.checkPermission
				.CheckPermissionByActivity(SalaryPersonalMultichart.this)) {
			// Non-designers get the input and button disabled and hidden, so their queries keep
			// using their own Percode.
			if(CheckPermission.checkPermission.isDesigner(context)) {
				percodes.setEnabled(true);
				bntquery.setEnabled(true);
				percodes.setVisibility(View.VISIBLE);
				bntquery.setVisibility(View.VISIBLE);
			} else {
				percodes.setEnabled(false);
				bntquery.setEnabled(false);
				percodes.setVisibility(View.GONE);
				bntquery.setVisibility(View.GONE);
			}
			
			return true;
		}
		return false;
	}

	/*
	 * 查询当前年份的数据，然后将年份前移一年，直到STARTYEAR为止
	 */
	void RefreshQuery() {
		waiting.StartForLoading();
		if (CurQueryYear >= STARTYEAR) {
			new QueryTYSalaryPersonalTask().execute("" + CurQueryYear, PercodeString);
			// Decrement comes after the request so this request uses the current year and the next
			// refresh asks for the year before; the toast shows before the reply arrives.
			CurQueryYear--;
			Toast.makeText(context, "刷新成功!", Toast.LENGTH_SHORT).show();
		} else {
			waiting.StopForLoading();
			Toast.makeText(context, "已经到" + STARTYEAR + "年，不能再向前查询了",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Written by GetValues and read in onPostExecute; every reply clears them, so they hold only
	 * the latest year's rows.
	 */
	ArrayList<String> listvaluedescs = new ArrayList<String>();
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float[]> listvalues = new ArrayList<Float[]>();

	/**
	 * Lines are split on CRLF and fields on "～". The last line gives column names from field 3 on.
	 * Each earlier line gives a label and its numbers from field 3 on, e.g. "a～b～c～1.5～2" yields
	 * label "b:c", or "c" in comparison mode, and values [1.5, 2.0].
	 */
	private ArrayList<Float[]> GetValues(String resString) {
		listvaluedescs.clear();
		listvaluenames.clear();
		listvalues.clear();
		String[] groups = resString.split("\r\n");
		String[] tmps;
		if (groups != null && groups.length >= 1) {
			tmps = groups[groups.length - 1].split("～");
			if (tmps != null)
				for (int j = 3; j < tmps.length; j++) {
					listvaluenames.add(tmps[j]);
				}
			else
				return listvalues;
			for (int i = 0; i < groups.length - 1; i++) {
				tmps = groups[i].split("～");
				if (tmps != null && tmps.length > 3) {
					Float[] f = new Float[tmps.length - 3];
					if(isPersonCompare){
						listvaluedescs.add(tmps[2]);
					}else{
						listvaluedescs.add(tmps[1] + ":" + tmps[2]);
					}
					
					for (int j = 3; j < tmps.length; j++) {
						// Float.parseFloat throws NumberFormatException on a non-numeric field.
						f[j - 3] = Float.parseFloat(tmps[j]);
					}
					listvalues.add(f);
				} else {
					// A row with three or fewer fields ends parsing, keeping the rows already
					// read.
					return listvalues;
				}
			}
		} else {
			return listvalues;
		}
		return listvalues;
	}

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
			// Each ChartItem's getItemType must be 0, 1 or 2, since ArrayAdapter recycles views
			// per type in that range.
			return 3; // we have 3 different item-types
		}
	}

	/**
	 * 能生成多列的数据视图，每组数值对应一个数据集
	 */
	private BarData generateDataBar(ArrayList<String> datanames,
			ArrayList<Float[]> listvalues, ArrayList<String> fieldnames) {

		// Builds one data set per row k, labelled datanames.get(k), so datanames needs at least as
		// many entries as listvalues.
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

		for (int k = 0; k < listvalues.size(); k++) {
			Float[] values = listvalues.get(k);
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

			for (int i = 0; i < values.length; i++) {
				// The x index is the column position, lining values up with the fieldnames labels.
				yVals1.add(new BarEntry(values[i], i));
			}
			BarDataSet set1 = new BarDataSet(yVals1, datanames.get(k));
			// Green and blue are both (k*20+100)%255: k=0 gives (164,100,100), k=3 gives
			// (164,160,160), and k=8 wraps to (164,5,5).
			set1.setColor(Color.rgb(164, (k * 20 + 100) % 255, (k * 20 + 100) % 255));
			dataSets.add(set1);
		}

		// create a data object with the datasets
		BarData cd = new BarData(fieldnames, dataSets);

		return cd;
	}

	/**
	 * Builds two data sets in fixed colours, values first and Rvalues second, sharing the column
	 * labels in fieldnames.
	 */
	private BarData generateDataBar(String dataname, Float[] values,
			String Rdataname, Float[] Rvalues, ArrayList<String> fieldnames) {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

		for (int i = 0; i < values.length; i++) {
			yVals1.add(new BarEntry(values[i], i));
		}

		for (int i = 0; i < Rvalues.length; i++) {
			yVals2.add(new BarEntry(Rvalues[i], i));
		}

		BarDataSet set1 = new BarDataSet(yVals1, dataname);
		set1.setColor(Color.rgb(104, 241, 175));
		BarDataSet set2 = new BarDataSet(yVals2, Rdataname);
		set2.setColor(Color.rgb(164, 228, 251));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);

		// create a data object with the datasets
		BarData cd = new BarData(fieldnames, dataSets);

		return cd;
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PercodeString = percodes.getText().toString();
			if (PercodeString.equals("")) {// 未输入时默认使用当前用户的Percode
				PercodeString = StaticUserBaseInfo.userBaseInfo.Percode;
			}
			waiting.StartForLoading();
			switch (v.getId()) {
			case R.id.bntquery: {
				// Clears the charts and restarts from the current year in comparison mode. After
				// the post-decrement, scrolling continues with the previous year, and
				// isPersonCompare is cleared after this reply, so those years use the paired
				// layout.
				cda.clear();
				isPersonCompare = true;
				CurQueryYear = SalaryPersonalMultichart.GetCurYear();
				SalaryPersonalMultichart.this.QueryTYSalaryPersonal(CurQueryYear--,PercodeString);
			}
				break;
			}
		}
	};
	
	  private class QueryTYSalaryPersonalTask extends  AsyncTask<String, Void,  String>
	  {
		  /**
		   * Replaced by the parsed first parameter in doInBackground; onPostExecute uses it in
		   * chart titles.
		   */
		  private int year = 10000;
		  @Override
		  protected  String doInBackground(String... params) {
			  year = Integer.parseInt(params[0]);
			  if (params.length >= 2) {
					// Sends "year,percode", e.g. "Y,code", to TYSalarySubtotaAverageByYear.
					String tmpString = params[0] + "," + params[1];
					CwisTycw operator = new CwisTycw(context,
							StaticUserBaseInfo.qMessage);
					return operator.TYSalarySubtotaAverageByYear(tmpString);
			} else {
				return "false";
			}
		  }

	    @Override
		  protected void onPostExecute(String result) {
			    // A reply failing CheckReceiveTcpString adds no charts, but the mode is still
			    // reset and the indicator stopped below.
			    if (TcpOperator.CheckReceiveTcpString(result)) {
							GetValues(result);
							if (listvalues.size() >= 1) {
								if(isPersonCompare)
								{
									
									list.add(new BarChartItem(
											generateDataBar(listvaluedescs,	listvalues, listvaluenames),
											getApplicationContext(), year + "年各项小计月均工资比较"));
								}else{
									// Row 0 is the reference: each later row i gets its own chart
									// with row i as the first set and row 0 as the second, so a
									// reply with one row adds no chart.
									for(int i = 1;i<listvalues.size();i++)
									{
									list.add(new BarChartItem(
											generateDataBar(listvaluedescs.get(i),listvalues.get(i),listvaluedescs.get(0),listvalues.get(0), listvaluenames),
											getApplicationContext(), year + "年个人－校均工资比较"));
									}
								}
							}
							// The adapter wraps list directly, so items added to it only appear
							// after this notification.
							cda.notifyDataSetChanged();
						}
			    // Comparison mode applies only to the first reply after the query button. Years
			    // loaded later by scrolling or pulling use the paired layout.
			    isPersonCompare = false;
			    waiting.StopForLoading();
	    		
	    	super.onPostExecute(result);
	    }
	  }
}
