/*
 * Runs one academic data-analysis query in the background and turns its reply into a chart item
 * for a shared list. A call to GetZfjwStudentsSjfxChartItem shows a blocking progress dialog and
 * starts an AsyncTask, which sends the comma-separated query string through CwisZfjw. When the
 * reply arrives on the UI thread and passes TcpOperator's check, GetQueryResult parses the same
 * query string to build a chart title. It also hands the reply to _resultProcess, the shared
 * QueryReslutToChartArrayList. A ChartItem of the configured type is then appended to the caller's
 * list, and the caller's Handler is told to refresh.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.JwSjfxQuestName;

// 教务数据分析
public class ZfjwStudentsSjfxChartItem 
{
	/**
	 * Used to build the progress dialog, the result processor and the CwisZfjw operator in each
	 * background task.
	 */
	Context _context;
	ArrayList<ChartItem> list;
	
	/**
	 * Shared by GetQueryResult, which feeds it the reply, and onPostExecute, which then asks it
	 * for the finished ChartItem.
	 */
	public QueryReslutToChartArrayList _resultProcess; 
	
	ProcessWaiting waiting = null;

	/**
	 * Both result fields hold the same raw reply once a query passes the receive check; they stay
	 * empty until then and keep the last good reply if a later query fails.
	 */
	String _queryResult = "";
	String _formatResult = "";
	
	/**
	 * Owned by the caller and appended to here; each successful query adds at most one item, so
	 * repeated calls accumulate items.
	 */
	ArrayList<ChartItem> _listChartItem = null;
	Handler _handler;
	int _msg_what;
	
	/**
	 * Passed unchanged to GetChartItem to pick the kind of chart built from the reply.
	 */
	public int _ChartItemType = 0;
	
	/**
	 * The handler and message id are stored so the finished result can be posted back to whoever
	 * owns the list.
	 */
	public ZfjwStudentsSjfxChartItem(Context context, ArrayList<ChartItem> ListChartItem, Handler handler, int msg_what, int ChartItemType)
	{
		_context = context;
		_listChartItem = ListChartItem;
		_handler = handler;
		_msg_what = msg_what;
		_ChartItemType = ChartItemType;
		
		// The dialog warns that the query may take up to a minute and cannot be dismissed, so the
		// user waits until onPostExecute stops it.
		waiting = new ProcessWaiting(_context, 1.0f, 0.1f);
		waiting.SetNotifyMessage("查询计算量大，最长需60秒...");
		waiting.SetsetCancelable(false);
		_resultProcess = new QueryReslutToChartArrayList(context);
	}
	
	/**
	 * Unlike the two-argument overload below, these return stored fields and do no parsing.
	 */
	public String GetQueryResult(){ return _queryResult; }
	public String GetFormatResult(){ return _formatResult; }
	
	/**
	 * Posts msg_what with the reply under the bundle key "FormatResult"; receivers must read that
	 * exact key, and the message carries no reference to the new ChartItem.
	 */
	void SendRefreshMessage()
	{
		Message msg = new Message();
		msg.what = _msg_what;
		
		Bundle bundle = new Bundle();
		bundle.putString("FormatResult", _formatResult);
		
		msg.setData(bundle);
		
		// Called only from onPostExecute, after the new item is already in the list, so the
		// receiver sees the updated list.
		_handler.sendMessage(msg);
	}
	
	/**
	 * extend is the whole query, for example "ZTJWSJ_LNXSRS,2010,2015": the first token names the
	 * question and later tokens are its filters.
	 */
	public void GetZfjwStudentsSjfxChartItem(String extend)
	{
		// The dialog is shown before the task starts so the user cannot trigger another query
		// while this one runs.
		waiting.StartForLoading();
	    new Query_ZfjwStudentsSjfxChartItem_Task().execute(extend);
	}
	
	/**
	 * Network work happens in doInBackground off the UI thread; onPostExecute runs on the UI
	 * thread, so it may touch the list, the handler and the dialog.
	 */
	private class Query_ZfjwStudentsSjfxChartItem_Task extends AsyncTask<String, Void, String>
	{
		String desc = "";
		String extend = "";
		
		@Override
        protected String doInBackground(String... params) 
        {
			// extend is set only when exactly one argument is passed; otherwise it stays empty for
			// both the query and the title parsing.
			if(params.length==1) extend = params[0];
		
			// A new operator is built per task from the current StaticUserBaseInfo.qMessage, so
			// each query uses the session values current at that moment.
			CwisZfjw operator = new CwisZfjw(_context, StaticUserBaseInfo.qMessage);
			String result = operator.ZFQueryStudentMultichart(extend);
			return result;
		}
		
	  @Override
      protected void onPostExecute(String result)
	  {
		// If the reply fails the check, nothing is stored, no item is added and no message is
		// sent, but the dialog is still stopped below.
		if(TcpOperator.CheckReceiveTcpString(result))
		{
			_queryResult = result;
			_formatResult = result;
			
			// This must run before GetChartItem, because this is where the reply is passed to
			// _resultProcess.
			String chartTitledesc = GetQueryResult(extend, result);
			
			ChartItem ci = _resultProcess.GetChartItem(_ChartItemType, chartTitledesc);
			// A null item is skipped, yet the refresh message is still sent.
			if(ci != null) _listChartItem.add(ci);
			
			SendRefreshMessage();
		}
		// Reached on both the success and the failure path, so the dialog never stays open after
		// the task ends.
		waiting.StopForLoading();
	    super.onPostExecute(result);
	  }
	}
   
    /**
     * Builds the chart title from the query tokens and, for each recognised shape of query, passes
     * the reply to _resultProcess with series labels and int arguments for that question type. It
     * returns an empty string when the token count fits no branch. Some cases still pass data on
     * that path and others do not.
     */
    public String GetQueryResult(String extend, String formatResult)
    {
        String desc = "";
        boolean canQuery = true;

        // String.split drops trailing empty strings, so ",," yields zero tokens and takes the
        // error branch below, while an empty extend yields one empty token.
        String[] tmps = extend.split(",");

        // Only the zero-token case is caught here; every other input goes on to valueOf.
        if (tmps.length < 1)
        {
            desc = "查询参数不正确，无数据";
            canQuery = false;
        }
        if (canQuery)
        {
        	 // The first token must exactly match a JwSjfxQuestName constant name, since valueOf
        	 // throws IllegalArgumentException otherwise and nothing here catches it.
        	 JwSjfxQuestName questype = JwSjfxQuestName.valueOf(tmps[0]);
             // There is no default branch: a constant not listed returns an empty title and passes
             // no data to _resultProcess.
             switch (questype)
             {
                 case ZTJWSJ_LNXSRS:
                     {
                         // For example, "ZTJWSJ_LNXSRS,2010,2015" has three tokens and gives the
                         // range title; the data call below runs whatever the token count.
                         if (tmps.length == 2)
                             desc = tmps[1] + "年历年学生人数";
                         else if (tmps.length == 3)
                             desc = tmps[1] + "至" + tmps[2] + "年历年学生人数";
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "历年学生人数"}, new int[] { 1 });
                     }
                     break;
                 case ZTJWSJ_GXYXSRS:
                     {
                         // The two shapes pass different second arguments, 1 for a single year and
                         // 0 for a college plus a year range, with the same label and int.
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "年各学院学生人数";
                             _resultProcess.GetChartDataH(formatResult, 1, new String[] { "各学院学生人数" }, new int[] { 2 });
                         }
                         else if (tmps.length == 4)
                         {
                             desc = tmps[1] + tmps[2] + "至" + tmps[3] + "年各年学生人数";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "各学院学生人数" }, new int[] { 2 });
                         }
                     }
                     break;
                 case ZTJWSJ_KCS:
                     {

                         // One token means no filter, so "ZTJWSJ_KCS" alone gets the all-years
                         // title.
                         if (tmps.length == 1)
                             desc = "所有学年课程数";
                         else if (tmps.length == 3)
                             desc = tmps[1] + "至" + tmps[2] + "年学年课程数";
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "学年课程数" }, new int[] { 1 });
                     }
                     break;
                 case ZTJWSJ_JSRS:
                     {
                         if (tmps.length == 3)
                         {
                             desc = tmps[1] + "至" + tmps[2] + "年各学期教师人数";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "上课教师人数" }, new int[] { 1 });
                         }
                     }
                     break;
                 case YKCFX_KCPJCJBJ:
                     {
                         // Token counts map to titles: one token means all courses, two a named
                         // course, and four a course with year and term. Any count above four, for
                         // example five tokens, means several courses.
                         if (tmps.length == 1)
                             desc = "所有课程平均成绩";
                         else if (tmps.length == 2)
                             desc = "《" + tmps[1] + "》" + "课程平均成绩";
                         else if (tmps.length == 4)
                             desc = tmps[2] + "学年" + tmps[3] + "学期" + "《" + tmps[1] + "》" + "课程平均成绩";
                         else if (tmps.length > 4)
                             desc = "多组课程平均成绩";

                         // Queries with more than four tokens, or exactly three, get no data call
                         // here, so the chart is built from whatever _resultProcess already holds.
                         if (tmps.length <= 4)
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "课程平均成绩" }, new int[] { 1 });

                     }
                     break;
                 case YKCFX_SYXYCYFB:
                     {
                         // Three, four or five tokens add year, term and teacher to the title; the
                         // data call runs even when none of these counts match.
                         if (tmps.length == 3)
                             desc = tmps[2] + "年" + "《" + tmps[1] + "》" + "课程平均成绩";
                         else if (tmps.length == 4)
                             desc = tmps[2] + "年" + tmps[3] + "学期" + "《" + tmps[1] + "》" + "课程平均成绩";
                         else if (tmps.length == 5)
                             desc = tmps[2] + "老师 " + tmps[3] + "年" + tmps[4] + "学期" + "《" + tmps[1] + "》" + "课程平均成绩";
                        _resultProcess.GetChartDataH(formatResult, 0, new String[] { "所有学生成绩分布" }, new int[] { 1 });

                     }
                     break;
                 case YKCFX_ABCDEDEFB:
                     {
                         // Three tokens pass 2 and {3}, while four tokens, which add a term, pass
                         // 3 and {4}.
                         if (tmps.length == 3)
                         {
                             desc = tmps[2] + "年" + "《" + tmps[1] + "》" + "课程平均成绩";
                             _resultProcess.GetChartDataH(formatResult, 2, new String[] { "ABCDE等级分布" }, new int[] { 3 });
                         }
                         else if (tmps.length == 4)
                         {
                             desc = tmps[2] + "年" + tmps[3] + "学期" + "《" + tmps[1] + "》" + "课程平均成绩";
                             _resultProcess.GetChartDataH(formatResult, 3, new String[] { "ABCDE等级分布" }, new int[] { 4 });
                         }
                     }
                     break;
                 case YKCFX_LXQBJGRS:
                     {
                         if (tmps.length == 4)
                         {
                             desc = tmps[2] + "至" + tmps[3] + "年" + "《" + tmps[1] + "》" + "历学期不及格人数";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "历学期不及格人数" }, new int[] { 1 });
                         }
                     }
                     break;
                 case YKCFX_LXQPJCJ:
                     {
                         if (tmps.length == 4)
                         {
                             desc = tmps[2] + "至" + tmps[3] + "年" + "《" + tmps[1] + "》" + "历学期平均成绩";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "历学期平均成绩" }, new int[] { 1 });
                         }
                     }
                     break;
                 case YXYFX_GNJGBJPJCJ:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "各年级各班级平均成绩";
                         }
                         else if (tmps.length == 3)
                         {
                             desc = tmps[2] + "学年" + tmps[1] + "各年级各班级平均成绩";
                         }
                         else if (tmps.length == 4)
                         {
                             desc = tmps[2] + "学年" + tmps[3] + "学期" + tmps[1] + "学院内各年级各班级平均成绩";
                         }
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "学院各班级平均成绩" }, new int[] { 1 });
                     }
                     break;
                 case YXYFX_GXYABCDEDJ:
                     {
                         // Only the three-token form, with year and term, is handled; other counts
                         // return an empty title with no data passed.
                         if (tmps.length == 3)
                         {
                             desc = tmps[1] + "学年" + tmps[2] + "学期，学院间分ABCDE等级";
                             // Every hyphen in the reply is swapped for a full-width tilde before
                             // the vertical data call; the stored _formatResult keeps the original
                             // text.
                             String htitle = formatResult.replace("-", "～");
                             _resultProcess.GetChartDataV(htitle, 0, 2, 1);
                         }
                     }
                     break;
                 case YXYFX_GXYPJCJBJ:
                     {
                         if (tmps.length == 3)
                         {
                             desc = tmps[1] + "学年" + tmps[2] + "学期，学院间平均成绩";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "学院之间平均成绩" }, new int[] { 1 });
                         }
                     }
                     break;
                 case YBJFX_GXSPJCJ:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "各学生平均成绩";
                         }
                         else if (tmps.length == 3)
                         {
                             desc = tmps[2] + "学年" + tmps[1] + "各学生平均成绩";
                         }
                         // Two and three tokens share this data call with int 2; only the title
                         // changes.
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "学生平均成绩" }, new int[] { 2 });
                     }
                     break;
                 case YBJFX_GXSPJCJABCDEFB:
                     {
                         if (tmps.length == 3)
                         {
                             desc = tmps[2] + "学年" + tmps[1] + "各学生平均成绩ABCDE人数";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "各学生平均成绩ABCDE人数" }, new int[] { 1 });

                         }
                     }
                     break;
                 case YBJFX_GKCXSCJ:
                     {
                         if (tmps.length == 3)
                         {
                             desc = "《" + tmps[2] + "》" + tmps[1] + "学生最终成绩";
                             _resultProcess.GetChartDataH(formatResult, 2, new String[] { "学生最终成绩" }, new int[] { 4 });
                         }
                     }
                     break;
                 case YBJFX_GKCXSPJCJ:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "各课程学生平均成绩分布";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "各课程学生平均成绩分布" }, new int[] { 1 });
                         }
                     }
                     break;
                 case YBJFX_GXQPJCJ:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "各学期班级平均成绩";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "各学期班级平均成绩" }, new int[] { 1 });
                         }
                     }
                     break;
                 case YXQFX_GXQXPJCJ:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "年开始各学期校平均成绩";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "各学期班级平均成绩" }, new int[] { 1 });
                         }

                     }
                     break;
                 case YXQFX_GXYPJCJ:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "年各学院平均成绩";
                         }
                         else if (tmps.length == 3)
                         {
                             desc = tmps[1] + "至" + tmps[2] + "各学院平均成绩";
                         }
                          _resultProcess.GetChartDataH(formatResult, 0, new String[] { "各学院平均成绩" }, new int[] { 1 });
                     }
                     break;
                 case YXQFX_GXQBKRS:
                     {
                         // With three tokens the second and first filters are joined in reverse
                         // order, so "YXQFX_GXQBKRS,2012,X" gives "X2012…".
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "年各学期补考人数";
                         }
                         else if (tmps.length == 3)
                         {
                             desc = tmps[2] + tmps[1] + "年开始各学期补考人数";
                         }
                         // Two labels are passed with two ints in matching positions, so this
                         // chart has two series from one reply.
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "补考人数", "补考人次" }, new int[] { 1, 2 });
                     }
                     break;
                 case YXQFX_GXQCXRS:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "年各学期重修人数";
                         }
                         else if (tmps.length == 3)
                         {
                             desc = tmps[2] + tmps[1] + "年开始各学期重修人数";
                         }
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "重修人数", "重修人次" }, new int[] { 1, 2 });
                     }
                     break;
                 case YXQFX_GXNBYWJGRS:
                     {
                         if (tmps.length == 2)
                         {
                             desc = tmps[1] + "年各学期毕业未及格人数";
                         }
                         else if (tmps.length == 3)
                         {
                             desc = tmps[1] + "至" + tmps[2] + "各学期毕业未及格人数";
                         }
                         _resultProcess.GetChartDataH(formatResult, 0, new String[] { "人数", "人次" }, new int[] { 1, 2 });

                     }
                     break;
                 case DJKSFX_GXQCKRSTGRS:
                     {
                         // Three tokens pass the count and pass series with ints {1, 2}; a fourth
                         // token of exactly "通过率" passes only the rate series with int {3}. Any
                         // other fourth token returns an empty title.
                         if (tmps.length == 3)
                         {
                             desc = tmps[1] + "到" + tmps[2] + "年各学期等级考试综合参考和通过人数";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "参考人数", "通过人数"}, new int[] { 1, 2 });
                         }
                         else if (tmps.length == 4 && tmps[3].equals("通过率"))
                         {
                             desc = tmps[1] + "到" + tmps[2] + "年各学期等级考试综合参考和通过人数";
                             _resultProcess.GetChartDataH(formatResult, 0, new String[] { "通过率" }, new int[] { 3 });
                         }
                     }
                     break;
                 case DJKSFX_GKGXQCKRSTGRS:
                     {
                         // The fourth token picks the third argument of GetChartDataV: 2 for the
                         // count taken, 3 for the count passed and 4 for the pass rate. An
                         // unmatched token leaves the title empty.
                         if (tmps.length == 4 && tmps[3].equals("参考人数"))
                         {
                             desc = tmps[1] + "到" + tmps[2] + "年各等级考试各学期参考人数";
                             _resultProcess.GetChartDataV(formatResult, 0, 2, 1);
                         }
                         else if (tmps.length == 4 && tmps[3].equals("通过人数"))
                         {
                             desc = tmps[1] + "到" + tmps[2] + "年各等级考试各学期通过人数";
                             _resultProcess.GetChartDataV(formatResult, 0, 3,1);
                         }
                         else if (tmps.length == 4 && tmps[3].equals("通过率"))
                         {
                             desc = tmps[1] + "到" + tmps[2] + "年各等级考试各学期通过率";
                             _resultProcess.GetChartDataV(formatResult, 0, 4,1);
                         }

                     }
                     break;
             }
        }
        // Only the title is returned; the parsed chart data is reached through _resultProcess
        // instead.
        return desc;
     }
  }
