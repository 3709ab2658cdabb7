/*
 * Runs an activity where the user picks entrance year, class, student, academic year and semester
 * through pop-up pickers, then sends one of five grade queries through CwisZfjw or a raw TCP
 * request and shows the ～-separated reply as a six-column list. One click listener serves every
 * field and button. It starts the waiting dialog, builds a comma-joined parameter string from the
 * fields and hands it to an AsyncTask, whose onPostExecute passes the reply and a title set to
 * ListViewLoadData. That method rebuilds the list with a header row, fills the rows, keeps a share
 * string and writes a CSV copy to SHARED_FILE_NAME. Class and student lists are cached in fields
 * between picks, and onResume closes the screen when the permission check fails.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.InputFromDialog;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.cwistcpdelay.ReceiveTcpString;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;

/**
 * 平均成绩比较与排名查询界面
 */
public class functions_jw_chengji_avg extends FragmentActivity {

	/* 公共的变量 */
	/**
	 * 调用Cwis Operators
	 */
	CwisZfjw operator ;
	/**
	 * 操作环境的上下文
	 */
	Context context ;

	/* 界面上涉及的一些对象 */
	/**
	 * 100分制成绩查询
	 */
	Button bntqxgrade100 = null;
	/**
	 * 我的所有成绩查询
	 */
	Button bntmyallscores = null;
	/**
	 * 班级平均成绩列表查询
	 */
	Button bntclassavg = null;
	/**
	 * 个人与班级、年级、全校平均成绩比较
	 */
	Button bntcompareavg = null;
	/**
	 * 个人排名查询
	 */
	Button bntrankingavg = null;
	/**
	 * 入学年份
	 */
	EditText stdyear = null;
	/**
	 * 学号-姓名-性别
	 */
	EditText xh_xm_xb = null;
	/**
	 *  对应的班级 --班级不能为空
	 */
	EditText classname = null;
	/**
	 * 对应的学年
	 */
	EditText xuenian = null;
	/**
	 * 对应的学期
	 */
	EditText xueqi = null;
	/*
	 * 当前选择的列表位置
	 */
	int CurListPos = -1 ;
	/* 显示分数的列表 */
	ListView listView = null ;
	/**
	 *  列表显示的数据
	 */
	ArrayList<HashMap<String, Object>> listViewItem = null;
	/**
	 * 列表渲染器
	 */
	MySimpleAdapter listViewSimpleAdapter = null;
	/**
	 * 返回结果按行拆分后的数据
	 */
	String[] DataRows = null ;
	/**
	 * 缓存的班级查询结果
	 */
	String QueryResultClasses = "" ;
	/**
	 * 缓存的班级学生查询结果
	 */
	String QueryResultXh_xm_xb = "" ;
	/**
	 * 进度对话框,在进行大量数据加载时有必要进行显示.
	 */
	ProcessWaiting waiting = null ;
	/**
	 * 定义一个时时刻刻可以用于分享的文件名
	 */
	String  SHARED_FILE_NAME = MainActivity.temppath+"/"+"平均成绩比较表.csv";
	/**
	 * 分享用的字符串
	 */
	String ShareDataString = "" ;
	
	/**
	 * 各查询结果对应的列标题
	 */
	String[] itemnames = new String[]{
			"排位","学年","学期","学号","姓名","成绩"}  ;
	/**
	 * Title sets for the other queries. Each has six entries that line up by position with the six
	 * ids in itemids, and the titles also serve as the HashMap keys the adapter maps onto those
	 * views.
	 */
	String[] itemnames1 = new String[]{
			"排位","范围","学年","学期","学号","姓名"}  ;
	String[] itemnames2 = new String[]{
			"学年学期","我的","班级","最低最高","年级","全校"}  ;
	String[] itemnames3 = new String[]{
			"学年学期","课程名","最终成绩","学分/积点","平时/期未","课程性质"}  ;
	String[] itemnames4 = new String[]{
			"排位","学年学期","姓名性别","成绩/门数","班级","专业"}  ;
	/**
	 * Resource ids of the six cells in functions_jw_chengji_avg_item, matched by position to
	 * whichever title array is in use.
	 */
	int[] itemids = new int[]{R.id.name1,R.id.name2,
			R.id.name3,R.id.name4,R.id.name5,R.id.name6}  ;
	
