/*
 * Shows student head counts and fee collection figures as bar charts in a pull-to-refresh list.
 * The options menu sets CurItemID, and CurItemName for category entries; RefreshQuery then starts
 * the matching AsyncTask for CurQueryYear and steps that year back, so each pull from the top or
 * reach of the list end queries one year earlier. Each task fetches a text reply in the background
 * whose lines are split on "\r\n" and fields on "～". On the UI thread the reply is parsed into the
 * shared lists, and BarChartItems are added to list, which ChartDataAdapter renders. The category
 * names loaded at start fill StudentAttr, which becomes the category submenu.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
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
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class TysfStudentsMultichart extends DemoBase {
	private PullToRefreshListView mPullRefreshListView;
	Context context;
	ChartDataAdapter cda;
	ArrayList<ChartItem> list ;
	ProcessWaiting waiting = null;
	/**
	 * Menu id choosing which query RefreshQuery runs; the default starts with the per-category
	 * counts for one year.
	 */
	private int CurItemID = R.id.subsection0;
	String CurItemName = "";
	/**
	 * Next year to query; onCreate replaces the 2015 with GetCurYear(), and RefreshQuery lowers it
	 * after each query until it drops below STARTYEAR.
	 */
	private int CurQueryYear = 2015;
	final int STARTYEAR = 2005;
	/**
	 * Parse buffers shared by the GetValues* methods and the tasks; they are only filled and read
	 * in onPostExecute, on the UI thread, so one parse never overlaps another.
	 */
	String listvaluesdesc = "";
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float> listvalues = new ArrayList<Float> ();//学生收费收缴情况用不到listvalues和desc
	ArrayList<String> listdescs = new ArrayList<String>();
	ArrayList<Float[]> listArrayvalues  = new ArrayList<Float[]> ();
	/**
	 * Category names, one per reply line, used as submenu titles; entries are appended and never
	 * cleared.
	 */
	ArrayList<String> StudentAttr  = new ArrayList<String> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.functions_pullrefresh_listview);
		context = this;
		CurQueryYear = GetCurYear();
		Utils.init(getResources());
		mPullRefreshListView = (PullToRefreshListView) findViewById( R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnLastItemVisibleListener(new  PullToRefreshBase.OnLastItemVisibleListener() {
			 @Override
			public void onLastItemVisible() {
				 RefreshQuery();
			 }
		});
		mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// Only a release after pulling from the top starts a query, not every pull state
				// change.
				if (PullToRefreshBase.State.RELEASE_TO_REFRESH == state
				&& PullToRefreshBase.Mode.PULL_FROM_START == direction) {
					RefreshQuery();
				}
			}});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		list = new ArrayList<ChartItem>();
		// The adapter wraps list itself, so tasks add to list and call notifyDataSetChanged, and
		// cda.clear() empties list.
		cda = new ChartDataAdapter(getApplicationContext(), list);
		actualListView.setAdapter(cda);
		// The waiting indicator cannot be cancelled; RefreshQuery starts it and each query task
		// stops it when its result is handled.
		waiting = new ProcessWaiting(context,1, 0.1f) ;
		waiting.SetsetCancelable(false);
		// Validation also starts the first queries, so the activity closes here when permission is
		// refused.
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
	 * Returns true after starting the category list load and the first chart query when the user
	 * is a designer or has permission for this activity; otherwise shows a toast and returns
	 * false.
	 */
	boolean  CheckValidationPass() {
		if (CheckPermission.checkPermission.isDesigner(context )||CheckPermission.checkPermission.CheckPermissionByActivity(this)) {
			QueryTYStudentAttrsListTask  Task = new QueryTYStudentAttrsListTask();
			Task.execute();
			RefreshQuery();
			return true;
		} else {
			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
			return false;
		}
	 }

	/**
	 * The school year starts in August, so the year reading is lowered by one when the month
	 * reading is below 8: a month of 3 in 2016 gives 2015, a month of 9 gives 2016.
	 */
	public int  GetCurYear() {
		 int cury = StaticUtils.GetCurentYorMorD(1);
		 if (StaticUtils.GetCurentYorMorD(2) < 8) cury --;//8月是新学年开始
		 return cury;
	}
	
	/**
	 * Example: with CurQueryYear 2016 and subsection0, 2016 is queried and the next call queries
	 * 2015. The subsection1 and subsection2 queries ignore the year, but it still counts down, so
	 * they also stop once it passes STARTYEAR. The success toast appears when the task starts,
	 * before any reply arrives.
	 */
	void  RefreshQuery() {
		waiting.StartForLoading();
		if (CurQueryYear >=   STARTYEAR) {
			switch (CurItemID) {
	      		case R.id.subsection0:{//查询年度各分类学生人数统计 
	      			new QueryTYStudentCountByStuAttrTask().execute(CurQueryYear+"");
	      			break;
	      		} 
	      		case R.id.subsection1: {//查询近几年学生收费收缴情况
	      			new QueryTYStudentCountAmtByYearTask().execute();
	      			break;
	      		}
	      		case R.id.subsection2: {//查询近几年总计学生人数
	      			new QueryTYStudentCountByAttrNameTask().execute("总计");
	      			break;
	      		}
	      		case R.id.subsection3: {
	      			break;
	      		}
	      		// Category ids built in onPrepareOptionsMenu land here and query by the chosen
	      		// category name.
	      		default: {//按类别分析学生人数
	      			String extend = CurItemName;
	      			new QueryTYStudentCountByAttrNameTask().execute(extend);
	      			break;
	      		}	      	     
      		}
			if (CurItemID != R.id.subsection3)
				CurQueryYear -- ;
			Toast.makeText(context, "刷新成功!", Toast.LENGTH_SHORT).show();
		} else {
			waiting.StopForLoading();
			Toast.makeText(context, "已经到"+STARTYEAR+"年，不能再向前查询了", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each line is read as year～name～count. For example "2015～X～1200" adds name X with value
	 * 1200.0, and the title becomes "2015年 财务收费系统中各类学生人数". Lines with fewer than three fields are
	 * skipped. If the first line is short, the method returns "" with both lists left empty. A
	 * count that is not an integer throws NumberFormatException.
	 */
	private String  GetValues(String resString) {
		String Datadesc = "";
		listvaluesdesc = "";
		listvaluenames.clear();
		listvalues.clear();
		String[] groups = resString.split("\r\n");
		if (groups == null || groups.length < 1) {
			return Datadesc;
		}
		String[] tmps = groups[0].split("～");
		if (tmps == null ||  tmps.length < 3 ) {
			return Datadesc;
		} else {
			Datadesc = tmps[0] + "年" + " 财务收费系统中各类学生人数";
		}
		for (int i = 0 ; i <  groups.length; i++ ) {
			String[] tmps1 = groups[i].split("～");
			if (tmps1 == null ||  tmps1.length < 3 ) 
				continue;
			listvaluenames.add(tmps1[1]); 
			int rs = Integer.parseInt(tmps1[2]);
			listvalues.add((float) rs);
		}	
		return Datadesc; //返回标题
	}
	
	 //年度各分类学生人数统计
    private BarData generateDataBar(String chartdesc,ArrayList<String> Xfieldnames, 
    		ArrayList<Float> Yvalues) {
        // Labels and entries are index-aligned: entry i is drawn at x position i under label i.
        ArrayList<String> xVals = new ArrayList<String>();
        int i;
        for (i = 0; i < Xfieldnames.size(); i++) 
        	xVals.add( Xfieldnames.get(i)  );
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (i = 0; i < Yvalues.size(); i++) {
        	 yVals1.add(new BarEntry(Yvalues.get(i) , i));
        }
        BarDataSet set1;
        set1 = new BarDataSet(yVals1, chartdesc);
        // The template colours are applied in turn, one per bar.
        set1.setColors(ColorTemplate.JOYFUL_COLORS);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData cd = new BarData(xVals, dataSets);
        return   cd;
    }
	
	/**
	 * Same line format as GetValues, but field 0 (the year) becomes the x label and field 1 of the
	 * first line names the category in the title.
	 */
	private String  GetValuesByAttrName(String resString) {
		String Datadesc = "";
		listvaluesdesc = "";
		listvaluenames.clear();
		listvalues.clear();
		String[] groups = resString.split("\r\n");
		if (groups == null || groups.length < 1) {
			return Datadesc;
		}
		String[] tmps = groups[0].split("～");
		if (tmps == null ||  tmps.length < 3 ) {
			return Datadesc;
		} else {
			Datadesc = "近几年"+tmps[1]+"学生人数";
		}
		for (int i = 0 ; i <  groups.length; i++ ) {
			String[] tmps1 = groups[i].split("～");
			if (tmps1 == null ||  tmps1.length < 3 ) 
				continue;
			listvaluenames.add(tmps1[0]); 
			int rs = Integer.parseInt(tmps1[2]);
			listvalues.add((float) rs);
		}	
		return Datadesc; //返回标题
	}
	
	 //近几年学生总人数
    private BarData generateDataBarByAttrName(String chartdesc,ArrayList<String> Xfieldnames, 
    		ArrayList<Float> Yvalues) {
        ArrayList<String> xVals = new ArrayList<String>();
        int i;
        for (i = 0; i < Xfieldnames.size(); i++) 
        	xVals.add( Xfieldnames.get(i)  );
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (i = 0; i < Yvalues.size(); i++) {
        	 yVals1.add(new BarEntry(Yvalues.get(i) , i));
        }
        BarDataSet set1;
        set1 = new BarDataSet(yVals1, chartdesc);
        set1.setColor(Color.rgb(104, 241, 175));
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData cd = new BarData(xVals, dataSets);
        return   cd;
    }
    
	/**
	 * Each line is read as year～owed～received and both amounts are divided by 10000 to match the
	 * 万元 labels. For example "2015～2500000～1200000" gives {250.0, 120.0}. Float index 0 pairs with
	 * listdescs entry 0 (owed) and index 1 with entry 1 (received). Both labels are added before
	 * any early return.
	 */
	private String  GetValuesAmtByYear(String resString) {
		String Datadesc = "";
		listvaluesdesc = "";
		listvaluenames.clear();
		listdescs.clear();
		listArrayvalues.clear();
		Datadesc =  "近几年学生收费收缴情况";
		String[] groups = resString.split("\r\n");
		listdescs.add("欠款合计（万元）");
		listdescs.add("已收合计（万元）");
		if (groups == null || groups.length < 1) {
			return Datadesc;
		}
		for (int i = 0 ; i <  groups.length; i++ ) {
			String[] tmps = groups[i].split("～");
			if (tmps == null ||  tmps.length < 3 ) 
				continue;
			listvaluenames.add(tmps[0]); 
			 float f1 = Integer.parseInt(tmps[1]) / 10000f;
			 float f2 = Integer.parseInt(tmps[2]) / 10000f;
			listArrayvalues.add(new  Float[] {f1, f2});
		}	
		return Datadesc; //返回标题
	}
	
	 //近几年学生收费收缴情况
    private BarData generateDataBarAmtByYear(ArrayList<String> chartdescs,ArrayList<String> Xfieldnames, 
    		ArrayList<Float[]> Yvalues,int listindex) {
    	 ArrayList<BarDataSet> dataSets = new  ArrayList<BarDataSet>();
        ArrayList<String> xVals = new ArrayList<String>();
        int i, n;
        for (i = 0; i < Xfieldnames.size(); i++) 
        	xVals.add( Xfieldnames.get(i)  );
        // With -1 every series becomes its own data set, drawn as grouped bars. Any other index
        // draws that series alone; an index past the end gives a chart with no data sets.
        if (listindex == -1) {   //listindex == -1表示全部显示
	        for (n = 0; n < chartdescs.size(); n++) {
		        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		        for (i = 0; i < Yvalues.size(); i++) {
		        	 yVals1.add(new BarEntry(Yvalues.get(i)[n] , i));
		        }
		        BarDataSet set1;
		        set1 = new BarDataSet(yVals1, chartdescs.get(n));
		        // Each series gets a darker shade: n=0 gives rgb(104,241,175), n=1 gives
		        // rgb(104,221,155).
		        set1.setColor(Color.rgb(104, (241-n*20)%256, (175-n*20)%256));
		        dataSets.add(set1);
	        }
        } else {
        	if (listindex < chartdescs.size()) {
        		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
    	        for (i = 0; i < Yvalues.size(); i++) {
    	        	 yVals1.add(new BarEntry(Yvalues.get(i)[listindex] , i));
    	        }
    	        BarDataSet set1;
    	        set1 = new BarDataSet(yVals1, chartdescs.get(listindex));
    	        set1.setColor(Color.rgb(104, (241-listindex*20)%256, (175-listindex*20)%256));
    	        dataSets.add(set1);
        	}
        }
        
        BarData cd = new BarData(xVals, dataSets);
        return   cd;
    }
    
	/**
	 * Hands each row's view creation to its ChartItem; getItemType must stay within 0..2 to match
	 * getViewTypeCount.
	 */
	private class  ChartDataAdapter extends ArrayAdapter<ChartItem> {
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
			return 3; // we have 3 different item-types
		}
	}
	
	 private  class QueryTYStudentAttrsListTask  extends AsyncTask<String, Void, String> {
		 public QueryTYStudentAttrsListTask( ) {
		 }
		 @Override
		 protected String doInBackground(String... params) {
			 CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
			 String resultString = operator.TYStudentAttrsList("");
			 return resultString;
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 // Every reply line is added as a category, including blank ones.
			 String[] tmps = result.split("\r\n");
			 if (tmps!= null && tmps.length > 0) {
				 for (int i = 0; i < tmps.length; i++) {
					 StudentAttr.add(tmps[i]);
				 }
			 }
			 super.onPostExecute(result);
		 }
	 }
	 
	 private  class QueryTYStudentCountByAttrNameTask  extends AsyncTask<String, Void, String> {
		 //按类别查询近几年学生人数
		 String titledesc = "";
		 /**
		  * Starts as CurItemName but is replaced by the task argument in doInBackground, and it
		  * becomes the data set label.
		  */
		 String attrName = CurItemName;
		 
		 public QueryTYStudentCountByAttrNameTask()  {
		 }
		 
		 @Override
		 protected String doInBackground(String... params) {
			if (params.length < 1)
				return "";
			 String extend = params[0];
			 attrName = extend;
			 CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
			 String resultString = operator.TYStudentCountByAttrName(extend);
			 return resultString;
		 }
		 
		 @Override
		 protected  void onPostExecute(String result) {
				// Clearing first means this query keeps a single chart on screen; each refresh
				// replaces it rather than adding below it.
				cda.clear();
				titledesc = GetValuesByAttrName(result);
				if (listvalues.size() < 1) {
					waiting.StopForLoading();
					return;
				}
				list.add(new BarChartItem(generateDataBarByAttrName(attrName, listvaluenames, listvalues), getApplicationContext(), titledesc));
				cda.notifyDataSetChanged();
				waiting.StopForLoading();
				super.onPostExecute(result);
		 }
	 }
		 
	 private  class QueryTYStudentCountByStuAttrTask  extends AsyncTask<String, Void, String> {
		 //查询年度各分类学生人数统计 
		 int year = 10000;
		 String desc = "";
		 public  QueryTYStudentCountByStuAttrTask( ) {
		 }
		 @Override
		 protected String doInBackground(String... params) {
			 String resultString = "false";
			 if (params.length >= 1) {
				 String extend = params[0];
				 year = Integer.parseInt(params[0]);
				 // An optional second argument replaces the parsed chart title.
				 if (params.length == 2)
					 desc = params[1];
				 CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
				 resultString = operator.TYStudentAttrCountByYear(extend);
			 }
			 return resultString;
		 }
		 
		 @Override
		 protected  void onPostExecute(String result) {
			 // The reply is parsed only when CheckReceiveTcpString accepts it. Charts are not
			 // cleared here, so each earlier year's chart is appended below the ones already
			 // shown.
			 if(TcpOperator.CheckReceiveTcpString(result)) {
				 listvaluesdesc = GetValues(result);
				 if (!(desc.equals(""))) 
					 listvaluesdesc = desc;
				 if (listvalues.size() < 1) {//如果没有，就不显示了，免于出错
			   			 waiting.StopForLoading();
			   			 return ;
				 }
				 list.add(new BarChartItem(generateDataBar(year+"年学生人数", listvaluenames, listvalues), getApplicationContext(), listvaluesdesc));
				 cda.notifyDataSetChanged();
			 } 
			 waiting.StopForLoading();
			 super.onPostExecute(result);
		 }
	 }
	 
	 private  class QueryTYStudentCountAmtByYearTask  extends AsyncTask<String, Void, String> {
		 //查询近几年学生收费收缴情况 
		 String titledesc = "";
		 public  QueryTYStudentCountAmtByYearTask( ) {
		 }
		 @Override
		 protected String doInBackground(String... s) {
			 CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
			 String resultString = operator.TYStudentCountAmtByYear("");
			 return resultString;
		 }
		 
		 @Override
		 protected  void onPostExecute(String result) {
			 // After clearing, three charts are added: n=-1 shows both series, n=0 owed only and
			 // n=1 received only, all under the same title.
			 cda.clear();
			 titledesc = GetValuesAmtByYear(result);
			 if (listvaluenames.size() < 1)   {
				 waiting.StopForLoading();
		   			 return ;
			 } else {
				 for (int n  = -1; n < listdescs.size(); n++) {//列表中第一项是-1，表示都画上
					 list.add(new BarChartItem(generateDataBarAmtByYear(listdescs,listvaluenames,listArrayvalues,n),
							 getApplicationContext(),titledesc));
				 }
			 }
			 cda.notifyDataSetChanged();
			 waiting.StopForLoading();
			 super.onPostExecute(result);
		 }
	 }
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tysfstudent_menu, menu);
		// This submenu is kept in subMenu and refilled every time the menu is prepared.
		subMenu = menu.addSubMenu(0, R.id.subsection3, 0,"各类学生统计>>>>>" );
		return true;
	}

	SubMenu subMenu;
	
	 @Override
	 public boolean onPrepareOptionsMenu (Menu menu) {
		 // It is rebuilt on each prepare so that categories loaded after the menu was created
		 // still appear.
		 subMenu.clear();
		 subMenu.setHeaderTitle("按分类学生人数统计");
		 
		 // 分类菜单项的 id 从 2131231109 起依次编号
		 for (int i = 0; i < StudentAttr.size(); i++) {
			 subMenu.addSubMenu(0,2131231109+i,i,StudentAttr.get(i));
		 }
		 return super.onPrepareOptionsMenu(menu);
	 }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Choosing the submenu header only opens the submenu; no query runs.
		if (item.getItemId() == R.id.subsection3) {
			waiting.StopForLoading();
			return true;
		}
		// Any other menu choice starts over, with an empty list and the current school year.
		cda.clear();
		CurQueryYear = GetCurYear();
		CurItemID = item.getItemId();
		
		// Ids above this value are the category entries added in onPrepareOptionsMenu, so their
		// title becomes the category that the default branch of RefreshQuery queries.
		if (CurItemID > 2131231108) {
			 CurItemName   = (String) item.getTitle();
		}
		RefreshQuery();
		return true;
	}

}
