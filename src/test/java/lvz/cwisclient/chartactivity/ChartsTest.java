/*
 * Exercises the data-analysis hub and its chart screens with a login granted every chart screen.
 * Each test reaches a screen through hub, tile, open and next, which consume the started intent,
 * build the activity and idle so its first server replies arrive. pick drives the options menu by
 * id or title, and pullDown sends a synthetic pull gesture. Results are read back by rendering a
 * list row through its adapter and flattening the chart with shown, so one assertion covers the
 * title, the data-set labels and every x=value pair. Rows inserted into CwisServer.db are written
 * while holding the connection's monitor and deleted in finally.
 */
package lvz.cwisclient.chartactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.sql.Statement;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.droplist.DropListAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcactivitys.functions_card_dealersales_compare;
import lvz.cwisclient.funcactivitys.functions_card_dealersales_report;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.standin.CwisServer;

/** The data analysis tile and its chart screens, as 陈老师 (001101, granted every chart screen). */
public class ChartsTest extends AppTestBase {
	/**
	 * TODAY is read once when the class loads. With it, on January 5 of year Y, CY is Y-1, and on
	 * January 8 it is Y.
	 */
	static final LocalDate TODAY = LocalDate.now();
	/** Salary and "three public" year (January 1-7 still count as last year); school year (from August). */
	static final int CY = TODAY.getYear() - (TODAY.getMonthValue() == 1 && TODAY.getDayOfMonth() < 8 ? 1 : 0);
	/**
	 * In March of year Y, SY is Y-1; from August on it is Y.
	 */
	static final int SY = TODAY.getYear() - (TODAY.getMonthValue() < 8 ? 1 : 0);

