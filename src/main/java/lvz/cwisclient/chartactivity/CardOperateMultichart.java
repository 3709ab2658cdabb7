/*
 * Shows card-operation statistics for a chosen query as two bar charts in a list, one of counts
 * and one of amounts. Each query goes through QueryCardOperateCount, whether it comes from a menu
 * item or the query button. That method clears the list, shows the waiting dialog and starts
 * QueryCardOperateCountTask, whose onPostExecute parses the reply with GetValues into three
 * parallel lists and adds two BarChartItem rows built by generateDataBar. The adapter and the list
 * field share one backing list, so clearing the adapter empties list as well. Dealer names for the
 * spinner load in the background on each resume, once the permission check passes.
 */
package lvz.cwisclient.chartactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.droplist.DropListAdapter;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class CardOperateMultichart extends FragmentActivity {

	Button bntquery;
	Spinner spinner;
	Context context;
	ProcessWaiting waiting = null;
	String[] dealers = null;
	/**
	 * Chooses the request granularity: true sends "Day" (and 360 days from the query button),
	 * false sends "Hour" (and 31 days). Only the byday menu item toggles it, and the change
	 * applies to the next query, not to the charts already shown.
	 */
	boolean isByDay = true;

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bntquery: //交易时间分布情况
			{
				// dealers is never null after onCreate, because InitDealerList("") leaves one
				// empty entry; that entry has no ':' so the length check below skips the query
				// until real names arrive.
				if (dealers != null) {
					// Each dealer line is expected as name:id and only the part after the colon is
					// sent. Example: entry "A:12" with isByDay true gives extend
					// "99|100,1,360,12", to which the task then appends ",180".
					String[] tmps = dealers[spinner.getSelectedItemPosition()].split(":");
					String days = "31";
					String groupdesc = "商户消费一月内分时";
					if (isByDay) {
						days = "360";
						groupdesc = "商户消费一年内按天";
					}
					if (tmps != null && tmps.length >= 2)
						QueryCardOperateCount("99|100,1," + days + "," + tmps[1],
								groupdesc);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/** variables for the consumption chart **/

	ChartDataAdapter cda;
	ArrayList<ChartItem> list;

	/**
	 * Titles and legends for the two charts, set by QueryCardOperateCount before each request and
	 * read by onPostExecute when building the rows.
	 */
	String chartTitledesc1 = "";
	String chartTitledesc2 = "";
	String listvaluesdesc1 = "";
	String listvaluesdesc2 = "";
	/**
	 * Parallel lists filled by GetValues: index i holds one row's label, count and amount, so all
	 * three always have the same length.
	 */
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float> listvalues1 = new ArrayList<Float>(); 
	ArrayList<Float> listvalues2 = new ArrayList<Float>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_listview_chart);
		context = this;

		Utils.init(getResources());

		bntquery = (Button) findViewById(R.id.bntquery);
		bntquery.setOnClickListener(ButtonClickListener);

		spinner = (Spinner) findViewById(R.id.spinner);

		ListView lv = (ListView) findViewById(R.id.listView1);

		list = new ArrayList<ChartItem>();
		// The adapter keeps this same list object, so list.add in onPostExecute followed by
		// notifyDataSetChanged is what makes new charts appear.
		cda = new ChartDataAdapter(getApplicationContext(), list);
		lv.setAdapter(cda);
		
		waiting = new ProcessWaiting(context, (float)1.0, 0.1f);
		// Not cancelable, so the dialog stays up until onPostExecute calls StopForLoading.
		waiting.SetsetCancelable(false);
		waiting.SetNotifyMessage("查询计算量较大，约需30-60秒，请等待....");

		//初始化空的商户列表，并查询现金充值分天数据
		InitDealerList("");
		// The empty dealer list gives the spinner an adapter and sets dealers before the
		// background dealer query answers; then the default chart is requested straight away.
		QueryCardOperateCount("21,1", "现金充值分天");
	}

	@Override
	public void onResume() {
		ShareScreenThread.Constructor(this);

		super.onResume();
		// Runs on every resume, so the dealer list is fetched again each time the screen returns;
		// without permission the activity is closed instead.
		CheckValidationPass();
	}

	//设定终端功能权限，有权限才可操作
	void CheckValidationPass() {

		if (!CheckPermission.checkPermission
				.isDesigner(context)
				&& !CheckPermission.checkPermission
						.CheckPermissionByActivity(this)) {

			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();

			finish();
		} else {
			new QueryDealerNameTask().execute();
			spinner.setEnabled(true);
			bntquery.setEnabled(true);
			spinner.setVisibility(View.VISIBLE);
			bntquery.setVisibility(View.VISIBLE);
		}
	}

	//初始化商户下拉列表
	void InitDealerList(String result) {
		int dm = StaticIntentHandleHelper.GetDensity(this);
		float scale = StaticIntentHandleHelper.GetDensityScale(this);
		int i = (int) (dm * scale);

		// An empty or one-line result still yields a one-element array, so the spinner always has
		// at least one entry.
		dealers = result.split("\r\n");
		DropListAdapter spinneradapter = new DropListAdapter(this,
				R.drawable.ic_launcher, dealers);
		spinner.setAdapter(spinneradapter);
	}

	//进行商户消费的统计信息查询
	void QueryCardOperateCount(String extend, String menutitle) {
		
		// Clearing the adapter also empties list, so old charts disappear before the new request
		// is sent.
		cda.clear();
		chartTitledesc1 = menutitle + "：" + "人次汇总";
		chartTitledesc2 = menutitle + "：" + "金额汇总";

		listvaluesdesc1 = "人次汇总";
		listvaluesdesc2 = "金额汇总";
		
		// Shown here and hidden only in QueryCardOperateCountTask.onPostExecute, which hides it
		// whether or not the reply passes the check.
		waiting.StartForLoading();
		if (isByDay) {
			new QueryCardOperateCountTask().execute(extend, "Day");
		} else {
			new QueryCardOperateCountTask().execute(extend, "Hour");
		}
	}
	
	//对消费数据进行相应处理，以转化为图形显示的数据
	private void GetValues(String resString){
		
		listvaluenames.clear();
		listvalues1.clear();
		listvalues2.clear();
		
		String[] groups = resString.split("\r\n");
		if (groups == null || groups.length < 1)
			return;
				
		for (int i = 0; i < groups.length; i++) {
			// Each row is label～count～amount, and rows with fewer than three parts are skipped.
			// Example: "08:00～15～42.5" adds label "08:00", count 15.0 and amount 42.5. A count
			// that is not an integer, or an amount that is not a number, throws
			// NumberFormatException.
			String[] tmps = groups[i].split("～");//先接收到的是时间组时间段
			if (tmps == null || tmps.length < 3)
				continue;
			listvaluenames.add(tmps[0]);
			int rs = Integer.parseInt(tmps[1]);
			float f = Float.parseFloat(tmps[2]);
			// The count is stored as float so both series can use the same chart builder.
			listvalues1.add((float)rs);// 人次
			listvalues2.add(f);// 金额
		}
	}

	//对视图进行显示设备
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
			// ListView requires every getItemViewType result to be below this count, so ChartItem
			// types must stay within 0 to 2.
			return 3;
		}
	}
	
	//创建图形显示数据
    private BarData generateDataBar(String chartdesc, ArrayList<String> Xfieldnames, ArrayList<Float> Yvalues) {
    	
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < Xfieldnames.size(); i++) {
            xVals.add(Xfieldnames.get(i));
        }
        
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < Yvalues.size(); i++) {
            // The x index is the list position and matches label i in xVals, so names and values
            // must be passed in the same order.
            yVals1.add(new BarEntry(Yvalues.get(i), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, chartdesc);
        set1.setColors(ColorTemplate.JOYFUL_COLORS);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData cd = new BarData(xVals, dataSets);
        return cd;
    }
    
	//添加菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cardoperate_menu, menu);
		return true;
	}

	//处理不同菜单的触发
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.subsection0: // 现金充值分天
		{
			// Each menu item sends its own request code string and uses its title as the prefix of
			// both chart titles.
			QueryCardOperateCount("21,1", (String) item.getTitle());// 重新发数据
		}
			break;
		case R.id.subsection1: // 消费、充值、退款、背包充值金额
		{
			QueryCardOperateCount("45|49,1", (String) item.getTitle());// 重新发数据
		}
			break;
		case R.id.subsection2: // 刷卡和充值人次
		{
			QueryCardOperateCount("33|34,1", (String) item.getTitle());// 重新发数据
		}
			break;
		case R.id.subsection4: // 总体充值人次
		{
			QueryCardOperateCount("1,1", (String) item.getTitle());// 重新发数据
		}
			break;
		case R.id.subsection5: // 开户人次
		{
			QueryCardOperateCount("37,1", (String) item.getTitle());// 重新发数据
		}
			break;
		case R.id.subsection6: // 各商户人次
		{
			ProcessWaiting.ShowDialogTips(context, "提示", "该功能未设计");
		}
			break;
		case R.id.byday: // 一年内按天
		{
			// Only flips the mode and the check mark; nothing is queried until another menu item
			// or the button is used.
			isByDay = !isByDay;
			item.setChecked(isByDay);
		}
			break;
		case R.id.subsection3: // 消费、充值、退款、背包充值人次
		{
			QueryCardOperateCount("23|24|31|32,1", (String) item.getTitle());// 重新发数据
		}
			break;
		default:

			break;
		}

		return true;
	}
	
	private class QueryDealerNameTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			CwisCard operator = new CwisCard(context,
					StaticUserBaseInfo.qMessage);
			// The reply is CRLF-separated dealer lines, each split on ':' when the button is
			// pressed.
			String result = operator.CardDealerName();
			return result;
		}

		protected void onPostExecute(String result) {

			InitDealerList(result);

			super.onPostExecute(result);
		}
	}

	private class QueryCardOperateCountTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String extend = params[0];
			String type = params[1];
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			String resultString;
			// Day requests get ",180" appended before the call, while Hour requests send extend
			// unchanged.
			if (type.equals("Day") || type.equals("day")) {
				extend += ",180";
				resultString = operator.CardOperateCountByDay(extend);
			} else {
				resultString = operator.CardOperateCountByHour(extend);
			}
			return resultString;
		}

		protected void onPostExecute(String result) {

			// Only a reply accepted by CheckReceiveTcpString is parsed; otherwise the list stays
			// empty from the earlier clear.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				GetValues(result);
				//生成图表显示视图
				if(listvalues1.size() >= 1 && listvalues2.size() >= 1){
					list.add(new BarChartItem(generateDataBar(listvaluesdesc1, listvaluenames, listvalues1),
							getApplicationContext(), chartTitledesc1));//对图形进行显示运算
					list.add(new BarChartItem(generateDataBar(listvaluesdesc2, listvaluenames, listvalues2),
							getApplicationContext(), chartTitledesc2));//对图形进行显示运算
				}
				cda.notifyDataSetChanged();
			}
			
			waiting.StopForLoading();

			super.onPostExecute(result);
		}
	}

}
