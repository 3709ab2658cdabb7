package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.ixreria.pulltorefresh.library.PullToRefreshGridView;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.standin.CwisServer;

/** 教务: timetable, course auditing, grades, average grades (tiles 4-7 of the 常用查询 tab). */
public class JwTest extends AppTestBase {

	/** The app's calendar (android.text.format.Time) reads the emulated clock: a Wednesday of term 2016-2017-1. */
	@Before
	public void inTheAutumnTerm2016() {
		// The moment is built in UTC and set on the emulated clock, so term and week reckoning
		// give the same result on every run and fall in the term the header assertions expect.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2016, 10, 12, 9, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
	}

	@Test
	public void theTimetableLaysAStudentsWeekOutByDayAndPeriod() throws Exception {
		functions_jw_kebiao kebiao = openTile(loggedIn("赵同学", "201501010101"), 4, functions_jw_kebiao.class);
		GridView week = kebiao.findViewById(R.id.gridview1);
		// One grid item per weekday, Monday at index 0.
		assertEquals(7, week.getAdapter().getCount());
		assertTrue(((TextView) kebiao.findViewById(R.id.todayinfo)).getText().toString().startsWith("2016-2017学年"));
		assertTrue(text(week, 0, R.id.xuenian).startsWith("第1学期"));
		// Each day cell has numbered classname and classroom fields per period slot; a course
		// shows as teacher, name and week range.
		assertEquals("(张老师)高等数学{1-16周}", text(week, 0, R.id.classname1));
		assertEquals("A101", text(week, 0, R.id.classroom2));
		assertEquals("(李老师)大学英语{1-16周}", text(week, 0, R.id.classname3));
		// A course held in two rooms lists both, separated by a space.
		assertEquals("B201 B305", text(week, 0, R.id.classroom3));
		// A free slot holds an empty string rather than leaving the field unset.
		assertEquals("", text(week, 1, R.id.classname1));
		assertEquals("(张老师)高等数学{1-16周}", text(week, 2, R.id.classname4));
		assertEquals("(张老师)数据结构{1-16周}", text(week, 4, R.id.classname7));
		assertEquals("(李老师)大学英语{2-8周}", text(week, 5, R.id.classname1));
	}

	@Test
	public void aTeachersCodeGivesTheirWeekAndACourseWithoutTimeOrRoomLeavesEmptyCells() throws Exception {
		functions_jw_kebiao kebiao = openTile(loggedIn("张老师", "000001"), 4, functions_jw_kebiao.class);
		GridView week = kebiao.findViewById(R.id.gridview1);
		assertEquals("(张老师)高等数学{1-16周}", text(week, 1, R.id.classname2));
		assertEquals("A102 A203", text(week, 1, R.id.classroom2));
		// A course with no time or room set leaves its slot empty instead of being placed
		// anywhere.
		assertEquals("", text(week, 4, R.id.classroom5));
		((EditText) kebiao.findViewById(R.id.percode)).setText("000003");
		kebiao.findViewById(R.id.bntquery).performClick();
		idleFor(2000);
		// A code with no timetable still yields seven day cells, each with empty slots.
		assertEquals(7, week.getAdapter().getCount());
		for (int day = 0; day < 7; day++)
			assertEquals("", text(week, day, R.id.classname1) + text(week, day, R.id.classname5));
	}

