/*
 * Shows the "三公" expense figures as charts in a pull-to-refresh list, after checking that the user
 * may open this screen. The options menu picks a query kind, and each refresh starts one AsyncTask
 * for a single year. The task fetches the reply through CwisTycw on a background thread, then on
 * the UI thread turns it into ChartItems in the list that ChartDataAdapter shows. CurQueryYear
 * counts down by one with every request and stops below STARTYEAR. The waiting dialog opens in
 * RefreshQuery and closes in the task's onPostExecute.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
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

import com.github.mikephil.charting.data.BarDataSet;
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
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class FinanceThreePublicMultichart extends DemoBase {

	/**
	 * Backing list of the adapter: most tasks append one chart per reply, so each pull adds an
	 * earlier year below the last; the menu and the by-month task empty it first.
	 */
	ArrayList<ChartItem> list;
	ChartDataAdapter cda;
	Context	context;
	private PullToRefreshListView mPullRefreshListView;
	ProcessWaiting waiting =null;
	/**
	 * Menu item id of the current query kind, used as the switch key in RefreshQuery; item0 makes
	 * the first load the per-year summary.
	 */
	int CurQueryByType=R.id.item0;
	/**
	 * Year the next request will ask for; RefreshQuery lowers it after each request, and a menu
	 * choice resets it.
	 */
	private int CurQueryYear=2015;
	final int STARTYEAR=2015;
	/**
	 * Chart kind passed to GetChartItem and used to pick the label format in formatValuesByYear: 0
	 * while the bar-chart toggle is on, 2 otherwise; it must stay below getViewTypeCount's 3.
	 */
	int ChartItemType=2;
	ArrayList<String> listvaluenames=new ArrayList<String>();
	ArrayList<Float> listvalues=new ArrayList<Float>();
	ArrayList<String> datanames=new ArrayList<String>();
	ArrayList<ArrayList<String>> alllistvaluenames=new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<Float>> alllistvalues=new ArrayList<ArrayList<Float>>();
	/**
	 * Written by formatValuesByYear and formatValuesByMonth, then read by the tasks after the
	 * call, so they hold only the latest reply's text and title.
	 */
	String formatValues="";
	String centerTitle="";
	ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
	int colorIndex=1;
	boolean isUsingBarchart=false;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
			setContentView(R.layout.functions_pullrefresh_listview);

			context=this;
			
	        // initialize the utilities
	        Utils.init(this);
		
	        CurQueryYear=SalaryPersonalMultichart.GetCurYear();
	        
	        Utils.init( getResources() );
	        
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});

			mPullRefreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView,
						
						State state, Mode direction) {
					// Only a pull from the top that reaches the release state sends a request, and
					// each one asks for the year before the previous one.
					if (State.RELEASE_TO_REFRESH == state
							&& Mode.PULL_FROM_START == direction) {
						// 下拉刷新操作
						RefreshQuery();
					}
				}
			});
			
			ListView actualListView = mPullRefreshListView.getRefreshableView();

			list = new ArrayList<ChartItem>();

			cda = new ChartDataAdapter(getApplicationContext(), list);
			//设置Adapter
			actualListView.setAdapter(cda);
			
			// Must be built before CheckValidationPass, because a passing check calls
			// RefreshQuery, which shows this dialog at once.
			waiting=new ProcessWaiting(context,1f,0.1f);
			waiting.SetsetCancelable(false);
			
			// A failed check closes the screen after the toast; a passing check has already sent
			// the first query.
			if((!CheckValidationPass())) finish();
		}
		
		@Override
		public void onResume() {
			// 添加截屏线程
			ShareScreenThread.Constructor(this);
			super.onResume();
		}
		
		/**
		 * Passes for a designer or when the activity permission check succeeds, and on passing it
		 * starts the first query itself.
		 */
		boolean CheckValidationPass(){
			if (!(
					CheckPermission.checkPermission.isDesigner(context)
					||
					CheckPermission.checkPermission.CheckPermissionByActivity(this)
					)
					){
						Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
						return false;
			}
			else RefreshQuery();
			return true;
		}
		
		/*启动刷新列表的请求，如果不小于STARTYEAR才执行*/
		void RefreshQuery(){
			// The dialog opens before the year test, so every branch must close it: the task
			// branches close it in onPostExecute, the others close it here.
			waiting.StartForLoading();
			// Example: starting at 2017, the first load asks for 2017, and pulls then ask for 2016
			// and 2015; a fourth pull finds 2014 < 2015 and only shows the toast.
			if(CurQueryYear>=STARTYEAR)
			{
				switch(CurQueryByType){
				case R.id.item0:
					new QueryTYFinanceThreePublicSubsectionByYearTask().execute(String.valueOf(CurQueryYear));
					break;
				// The bar-chart toggle reruns the per-year query so the same data is drawn with
				// the new ChartItemType.
				case R.id.usingbarchart:
					new QueryTYFinanceThreePublicSubsectionByYearTask().execute(String.valueOf(CurQueryYear));
					break;
				case R.id.item1:
					new QueryTYFinanceThreePublicSubsectionByMonthTask().execute(String.valueOf(CurQueryYear));
					break;
				case R.id.item2:
					new QueryTYFinanceThreePublicByMonthTask().execute(String.valueOf(CurQueryYear));
					break;
				case R.id.item3:
					new QueryTYFinanceThreePublicByDepartTask().execute(String.valueOf(CurQueryYear));
					break;
				case R.id.item4:
					new QueryTYFinanceThreePublicBySubsectionTask().execute(String.valueOf(CurQueryYear));
					break;
				case R.id.item5:
					waiting.StopForLoading();
					ProcessWaiting.ShowDialogTips(context, "提示", "暂无该功能");
					break;
				default:
					break;
				}
				// Lowered for every query kind, including item5 where nothing is sent, so the next
				// pull moves one year back.
				CurQueryYear--;
				Toast.makeText(context, "发送刷新请求!", Toast.LENGTH_SHORT).show();
			}
			else {
				waiting.StopForLoading();
				Toast.makeText(context, "已经到2015年，不能再向前查询了", Toast.LENGTH_SHORT).show();
			}
		}
		//传入的是TY+Year查询返回的结果
		private String formatValuesByYear(String resString){
			formatValues="";
			centerTitle="";
			
			// Rows are split on CRLF and fields on "～"; field 0 of the first row is taken as the
			// year for the title.
			String[] groups=resString.split("\r\n");
			String arr[];
			Float sumthreepubic=(float) 0;
			if(groups!=null&&groups.length>=1)
			{
				// sumthreepubic为三公汇总
				// 先获取到年份
				arr=groups[0].split("～");
				final String year=arr[0];
			for (int i=0;i<groups.length;i++){
				arr=groups[i].split("～");
				final Float f;
				String tmp="";
				// Rows with fewer than 4 fields are left out of both the text and the total; the
				// raw amount is field 3.
				if(arr!=null&&arr.length>=4){
					f=Float.parseFloat(arr[3]);
					sumthreepubic+=f;
					if(ChartItemType==0)
				    tmp=arr[0]+"～"+arr[1]+":"+arr[2]+"～"+((int)(f/100f)/100f);
					else if(ChartItemType==2){
						// Type 2 puts the amount into the label as well, e.g.
						// "…:name=12.34万～12.34".
						tmp=arr[0]+"～"+arr[1]+":"+arr[2]+"="+((int)(f/100f)/100f)+"万"+"～"+((int)(f/100f)/100f);
					}
				    if(i==0)
					formatValues=tmp;
					else{
						formatValues+="\r\n";
						formatValues+=tmp;
					}
				}
			}
				// The total is truncated the same way, so it can differ from the sum of the
				// truncated row values.
				sumthreepubic=((int)(sumthreepubic/100f)/100f);
				centerTitle=year+"年\n\"三公\"支出\n共计"+sumthreepubic+"万";
			}
			return formatValues;
		}
		
		/*分月格式化查询结果，并汇总三公支出*/
		private String formatValuesByMonth(String resString){
			formatValues="";
			centerTitle="";
						
			String[] groups=resString.split("\r\n");
			String arr[];
			Float sumthreepubic=(float) 0;
			if(groups!=null&&groups.length>=1)
			{
				// sumthreepubic为三公汇总
				// 先获取到年份
				arr=groups[0].split("～");
				final String year=arr[0];
			for (int i=0;i<groups.length;i++){
				arr=groups[i].split("～");
				final Float f;
				if(arr!=null&&arr.length>=5){
					f=Float.parseFloat(arr[4]);
					sumthreepubic+=f;
				    final String tmp=arr[0]+"～"+arr[1]+"～"+arr[2]+":"+arr[3]+"～"+((int)(f/100f)/100f);
				    if(i==0)
					formatValues=tmp;
					else{
						formatValues+="\r\n";
						formatValues+=tmp;
					}
				}
			}
				sumthreepubic=((int)(sumthreepubic/100f)/100f);
				centerTitle=year+"年\n\"三公\"支出\n共计"+sumthreepubic+"万";
			}
			return formatValues;
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.financethreepublic_menu, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			//每次都重新初始化年份
			cda.clear();
			cda.notifyDataSetChanged();
			// Every menu choice restarts from the current year, so the new kind counts down again
			// from there.
			CurQueryYear=SalaryPersonalMultichart.GetCurYear();
			CurQueryByType=item.getItemId();
			switch(item.getItemId()){
			case R.id.usingbarchart:
				// Selecting the toggle flips between ChartItemType 0 and 2 and shows the state as
				// the menu check mark.
				isUsingBarchart=!isUsingBarchart;
				if(isUsingBarchart)
					ChartItemType=0;
				else ChartItemType=2;
				item.setChecked(isUsingBarchart);
				break;
			}
			RefreshQuery();
			return true;
		}
		
		// 获取本年度的部门汇总
		private class QueryTYFinanceThreePublicByDepartTask extends
				AsyncTask<String, Void, String> {
			/**
			 * The year keeps this placeholder until doInBackground parses the parameter. It is
			 * read for the chart title and the no-data message.
			 */
			int year=10000;
			@Override
			protected String doInBackground(String... params) {
				if (params.length == 1) {
					final String Year = params[0];
					// RefreshQuery always passes String.valueOf of an int, so this parse succeeds;
					// the parsed year is read later in onPostExecute for the title and the toast.
					this.year=Integer.parseInt(params[0]);
					final CwisTycw cwisTycw = new CwisTycw(context, StaticUserBaseInfo.qMessage);
					return cwisTycw.TYFinanceThreePublicByDepart(Year);
				}
				else return "false";
			}

			@Override
			protected void onPostExecute(String result) {
				// Only a reply accepted by CheckReceiveTcpString is charted; any other reply shows
				// a toast that suggests pulling for an earlier year.
				if (TcpOperator.CheckReceiveTcpString(result)) {
					centerTitle=year+"年三公支出\n部门汇总";

					QueryReslutToChartArrayList _resultProcess = new QueryReslutToChartArrayList(
							context);
					_resultProcess.GetChartDataH(result, 1, new String[] {"部门汇总"}, new int[] {2});
					final ChartItem ci = _resultProcess.GetChartItem(ChartItemType,centerTitle);
					if (ci != null){
						list.add(ci);
					}
					cda.notifyDataSetChanged();
				}
				else Toast.makeText(context, year+"年无数据，下拉刷新以前年度!", Toast.LENGTH_LONG).show();
				
				// Closed on both the success path and the failure path, so the non-cancelable
				// dialog does not stay open.
				waiting.StopForLoading();
				super.onPostExecute(result);
			}
		}
		
		// 获取本年度的分月汇总
		private class QueryTYFinanceThreePublicByMonthTask extends
				AsyncTask<String, Void, String> {
			int year=10000;
			@Override
			protected String doInBackground(String... params) {
				if (params.length == 1) {
					final String Year = params[0];
					this.year=Integer.parseInt(params[0]);
					final CwisTycw cwisTycw = new CwisTycw(context, StaticUserBaseInfo.qMessage);
					return cwisTycw.TYFinanceThreePublicByMonth(Year);
				}
				else return "false";
			}

			@Override
			protected void onPostExecute(String result) {
				if (TcpOperator.CheckReceiveTcpString(result)) {
					centerTitle=year+"年三公支出\n分月汇总";
					
					QueryReslutToChartArrayList _resultProcess = new QueryReslutToChartArrayList(
							context);
					_resultProcess.GetChartDataH(result, 1, new String[] {"月汇总"}, new int[] {2});
					final ChartItem ci = _resultProcess.GetChartItem(ChartItemType,centerTitle);
					if (ci != null){
						list.add(ci);
					}
					cda.notifyDataSetChanged();
				}
				else Toast.makeText(context, year+"年无数据，下拉刷新以前年度!", Toast.LENGTH_LONG).show();
				
				waiting.StopForLoading();
				super.onPostExecute(result);
			}
		}
		
		// 获取本年度的分支出名称汇总
		private class QueryTYFinanceThreePublicBySubsectionTask extends
				AsyncTask<String, Void, String> {
			int year=10000;
			@Override
			protected String doInBackground(String... params) {
				if (params.length == 1) {
					final String Year = params[0];
					this.year=Integer.parseInt(params[0]);
					final CwisTycw cwisTycw = new CwisTycw(context, StaticUserBaseInfo.qMessage);
					return cwisTycw.TYFinanceThreePublicBySubsection(Year);
				}
				else return "false";
			}

			@Override
			protected void onPostExecute(String result) {
				centerTitle=year+"年三公支出\n分支出名称汇总";
				if (TcpOperator.CheckReceiveTcpString(result)) {

					QueryReslutToChartArrayList _resultProcess = new QueryReslutToChartArrayList(
							context);
					_resultProcess.GetChartDataH(result, 1, new String[] {"分支出名称汇总"}, new int[] {2});
					final ChartItem ci = _resultProcess.GetChartItem(ChartItemType,centerTitle);
					if (ci != null){
						list.add(ci);
					}
					cda.notifyDataSetChanged();

				}
				else Toast.makeText(context, year+"年无数据，下拉刷新以前年度!", Toast.LENGTH_LONG).show();
				
				waiting.StopForLoading();
				super.onPostExecute(result);
			}
		}
		
		// 获取本年度的分月汇总
		private class QueryTYFinanceThreePublicSubsectionByMonthTask extends
				AsyncTask<String, Void, String> {
			int year=10000;
			@Override
			protected String doInBackground(String... params) {
				if (params.length == 1) {
					final String Year = params[0];
					this.year=Integer.parseInt(params[0]);
					final CwisTycw cwisTycw = new CwisTycw(context, StaticUserBaseInfo.qMessage);
					return cwisTycw.TYFinanceThreePublicSubsectionByMonth(Year);
				}
				else return "false";
			}

			@Override
			protected void onPostExecute(String result) {
				if (TcpOperator.CheckReceiveTcpString(result)) {

					// Unlike the other tasks, this one replaces the list, so only the latest
					// queried year's monthly charts are shown.
					list.clear();
					result=formatValuesByMonth(result);
					QueryReslutToChartArrayList _resultProcess = new QueryReslutToChartArrayList(
							context);
					// Overwrites the total-based title that formatValuesByMonth set.
					centerTitle=year+"年各月份三公支出";
					// Fills the list directly with several chart items built from the formatted
					// text.
					_resultProcess.GetChartItemListDataV(result, 2, 1, 3,0,centerTitle,list);
					cda.notifyDataSetChanged();
				}
				else Toast.makeText(context, year+"年无数据，下拉刷新以前年度!", Toast.LENGTH_LONG).show();
				
				waiting.StopForLoading();
				super.onPostExecute(result);
			}
		}
		
		// 获取本年度的三公支出汇总
		private class QueryTYFinanceThreePublicSubsectionByYearTask extends
		AsyncTask<String, Void, String> {
			int year=10000;
			@Override
			protected String doInBackground(String... params) {
				if (params.length == 1) {
					final String Year = params[0];
					this.year=Integer.parseInt(params[0]);
					final CwisTycw cwisTycw = new CwisTycw(context, StaticUserBaseInfo.qMessage);
					return cwisTycw.TYFinanceThreePublicSubsectionByYear(Year);
				}
				else return "false";
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (TcpOperator.CheckReceiveTcpString(result)) {
					
					// The formatted text is also stored in formatValues, which is what
					// GetChartDataH receives next; centerTitle now carries the yearly total.
					result=formatValuesByYear(result);
					QueryReslutToChartArrayList _resultProcess = new QueryReslutToChartArrayList(
							context);
					_resultProcess.GetChartDataH(formatValues, 1, new String[] {"三公支出"}, new int[] {2});
					final ChartItem ci = _resultProcess.GetChartItem(ChartItemType,centerTitle);
					if (ci != null){
						list.add(ci);
					}
					cda.notifyDataSetChanged();
				}
				else Toast.makeText(context, year+"年无数据，下拉刷新以前年度!", Toast.LENGTH_LONG).show();
				
				waiting.StopForLoading();
				super.onPostExecute(result);
			}
		}
		
		/**
		 * Hands each row to its ChartItem, which builds its own view and reports its own view
		 * type.
		 */
		private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

			public ChartDataAdapter(Context context, List<ChartItem> objects) {
				super(context, 0, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItem(position).getView(position, convertView, getContext());
			}

			@Override
			public int getItemViewType(int position) {
				// return the views type
				return getItem(position).getItemType();
			}

			@Override
			public int getViewTypeCount() {
				// Android requires each getItemViewType result to fall in 0..2, which matches
				// ChartItemType values 0 and 2.
				return 3; // we have 3 different item-types
			}
		}

}
