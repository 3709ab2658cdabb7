/*
 * Exercises the salary, project, loan and graduation screens reached from tab 2 of the main pager,
 * with the seed data queried as of a fixed instant. A @Before sets the shadow clock to that
 * instant, because the screens query relative to today. An @After zeroes PreQuerytime, so a click
 * time from this test does not carry into the next one. Screens are opened by tile, or by
 * longPressAndPick and pick, which build the activity from the application's next started intent
 * and idle so its first query finishes. click moves the clock and sets the click-delay time back
 * before every press, and text reads rows by inflating adapter views.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.resultactivitys.tianyi_project_budget;
import lvz.cwisclient.resultactivitys.tianyi_project_detail;

/** Salary, projects and tuition, loans and graduation status (tiles of 常用查询) against the stand-in. */
public class FinanceGraduateTest extends AppTestBase {

	/** The seed data is of 2019: the app's clock reads 10 June 2019. */
	@Before
	public void june2019() {
		long target = Instant.parse("2019-06-10T12:00:00Z").toEpochMilli();
		// advanceBy takes a duration, so the gap between the target and the current reading is
		// applied to land exactly on the target.
		ShadowSystemClock.advanceBy(Duration.ofMillis(target - ShadowSystem.currentTimeMillis()));
	}

	/** The clock goes back for the next test: forget this test's last click time. */
	@After
	public void forgetClickTime() {
		StaticClickDelay.PreQuerytime = 0;
	}

	@Test
	public void salaryOfAMonthAndTotalsOfAYear() throws Exception {
		Activity xinchou = tile(loggedIn("张老师", "000001"), 0, functions_ty_xinchou.class);
		ListView list = xinchou.findViewById(R.id.listview1);
		// the teacher's automatic query: June 2019, the zero 补贴 left out
		assertEquals(3, list.getCount());
		assertEquals("基本工资", text(list, 0, R.id.xinchouname1));
		assertEquals("7181.20元", text(list, 2, R.id.xinchouvalue2));

		((NumberPicker) xinchou.findViewById(R.id.date_picker_month)).setValue(5);
		click(xinchou, R.id.bntquery);
		assertEquals(4, list.getCount());
		assertEquals("补贴", text(list, 1, R.id.xinchouname2));
		assertEquals("300.00元", text(list, 1, R.id.xinchouvalue2));

		// The year query fills the same four rows with yearly totals, such as 8400.00 in row 0.
		click(xinchou, R.id.bntyearquery);
		assertEquals(4, list.getCount());
		assertEquals("8400.00元", text(list, 0, R.id.xinchouvalue1));
		assertEquals("14392.40元", text(list, 3, R.id.xinchouvalue1));

		((NumberPicker) xinchou.findViewById(R.id.date_picker_month)).setValue(1); // no salary
		click(xinchou, R.id.bntquery);
		assertEquals(0, list.getCount());
		// Saving after the empty month still writes the file and names it in a dialog, and none of
		// the earlier rows end up in it.
		shadowOf(xinchou).clickMenuItem(R.id.data_save);
		assertTrue(message().endsWith("薪酬明细汇总.csv"));
		assertFalse(FilePathHelper.ReadStringInfo(MainActivity.temppath + "/薪酬明细汇总.csv").contains("基本工资"));
	}

	@Test
	public void teacherProjectsOpenTheirSpendingAndBudget() throws Exception {
		Activity xiangmu = tile(loggedIn("张老师", "000001"), 1, functions_ty_xiangmu.class);
		click(xiangmu, R.id.bntquery);
		ListView list = xiangmu.findViewById(R.id.listview1);
		assertEquals(2, list.getCount());
		assertEquals("项目代码:JY2019003", text(list, 0, R.id.ItemText2));
		assertEquals("项目余额:0元", text(list, 0, R.id.ItemText3));
		assertEquals("项目代码:KY2018012", text(list, 1, R.id.ItemText2));

		// On a project row, context-menu item 0 opens the spending detail and item 1 opens the
		// budget.
		Activity detail = longPressAndPick(list, 1, 0, tianyi_project_detail.class);
		ListView rows = detail.findViewById(android.R.id.list);
		assertEquals(5, rows.getCount()); // header, title, newest first
		assertEquals("序号", text(rows, 1, R.id.ItemText0));
		assertEquals("舟山采样差旅", text(rows, 2, R.id.ItemText6));
		assertEquals("水质传感器", text(rows, 4, R.id.ItemText6));

		Activity budget = longPressAndPick(list, 1, 1, tianyi_project_budget.class);
		rows = budget.findViewById(android.R.id.list);
		assertEquals(5, rows.getCount());
		assertEquals("设备费", text(rows, 2, R.id.ItemText2));
		assertEquals("36000.00", text(rows, 2, R.id.ItemText6));
		assertEquals("35%", text(rows, 4, R.id.ItemText7));
		shadowOf(budget).clickMenuItem(R.id.data_save);
		String file = MainActivity.temppath + "/项目预算明细2019-KY2018012.csv";
		assertEquals("项目预算明细保存到文件:" + file, message());
		// In the saved line, 20000.00 equals 7099.50 plus 12900.50, and 7099.50 over 20000.00 is
		// 35.4975 percent, which is shown as 35%.
		assertTrue(FilePathHelper.ReadStringInfo(file).contains("3,KY2018012,差旅费,是,20000.00,7099.50,12900.50,35%"));
	}

