/*
 * Shows student data-analysis charts: a row of spinners gathers query conditions, menu items turn
 * those conditions into comma-joined request strings, and a list view stacks the charts that come
 * back. Spinner listeners copy each choice into the cur_* fields. The college, class, teacher and
 * course spinners are refilled by AsyncTasks that query the server through CwisZfjw and parse its
 * row-and-column text with GetSpinnerNames. Each chart request hands ListChartItem, mHandler and
 * RefreshChart to ZfjwStudentsSjfxChartItem; when mHandler receives RefreshChart it moves the
 * buffered items into the adapter's list and appends the formatted text to the detail box.
 * onCreate must build the waiting dialog, spinners, views, adapter and handler before the
 * permission check fires the first query.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.droplist.DropListAdapter;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;
import lvz.library_cwistcp.packet.JwSjfxQuestName;

public class ZfjwStudentsMultichart extends DemoBase {
	/**
	 * Constants
	 */
	public final static int RefreshChart = 19586765;

	/**
	 * Variables
	 */
	Context context;
	/**
	 * Created in InitChartHandle with the no-argument Handler constructor during onCreate, so
	 * handleMessage runs on the UI thread and may touch views directly.
	 */
	private Handler mHandler;
	/**
	 * Non-cancelable progress dialog; spinner listeners start it and each task's onPostExecute
	 * stops it, so one start can be followed by several stops when two tasks run together.
	 */
	ProcessWaiting waiting = null;

	/**
	 * Toggled by the ShowCondition01 menu item; true keeps the condition table visible.
	 */
	boolean isShowCondition = true;
	/**
	 * When true, picking a teacher reloads the course spinner from that teacher's name; toggled by
	 * ShowCondition02.
	 */
	boolean isUsingQueryKcmcByJsxm = false;
	/**
	 * When true and a college is already chosen, changing the academic year reloads the class
	 * spinner for that college and year.
	 */
	boolean isUsingQueryBjmcByXn = true;
	/**
	 * When true, courses are reloaded from the chosen class; when false they come from the college
	 * and year instead, both in the sp_xn listener and in QueryKcmc_JsxmByXyxnTask.
	 */
	boolean isUsingQueryKcmcByBj = true;
	/**
	 * When true, the text box replaces the chart list on screen.
	 */
	boolean isShowResultData = false;
	/**
	 * When true, every menu selection first empties the text box and the chart adapter, so new
	 * charts replace the old ones instead of stacking below them.
	 */
	boolean isClearPreChartData = true;
	/**
	 * Passed unchanged to every ZfjwStudentsSjfxChartItem this activity creates.
	 */
	int ChartItemType = 0;
	/**
	 * 查询条件
	 */
	// 年份，学期
	String cur_snf = "";
	/**
	 * The cur_* fields are written by spinner listeners and read when menu items build request
	 * strings and when tasks start; each stays empty until its spinner reports a selection.
	 */
	String cur_enf = "";
	String cur_xn = "";// 学年
	String cur_xq = "";// 学期
	String cur_xy = "";// 选择的学院名称
	String cur_bj = "";// 选择的班级
	String cur_jsxm = "";
	String cur_kcmc = "";

	// 年份，学期选择器
	String[] sp_nf_names, sp_xn_names, sp_xq_names, sp_xy_names;
	/**
	 * Each array is index-aligned with its spinner's adapter, so listeners map the selected
	 * position straight to a value.
	 */
	String[] sp_bj_names, sp_jsxm_names, sp_kcmc_names;
	Spinner sp_snf, sp_enf, sp_xn, sp_xq;// 起止年份，学年，学期
	Spinner sp_xy, sp_bj, sp_jsxm, sp_kcmc;// 学院，班级，教师姓名，课程名称

	/**
	 * Buffer shared with ZfjwStudentsSjfxChartItem; mHandler copies it into list and clears it on
	 * each RefreshChart.
	 */
	public ArrayList<ChartItem> ListChartItem;
	ListView chartView;// Layout容器
	/**
	 * Backing list of cda; items are appended only by mHandler and removed through cda.clear().
	 */
	ArrayList<ChartItem> list;
	ChartDataAdapter cda;
	ScrollView scrollView;
	TableLayout conditionLayout;
	/**
	 * Accumulates the FormatResult text of every refresh, separated by blank lines.
	 */
	EditText DataDetailEv;

	/**
	 * Basic Function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fully full screen
		getWindow().setFlags(                
				WindowManager.LayoutParams. FLAG_FULLSCREEN,                        
				WindowManager.LayoutParams. FLAG_FULLSCREEN); 

		setContentView(R.layout.zfjwstudents_multichart);

		context = this;

		// Initialises the chart library's utilities with the resources before any chart is built.
		Utils.init(getResources());

		// Must exist before InitSpinner, whose listeners and tasks call StartForLoading and
		// StopForLoading.
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
		waiting.SetsetCancelable(false);

		// Binds the spinners and starts the college-name query, so the list arrays exist before
		// any listener fires.
		InitSpinner();

		conditionLayout = (TableLayout) findViewById(R.id.conditionLayout);

		DataDetailEv = (EditText) findViewById(R.id.editText1);
		scrollView =(ScrollView) findViewById(R.id.scrollView);
		chartView = (ListView) findViewById(R.id.listView1);

		// With false, each touch on the chart list asks the ScrollView not to intercept, so
		// vertical drags scroll the list rather than the outer ScrollView.
		SetEnableScrollViewScrollAble(false);
		AutoChartSpace();

		list = new ArrayList<ChartItem>();
		cda = new ChartDataAdapter(getApplicationContext(), list);
		chartView.setAdapter(cda);
		
		// The handler and ListChartItem must exist before the check below, because a passing check
		// runs FirstQuery, which hands both to a chart item.
		InitChartHandle();
		// On failure the activity finishes and no query is made.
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
	 * A false flag disallows interception; requestDisallowInterceptTouchEvent also passes the
	 * request up to the ScrollView's own parents.
	 */
	private void setParentScrollAble(boolean flag) {  
        scrollView.requestDisallowInterceptTouchEvent(!flag);  
    }

    /**
     * The listener returns false, so the ListView still handles every touch itself after the flag
     * is set.
     */
    private void SetEnableScrollViewScrollAble(final boolean flag) {  
        chartView.setOnTouchListener(new ListView.OnTouchListener() {  
  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    setParentScrollAble(flag);
                    break;  
                case MotionEvent.ACTION_UP:  
                case MotionEvent.ACTION_CANCEL:  
                    setParentScrollAble(flag);  
                    break;  
                default:  
                    break;  
                }  
                return false;  
            }  
        });  
	}
	
	/**
	 * Gives the ScrollView and the chart list the window height minus 190 dp converted to pixels;
	 * for example a height of 1920 with 190 dp converting to 380 px leaves both 1540 px tall.
	 */
	void AutoChartSpace(){
		int h=StaticIntentHandleHelper.WindowHeight(this);
		h-=StaticIntentHandleHelper.dip2px(context, 190);
		
		ViewGroup.LayoutParams params=scrollView.getLayoutParams();
		params.height=h;
		scrollView.setLayoutParams(params);
		
		params=chartView.getLayoutParams();
		// New LinearLayout params keep the old width and only replace the height.
		chartView.setLayoutParams(new LinearLayout.LayoutParams(params.width, h));
	}
	
	void InitChartHandle() {
		ListChartItem = new ArrayList<ChartItem>();
		mHandler = new Handler() {
			// A RefreshChart arriving while the buffer is empty is ignored completely: no text is
			// appended and no toast is shown.
			public void handleMessage(Message msg) {
				if (msg.what == RefreshChart) {
					if (ListChartItem.size() > 0) {
						for (int i = 0; i < ListChartItem.size(); i++) {
							list.add(ListChartItem.get(i));
						}
						cda.notifyDataSetChanged();

						// 结果显示在EditText中
						String formatResult = msg.getData().getString(
								"FormatResult");
						DataDetailEv.append(formatResult + "\r\n\r\n");

						// Cleared so the next refresh does not add the same items a second time.
						ListChartItem.clear();
						Toast.makeText(context, "图表刷新成功", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		};
	}

	/**
	 * Passes when the user is a designer or the activity's permission check succeeds; on pass it
	 * also starts FirstQuery.
	 */
	boolean CheckValidationPass() {
		boolean flag = true;
		if (!CheckPermission.checkPermission.isDesigner(context)
				&& !CheckPermission.checkPermission
						.CheckPermissionByActivity(this)) {
			Toast.makeText(context, "请确定是否已授权该功能！", Toast.LENGTH_LONG).show();
			flag = false;
		} else {
			FirstQuery();
		}
		return flag;
	}

	/**
	 * Default chart on entry. With year names running N down to N-9, index length-4 is 6, so the
	 * request is "ZTJWSJ_LNXSRS,N-6", matching the start-year spinner's default; only the start
	 * year is sent.
	 */
	void FirstQuery() {
		ZfjwStudentsSjfxChartItem zci = new ZfjwStudentsSjfxChartItem(context,
				ListChartItem, mHandler, RefreshChart, this.ChartItemType);
		// 默认查询的起始年份与起始年份选择器的默认项相同
		String temp = JwSjfxQuestName.ZTJWSJ_LNXSRS.name() + ","
				+ sp_nf_names[sp_nf_names.length - 4];
		zci.GetZfjwStudentsSjfxChartItem(temp);
	}

	/**
	 * All Spinners' names initialize
	 */
	String GetSpinnerNames(String result, int nameIndex) {
		String _sp_names;
		String[] temps = result.split("\r\n");
		if (temps.length < 1) {
			_sp_names = "";
		} else {
			String[] tmpTemps0 = temps[0].split("～");
			int itemsLen = tmpTemps0.length;
			// The column count is taken from the first row only.
			if (itemsLen < 1 || nameIndex >= tmpTemps0.length) {
				_sp_names = "";
			} else {
				_sp_names = tmpTemps0[nameIndex];
				// Later rows are appended with CRLF separators so callers can split the result
				// back into an array.
				for (int i = 1; i < temps.length; i++) {
					tmpTemps0 = temps[i].split("～");
					_sp_names += "\r\n" + tmpTemps0[nameIndex];
				}
			}
		}
		return _sp_names;
	}

	/**
	 * The year and term arrays are built first because the adapters and default selections below
	 * index into them.
	 */
	void InitSpinner() {
		Get_nf_xn_xq_names();

		sp_snf = (Spinner) findViewById(R.id.sp_snf);
		sp_enf = (Spinner) findViewById(R.id.sp_enf);

		sp_xn = (Spinner) findViewById(R.id.sp_xn);
		sp_xq = (Spinner) findViewById(R.id.sp_xq);

		// General query spinners initialize
		InitSpinnerQueryList(R.id.sp_snf, sp_nf_names);
		InitSpinnerQueryList(R.id.sp_enf, sp_nf_names);
		InitSpinnerQueryList(R.id.sp_xn, sp_xn_names);
		InitSpinnerQueryList(R.id.sp_xq, sp_xq_names);

		// Names run newest first, so start index 6 and end index 0 give a default range of seven
		// years, N-6 to N.
		sp_snf.setSelection(sp_nf_names.length - 4);
		sp_enf.setSelection(0);

		// Set directly so queries made before the year and term spinners report a selection
		// already carry the newest year and the first term.
		cur_xn = sp_xn_names[0];// 默认获得最新学年
		cur_xq = sp_xq_names[0];// 默认获得第一个学期

		// 获得所有学院名称
		sp_xy = (Spinner) findViewById(R.id.sp_xy);
		// Fills the college spinner asynchronously; its listener then drives the class, teacher
		// and course queries.
		new QueryXYnameTask().execute("");

		sp_bj = (Spinner) findViewById(R.id.sp_bj);

		sp_jsxm = (Spinner) findViewById(R.id.sp_jsxm);

		sp_kcmc = (Spinner) findViewById(R.id.sp_kcmc);
	}

	// 初始化所有年份学年和学期（唯一确认 学年学期）
	void Get_nf_xn_xq_names() {
		int nf = StaticUtils.GetCurentYorMorD(1);
		if (StaticUtils.GetCurentYorMorD(2) < 8) {
			nf -= 1;
		}

		sp_nf_names = new String[10];
		sp_xn_names = new String[10];
		sp_xq_names = new String[] { "1", "2" };
		for (int i = 0; i < 10; i++) {
			sp_nf_names[i] = nf + "";
			sp_xn_names[i] = nf + "-" + (nf + 1);
			nf--;
		}
	}

	/**
	 * Each call installs a new DropListAdapter, which discards the spinner's previous options.
	 */
	Spinner SpinnerSetAdapter(int spinnerID, String[] spinnerName) {
		DropListAdapter spinneradapter = new DropListAdapter(this,
				-1, spinnerName);

		Spinner _sp = (Spinner) findViewById(spinnerID);
		_sp.setAdapter(spinneradapter);
		return _sp;
	}

	// 查询项
	void InitSpinnerQueryList(int spinnerID, String[] spinnerName) {
		Spinner _sp = SpinnerSetAdapter(spinnerID, spinnerName);
		switch (spinnerID) {
		case R.id.sp_enf:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_enf = sp_nf_names[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_snf:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_snf = sp_nf_names[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_xn:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_xn = sp_xn_names[position];
					// Classes are reloaded only once a college is chosen and year-based class
					// lookup is on.
					if (!cur_xy.equals("") && isUsingQueryBjmcByXn) {
						waiting.StartForLoading();
						new QueryBjmcByXyTask().execute(cur_xy, cur_xn);

						// Courses follow college and year here only when class-based course lookup
						// is off.
						if (!isUsingQueryKcmcByBj) {
							new QueryKcmcByXn().execute(cur_xy, cur_xn);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_xq:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_xq = sp_xq_names[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_xy:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Two tasks start under one waiting dialog; each stops it when it finishes.
					waiting.StartForLoading();
					cur_xy = sp_xy_names[position];
					new QueryBjmcByXyTask().execute(cur_xy, cur_xn);
					new QueryKcmc_JsxmByXyxnTask().execute(cur_xy, cur_xn);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_bj:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_bj = sp_bj_names[position];
					// With class-based lookup on, picking a class replaces the course list with
					// that class's courses in the current academic year.
					if (isUsingQueryKcmcByBj) {
						waiting.StartForLoading();
						new QueryKcmcByBj().execute(cur_bj, cur_xn);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_jsxm:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_jsxm = sp_jsxm_names[position];
					// Passes year and term too, but QueryKcmcByJsxmTask reads only the teacher
					// name.
					if (isUsingQueryKcmcByJsxm) {
						waiting.StartForLoading();
						new QueryKcmcByJsxmTask().execute(cur_jsxm, cur_xn,
								cur_xq);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		case R.id.sp_kcmc:
			_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cur_kcmc = sp_kcmc_names[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			break;
		// Reached for any id without a listener case, including ids passed by future callers.
		default:
			waiting.StopForLoading();
			break;
		}// end switch
	}

	// ///////////Created DropList Menu///////////////////////////////
	// Tab bar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.zfjwchart_menu, menu);
		return true;
	}

	// ///////////Active click item event///////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each request string is the request name followed by comma-joined conditions, e.g.
		// subsection01 sends "ZTJWSJ_LNXSRS,<cur_snf>,<cur_enf>"; several cases issue more than
		// one request on the same chart item.
		if (isClearPreChartData) {
			DataDetailEv.setText("");
			cda.clear();
		}
		// ZHENGFANGJIAOWU
		ListChartItem.clear();
		ZfjwStudentsSjfxChartItem zci = new ZfjwStudentsSjfxChartItem(context,
				ListChartItem, mHandler, RefreshChart, this.ChartItemType);
		String temp;
		switch (item.getItemId()) {
		case R.id.subsection01:
			// subsection01 always clears earlier charts and text, whatever isClearPreChartData
			// says.
			cda.clear();
			DataDetailEv.setText("");

			temp = JwSjfxQuestName.ZTJWSJ_LNXSRS.name() + "," + cur_snf + ","
					+ cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		// Sends one request with only the start year, then a second with college, start and end
		// year.
		case R.id.subsection02:
			temp = JwSjfxQuestName.ZTJWSJ_GXYXSRS.name() + "," + cur_snf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.ZTJWSJ_GXYXSRS.name() + "," + cur_xy + ","
					+ cur_snf + "," + cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection03:
			temp = JwSjfxQuestName.ZTJWSJ_KCS.name() + "," + cur_snf + ","
					+ cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection04:
			temp = JwSjfxQuestName.ZTJWSJ_JSRS.name() + "," + cur_snf + ","
					+ cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection11:
			temp = JwSjfxQuestName.YKCFX_KCPJCJBJ.name() + "," + cur_kcmc;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YKCFX_KCPJCJBJ.name() + ","
					+ cur_kcmc
					+ ","
					+ cur_snf
					+ ","
					+ cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection12:
			temp = JwSjfxQuestName.YKCFX_SYXYCYFB.name() + "," + cur_kcmc
					+ "," + cur_xn;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YKCFX_SYXYCYFB.name() + "," + cur_kcmc + ","
					+ cur_xn + "," + cur_xq;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YKCFX_SYXYCYFB.name() + "," + cur_kcmc + ","
					+ cur_jsxm + "," + cur_xn + "," + cur_xq;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection13:
			temp = JwSjfxQuestName.YKCFX_ABCDEDEFB.name() + "," + cur_kcmc
					+ "," + cur_xn;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YKCFX_ABCDEDEFB.name() + "," + cur_kcmc + ","
					+ cur_xn + "," + cur_xq;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection14:
			temp = JwSjfxQuestName.YKCFX_LXQBJGRS.name() + "," + cur_kcmc + ","
					+ cur_snf + "," + cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection15:
			temp = JwSjfxQuestName.YKCFX_LXQPJCJ.name() + "," + cur_kcmc + ","
					+ cur_snf + "," + cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection21:
			temp = JwSjfxQuestName.YXYFX_GNJGBJPJCJ.name() + "," + cur_xy;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YXYFX_GNJGBJPJCJ.name() + "," + cur_xy
					+ "," + cur_xn;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YXYFX_GNJGBJPJCJ.name() + "," + cur_xy
					+ "," + cur_xn + "," + cur_xq;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection22:
			temp = JwSjfxQuestName.YXYFX_GXYABCDEDJ.name() + "," + cur_xn + ","
					+ cur_xq;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection23:
			temp = JwSjfxQuestName.YXYFX_GXYPJCJBJ.name() + "," + cur_xn + ","
					+ cur_xq;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection31:
			temp = JwSjfxQuestName.YBJFX_GXSPJCJ.name() + "," + cur_bj;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YBJFX_GXSPJCJ.name() + "," + cur_bj + ","
					+ cur_xn;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection32:
			temp = JwSjfxQuestName.YBJFX_GXSPJCJABCDEFB.name() + "," + cur_bj
					+ "," + cur_xn;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection33:
			temp = JwSjfxQuestName.YBJFX_GKCXSCJ.name() + "," + cur_bj + ","
					+ cur_kcmc;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection34:
			temp = JwSjfxQuestName.YBJFX_GKCXSPJCJ.name() + "," + cur_bj;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection35:
			temp = JwSjfxQuestName.YBJFX_GXQPJCJ.name() + "," + cur_bj;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection41:
			temp = JwSjfxQuestName.YXQFX_GXQXPJCJ.name() + "," + cur_snf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection42:
			temp = JwSjfxQuestName.YXQFX_GXYPJCJ.name() + "," + cur_snf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YXQFX_GXYPJCJ.name() + "," + cur_snf + ","
					+ cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection43:
			temp = JwSjfxQuestName.YXQFX_GXQBKRS.name() + "," + cur_snf + ","
					+ cur_xy;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection44:
			temp = JwSjfxQuestName.YXQFX_GXQCXRS.name() + "," + cur_snf + ","
					+ cur_xy;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection45:
			temp = JwSjfxQuestName.YXQFX_GXNBYWJGRS.name() + "," + cur_snf
					+ "," + cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			temp = JwSjfxQuestName.YXQFX_GXNBYWJGRS.name() + "," + cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection51:
			temp = JwSjfxQuestName.DJKSFX_GXQCKRSTGRS.name() + "," + cur_snf
					+ "," + cur_enf;
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection52:
			// Same request name as subsection51, with an extra literal argument appended.
			temp = JwSjfxQuestName.DJKSFX_GXQCKRSTGRS.name() + "," + cur_snf
					+ "," + cur_enf + "," + "通过率";
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection53:
			// Turns off value drawing on this selection's result processor; the chart item is new
			// for every selection, so the setting does not carry over.
			zci._resultProcess._isDrawValues = false;

			temp = JwSjfxQuestName.DJKSFX_GKGXQCKRSTGRS.name() + "," + cur_snf
					+ "," + cur_enf + "," + "参考人数";
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection54:
			zci._resultProcess._isDrawValues = false;

			temp = JwSjfxQuestName.DJKSFX_GKGXQCKRSTGRS.name() + "," + cur_snf
					+ "," + cur_enf + "," + "通过人数";
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		case R.id.subsection55:
			zci._resultProcess._isDrawValues = false;

			temp = JwSjfxQuestName.DJKSFX_GKGXQCKRSTGRS.name() + "," + cur_snf
					+ "," + cur_enf + "," + "通过率";
			zci.GetZfjwStudentsSjfxChartItem(temp);
			break;
		// Condition and display toggles flip a flag, update the check mark and refresh the list so
		// it re-lays out at the new size.
		case R.id.ShowCondition01:
			isShowCondition = !isShowCondition;
			if (isShowCondition) {
				conditionLayout.setVisibility(View.VISIBLE);
			} else {
				conditionLayout.setVisibility(View.GONE);
			}
			item.setChecked(isShowCondition);
			// 更新listview, 很重要！
			cda.notifyDataSetChanged();
			break;
		// These three toggles only change flags; they take effect on the next spinner selection.
		case R.id.ShowCondition02:
			isUsingQueryKcmcByJsxm = !isUsingQueryKcmcByJsxm;
			item.setChecked(isUsingQueryKcmcByJsxm);
			break;
		case R.id.ShowCondition03:
			isUsingQueryBjmcByXn = !isUsingQueryBjmcByXn;
			item.setChecked(isUsingQueryBjmcByXn);
			break;
		case R.id.ShowCondition04:
			isUsingQueryKcmcByBj = !isUsingQueryKcmcByBj;
			item.setChecked(isUsingQueryKcmcByBj);
			break;
		case R.id.ShowResultData:
			isShowResultData = !isShowResultData;
			if (isShowResultData) {
				DataDetailEv.setVisibility(View.VISIBLE);
				chartView.setVisibility(View.GONE);
			} else {
				chartView.setVisibility(View.VISIBLE);
				DataDetailEv.setVisibility(View.GONE);
			}
			item.setChecked(isShowResultData);
			// 更新listview, 很重要！
			cda.notifyDataSetChanged();
			break;
		case R.id.clearPreChartData:
			isClearPreChartData = !isClearPreChartData;
			item.setChecked(isClearPreChartData);
			break;
		// Empties charts and text unconditionally; it is also cleared above when
		// isClearPreChartData is set.
		case R.id.clearChartData:
			DataDetailEv.setText("");
			cda.clear();
			break;
		default:
			break;
		}
		// Every item, known or not, is reported as handled.
		return true;
	}

	///////////////////////Tasks////////////////////////////
	private class QueryKcmcByXn extends AsyncTask<String, Void, String>{
		/**
		 * Runs on a background thread with a new CwisZfjw built from StaticUserBaseInfo.qMessage.
		 */
		@Override
		protected String doInBackground(String... args) {
			CwisZfjw operator=new CwisZfjw(context, StaticUserBaseInfo.qMessage);
			String result="", _Condition;
			// One argument is sent as is, two are joined as college,year; any other count leaves
			// result empty, which GetSpinnerNames returns as "".
			if (args.length == 1) {
				_Condition = args[0];
				result = operator.ZFQueryKcmcByXn(_Condition);
			} else if (args.length == 2) {
				_Condition = args[0] + "," + args[1];// xyname,xn
				result = operator.ZFQueryKcmcByXn(_Condition);
			}
			result=GetSpinnerNames(result, 1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. Splitting "" yields one empty entry, so an empty reply leaves
			// the spinner with a single blank option; names are sorted in natural String order.
			sp_kcmc_names=result.split("\r\n");
			//升序
			Arrays.sort(sp_kcmc_names);
			InitSpinnerQueryList(R.id.sp_kcmc, sp_kcmc_names);
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}
	
	private class QueryBjmcByXyTask extends AsyncTask<String, Void, String> {
		/**
		 * The reply is used as is, one class name per line, without GetSpinnerNames.
		 */
		@Override
		protected String doInBackground(String... args) {
			CwisZfjw operator = new CwisZfjw(context,
					StaticUserBaseInfo.qMessage);
			String result = "", _Condition = args[0];
			if (args.length == 1) {
				_Condition = args[0];
				result = operator.ZFQueryBjmcByXY(_Condition);
			} else if (args.length == 2) {
				_Condition = args[0] + "," + args[1];// xyname,xn
				result = operator.ZFQueryBjmcByXY(_Condition);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			sp_bj_names = result.split("\r\n");
			// 升序
			Arrays.sort(sp_bj_names);
			InitSpinnerQueryList(R.id.sp_bj, sp_bj_names);
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	private class QueryKcmcByBj extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			CwisZfjw operator = new CwisZfjw(context,
					StaticUserBaseInfo.qMessage);
			// Two arguments are joined as class,year; the reply's column 1 holds the course names.
			String result = "", _Condition;
			if (args.length == 1) {
				_Condition = args[0];
				result = operator.ZFQueryKcmcByBjmc(_Condition);
			} else if (args.length == 2) {
				_Condition = args[0] + "," + args[1];// Bjmc,xn
				result = operator.ZFQueryKcmcByBjmc(_Condition);
			}
			result=GetSpinnerNames(result, 1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			sp_kcmc_names = result.split("\r\n");
			// 升序
			Arrays.sort(sp_kcmc_names);
			InitSpinnerQueryList(R.id.sp_kcmc, sp_kcmc_names);
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	// 通过学院名和学年获得所有教师姓名和课程名称
	private class QueryKcmc_JsxmByXyxnTask extends
			AsyncTask<String, Void, String> {
		/**
		 * One argument is sent as is and two are joined as college,year; the raw reply is returned
		 * so onPostExecute can read two columns from it.
		 */
		@Override
		protected String doInBackground(String... args) {
			CwisZfjw operator = new CwisZfjw(context,
					StaticUserBaseInfo.qMessage);
			String result = "", _Condition = "";
			if (args.length == 1) {
				_Condition = args[0];
			} else if (args.length == 2) {
				_Condition = args[0] + "," + args[1];// xyname,xn
			}
			result = operator.ZFQueryCengkeXYKC(_Condition);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Column 2 gives teacher names and column 1 course names; both are de-duplicated but,
			// unlike the other tasks, not sorted.
			String[] tmps = GetSpinnerNames(result, 2).split("\r\n");
			sp_jsxm_names = StaticUtils.RemoveDuplicate(tmps);
			InitSpinnerQueryList(R.id.sp_jsxm, sp_jsxm_names);

			if (!isUsingQueryKcmcByBj) {
				tmps = GetSpinnerNames(result, 1).split("\r\n");
				sp_kcmc_names = StaticUtils.RemoveDuplicate(tmps);
				InitSpinnerQueryList(R.id.sp_kcmc, sp_kcmc_names);
			}
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	// 根据教师姓名获得课程
	private class QueryKcmcByJsxmTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			CwisZfjw operator = new CwisZfjw(context,
					StaticUserBaseInfo.qMessage);
			String result = "", _Condition = "";
			_Condition = args[0];
			result = operator.ZFQueryJiaoshiKebiaoByname(_Condition);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String[] tmps = GetSpinnerNames(result, 0).split("\r\n");
			sp_kcmc_names = StaticUtils.RemoveDuplicate(tmps);
			InitSpinnerQueryList(R.id.sp_kcmc, sp_kcmc_names);
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	private class QueryXYnameTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			CwisZfjw operator = new CwisZfjw(context,
					StaticUserBaseInfo.qMessage);
			String result = "";
			result = operator.ZFQueryCengkeXYMC("");
			result=GetSpinnerNames(result, 1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String[] tmps = result.split("\r\n");
			sp_xy_names = StaticUtils.RemoveDuplicate(tmps);
			InitSpinnerQueryList(R.id.sp_xy, sp_xy_names);
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}//end asynctask

	// ///////////////Adpter//////////////////////////////////
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {
		/**
		 * Resource id 0 is passed because getView is overridden and each ChartItem builds its own
		 * view.
		 */
		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChartItem item = getItem(position);
			// The item decides how to build or reuse convertView; the adapter does no inflation
			// itself.
			return item.getView(position, convertView, getContext());
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// Every ChartItem's getItemType must return 0, 1 or 2, since ListView requires view
			// types below this count.
			return 3; // we have 3 different item-types
		}
	}// end private class ChartDataAdapter

}
