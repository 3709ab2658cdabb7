/*
 * Shows a list of bar charts, one per year, each giving how many staff fall into each band of a
 * chosen salary kind, with the counts fetched from a server. onCreate builds the list and adapter,
 * and CheckValidationPass either closes the screen or starts the first query. Each RefreshQuery
 * starts a background task for CurQueryYear and then moves that year back by one, so each pull
 * from the top or scroll to the end appends the next older year until STARTYEAR. The task sends
 * year, subsection code and sum/average mode to the server. Its result is parsed into the shared
 * name and value lists and appended as a BarChartItem. A menu choice clears the charts, resets the
 * year and restarts with a new subsection, description and unit.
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

public class SalarySubsectionMultichart extends DemoBase {
    Context context;
    private PullToRefreshListView mPullRefreshListView;
    ArrayList<ChartItem> list;
    ChartDataAdapter cda;
    ProcessWaiting waiting=null;
    /**
     * Next year to query, set from GetCurYear in onCreate and in onOptionsItemSelected, and
     * decremented each time a task is started.
     */
    private int CurQueryYear = 2015;
    /**
     * Lowest year RefreshQuery will start a query for.
     */
    final int STARTYEAR = 2013;

    /**
     * Subsection code sent to the server as the second input field, set by the menu to one of "0"
     * to "6".
     */
    String Cursubsection = "";
    String CurSalarydesc = "";
    String CurUnitstr = "";
    String listvaluesdesc = "";
    /**
     * Parsed band labels and counts, cleared and refilled by every GetValues call and read
     * straight after by generateDataBar in the same onPostExecute.
     */
    ArrayList<String> listvaluenames = new ArrayList<String>();
    ArrayList<Float> listvalues = new ArrayList<Float>();
    /**
     * Toggled by the bymonth menu item, and read by doInBackground to send ",average" instead of
     * ",sum" and by the menu to pick the smaller unit.
     */
    boolean isAverageBymonth = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.functions_pullrefresh_listview);
        context=this;

        Utils.init(getResources());

        CurQueryYear = SalaryPersonalMultichart.GetCurYear();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Reaching the last item or releasing a pull from the top both call RefreshQuery, so each
        // one appends the chart for one more, older year.
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        RefreshQuery();
                    }
                });
        mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>(){
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (PullToRefreshBase.State.RELEASE_TO_REFRESH == state && PullToRefreshBase.Mode.PULL_FROM_START == direction){
                    RefreshQuery();
                }
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        list = new ArrayList<ChartItem>();
        cda = new ChartDataAdapter(getApplicationContext(), list);
        actualListView.setAdapter(cda);

        // Not cancelable; RefreshQuery shows it and onPostExecute hides it, or RefreshQuery hides
        // it at once when no query is started.
        waiting = new ProcessWaiting(context,1f,0.1f);
        waiting.SetsetCancelable(false);
        waiting.SetNotifyMessage("查询计算量较大，约需30-60秒，请等待....");

        // On success CheckValidationPass has already issued the first query; on failure the
        // activity closes after its toast.
        if (!CheckValidationPass())
            finish();
    }

    @Override
    public void onResume() {
        ShareScreenThread.Constructor(this);
        super.onResume();
    }

    /**
     * Passes for designers or users allowed this activity, then sets subsection 0 with its
     * description and unit and queries the first year; otherwise shows a toast and returns false.
     */
    boolean CheckValidationPass() {
        boolean ret = true;
        if (!(CheckPermission.checkPermission.isDesigner(context)
                || CheckPermission.checkPermission.CheckPermissionByActivity(this))) {
            Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
            ret = false;
        } else {
            Cursubsection = "0";
            CurSalarydesc = "年实发工资汇总，分段人数分布";
            CurUnitstr = "万";
            RefreshQuery();
        }
        return ret;
    }

    /**
     * The year is used and then decremented before the task finishes, e.g. starting at 2016 three
     * calls query 2016, 2015 and 2014. Once CurQueryYear is below STARTYEAR only a toast is shown.
     * The success toast appears when the task is started, not when data arrives.
     */
    void RefreshQuery() {
        waiting.StartForLoading();
        if (CurQueryYear >= STARTYEAR) {
            (new QueryTYSalarySubsectionStatisticTask()).execute(CurQueryYear + "", Cursubsection, CurQueryYear + CurSalarydesc, CurUnitstr);
            CurQueryYear--;

            Toast.makeText(context, "刷新成功!", Toast.LENGTH_SHORT).show();
        } else {
            waiting.StopForLoading();
            Toast.makeText(context, "已经到" + STARTYEAR + "年，不能再向前查询了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits on CRLF and ignores the last line; every other line is split on "～" into label and
     * value, and lines with fewer than two fields are skipped. Example: "a～1.5\r\nb～2\r\nX" with
     * unit "万" gives names ["a万","b万"] and values [1.5, 2]. A non-numeric value makes
     * Float.parseFloat throw. The returned list is the listvalues field itself.
     */
    private ArrayList<Float> GetValues(String resString, String unitstr) {
        String[] groups;
        int i;
        listvaluesdesc = "";
        listvaluenames.clear();
        listvalues.clear();

        // lines of the form name～value; the final line is skipped
        groups = resString.split("\r\n");
        if (groups != null && groups.length >= 1) {
            for (i = 0; i < groups.length - 1; i++) {
                String[] tmps = groups[i].split("～");
                if (tmps == null || tmps.length < 2)
                    continue;
                listvaluenames.add(tmps[0]+unitstr);
                Float f = Float.parseFloat(tmps[1]);
                listvalues.add(f);
            }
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
            // Each ChartItem builds its own view; getItemViewType keeps a recycled convertView of
            // the same item type.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Must be at least the number of distinct values getItemType returns for items in this
            // list.
            return 3; // we have 3 different item-types
        }
    }

    /**
     * Copies the labels to the x axis and turns each value into a BarEntry at its index, e.g.
     * values [1.5, 2] give entries (1.5, 0) and (2, 1), in one green data set titled chartdesc.
     */
    private BarData generateDataBar(String chartdesc, ArrayList<String> Xfieldnames, ArrayList<Float> Yvalues) {
        int i;
        ArrayList<String> xVals = new ArrayList<String>();
        for (i = 0; i < Xfieldnames.size(); i++) {
            xVals.add(Xfieldnames.get(i));
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (i = 0; i < Yvalues.size(); i++) {
            yVals1.add(new BarEntry(Yvalues.get(i), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, chartdesc);
        set1.setColor(Color.rgb(104, 241, 175));

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData cd = new BarData(xVals, dataSets);
        return cd;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.salarysubsection_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Removes all existing charts and resets the year, so the newly chosen subsection starts
        // again from the current year.
        cda.clear();
        CurQueryYear = SalaryPersonalMultichart.GetCurYear();
        String type = "汇总";
        String unit = "";
        switch (item.getItemId()) {
            // Each subsection case sets the server code, the title text and a unit suffix for band
            // labels; in average mode the unit is one step smaller than in sum mode.
            case R.id.subsection0:
                if (isAverageBymonth) {
                    unit = "千";
                    type = "月均";
                } else {
                    unit = "万";
                }
                Cursubsection = "0";
                CurSalarydesc = "年实发工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            case R.id.subsection1:
                if (isAverageBymonth) {
                    unit = "千";
                    type = "月均";
                } else {
                    unit = "万";
                }
                Cursubsection = "1";
                CurSalarydesc = "年应发工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            case R.id.subsection2:
                if (isAverageBymonth) {
                    unit = "百";
                    type = "月均";
                } else {
                    unit = "千";
                }
                Cursubsection = "2";
                CurSalarydesc = "年计税工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            case R.id.subsection4:
                if (isAverageBymonth) {
                    unit = "百";
                    type = "月均";
                } else {
                    unit = "千";
                }
                Cursubsection = "4";
                CurSalarydesc = "年住房公积金工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            case R.id.subsection5:
                if (isAverageBymonth) {
                    unit = "千";
                    type = "月均";
                } else {
                    unit = "万";
                }
                Cursubsection = "5";
                CurSalarydesc = "年绩效工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            case R.id.subsection6:
                if (isAverageBymonth) {
                    unit = "";
                    type = "月均";
                } else {
                    unit = "";
                }
                Cursubsection = "6";
                CurSalarydesc = "年各员工扣税" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            case R.id.subsection3:
                if (isAverageBymonth) {
                    unit = "百";
                    type = "平均";
                } else {
                    unit = "千";
                }
                Cursubsection = "3";
                CurSalarydesc = "年基本工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
            // Flips sum/average mode, shows it as the item's checked state and always re-queries
            // subsection 0, whichever subsection was shown before.
            case R.id.bymonth:
                isAverageBymonth = !isAverageBymonth;
                item.setChecked(isAverageBymonth);
                if (isAverageBymonth) {
                    unit = "千";
                    type = "月均";
                } else {
                    unit = "万";
                }
                Cursubsection = "0";
                CurSalarydesc = "年实发工资" + type + "分段,人数分布";
                CurUnitstr = unit;
                RefreshQuery();
                break;
        }
        return true;
    }
    /**
     * Runs one yearly query off the UI thread, and on the UI thread turns the reply into a chart
     * appended to the list.
     */
    private class QueryTYSalarySubsectionStatisticTask extends AsyncTask<String, Void, String> {
        int year = 10000;
        String typename = "";
        String desc="";
        String unitstr="";
        public QueryTYSalarySubsectionStatisticTask() {
        }
        @Override
        protected String doInBackground(String... params) {
            // Returned as-is when fewer than four parameters are given, so no server call is made.
            String ret="false";
            year = Integer.parseInt(params[0]);
            if (params.length >= 4) {
                // Example: year 2016, subsection "0" in sum mode gives "2016,0,sum"; in average
                // mode "2016,0,average".
                String inpars = params[0] + "," + params[1];
                if (isAverageBymonth)
                    inpars = inpars + ",average";
                else
                    inpars = inpars + ",sum";

                typename = params[1];
                desc = params[2];
                unitstr = params[3];
                // The server request is made here on the background thread, using the shared
                // StaticUserBaseInfo.qMessage.
                CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
                ret = operator.TYSalarySubsectionStatisticByYear(inpars);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a reply accepted by CheckReceiveTcpString is parsed; any other reply adds no
            // chart.
            if (TcpOperator.CheckReceiveTcpString(result)){
                ArrayList<Float> listvalues = GetValues(result, unitstr);
                listvaluesdesc = desc;
                // A chart is added only when more than one band was parsed, so a one-band result
                // shows nothing for that year.
                if (listvalues.size()>1)
                    list.add(new BarChartItem(generateDataBar(listvaluesdesc, listvaluenames, listvalues),
                        getApplicationContext(), listvaluesdesc));
            }
            // Runs whether or not a chart was added, so the list refreshes and the waiting dialog
            // always closes.
            cda.notifyDataSetChanged();
            waiting.StopForLoading();
            super.onPostExecute(result);
        }
    }
}