	@Test
	public void earlyInJanuaryAProjectOpensTheYearItWasListedFor() throws Exception {
		long target = Instant.parse("2020-01-05T12:00:00Z").toEpochMilli();
		// The clock moves on from the @Before instant to early in the following January.
		ShadowSystemClock.advanceBy(Duration.ofMillis(target - ShadowSystem.currentTimeMillis()));
		Activity xiangmu = tile(loggedIn("张老师", "000001"), 1, functions_ty_xiangmu.class);
		click(xiangmu, R.id.bntquery); // 1 to 9 January: the projects of 2019
		ListView list = xiangmu.findViewById(R.id.listview1);
		assertEquals("项目代码:KY2018012", text(list, 1, R.id.ItemText2));
		Activity budget = longPressAndPick(list, 1, 1, tianyi_project_budget.class);
		// The intent's string pairs the year the project was listed for with its code, not the
		// year the clock now reads.
		assertEquals("2019,KY2018012", StaticIntentHandleHelper.GetStringFromIntent(budget.getIntent()));
		assertEquals(5, ((ListView) budget.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void studentTuitionRowsOfferNoProjectMenu() throws Exception {
		Activity xiangmu = tile(loggedIn("孙同学", "201501010103"), 1, functions_ty_xiangmu.class);
		// The student button switches the query to tuition rows.
		click(xiangmu, R.id.rb_student);
		click(xiangmu, R.id.bntquery);
		ListView list = xiangmu.findViewById(R.id.listview1);
		assertEquals(2, list.getCount());
		assertEquals("姓名:孙同学", text(list, 0, R.id.ItemText2));
		assertEquals("住宿费", text(list, 0, R.id.ItemText4));
		assertEquals("600.00元", text(list, 0, R.id.ItemText8));
		// back to 教工 without a new query: the rows are still tuition, whose name is no project code
		click(xiangmu, R.id.rb_teacher);
		// The long press must open no dialog, so the latest dialog is the same object before and
		// after.
		Dialog before = ShadowDialog.getLatestDialog();
		row(list, 0).performLongClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void teacherLoansUpToToday() throws Exception {
		Activity loans = tile(loggedIn("张老师", "000001"), 2, functions_ty_loanvalue.class);
		ListView list = loans.findViewById(R.id.listview1);
		// The note sums up the loans: two of them, for 7000.00 in total.
		assertTrue(((TextView) loans.findViewById(R.id.notetext)).getText().toString().contains("共2笔借款, 合计7000.00元"));
		assertEquals(2, list.getCount());
		assertEquals("凭证号:JK20190301", text(list, 0, R.id.name1));
		assertEquals("项目名称:程序设计课程改革", text(list, 1, R.id.name6));
	}

	@Test
	public void aStudentQueriesLoansAndSalaryWithoutTheTeachersWaitingDialog() throws Exception {
		MainActivity main = loggedIn("孙同学", "201501010103");
		Activity loans = tile(main, 2, functions_ty_loanvalue.class);
		click(loans, R.id.bntquery);
		// A student with no loans sees only the no-loan note.
		assertEquals("您无借款！", ((TextView) loans.findViewById(R.id.notetext)).getText().toString());

		// The same main screen is reused, so this tile is clicked in the same session.
		Activity xinchou = tile(main, 0, functions_ty_xinchou.class);
		click(xinchou, R.id.bntquery);
		ListView list = xinchou.findViewById(R.id.listview1);
		assertEquals("勤工助学", text(list, 0, R.id.xinchouname1));
		assertEquals("300.00元", text(list, 0, R.id.xinchouvalue1));
	}

	@Test
	public void graduationStatusOfAClassPickedFromTheLists() throws Exception {
		Activity grad = tile(loggedIn("张老师", "000001"), 8, functions_graduatus_list.class);
		assertEquals("2015", ((EditText) grad.findViewById(R.id.stdyear)).getText().toString());
		// Clicking the class field starts a worker, which then starts the pick screen that pick
		// waits for.
		grad.findViewById(R.id.classname).performClick();
		pick("计算机1501", "海洋1501", "计算机1501", "计算机1502");
		assertEquals("计算机1501", ((EditText) grad.findViewById(R.id.classname)).getText().toString());
		grad.findViewById(R.id.xh_xm_xb).performClick();
		pick("201501010102-钱同学-女", "201501010101-赵同学-男", "201501010102-钱同学-女", "201501010103-孙同学-男");

		grad.findViewById(R.id.bntclasses).performClick();
		idleFor(3000);
		ListView list = grad.findViewById(android.R.id.list);
		assertEquals(5, list.getCount()); // header, title, three students
		String[][] expected = { { "赵同学", "未退卡", "正常", "正常", "欠学分费" }, { "钱同学", "正常", "未还书", "欠学杂费", "正常" },
				{ "孙同学", "正常", "正常", "欠学杂费", "正常" } };
		int[] ids = { R.id.name3, R.id.name5, R.id.name6, R.id.name7, R.id.name8 };
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < ids.length; c++)
				assertEquals(expected[r][c], text(list, r + 2, ids[c]));
		// Column name9 reads 无数据 for the first student.
		assertEquals("无数据", text(list, 2, R.id.name9));

		// Row 3 is the second student, whose 未还书 and 欠学杂费 cells match the library and fee lines of
		// the message.
		list.performItemClick(null, 3, 3);
		assertTrue(message().contains("图书馆未还册数：2\r\n   超期或罚没金额：1.50\r\n财务学杂费未交金额：1000.00\r\n"));
	}

	@Test
	public void graduationAsksForAClassAndAStudentFirst() throws Exception {
		Activity grad = tile(loggedIn("张老师", "000001"), 8, functions_graduatus_list.class);
		grad.findViewById(R.id.xh_xm_xb).performClick();
		// Asking for students before a class is picked only shows a toast.
		assertEquals("请选择一个班级", ShadowToast.getTextOfLatestToast());
		grad.findViewById(R.id.bntperson).performClick();
		assertEquals("请选择一个学生的信息", ShadowToast.getTextOfLatestToast());
		idleFor(500);
		// Neither press may start a screen, so no intent is waiting.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps tile pos of 常用查询 and builds the screen it starts; lets its first query finish. */
	static Activity tile(MainActivity main, int pos, Class<? extends Activity> cls) throws Exception {
		ViewPager pager = main.findViewById(R.id.pager);
		// This switch may scroll smoothly, so the short idle lets page 2's fragment view exist
		// before its grid is read.
		pager.setCurrentItem(2);
		idleFor(200);
		GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.gridview1);
		// Unlike the other test file, the tile is chosen by its grid position, not by its caption.
		grid.performItemClick(null, pos, pos);
		return started(cls);
	}

	static Activity started(Class<? extends Activity> cls) throws Exception {
		// The intent is read from the application's shadow, not from a given activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// The 2000 ms idle lets the new screen's automatic first query be handled.
		idleFor(2000);
		return a;
	}

	static void click(Activity a, int id) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// As in the other test file, this makes the last query time look long past, so the press
		// is taken as a new query.
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		a.findViewById(id).performClick();
		idleFor(2000);
	}

	/** Long-presses row pos and picks item of its context menu; returns the screen it starts. */
	static Activity longPressAndPick(ListView list, int pos, int item, Class<? extends Activity> cls) throws Exception {
		row(list, pos).performLongClick();
		// The context menu shows as an AlertDialog whose list items are clicked by position.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		return started(cls);
	}

	/** The row view at pos, laid out in its list. */
	static View row(ListView list, int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		// pos is an adapter position, so the first visible position is subtracted to find the
		// child; a row outside the 1920-pixel height gives null.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Waits for the pick screen the worker thread starts, checks its rows and taps the one chosen. */
	static void pick(String choice, String... rows) throws Exception {
		Intent intent = null;
		// The pick screen is started from a worker thread, so this polls every 100 ms, up to about
		// five seconds in all.
		for (int i = 0; i < 50 && intent == null; i++) {
			Thread.sleep(100);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Thread.sleep(300);
		Activity select = Robolectric.buildActivity(functions_waitingselect_listview.class, intent).setup().get();
		ListView list = select.findViewById(R.id.listview1);
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], text(list, i, R.id.text));
		// A choice not found in rows gives -1 as the position.
		int at = java.util.Arrays.asList(rows).indexOf(choice);
		list.performItemClick(null, at, at);
		idleFor(1000);
	}

	static String text(ListView list, int pos, int id) {
		// A fresh view is inflated for each call, so this works without layout, unlike row.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}
}