	@Test
	public void theDataAnalysisTileListsTheChartScreensAndOpensEach() throws Exception {
		DataAnalisisActivity hub = hub();
		ListView list = hub.getListView();
		Class<?>[] screens = { CardDataMultichart.class, CwisQuestLogMultichart.class, FinanceThreePublicMultichart.class,
				SalaryAllMemberMultichart.class, SalarySubsectionMultichart.class, SalaryPersonalMultichart.class,
				TysfStudentsMultichart.class, ZfjwStudentsMultichart.class };
		// The hub lists one row per chart screen, in the order of screens, and clicking each row
		// must start that class.
		assertEquals(screens.length, list.getCount());
		assertEquals("三公支出", text(list.getAdapter().getView(2, null, list), android.R.id.text1));
		for (int i = 0; i < screens.length; i++) {
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cardDataLeadsToCollegesClassesAndTheRechargesOfAClass() throws Exception {
		CardDataMultichart data = open(hub(), 0, CardDataMultichart.class);
		// Pie charts are flattened with their centre text as the title; here it is one data set
		// with one value per staff category.
		assertEquals("校卡系统中各类人员人数 | 各类人员人数: 教职工=2.0 本科生=4.0 研究生=1.0",
				shown(chart(data.findViewById(R.id.listView1), 0)));

		// Menu entry subsection1 opens the college grid; cell 1 is rendered with a null
		// convertView and then clicked.
		pick(data, R.id.subsection1);
		CardXueyuanList colleges = next(data, CardXueyuanList.class);
		GridView grid = colleges.findViewById(R.id.gridview1);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("计算机学院", text(cell, R.id.name1));
		assertEquals("共有2个班级", text(cell, R.id.name2));
		grid.performItemClick(cell, 1, 1);

		CardBanjiInXueyuanList classes = next(colleges, CardBanjiInXueyuanList.class);
		assertEquals("计算机学院 近四年班级列表", classes.getTitle());
		ListView rows = refreshable(classes);
		View row = rows.getAdapter().getView(2, null, rows);// pull header, title row, first class
		assertEquals("计算机1901", text(row, R.id.ItemText0));
		// Clicking the class row opens its recharge chart. The per-capita figure in the title is
		// the mean of the two points: (180 + 300) / 2 = 240.
		rows.performItemClick(row, 2, 2);

		CardVouchersByDepnameChart vouchers = next(classes, CardVouchersByDepnameChart.class);
		assertEquals("学院班级:计算机学院-计算机1901 | 计算机1901班－人均充值：240元: 1=180.0 2=300.0",
				shown(chart(vouchers.findViewById(R.id.listView1), 0)));
	}

	@Test
	public void theRechargesOfADepartmentWithoutAClassName() throws Exception {
		// Inserts a holder whose class name is empty but whose department code is CS2101, then
		// opens the recharge chart directly with that code as intent data. The chart must come up
		// with an empty title and one zero point instead of failing.
		Statement st = CwisServer.db.createStatement();
		synchronized (CwisServer.db) {
			st.executeUpdate("INSERT INTO chart_card_holder VALUES ('300009', '王九', '本科生', '计算机学院', '', 'CS2101')");
		}
		try {
			DataAnalisisActivity hub = hub();
			CardVouchersByDepnameChart vouchers = Robolectric.buildActivity(CardVouchersByDepnameChart.class,
					StaticIntentHandleHelper.CreateIntent(hub, CardVouchersByDepnameChart.class, "CS2101")).setup().get();
			idleFor(1500);// the reply's header is college～department only
			assertEquals(" | 0元: 1=0.0", shown(chart(vouchers.findViewById(R.id.listView1), 0)));
		} finally {
			synchronized (CwisServer.db) {
				st.executeUpdate("DELETE FROM chart_card_holder WHERE accnum = '300009'");
			}
		}
	}

	@Test
	public void cardDataMenuChartsOperationsAndFeesAndOpensTheDealerScreens() throws Exception {
		CardDataMultichart data = open(hub(), 0, CardDataMultichart.class);
		// d0, d1 and d2 are ISO dates for today and the two days before; they are the x labels the
		// charts must show.
		String d0 = TODAY.toString(), d1 = TODAY.minusDays(1).toString(), d2 = TODAY.minusDays(2).toString();

		pick(data, R.id.subsection2);
		CardOperateMultichart operate = next(data, CardOperateMultichart.class);
		ListView charts = operate.findViewById(R.id.listView1);
		assertEquals("现金充值分天：人次汇总 | 人次汇总: " + d2 + "=1.0 " + d1 + "=2.0 " + d0 + "=1.0", shown(chart(charts, 0)));
		assertEquals("现金充值分天：金额汇总 | 金额汇总: " + d2 + "=50.0 " + d1 + "=300.0 " + d0 + "=80.0", shown(chart(charts, 1)));
		// The query button replaces chart 1 with the dealer-sales series while chart 0 is kept.
		operate.findViewById(R.id.bntquery).performClick();
		idleFor(1500);
		assertEquals("商户消费一年内按天：金额汇总 | 金额汇总: " + d1 + "=20.5 " + d0 + "=10.0", shown(chart(charts, 1)));

		pick(data, R.id.subsection6);
		CardFeeTimesCountMultichart fees = next(data, CardFeeTimesCountMultichart.class);
		assertEquals(d0 + "自助转帐交易次数与金额 | 人次: 人次=2.0 | 金额: 金额=160.0", shown(fees.findViewById(R.id.barChart1)));
		// The bar chart has a count set and an amount set; the amount set's maximum of 160 checks
		// that its scale follows the amounts.
		assertEquals(160f, ((Chart<?>) fees.findViewById(R.id.barChart1)).getData().getDataSets().get(1).getYMax(), 0f);// its scale
		charts = fees.findViewById(R.id.listView1);
		assertEquals("自助转帐" + d0 + "前60天交易次数 | 自助转帐: " + d1 + "=1.0 " + d0 + "=2.0", shown(chart(charts, 0)));
		assertEquals("自助转帐" + d0 + "前60天交易金额 | 自助转帐: " + d1 + "=30.0 " + d0 + "=160.0", shown(chart(charts, 1)));

		// Menu entries subsection4 and subsection5 must open the two dealer screens.
		pick(data, R.id.subsection4);
		next(data, functions_card_dealersales_report.class);
		pick(data, R.id.subsection5);
		next(data, functions_card_dealersales_compare.class);
	}

	@Test
	public void theFeeChartsOpenWhenTheFeeTypeListCannotBeHad() throws Exception {
		CardDataMultichart data = open(hub(), 0, CardDataMultichart.class);
		// With both card server addresses set to null_ServerIP, the fee-type request cannot
		// succeed. The screen must still open, with an empty spinner and no waiting dialog left
		// showing.
		ServerIP.card_ServerIP = ServerIP.lan_card_ServerIP = ServerIP.null_ServerIP;// the card server is out of reach
		pick(data, R.id.subsection6);
		CardFeeTimesCountMultichart fees = next(data, CardFeeTimesCountMultichart.class);
		assertEquals(0, ((Spinner) fees.findViewById(R.id.sp_feenum)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theRequestLogChartsThirtyDaysAndRefreshesTodaysCounts() throws Exception {
		DataAnalisisActivity hub = hub();
		shadowOf(hub.getListView()).performItemClick(1);
		// The controller is kept so the screen can be destroyed at the end, which stops its
		// repeated polling.
		ActivityController<CwisQuestLogMultichart> controller = Robolectric.buildActivity(CwisQuestLogMultichart.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		CwisQuestLogMultichart log = controller.get();
		idleFor(1500);
		String d0 = TODAY.toString(), d1 = TODAY.minusDays(1).toString(), d2 = TODAY.minusDays(2).toString();
		ListView charts = log.findViewById(R.id.listView1);
		assertEquals("最近30天每天系统访问连接次数 | 连接次数: " + d2 + "=1.0 " + d1 + "=2.0 " + d0 + "=3.0", shown(chart(charts, 0)));
		assertEquals("最近30天每天系统访问人数 | 访问人数: " + d2 + "=1.0 " + d1 + "=2.0 " + d0 + "=2.0", shown(chart(charts, 1)));
		Chart<?> live = log.findViewById(R.id.barChart1);
		// The live bar chart shows today's totals and agrees with the last points of the two
		// 30-day charts: 3 connections and 2 visitors.
		assertEquals(d0 + "Cwis服务器实时连接数和访问人数 | 连接次数: 连接次数=3.0 | 访问人数: 访问人数=2.0", shown(live));

		// a new visitor today shows at the next poll (every 5 s)
		Statement st = CwisServer.db.createStatement();
		synchronized (CwisServer.db) {
			st.executeUpdate("INSERT INTO chart_questlog (qtime, percode, questtype) VALUES (CURRENT_TIMESTAMP, '001101', 'Validation')");
		}
		try {
			// Six seconds covers one 5 s poll, after which connections go from 3 to 4 and visitors
			// from 2 to 3.
			idleFor(6000);
			assertEquals(d0 + "Cwis服务器实时连接数和访问人数 | 连接次数: 连接次数=4.0 | 访问人数: 访问人数=3.0", shown(live));
			assertEquals(4f, live.getData().getDataSets().get(0).getYMax(), 0f);// the scales follow
			assertEquals(3f, live.getData().getDataSets().get(1).getYMax(), 0f);
		} finally {
			synchronized (CwisServer.db) {
				st.executeUpdate("DELETE FROM chart_questlog WHERE percode = '001101'");
			}
			controller.pause().stop().destroy();// ends the polling
		}
	}

	@Test
	public void publicSpendingByYearMonthDepartmentAndSection() throws Exception {
		FinanceThreePublicMultichart spending = open(hub(), 2, FinanceThreePublicMultichart.class);
		ListView charts = refreshable(spending);
		// The total in the centre text is the sum of the slices: 1.8 + 0.8 + 0.5 + 3.0 = 6.1 (ten
		// thousands).
		assertEquals(CY + "年\n\"三公\"支出\n共计6.1万 | 三公支出: 公务接待:餐费=1.8万=1.8 公务用车:燃油费=0.8万=0.8 "
				+ "公务用车:维修费=0.5万=0.5 因公出国:差旅费=3.0万=3.0", shown(chart(charts, 0)));
		// The pull appends the previous year as row 1, whose total is 0.9 + 0.7 = 1.6.
		pullDown(spending);
		assertEquals((CY - 1) + "年\n\"三公\"支出\n共计1.6万 | 三公支出: 公务接待:餐费=0.9万=0.9 公务用车:燃油费=0.7万=0.7",
				shown(chart(charts, 1)));

		pick(spending, R.id.item1);
		// item1 gives one monthly chart per expense, 4 in all, matching the four slices of the
		// year chart.
		assertEquals(4, count(charts));
		assertEquals("公务接待:餐费" + CY + "年各月份三公支出 | 公务接待:餐费: 1月=1.2 2月=0.6", shown(chart(charts, 0)));
		pick(spending, R.id.item2);
		// Month, department and section totals each add up to the 6.1 of the year chart: 20000 +
		// 36000 + 5000 = 61000.
		assertEquals(CY + "年三公支出\n分月汇总 | 月汇总: 1月=20000.0 2月=36000.0 3月=5000.0", shown(chart(charts, 0)));
		pick(spending, R.id.item3);
		assertEquals(CY + "年三公支出\n部门汇总 | 部门汇总: 办公室=25000.0 海洋学院=30000.0 计算机学院=6000.0", shown(chart(charts, 0)));
		pick(spending, R.id.item4);
		assertEquals(CY + "年三公支出\n分支出名称汇总 | 分支出名称汇总: 公务接待=18000.0 公务用车=13000.0 因公出国=30000.0",
				shown(chart(charts, 0)));
	}

	@Test
	public void salariesOfAllMembersByBandsAndOfOnePersonByMonthAndYear() throws Exception {
		DataAnalisisActivity hub = hub();
		SalaryAllMemberMultichart all = open(hub, 3, SalaryAllMemberMultichart.class);
		assertEquals(CY + "年员工薪金年汇总曲线 | " + CY + "年各员工实发年工资: 张老师=10200.0 李老师=23800.0 陈老师=14400.0",
				shown(chart(refreshable(all), 0)));

		SalarySubsectionMultichart bands = open(hub, 4, SalarySubsectionMultichart.class);
		// The band counts follow the yearly totals above: 10200 and 14400 fall in the 1–2 band and
		// 23800 in the 2–3 band, giving 2 and 1.
		assertEquals(CY + "年实发工资汇总，分段人数分布 | " + CY + "年实发工资汇总，分段人数分布: 1-2万=2.0 2-3万=1.0",
				shown(chart(refreshable(bands), 0)));

		SalaryPersonalMultichart personal = open(hub, 5, SalaryPersonalMultichart.class);
		ListView charts = refreshable(personal);
		String items = "基本工资=%s 绩效工资=%s 住房公积金=%s 实发工资=%s";
		String average = " | 全校:月均: " + String.format(items, "5000.0", "4500.0", "1000.0", "8066.67");
		// One chart per month of the current year that has salary data. The pull appends the
		// previous year's January as row 2.
		assertEquals(2, count(charts));
		assertEquals(CY + "年个人－校均工资比较 | 陈老师:1月: " + String.format(items, "5000.0", "3000.0", "1000.0", "6700.0") + average,
				shown(chart(charts, 0)));
		assertEquals(CY + "年个人－校均工资比较 | 陈老师:2月: " + String.format(items, "5000.0", "4000.0", "1000.0", "7700.0") + average,
				shown(chart(charts, 1)));
		pullDown(personal);
		assertEquals((CY - 1) + "年个人－校均工资比较 | 陈老师:1月: " + String.format(items, "4800.0", "3000.0", "960.0", "6560.0")
				+ " | 全校:月均: " + String.format(items, "4300.0", "2500.0", "860.0", "5755.0"), shown(chart(charts, 2)));
	}

	@Test
	public void aDesignersQueryOfAPersonWithoutSalaryThisYearThenEarlierYears() throws Exception {
		// Grants the designer login the personal-salary screen and gives another person salary
		// only for last year. The query for this year finds nothing and must still close the
		// waiting dialog; the pull then shows last year.
		Statement st = CwisServer.db.createStatement();
		synchronized (CwisServer.db) {
			st.executeUpdate("INSERT INTO grants (percode, p_name, granted) VALUES ('00000099', 'SalaryPersonalMultichart', '1')");
			st.executeUpdate("INSERT INTO chart_salary VALUES ('000003', '刘老师', " + (CY - 1) + ", 1, 4000, 2000, 800, 100)");
		}
		try {
			DataAnalisisActivity hub = next(tile(loggedIn("王设计", "00000099"), 1), DataAnalisisActivity.class);
			SalaryPersonalMultichart personal = open(hub, 5, SalaryPersonalMultichart.class);
			((EditText) personal.findViewById(R.id.percodes)).setText("000003");
			click(personal.findViewById(R.id.bntquery));
			idleFor(1500);// no salary this year
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			pullDown(personal);
			assertEquals((CY - 1) + "年个人－校均工资比较", chart(refreshable(personal), 0).getDescription());
		} finally {
			synchronized (CwisServer.db) {
				st.executeUpdate("DELETE FROM grants WHERE percode = '00000099' AND p_name = 'SalaryPersonalMultichart'");
				st.executeUpdate("DELETE FROM chart_salary WHERE percode = '000003'");
			}
		}
	}

	@Test
	public void studentFeesByYearBillsAndCategory() throws Exception {
		TysfStudentsMultichart students = open(hub(), 6, TysfStudentsMultichart.class);
		ListView charts = refreshable(students);
		assertEquals(SY + "年 财务收费系统中各类学生人数 | " + SY + "年学生人数: 专科生=1.0 本科生=2.0 研究生=1.0", shown(chart(charts, 0)));
		pullDown(students);
		assertEquals((SY - 1) + "年 财务收费系统中各类学生人数 | " + (SY - 1) + "年学生人数: 专科生=1.0 本科生=2.0", shown(chart(charts, 1)));
		pick(students, R.id.subsection3);// the category sub-menu's own entry: the charts stay
		assertEquals(2, count(charts));

		pick(students, R.id.subsection1);
		// subsection1 adds the fee-collection chart, with amounts in ten thousands per school
		// year.
		assertEquals(3, count(charts));
		assertEquals("近几年学生收费收缴情况 | 欠款合计（万元）: " + (SY - 1) + "=1.0 " + SY + "=2.0 | 已收合计（万元）: "
				+ (SY - 1) + "=7.0 " + SY + "=10.0", shown(chart(charts, 0)));
		// pick also matches by title, which is how a sub-menu entry without a known id is chosen.
		pick(students, "本科生");
		assertEquals("近几年本科生学生人数 | 本科生: " + (SY - 1) + "=2.0 " + SY + "=2.0", shown(chart(charts, 0)));
	}

	@Test
	public void studentFeesShowTheFractionOfTenThousandYuan() throws Exception {
		Statement st = CwisServer.db.createStatement();
		synchronized (CwisServer.db) {
			// The row inserted for three school years back must show 0.5 in both series, so
			// fractions of ten thousand are kept and not truncated to 0.
			st.executeUpdate("INSERT INTO chart_tysf_student VALUES ('T009', " + (SY - 3) + ", '本科生', 10000, 5000)");
		}
		try {
			TysfStudentsMultichart students = open(hub(), 6, TysfStudentsMultichart.class);
			pick(students, R.id.subsection1);
			assertEquals("近几年学生收费收缴情况 | 欠款合计（万元）: " + (SY - 3) + "=0.5 " + (SY - 1) + "=1.0 " + SY + "=2.0 | 已收合计（万元）: "
					+ (SY - 3) + "=0.5 " + (SY - 1) + "=7.0 " + SY + "=10.0", shown(chart(refreshable(students), 0)));
		} finally {
			synchronized (CwisServer.db) {
				st.executeUpdate("DELETE FROM chart_tysf_student WHERE xh = 'T009'");
			}
		}
	}

	@Test
	public void gradesAnalysisChartsEveryAnalysisOfItsMenu() throws Exception {
		ZfjwStudentsMultichart grades = open(hub(), 7, ZfjwStudentsMultichart.class);
		idleFor(1500);// the colleges teaching this term: 信息学院, 外国语学院, 海洋学院
		Spinner colleges = grades.findViewById(R.id.sp_xy);
		// College position 2 must be the expected one; selecting it loads its classes, teachers
		// and courses before the charts are read.
		assertEquals("海洋学院", ((DropListAdapter.ListItem) colleges.getItemAtPosition(2)).text);
		colleges.setSelection(2);
		idleFor(1500);// its classes, teachers and courses
		ListView charts = grades.findViewById(R.id.listView1);
		assertEquals((SY - 6) + "年历年学生人数 | 历年学生人数: " + (SY - 1) + "=5.0 " + SY + "=2.0", shown(chart(charts, 0)));
		Spinner courses = grades.findViewById(R.id.sp_kcmc);
		assertEquals(2, courses.getCount());// 海洋学, 高等数学: each once

		// menu entry -> charts it adds (one per request)
		int[][] analyses = { { R.id.subsection01, 1 }, { R.id.subsection02, 2 }, { R.id.subsection03, 1 },
				{ R.id.subsection04, 1 }, { R.id.subsection11, 2 }, { R.id.subsection12, 3 }, { R.id.subsection13, 2 },
				{ R.id.subsection14, 1 }, { R.id.subsection15, 1 }, { R.id.subsection21, 3 }, { R.id.subsection22, 1 },
				{ R.id.subsection23, 1 }, { R.id.subsection31, 2 }, { R.id.subsection32, 1 }, { R.id.subsection33, 1 },
				{ R.id.subsection34, 1 }, { R.id.subsection35, 1 }, { R.id.subsection41, 1 }, { R.id.subsection42, 2 },
				{ R.id.subsection43, 1 }, { R.id.subsection44, 1 }, { R.id.subsection45, 2 }, { R.id.subsection51, 1 },
				{ R.id.subsection52, 1 }, { R.id.subsection53, 1 }, { R.id.subsection54, 1 }, { R.id.subsection55, 1 } };
		// For each entry, waits up to 40 × 100 ms for the chart count to reach the expected
		// number. The assertion message is the resource entry name, so a failure names the menu
		// entry. Every chart's first data set must hold points.
		for (int[] analysis : analyses) {
			pick(grades, analysis[0]);
			for (int wait = 0; wait < 40 && count(charts) < analysis[1]; wait++)
				idleFor(100);
			assertEquals(grades.getResources().getResourceEntryName(analysis[0]), analysis[1], count(charts));
			for (int i = 0; i < analysis[1]; i++)
				assertFalse(chart(charts, i).getData().getDataSets().get(0).getYVals().isEmpty());
		}
		// Term labels are start year, end year and term number, joined by dashes.
		String t1 = (SY - 1) + "-" + SY + "-2", t2 = SY + "-" + (SY + 1) + "-2";
		pick(grades, R.id.subsection43);
		assertEquals("海洋学院" + (SY - 6) + "年开始各学期补考人数 | 补考人数: " + t1 + "=1.0 " + t2 + "=1.0 | 补考人次: "
				+ t1 + "=1.0 " + t2 + "=1.0", shown(chart(charts, 0)));
		pick(grades, R.id.subsection11);
		// The course average chart has one bar per class that took the course.
		assertEquals("《海洋学》课程平均成绩 | 课程平均成绩: 海洋一班=67.4 海洋二班=81.5", shown(chart(charts, 0)));

		// After ShowResultData is picked, subsection23 must write one college average per line,
		// name and value separated by "～", into a visible editText1 ending with an empty line.
		pick(grades, R.id.ShowResultData);
		pick(grades, R.id.subsection23);
		EditText result = grades.findViewById(R.id.editText1);
		assertTrue(result.isShown());
		assertEquals("海洋学院～69.1\r\n计算机学院～80.0\r\n\r\n", result.getText().toString());
	}

	@Test
	public void theNewQueryTileOpensABarChart() throws Exception {
		// Tile 9 opens a bar chart whose screen title and chart description must both be set.
		BarChartActivity query = next(tile(loggedIn("陈老师", "001101"), 9), BarChartActivity.class);
		assertEquals("备新查询", query.getTitle());
		assertEquals("备新查询", ((Chart<?>) query.findViewById(R.id.barChart1)).getDescription());
	}

	@Test
	public void aYearWithoutDataClosesTheWaitingDialog() throws Exception {
		DataAnalisisActivity hub = hub();
		SalaryPersonalMultichart personal = open(hub, 5, SalaryPersonalMultichart.class);
		// The first pull reaches last year; the second finds no data, so the count stays at 3 (two
		// months this year, one last year) and the waiting dialog must be closed.
		pullDown(personal);
		pullDown(personal);// no salary two years ago
		assertEquals(3, count(refreshable(personal)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		TysfStudentsMultichart students = open(hub, 6, TysfStudentsMultichart.class);
		pullDown(students);
		pullDown(students);// no fees two school years ago
		assertEquals(2, count(refreshable(students)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- the app's way in ----

	/** Logs in as 陈老师 and taps 数据分析 on the 校内应用 tab. */
	static DataAnalisisActivity hub() throws InterruptedException {
		return next(tile(loggedIn("陈老师", "001101"), 1), DataAnalisisActivity.class);
	}

	/** Taps the tile at position on the 校内应用 tab (fragment_fifth); the app's clock set to today. */
	static MainActivity tile(MainActivity main, int position) {
		// Sets Robolectric's clock to wall time so the app's date-based requests refer to the same
		// today as TODAY. Unlike the tile helper in FifthTabTest, it neither idles nor returns the
		// intent; next consumes the intent later.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ViewPager pager = main.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.gridview1);
		grid.performItemClick(null, position, position);
		return main;
	}

	static <T extends Activity> T open(DataAnalisisActivity hub, int position, Class<T> screen) throws InterruptedException {
		// Position counts rows of the hub list, in the order asserted by the first test.
		shadowOf(hub.getListView()).performItemClick(position);
		return next(hub, screen);
	}

	/** Starts the activity the given one asked for, and lets its first requests answer. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		// Because the intent is consumed here, screens started one after another must be opened in
		// the order they were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idleFor(1500);
		return a;
	}

	/** Picks the options-menu entry with this id or title. */
	static void pick(Activity a, Object idOrTitle) throws InterruptedException {
		// The PopupMenu only supplies an empty Menu to fill. Calling create, prepare and then
		// select mirrors the framework's order, so items changed in onPrepareOptionsMenu are seen
		// as the user would see them. If nothing matches, null is handed to onOptionsItemSelected.
		Menu menu = new PopupMenu(a, null).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		a.onOptionsItemSelected(find(menu, idOrTitle));
		idleFor(1200);
	}

	/**
	 * Searches depth-first through sub-menus. An Integer matches the item id after boxing; a
	 * String matches only if getTitle returns an equal String.
	 */
	static MenuItem find(Menu menu, Object idOrTitle) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (idOrTitle.equals(item.getItemId()) || idOrTitle.equals(item.getTitle()))
				return item;
			MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), idOrTitle) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** A pull from the top of the screen's pull-to-refresh list, past the release point. */
	static void pullDown(Activity a) throws InterruptedException {
		PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// Down at y 0, moves to 40 and then 600, and up at 600, all stamped with the same time t.
		// The 600 px travel passes the release point, so lifting starts a refresh, and the idle
		// lets the load finish.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 0, 40, 600, 600 };
		for (int i = 0; i < actions.length; i++)
			p.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 0, ys[i], 0));
		idleFor(1200);
	}

	// ---- what the screens show ----

	static ListView refreshable(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Lists with a pull header wrap their adapter. Unwrapping means count and chart use
		// positions of data rows only, unlike the raw getAdapter used with the class list.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView list) {
		return adapter(list).getCount();
	}

	/** The chart of the list's row at position, as the list's adapter builds it. */
	static Chart<?> chart(ListView list, int position) {
		// Renders a fresh row with a null convertView, so the chart reflects the adapter's current
		// data even for rows that are off screen.
		return (Chart<?>) adapter(list).getView(position, null, list).findViewById(R.id.chart);
	}

	/** "title | data set label: x=value ..." for each data set. */
	static String shown(Chart<?> chart) {
		// Pie charts carry their title as centre text, other charts as description. Each entry is
		// printed with the x label at its x index and its float value, for example 2.0.
		StringBuilder s = new StringBuilder(chart instanceof PieChart ? ((PieChart) chart).getCenterText() : chart.getDescription());
		ChartData<?> data = chart.getData();
		for (DataSet<?> set : data.getDataSets()) {
			s.append(" | ").append(set.getLabel()).append(':');
			for (Entry e : set.getYVals())
				s.append(' ').append(data.getXVals().get(e.getXIndex())).append('=').append(e.getVal());
		}
		return s.toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