	@Test
	public void courseAuditingGoesFromCollegesToCoursesToSessionsAndToday() throws Exception {
		functions_jw_cengke colleges = openTile(loggedIn("赵同学", "201501010101"), 5, functions_jw_cengke.class);
		GridView grid = colleges.findViewById(R.id.gridview1);
		// Item 0 plus three colleges; item 0 opens the today picker further down.
		assertEquals(1 + 3, grid.getAdapter().getCount());
		assertEquals("信息学院", text(grid, 1, R.id.name1));
		assertEquals("共4门课程", text(grid, 1, R.id.name2));
		assertEquals("外国语学院", text(grid, 2, R.id.name1));

		click(grid, 1);
		Activity courses = start(colleges, functions_jw_cengke_xykc.class);
		ListView list = ((PullToRefreshListView) courses.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Six rows: two come before the four courses, and row 1 holds the column titles, so the
		// courses sit at 2 to 5.
		assertEquals(1 + 1 + 4, list.getAdapter().getCount());
		assertEquals("课程名", text(list, 1, R.id.ItemText0));
		assertEquals("高等数学", text(list, 5, R.id.ItemText0));
		assertEquals("000001", text(list, 5, R.id.ItemText2));

		click(list, 5);
		Activity sessions = start(courses, functions_jw_cengke_xykcxx.class);
		assertEquals("《高等数学》本学期排课", sessions.getTitle().toString());
		GridView cells = ((PullToRefreshGridView) sessions.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertEquals(2, cells.getAdapter().getCount());
		assertEquals("选课课号:2016201701", text(cells, 0, R.id.name1));
		assertEquals("上课班级:计算机1502", text(cells, 1, R.id.name8));

		// Item 0 of the college grid opens a number picker; choosing 0 and confirming starts the
		// screen of today's courses across all colleges.
		click(grid, 0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.number)).setValue(0);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		Activity today = start(colleges, functions_jw_cengke_today_kcxx.class);
		assertEquals("今日全校课程 当天所有排课", today.getTitle().toString());
		cells = ((PullToRefreshGridView) today.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(cells.getAdapter().getCount() >= 2);
		assertTrue(text(cells, 1, R.id.name2).startsWith("课程名称:"));
	}

	@Test
	public void anEmptyCollegeListShowsTheToastInsteadOfANullCell() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		// Adds a later term that has no course data, so the college list comes back empty; the
		// finally delete restores the table for other tests.
		CwisServer.db.createStatement().execute("INSERT INTO jw_terms VALUES ('2017-2018', '1', '2017-09-04')");
		try {
			functions_jw_cengke colleges = openTile(main, 5, functions_jw_cengke.class);
			assertEquals("数据为空或网络不通", ShadowToast.getTextOfLatestToast());
			// Empty data leaves the grid with no items and shows a toast instead of one blank
			// cell.
			assertEquals(0, ((GridView) colleges.findViewById(R.id.gridview1)).getAdapter().getCount());
		} finally {
			CwisServer.db.createStatement().execute("DELETE FROM jw_terms WHERE xn = '2017-2018'");
		}
	}

	@Test
	public void gradesAreNumberedPerYearSavedAsCsvAndAskForAStudentCode() throws Exception {
		functions_jw_chengji grades = openTile(loggedIn("赵同学", "201501010101"), 6, functions_jw_chengji.class);
		ListView list = grades.findViewById(R.id.listview1);
		assertEquals(1 + 4, list.getAdapter().getCount());
		String numbers = "";
		for (int i = 1; i <= 4; i++)
			numbers += text(list, i, R.id.name0);
		// The first column numbers rows within each year and restarts at 1 for a new year, so
		// three rows of one year and one of the next read 1, 2, 3, 1.
		assertEquals("1231", numbers);
		assertEquals("张老师", text(list, 1, R.id.name3));
		assertEquals("88", text(list, 1, R.id.name5));
		assertEquals("数据结构", text(list, 4, R.id.name4));
		// A course without a grade shows an empty grade field.
		assertEquals("", text(list, 4, R.id.name5));
		assertEquals("基本信息:201501010101,赵同学,男,计算机1501,计算机科学与技术,信息学院",
				((TextView) grades.findViewById(R.id.xsbaseinfo)).getText().toString());

		// The save menu item writes a CSV into MainActivity.temppath: one title line plus one line
		// per grade, 1 + 4 = 5.
		shadowOf(grades).clickMenuItem(R.id.data_save);
		List<String> csv = Files.readAllLines(new File(MainActivity.temppath, "成绩信息文件.csv").toPath());
		assertEquals(Arrays.asList("序号,学年,学期,教师,课程名称,成绩,学分,绩点分"), csv.subList(0, 1));
		assertEquals(5, csv.size());

		((EditText) grades.findViewById(R.id.percode)).setText("000001");
		grades.findViewById(R.id.bntquery).performClick();
		// A code that is not a student's is refused with a toast.
		assertEquals("请输入学生学号...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void averageGradesCompareTermsAndTheYearAndRankTheStudent() throws Exception {
		functions_jw_chengji_avg avg = openTile(loggedIn("赵同学", "201501010101"), 7, functions_jw_chengji_avg.class);
		ListView list = avg.findViewById(R.id.listview1);
		// Picks go year, class, student: the refused-tap test shows the student list is refused
		// until a class is picked.
		pick(avg, R.id.stdyear, "2015");
		pick(avg, R.id.classname, "计算机1501");
		pick(avg, R.id.xh_xm_xb, "201501010101-赵同学-男");

		press(avg, R.id.bntcompareavg);
		assertEquals(1 + 2, list.getAdapter().getCount());
		// row joins fields name1 to name6 with single spaces, so one string checks a whole row.
		assertEquals("2015-2016-1 82.86 83.86 82.86/84.86 81.50 81.50", row(list, 1));

		press(avg, R.id.bntqxgrade100);
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertEquals("1 2016-2017/0 周同学/男 84.00/2 计算机1601 计算机科学与技术", row(list, 1));

		press(avg, R.id.bntrankingavg);
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertEquals("2/2 计算机1501 2015-2016 1 201501010101 赵同学", row(list, 1));
		assertEquals("3/4 2015级 2015-2016 1 201501010101 赵同学", row(list, 2));

		pick(avg, R.id.xh_xm_xb, "201501010102-钱同学-女");
		press(avg, R.id.bntcompareavg);
		// A student choosing another student's record is refused.
		assertEquals("你不是教师,也不是查询本人信息", ShadowToast.getTextOfLatestToast());

		// Choosing a year and term 0 widens the ranking to four rows.
		pick(avg, R.id.xuenian, "2015-2016");
		pick(avg, R.id.xueqi, "0");
		press(avg, R.id.bntqxgrade100);
		assertEquals(1 + 4, list.getAdapter().getCount());
		assertEquals("1 2015-2016/0 赵同学/男 85.60/3 计算机1501 计算机科学与技术", row(list, 1));
	}

	@Test
	public void aRefusedTapLeavesNoWaitingDialogUp() throws Exception {
		functions_jw_chengji_avg avg = openTile(loggedIn("赵同学", "201501010101"), 7, functions_jw_chengji_avg.class);
		// Each refused press must also leave no progress dialog showing.
		press(avg, R.id.xh_xm_xb);
		assertEquals("请选择一个班级", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Zeroing PreQuerytime once lets the next press through; the one after it, with no reset,
		// is refused by the throttle.
		StaticClickDelay.PreQuerytime = 0;
		avg.findViewById(R.id.bntclassavg).performClick();
		assertEquals("你不是教师,不能使用该功能", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		avg.findViewById(R.id.bntcompareavg).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请不要频繁查询"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTeacherRanksAFreshmanOfThisYearAndListsTheClassAverages() throws Exception {
		functions_jw_chengji_avg avg = openTile(loggedIn("张老师", "000001"), 7, functions_jw_chengji_avg.class);
		ListView list = avg.findViewById(R.id.listview1);
		pick(avg, R.id.stdyear, "2016");
		pick(avg, R.id.classname, "计算机1601");
		pick(avg, R.id.xh_xm_xb, "201601010101-周同学-男");
		press(avg, R.id.bntrankingavg);
		// A teacher account may rank any student, here one of the newest intake.
		assertEquals("1/2 计算机1601 2016-2017 1 201601010101 周同学", row(list, 1));

		press(avg, R.id.bntclassavg);
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertEquals("2 全部 全部 201601010102 吴同学 79.00", row(list, 2));
	}

	/** Taps a tile of the 常用查询 tab and starts the screen it asks for. */
	static <T extends Activity> T openTile(MainActivity main, int position, Class<T> screen) throws Exception {
		ViewPager pager = main.findViewById(R.id.pager);
		// Page 2 is the query tab; 100 ms of idling lets its fragment view be created before it is
		// read.
		pager.setCurrentItem(2);
		idleFor(100);
		View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		click((GridView) tab.findViewById(R.id.gridview1), position);
		return start(main, screen);
	}

	static <T extends Activity> T start(Activity from, Class<T> screen) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails early with a clear message when the tile starts a different screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		idleFor(2000);
		return activity;
	}

	static void click(AdapterView<?> list, int position) {
		// Passes a freshly built row view instead of the on-screen child, so rows outside the
		// visible range can be clicked too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(AdapterView<?> list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static String row(ListView list, int position) {
		String row = text(list, position, R.id.name1);
		for (int id : new int[] { R.id.name2, R.id.name3, R.id.name4, R.id.name5, R.id.name6 })
			row += " " + text(list, position, id);
		return row;
	}

	/** Taps a click-to-pick field and picks the value from the list it offers. */
	static void pick(Activity screen, int field, String value) throws Exception {
		press(screen, field);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf looks for the exact item text; the assertion after it confirms the field took
		// the value, so an absent entry fails here.
		shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf(value));
		assertEquals(value, ((EditText) screen.findViewById(field)).getText().toString());
	}

	static void press(Activity screen, int id) throws Exception {
		// Zeroing PreQuerytime before each press keeps the StaticClickDelay throttle from refusing
		// quick successive queries.
		StaticClickDelay.PreQuerytime = 0;
		screen.findViewById(id).performClick();
		idleFor(2000);
	}
}