	/**
	 * 班级名称列表
	 */
	String[] classnames = null ;
	/* 单击消息监听 */
	private View.OnClickListener ButtonClickListener = new View.OnClickListener(){
		// Dispatches on the tapped view's id: the five EditTexts open pickers and the five buttons
		// start queries.
		public void onClick(final View v){
			waiting.StartForLoading();
			// 2003 is the earliest year any picker offers. The first StartForLoading is repeated
			// below. The wait ends in the branch itself, also where a tap is refused, or in a
			// task's onPostExecute; the 20-second auto cancel set in onCreate is a backstop.
			int startyear = 2003 ;
			// GetCurentYorMorD(1) and (2) give the current year and month. Several branches adjust
			// CurYear locally, but each tap recomputes it, so every case starts from the
			// unadjusted calendar year.
			int CurYear = StaticUtils.GetCurentYorMorD(1) ; //获得当前是哪一年
			int CurMonth = StaticUtils.GetCurentYorMorD(2); //获得当前是哪一月
			StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
			// 开始等待对话框
			waiting.StartForLoading();
			switch(v.getId()){
			case R.id.stdyear:
				/* 查询一般都要指定时间范围 */
				QueryResultClasses = "" ; //初始化
				{
					//指定最多时间是在今年 
					if(CurMonth > 8){
						//已进入新学年
						CurYear++ ;
					}
					int i = 0 ;
					// Month 9 or later counts as the new academic year, so CurYear was bumped
					// above. The array holds CurYear - 2003 years, from 2003 up to CurYear - 1.
					// For example, in October of year Y it lists 2003 through Y; before September
					// it stops at Y-1.
					String[] years = new String[CurYear -startyear] ;
					for(i=startyear ; i<CurYear ; i++){
						years[i-startyear]= i + "";
					}
					InputFromDialog.ShowXmlDialogText(context,stdyear, years);
					// 应该把下面的都清除掉
					classname.setText("");  //用户之前所选的班级也应该删除
					xh_xm_xb.setText(""); //用户之前所选的学生也应该删除
					waiting.StopForLoading();
				}
				break ;
			/* 避免过于频繁的查询 */
			case R.id.classname:
				// isQueryDelay throttles repeated network queries; when it returns true the tap is
				// dropped and only the wait is ended.
				if(false == StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime))
				{
					// Emptying the student cache forces QueryXsXhXmXbInClassname to refetch for
					// whichever class is picked next.
					QueryResultXh_xm_xb = "" ;
					String yearname = stdyear.getText().toString() ;
					// With no entrance year chosen, the current calendar year is sent to the class
					// query.
					if(yearname.equals("")){
						yearname = CurYear + "" ;
					}
					new QueryXsAllClassname().execute(yearname);//查询所有班级
					xh_xm_xb.setText(""); //用户之前所选的学生也应该删除
				}
				else waiting.StopForLoading();
				break ; 
			case R.id.xh_xm_xb:
				// CheckCondition returns the field text, or an empty string after a toast, so a
				// non-empty result means a class is chosen; the class text itself is the query
				// parameter.
				if(CheckCondition(classname,"请选择一个班级").equals("") == false)
				{
					String extend = classname.getText().toString();
					new QueryXsXhXmXbInClassname().execute(extend);
				}
				else waiting.StopForLoading();
				break ;
			case R.id.xuenian:
			{
				/* 查询一般都要指定时间范围 */
				{
					//默认从入学年份开始,指定最多时间是在今年 
					String tmp = stdyear.getText().toString() ;
					// startyear stays 2003 unless an entrance year is set; parseInt relies on the
					// field holding one of the years the picker offered.
					if(tmp.equals("") == false){
						startyear = Integer.parseInt(tmp) ;
					}
					if(CurMonth > 8){
						//已进入新学年
						CurYear++ ;
					}
					int i = 0 ;
					// Entries run from startyear to CurYear - 1 as "y-(y+1)". For example,
					// entrance year E with CurYear advanced to E+3 gives E-(E+1), (E+1)-(E+2) and
					// (E+2)-(E+3).
					String[] xns = new String[CurYear -startyear] ;
					for(i=startyear ; i<CurYear ; i++){
						xns[i-startyear]= i + "-" + (i+1);
					}
					InputFromDialog.ShowXmlDialogText(context,xuenian, xns);
					waiting.StopForLoading();
				}
			}
			break ;
			case R.id.xueqi:
				// Semester choices are 0, 1 and 2; 0 is also the default the 100-point query sends
				// when none is chosen.
				InputFromDialog.ShowXmlDialogText(context,xueqi, new String[]{"0","1","2"});
				waiting.StopForLoading();
				break ;
			case R.id.bntqxgrade100:
			{ //如果最近重复查询，将予以屏蔽
				if(false == StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime)){
					// Before September the running academic year started in the previous calendar
					// year, so decrementing makes CurYear its first year and the default academic
					// year CurYear-(CurYear+1).
					if(CurMonth < 9){
						CurYear -- ;
					}
					String extend = "" ;
					// CheckCondition still shows its toast here even though an empty field falls
					// back to a default.
					if(CheckCondition(xuenian,"默认当前学年信息,请选择学年学期").equals("")){
						/**
						 * 如果为空默认为当前学年信息
						 */
						extend = CurYear+"-"+(CurYear+1); //查询当前学年的信息
					}else{
						extend = xuenian.getText().toString() ;
					}
					if(CheckCondition(xueqi,"默认当前学年信息,请选择学年学期").equals("")){
						//如果为空默认学期为0
						extend += ",0" ;
					}else{
						extend += "," + xueqi.getText().toString() ;
					}
					//追加参数100
					extend += "," + "100" ;
					new QueryQxxsGradeAverage().execute(extend); //查询100分制成绩
				}
				else waiting.StopForLoading();
			}
			break ;
			case R.id.bntmyallscores:
				if(false == StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime))
				{
					String result = CheckCondition(xh_xm_xb,"请选择一位学生的学号姓名等信息");
					if(result.equals("") == false)
					{
						// The student field text is split on "-" and its first piece is sent as
						// the student number; CheckUserselfQuery then limits non-teachers to their
						// own number.
						String[] xhitems = result.split("-");
						result = xhitems[0] ; //获得学号信息
						if(CheckUserselfQuery(result)==false){
							/* 退出了等待 */
							waiting.StopForLoading();
							break ;
						}
						new QueryXsAllScores().execute(result); //查询所有的有关成绩
					}
					else waiting.StopForLoading();
				}
				else waiting.StopForLoading();
				break ;
			case R.id.bntcompareavg:
				if(false == StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime))
				{
					String result = CheckCondition(xh_xm_xb,"请选择一位学生的学号姓名等信息");
					if(result.equals("") == false)
					{
						// Same student-number extraction and self-query check as the all-scores
						// branch.
						String[] xhitems = result.split("-");
						result = xhitems[0] ; //获得学号信息
						if(CheckUserselfQuery(result)==false){
							/* 退出了等待 */
							waiting.StopForLoading();
							break ;
						}
						new QueryXsAverageCjByXnxqTask().execute(result);//查询自身成绩和年级成绩
					}
					else waiting.StopForLoading();
				}
				else waiting.StopForLoading();
				break ;
			case R.id.bntrankingavg:
				if(false == StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime))
				{
					String tmp = stdyear.getText().toString() ;
					String result = "" ;
					if((result = CheckCondition(stdyear,"请选择入学年份")).equals("") == false){
						// The entrance year is required here because the semester list starts from
						// it; parseInt relies on a picker-chosen year.
						startyear = Integer.parseInt(result) ;
						result = CheckCondition(xh_xm_xb,"请选择一位学生的学号姓名等信息");
						if(result.equals("") == false){
							String[] xhitems = result.split("-");
							result = xhitems[0] ; //获得学号信息
							if(CheckUserselfQuery(result)==false){
								/* 退出了等待 */
								waiting.StopForLoading();
								break ;
							}
							// Each year up to CurYear gives two entries, "xh,y-(y+1),1" and
							// "xh,y-(y+1),2", filling the 2*len slots.
							int len = CurYear - startyear + 1 ;
							if(len > 0){
								String[] extendStrings = new String[2*len] ;
								int y = startyear ;
								int i = 0 ;
								// i advances once in the loop header and once through ++i, so each
								// year writes two consecutive slots.
								for(i=0; y<=CurYear ; y++,i++){
									String extend = result ;
									extend += "," + y + "-" + (y+1);
									extendStrings[i]=extend + "," + "1" ; //第一学期
									extendStrings[++i]=extend + "," + "2" ; //第二学期
								}
								// The whole array is passed as a single varargs element, which the
								// task receives as params[0].
								new QueryXsAverageCjByPmTask().execute(extendStrings);
							}
						}
						else waiting.StopForLoading();
					}
					else waiting.StopForLoading();
				}
				else waiting.StopForLoading();
				break ;
			case R.id.bntclassavg:
				if(false == StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime)){
					String result = CheckCondition(classname,"请选择一个班级");
					// The query runs only when a class is chosen and the user is a teacher.
					if(result.equals("") == false && CheckPermission.checkPermission.isTeacher() == true)
					{
						// An empty academic year or semester still leaves its comma, so the
						// parameter always has three comma-separated parts, e.g. "C,," for class C
						// with neither set.
						String tmp = xuenian.getText().toString() ;
						if(tmp.equals("") == false){
							result += "," + tmp ; //学年
						}else{
							result += "," ; //学年
						}
						tmp = xueqi.getText().toString() ;
						if(tmp.equals("") == false){
							result += "," + tmp ;
						}else{
							result += "," ;
						}
						new QueryAverageListByClassTask().execute(result);//查询比较班级内的成绩
					}else{
						Toast.makeText(context, "你不是教师,不能使用该功能", Toast.LENGTH_LONG).show();
						waiting.StopForLoading();
					}
				}
				else waiting.StopForLoading();
				break ;
			default:
				break ;
			}
		}
	};
	boolean isShowtableLayoutLeft = true ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;
		setContentView(R.layout.functions_jw_chengji_avg);
		operator = new CwisZfjw(context, StaticUserBaseInfo.qMessage);
		// Init_ClickListener runs before waiting exists; its initial ListViewLoadData passes an
		// empty result, so QueryDataLoading does not touch waiting then.
		Init_ClickListener();
		/* 定义一个等待进程 */
	    waiting = new ProcessWaiting(context,(float)1.0,(float)0.1);
	    waiting.SetAutoCancelableTime(20); //如果设置时间的话，20秒会自动取消等待进程
	    waiting.SetsetCancelable(false);
	    
	}
	@Override
	protected void onResume(){
		// The permission check runs on every resume, not only on creation. A failure finishes the
		// activity after its toast, and super.onResume still runs.
		ShareScreenThread.Constructor(this);
		if(false == CheckValidationPass()){
			/* 验证没有通过就直接关闭这个界面 */
			this.finish();
		}
	    super.onResume();
	}
	
	/**
	 * Passes when the user is a designer or the activity's own permission check allows it;
	 * otherwise a toast shows the permission error.
	 */
	boolean CheckValidationPass(){
		/* 检测用户权限 */
		if((CheckPermission.checkPermission.isDesigner(context)==false)&&
				(CheckPermission.checkPermission.CheckPermissionByActivity(this)==false) ){
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			return false ;
		}
		return true; //通过校验
	}
	
	/**
	 * Binds the five picker fields and five buttons to the shared listener, then sets up the list.
	 * It looks views up by id, so it has to run after setContentView.
	 */
	void Init_ClickListener(){	
		stdyear = (EditText) findViewById(R.id.stdyear);
		stdyear.setOnClickListener(ButtonClickListener);
		xh_xm_xb = (EditText) findViewById(R.id.xh_xm_xb);
		xh_xm_xb.setOnClickListener(ButtonClickListener);
		classname = (EditText) findViewById(R.id.classname);
		classname.setOnClickListener(ButtonClickListener);
		xuenian = (EditText) findViewById(R.id.xuenian);
		xuenian.setOnClickListener(ButtonClickListener);
		xueqi = (EditText) findViewById(R.id.xueqi);
		xueqi.setOnClickListener(ButtonClickListener);
		bntqxgrade100 = (Button) findViewById(R.id.bntqxgrade100);
		bntqxgrade100.setOnClickListener(ButtonClickListener);
		bntmyallscores = (Button) findViewById(R.id.bntmyallscores);
		bntmyallscores.setOnClickListener(ButtonClickListener);
		bntclassavg = (Button) findViewById(R.id.bntclassavg);
		bntclassavg.setOnClickListener(ButtonClickListener);
		bntcompareavg = (Button) findViewById(R.id.bntcompareavg);
		bntcompareavg.setOnClickListener(ButtonClickListener);
		bntrankingavg = (Button) findViewById(R.id.bntrankingavg);
		bntrankingavg.setOnClickListener(ButtonClickListener);
		/* 把成绩等内容显示在列表当中*/
		listView = (ListView) findViewById(R.id.listview1);
		listViewItem = new ArrayList<HashMap<String, Object>>();
		// Starting with itemnames shows a header-only list and also writes a header-only CSV
		// through SaveQueryResult.
		ListViewLoadData(itemnames,""); //初始只显示标题行
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 标记当前选中的行
				listViewSimpleAdapter.SetCurItemPos(arg2);
				listViewSimpleAdapter.notifyDataSetChanged();
			}
		});
		Toast.makeText(context, "成绩不是能力的代表，此功能仅仅是为了查询而设计", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Rebuilds the list from scratch for one query. The header row goes in first, with the titles
	 * as both keys and values. QueryDataLoading then appends the data rows, the new adapter is
	 * attached, and the raw result is saved as CSV.
	 */
	void ListViewLoadData(String[] titles,String QueryResultString)
	{
		/* 清空原来的数据 */
		if(listViewItem != null){
			listViewItem.clear();
		}
		/* 重新设置列表渲染器 */
		if(listViewSimpleAdapter!=null){
			// The old adapter is notified after the clear, so it drops the previous query's rows
			// before the new adapter replaces it.
			listViewSimpleAdapter.notifyDataSetChanged();
		}
		MapListViewItemData(titles,titles); //放入标题
		/* 列表渲染器 */
		listViewSimpleAdapter =new MySimpleAdapter(context, listViewItem,//需要绑定的数据
				R.layout.functions_jw_chengji_avg_item,//每一行的布局
				//动态数组中的数据源的键对应到定义布局的View中
	           titles,
	           itemids);
		QueryDataLoading(titles, QueryResultString);
		/* 绑定并且notify render */
		listView.setAdapter(listViewSimpleAdapter);
		listViewSimpleAdapter.notifyDataSetChanged();
		// Every load, including one with an empty result, writes the CSV through SaveQueryResult.
		SaveQueryResult(titles, QueryResultString); //可以把结果保存到文件当中.
	}
	/**
	 * 服务器返回的信息包括了列表需要显示的所有字段
	 * 每行一条数据,字段之间以～分隔
	 */	
	protected void QueryDataLoading(String[] titles,String QueryResultString)
	{
		/* 如果返回值是空值 什么都不显示 */
		if(QueryResultString.equals("") == false)
		{
			// Rows are split on CRLF and fields on the full-width tilde. String.split never
			// returns null, so the null checks that follow always pass.
			DataRows = QueryResultString.split("\r\n") ;  //每行一条数据
			if(DataRows != null){
				for(int i=0; i<DataRows.length; i++)
				{
					String[] Datafields = DataRows[i].split("～") ; //每一格的数据
					// Rows with fewer fields than titles are dropped, and fields beyond
					// titles.length are ignored by MapListViewItemData. For example, a 5-field row
					// under six titles is skipped.
					if(Datafields != null && Datafields.length >= titles.length)
					{
						/* 对矩阵中的每个值进行赋值 */
						MapListViewItemData(titles, Datafields);
					}			
				}
				// The wait is also stopped by each task's onPostExecute; this call covers
				// non-empty results only.
				if(waiting != null){
					waiting.StopForLoading();
				}
				// An empty result leaves ShareDataString and DataRows from the previous query
				// unchanged.
				ShareDataString = GetShareData(titles, QueryResultString);				
			}
		}
	}
	
	/**
	 * Maps titles[i] to values[i] for every title, so values needs at least titles.length entries;
	 * the header call passes titles for both.
	 */
	void MapListViewItemData(String[] titles,String[] values)
	{
	  	//生成动态数组，加入数据
        HashMap<String, Object> map = new HashMap<String, Object>();
        int i=0;
        for(i=0; i<titles.length ; i++){
        	map.put(titles[i], values[i]);
        }
        listViewItem.add(map);
	}
	
	/**
	 * 在弹出框之前先检查控件条件是否符合条件
	 * 如果符合条件是直接返回字符串
	 * 如果返回是空值,即可以弹出警告框
	 */
	String CheckCondition(EditText et,String notify){
		String extend = et.getText().toString();
		if(extend.equals("")){
			Toast.makeText(context, notify, Toast.LENGTH_LONG).show();
			return "" ;
		}else{
			return extend ;
		}
	}
	
	
	/**
	 * 检查是否允许查询该学号的信息
	 * @param percodestr
	 * @return 如果false不满足要求,只能查询自身信息
	 */
	boolean CheckUserselfQuery(String percodestr){
		// A teacher may query any student number; anyone else may query only their own, as checked
		// by isUserself against percodestr.
		if( CheckPermission.checkPermission.isTeacher() == false  && 
			CheckPermission.checkPermission.isUserself(percodestr)==false){
			Toast.makeText(context, "你不是教师,也不是查询本人信息", Toast.LENGTH_LONG).show();
			return false ;
		}
		return true ;
	}
	
	/**
	 * 针对每一个查询函数返回的结果进行分享用字符串的处理
	 * @param titles
	 * @param queryresult
	 * @return 标题行加查询结果,没有数据时为null
	 */
	String  GetShareData(String[] titles,String queryresult){
		// DataRows is non-null once any non-empty result has loaded; before that the share string
		// is null. Unlike the saved CSV, the data part keeps the ～ separators, e.g. titles a,b
		// with result x～y gives "a,b\r\nx～y".
		if(DataRows != null)
		{
			String titleString = titles[0] ;
			for(int i=1; i<titles.length ;i++){
				titleString += "," + titles[i] ;
			}
			titleString += "\r\n" ;
			titleString += queryresult ;
			return titleString ;
		}
		return null;
	}
	
	/*  
     * 创建选项菜单
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
           getMenuInflater().inflate(R.menu.share_menu, menu);
           /* 设置文件分享内容 */
           if(MainActivity.HASSHAREMENU)
           {
	            // The share provider is bound to SHARED_FILE_NAME with the ShareDataString current
	            // when the menu is built, and only when HASSHAREMENU is set.
	            MenuItem item=menu.findItem(R.id.share_provider);  
	    	 	new SendSharedataByfile(item,SHARED_FILE_NAME,ShareDataString);
           }
           return true;
    }
    
    /*  
     * 菜单项点击时触发的动作
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
           switch (item.getItemId()) {
           case R.id.data_save:
        	  // 查询结果已在加载时保存到文件,此处仅提示文件位置
        	  Toast.makeText(context, "充值记录保存到文件:"+SHARED_FILE_NAME, Toast.LENGTH_LONG).show();
                  break;                
           default:
                  break;
           }
           return super.onOptionsItemSelected(item);
    }
    
    /**
     * 保存查询结果
     * @param itemnames
     * @param result
     */
    void  SaveQueryResult(String[] itemnames,String result)
	{
		// Builds a CSV from the comma-joined titles, CRLF, the raw result and a trailing CRLF,
		// then turns every ～ into a comma, so a row "1～x～y" becomes "1,x,y". The false argument is
		// passed through to FilePathHelper.WriteString.
		String datarowsString = itemnames[0] ;
		for(int i=1 ; i<itemnames.length ; i++){
			datarowsString += "," + itemnames[i] ;
		}
		datarowsString += "\r\n" ;
		datarowsString += result + "\r\n" ;
		datarowsString = datarowsString.replace("～", ",");	
		FilePathHelper.WriteString(SHARED_FILE_NAME, datarowsString, false);
	}

	/**
	 * 查询结构组:学年学期-课程名-最终成绩-积点/积分-平时/期未-课程性质
	 */
	private class QueryXsAllScores extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "" ;
			// Any parameter count other than one skips the server call and yields an empty string,
			// which ListViewLoadData shows as a header-only list.
			if(params.length ==1)
			{
				result = operator.ZFXsAllScores(params[0]);
			}
			return result;
		}
		protected void onPostExecute(String result){
			// Loads under itemnames3, so each reply row needs at least six ～-separated fields to
			// appear.
			ListViewLoadData(itemnames3,result);
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 查询百分制成绩
	 */
	private class QueryQxxsGradeAverage extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "" ;
			if(params.length ==1)
			{
				result = operator.ZFQxxsGradeAverage(params[0]);
			}
			return result;
		}
		protected void onPostExecute(String result){
			// Results of the 100-point query are shown under itemnames4.
			ListViewLoadData(itemnames4,result);
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 按学年学期查询我的平均成绩,以及班级、年级、全校的平均成绩
	 */
	private class QueryXsAverageCjByXnxqTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "" ;
			if(params.length ==1)
			{
				result = operator.ZFXsAverageCjByXnxq(params[0]);
			}
			return result;
		}
		protected void onPostExecute(String result){
			// The comparison reply is shown under itemnames2, one academic term per row.
			ListViewLoadData(itemnames2,result);
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 按学年学期查询平均成绩排名
	 */
	private class QueryXsAverageCjByPmTask extends AsyncTask<String[],Void,String>{
		@Override
		protected String doInBackground(String[]... params) {
			String datasString = "" ;
			// qMessage is a reference to the shared StaticUserBaseInfo.qMessage, not a copy, so
			// setting its quest type and extend here changes that object for every other user of
			// the field.
			QuestMessage qMessage = StaticUserBaseInfo.qMessage ;
			qMessage.m_questtype = QuestTypeName.ZFXsAverageCjByPm.name() ;
			if((params!=null)&&(params.length >= 1)){
				String[] extendStrings = params[0] ;
				/* 只查询第一个条件 */ 
				for(int i=0; (extendStrings != null)&&(i<1) && ( extendStrings[i].equals("")==false ) ; i++){
					qMessage.m_extend = extendStrings[i] ;
					// Without an open network, or when CheckReceiveTcpString rejects the reply,
					// nothing is appended and an empty string reaches onPostExecute.
					if(TcpOperator.isOpenedNetwork){
						String result  = ReceiveTcpString.StartReceiveTcpString(ServerIP.CwisZfjw, qMessage, TcpOperator.isUseLanNetwork) ;
						if(TcpOperator.CheckReceiveTcpString(result)){
							datasString += result + "\r\n" ;
						}
					}	
				}
			}
			return datasString;
		}
		protected void onPostExecute(String result){
			// Ranking rows are shown under itemnames1.
			ListViewLoadData(itemnames1,result);
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 *  查询所有班级,结果缓存在 QueryResultClasses 中
	 */
	private class QueryXsAllClassname extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String listviewString = "" ;
			// A non-empty cache is reused without contacting the server; it is emptied when an
			// entrance year is picked.
			if(QueryResultClasses.equals("") == false){
				listviewString = QueryResultClasses ;
			}else if(params.length == 1)
			{
				//缓存为空时才进行查询
				listviewString = operator.ZFAllClassnames(params[0]);
			}
			return listviewString;
		}
		
		protected void onPostExecute(String result){
			// Only replies accepted by CheckReceiveTcpString are cached and offered, one class per
			// CRLF-separated line. The local classnames hides the field of the same name.
			if(TcpOperator.CheckReceiveTcpString(result)){	
				QueryResultClasses = result ;
				/* 默认选择项目 */
				String[] classnames = result.split("\r\n") ;
				if(classnames!=null){
				   	InputFromDialog.ShowXmlDialogText(context, classname, classnames);
				}
			}
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	/**
	 * 查询班级中的每个学生的信息 -- 结果缓存在 QueryResultXh_xm_xb 中
	 */
	private class QueryXsXhXmXbInClassname extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String listviewString = "" ;
			// The cached student list is reused whatever class is passed in, until the class case
			// empties it.
			if(QueryResultXh_xm_xb .equals("") == false){
				listviewString = QueryResultXh_xm_xb ;
			}else if(params.length == 1)
			{
				//缓存为空时才进行查询
				listviewString = operator.ZFStudentsInClass(params[0]);
			}
			return listviewString;
		}
		
		protected void onPostExecute(String result){
			if(TcpOperator.CheckReceiveTcpString(result)){	
				// The student list is cached until the class list is requested again, which clears
				// it in the class-name case.
				QueryResultXh_xm_xb = result ;
				String[] stdnames = result.split("\r\n") ;
				if(stdnames!=null){
					InputFromDialog.ShowXmlDialogText(context, xh_xm_xb, stdnames);
				}
			}
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 本班个人与全班平均成绩比较表
	 */
	private class QueryAverageListByClassTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "" ;
			if(params.length ==1)
			{
				// The parameter is "class,academic year,semester" as built in the class-average
				// branch, and the reply is shown under itemnames.
				result = operator.ZFAverageListByClass(params[0]);
			}
			return result;
		}
		protected void onPostExecute(String result){
			ListViewLoadData(itemnames,result);
			waiting.StopForLoading(); //退出进度等待
			super.onPostExecute(result);
		}
	}
	

}
