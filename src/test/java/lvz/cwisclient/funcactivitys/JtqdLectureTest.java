package lvz.cwisclient.funcactivitys;

import lvz.cwisclient.funcglobals.StaticClickDelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcpublics.InputPercode;
import lvz.standin.CwisServer;

public class JtqdLectureTest extends AppTestBase {

	/** The device is on the lecture hall's wifi JT-A101 (access point AA:BB:CC:00:01:01). */
	static void onLectureWifi() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Marks the wifi network type as connected in the shadowed ConnectivityManager; the
		// WifiInfo set below supplies the network name and access point separately.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID carries literal quotes and lower case, as Android reports it; the student test
		// expects the screen to show JT-A101, so the screen strips the quotes and upper-cases it.
		shadowOf(info).setSSID("\"jt-a101\"");
		// The BSSID likewise appears upper-cased in the sign-in wifi field of a course row.
		shadowOf(info).setBSSID("aa:bb:cc:00:01:01");
		shadowOf(info).setMacAddress("aa:00:00:00:09:01");
		shadowOf(info).setInetAddress(InetAddress.getByName("10.10.1.99"));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Logs in, taps the 蓝色大讲堂 tile of 常用查询 and opens the menu it starts. */
	static functions_jtqd_jiangtang openMenu(String accname, String percode) throws Exception {
		MainActivity main = loggedIn(accname, percode);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Gives the pager time to attach the page-2 fragment before it is looked up by tag.
		idleFor(300);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds the fragment the pager added for page 2.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		((GridView) tab.getView().findViewById(R.id.gridview1)).performItemClick(null, 3, 3);
		// The tile click only records the intent; popping it here lets the menu be built with the
		// same extras the app passed.
		Intent menu = shadowOf(main).getNextStartedActivity();
		// setup() runs create, start and resume, so the menu's list is filled before it is
		// returned.
		return Robolectric.buildActivity(functions_jtqd_jiangtang.class, menu).setup().get();
	}

	/** Taps a menu row and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(functions_jtqd_jiangtang menu, int row) throws Exception {
		// The row picks the screen: 0 student sign-in, 1 teacher sign-in, 2 scheduling, 3 history,
		// 4 the user's own lectures, as the first test checks.
		tap(menu.getListView(), row);
		Intent next = shadowOf(menu).getNextStartedActivity();
		// The class is loaded from the intent's component name, so the caller's T must match the
		// screen that row starts, or the assignment fails with a ClassCastException.
		Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		// Two seconds of idling lets the screen's first server request answer and fill its list
		// before the caller asserts.
		idleFor(2000);
		return activity;
	}

	/** Taps the row at this position of a list on screen. */
	static void tap(ListView list, int position) throws Exception {
		idleFor(100);
		// performItemClick is given the child at the on-screen index, so the adapter position is
		// shifted by the first visible position; position 1 with first visible 0 uses child 1.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idleFor(100);
	}

	static void click(Activity activity, int id) throws Exception {
		// Advancing the clock and setting PreQuerytime to minus twice MAxDelaytime makes the last
		// query look long past, so the StaticClickDelay throttle lets every press made through
		// this helper go through.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		activity.findViewById(id).performClick();
		idleFor(1500);
	}

	/**
	 * Works both on a list row built with getView and on a whole screen through its decor view.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Picks an entry of the list dialog the last click opened. */
	static void choose(String entry) throws Exception {
		// Only the most recent AlertDialog is searched, so choose must follow the click that
		// opened the list; if entry is absent nothing is clicked and the field keeps its value.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().equals(entry))
				shadowOf(dialog).clickOnItem(i);
		idleFor(100);
	}

	@Test
	public void theMenuListsTheFiveLectureScreensAndOpensEach() throws Exception {
		functions_jtqd_jiangtang menu = openMenu("张老师", "000001");
		ListView list = menu.getListView();
		// The menu has exactly five rows, in the order of the screens array.
		assertEquals(5, list.getAdapter().getCount());
		Class<?>[] screens = { functions_jtqd_wifi_xs.class, functions_jtqd_wifi_js.class,
				functions_jtqd_addwificourse.class, functions_jtqd_wificoursesinfo.class,
				functions_jtqd_wificourse_byuser.class };
		for (int row = 0; row < screens.length; row++) {
			tap(list, row);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[row].getName(), next.getComponent().getClassName());
			// Only the own-lectures row passes the logged-in code in its intent; every other row
			// passes an empty string.
			assertEquals(row == 4 ? "000001" : "", StaticIntentHandleHelper.GetStringFromIntent(next));
		}
	}

	@Test
	public void aStudentSignsInOverTheLectureWifiAndTheTimingStopsWithTheScreen() throws Exception {
		// The wifi must be in place before the screen is built, as the status field is read when
		// the screen starts.
		onLectureWifi();
		functions_jtqd_wifi_xs xs = open(openMenu("赵同学", "201501010101"), 0);
		assertEquals("JT-A101", text(xs, R.id.curwifistatus));
		ListView courses = xs.findViewById(R.id.CourseListView1);
		assertEquals(2, courses.getAdapter().getCount());
		// getView with a null convert view builds row 1 fresh from the adapter, so its fields can
		// be read without the row being on screen.
		View row = courses.getAdapter().getView(1, null, courses);
		assertEquals("代码:1002", text(row, R.id.name1));
		assertEquals("课名:船舶智能制造", text(row, R.id.name2));
		assertTrue(text(row, R.id.name9).startsWith("签到WIFI连接数:AA:BB:CC:00:01:01("));
		// With no course chosen yet, pressing sign-in only puts a prompt on the button.
		click(xs, R.id.bntqiandao);
		assertEquals("请选择一项签到课程", text(xs, R.id.bntqiandao));

		tap(courses, 1);
		xs.CountTimeUnit = 5;//a unit of 4 s instead of 300
		click(xs, R.id.bntqiandao);
		assertEquals("签到成功！\r\n签到已记录", text(xs, R.id.bntqiandao));
		// 3500 ms covers one timing unit, after which the counter reads 5 seconds and the button
		// reports that unit as recorded.
		idleFor(3500);
		assertEquals("本次累计5秒", text(xs, R.id.counttime));
		assertEquals("计时成功！\r\n计时已记录", text(xs, R.id.bntqiandao));

		// a wifi re-check drops the chosen lecture: the next unit is refused, timing goes on
		click(xs, R.id.bntcheckwifi);
		idleFor(3000);
		// After the wifi re-check, the next unit is refused and the button shows the failure text
		// ending in false.
		assertEquals("计时失败！\r\nfalse", text(xs, R.id.bntqiandao));

		// Back twice closes the screen and ends the timing
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two Back presses are sent because the test expects the screen to be finishing only after
		// both.
		xs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		xs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(xs.isFinishing());
		// The join is bounded at 3000 ms, so a counting thread that never stops fails the next
		// assertion instead of hanging the test.
		xs.CountTimeThread.join(3000);
		assertFalse(xs.CountTimeThread.isAlive());
	}

	@Test
	public void signingInAgainKeepsTheTimingRunning() throws Exception {
		onLectureWifi();
		functions_jtqd_wifi_xs xs = open(openMenu("赵同学", "201501010101"), 0);
		tap((ListView) xs.findViewById(R.id.CourseListView1), 1);
		xs.CountTimeUnit = 5;
		click(xs, R.id.bntqiandao);
		// A second sign-in while timing runs must neither reset the count nor start another
		// counter: after 2500 ms one unit of 5 seconds is still the total and the thread is still
		// alive.
		click(xs, R.id.bntqiandao);
		idleFor(2500);
		assertEquals("本次累计5秒", text(xs, R.id.counttime));
		assertTrue(xs.CountTimeThread.isAlive());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Closing the screen and joining its thread keeps the timer from running into later tests.
		xs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		xs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		xs.CountTimeThread.join(3000);
	}

	@Test
	public void aTeacherSignsSomeoneInOverTheLectureWifi() throws Exception {
		onLectureWifi();
		functions_jtqd_wifi_js js = open(openMenu("张老师", "000001"), 1);
		ListView courses = js.findViewById(R.id.CourseListView1);
		assertEquals(2, courses.getAdapter().getCount());
		tap(courses, 1);

		// a looked-up name is not kept for a next number that finds no one
		type(js, R.id.percode, "000002");
		click(js, R.id.bntqueryuser);
		type(js, R.id.percode, "000099");
		click(js, R.id.bntqueryuser);
		click(js, R.id.bntqiandao);
		assertEquals("请查询一个学生的信息", text(js, R.id.bntqiandao));

		type(js, R.id.percode, "000002");
		click(js, R.id.bntqueryuser);
		// The looked-up person shows as code, name and a number joined by ～.
		assertEquals("教工信息:000002～李老师～100002", text(js, R.id.userbaseinfo));
		click(js, R.id.bntqiandao);
		assertEquals("李老师--签到成功！", text(js, R.id.bntqiandao));
	}

	@Test
	public void anAdministratorSchedulesAndUpdatesALecture() throws Exception {
		functions_jtqd_addwificourse add = open(openMenu("李老师", "000002"), 2);
		ListView courses = add.findViewById(R.id.CourseListView1);
		int before = courses.getAdapter().getCount();
		assertTrue(before >= 4);

		// data1, data6 and data11 are pick fields that open list dialogs; data80, data8 and data9
		// open date and time pickers.
		click(add, R.id.data1);
		choose("000001 张老师");
		type(add, R.id.data2, "海岛生态");
		type(add, R.id.data3, "报告厅B202");
		type(add, R.id.data4, "冯教授");
		type(add, R.id.data5, "海科学院");
		click(add, R.id.data6);
		choose("海洋文化");
		type(add, R.id.data7, "JT-B202");
		click(add, R.id.data80);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 2 shows as 03 in the row's date.
		date.updateDate(2016, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(add, R.id.data8);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(19, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(add, R.id.data9);
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(20, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(add, R.id.data10, "2015-2016-2");
		click(add, R.id.data11);
		// The entry carries a code and a label, but the field keeps only the code 0, as the check
		// after the later row tap shows.
		choose("0:未审核");
		type(add, R.id.data12, "1");
		click(add, R.id.bntaddwificourse);
		assertEquals("新排课添加成功!", ShadowToast.getTextOfLatestToast());

		// The list changes only once it is queried again; the added lecture is then the last row.
		click(add, R.id.bntquerywificourse);
		assertEquals(before + 1, courses.getAdapter().getCount());
		View row = courses.getAdapter().getView(before, null, courses);
		assertEquals("主题:海岛生态", text(row, R.id.name2));
		assertEquals("日期:2016-03-08 19:00至20:30", text(row, R.id.name4));

		// Tapping the row loads its fields back into the form, data1 showing code and name and
		// data11 just the code; modify then rewrites that lecture in place.
		tap(courses, before);
		assertEquals("000001 张老师", text(add, R.id.data1));
		assertEquals("0", text(add, R.id.data11));
		type(add, R.id.data2, "海岛生态与保护");
		click(add, R.id.bntmodifywificourse);
		assertEquals("排课更新成功!", ShadowToast.getTextOfLatestToast());
		click(add, R.id.bntquerywificourse);
		row = courses.getAdapter().getView(before, null, courses);
		assertEquals("主题:海岛生态与保护", text(row, R.id.name2));
	}

	@Test
	public void aLectureWithAnEmptyLastFieldKeepsItsRowAndAnEmptyTimeIsNotSent() throws Exception {
		// Blanks the last column of lecture 1001 to check that a row ending in an empty field is
		// still listed and read; the finally block restores '1' because other tests share the
		// database.
		CwisServer.db.createStatement().execute("UPDATE jtqd_course SET credit = '' WHERE kcid = 1001");
		try {
			functions_jtqd_addwificourse add = open(openMenu("李老师", "000002"), 2);
			ListView courses = add.findViewById(R.id.CourseListView1);
			int before = courses.getAdapter().getCount();
			assertEquals("课程代码:1001", text(courses.getAdapter().getView(0, null, courses), R.id.name0));
			tap(courses, 1);
			assertEquals("1002", text(add, R.id.data0));
			assertEquals("周研究员", text(add, R.id.data4));

			// With the start time empty the add must fail with the failure toast, and the
			// unchanged count after the query shows no row was inserted.
			type(add, R.id.data8, "");
			click(add, R.id.bntaddwificourse);
			assertEquals("新排课添加失败!\r\n", ShadowToast.getTextOfLatestToast());
			click(add, R.id.bntquerywificourse);
			assertEquals(before, courses.getAdapter().getCount());
		} finally {
			CwisServer.db.createStatement().execute("UPDATE jtqd_course SET credit = '1' WHERE kcid = 1001");
		}
	}

	@Test
	public void aTeacherWhoIsNotAdministratorCannotScheduleLectures() throws Exception {
		functions_jtqd_addwificourse add = open(openMenu("张老师", "000001"), 2);
		assertEquals("您不是管理员，不能进行大讲堂排课", ShadowToast.getTextOfLatestToast());
		// The screen finishes itself right after the refusal toast, so the form cannot be used.
		assertTrue(add.isFinishing());
	}

	@Test
	public void theHistoryListsPublishedLecturesAndOneLecturesSignIns() throws Exception {
		functions_jtqd_wificoursesinfo info = open(openMenu("赵同学", "201501010101"), 3);
		ListView lectures = info.findViewById(android.R.id.list);
		// The adapter holds one row more than the three published lectures, hence the minus one.
		assertEquals(3, lectures.getAdapter().getCount() - 1);
		View row = lectures.getAdapter().getView(3, null, lectures);
		assertEquals("1001主题:海洋与人类文明", text(row, R.id.text1));
		assertEquals("主讲人:陈教授", text(row, R.id.text2));
		assertEquals("时间:14:00-15:30", text(row, R.id.text7));

		tap(lectures, 3);
		Intent next = shadowOf(info).getNextStartedActivity();
		// The intent carries a comma-joined string whose last part is the code of the tapped
		// lecture, 1001.
		assertEquals("0,20,1001", StaticIntentHandleHelper.GetStringFromIntent(next));
		functions_jtqd_bywificourse signins = Robolectric.buildActivity(functions_jtqd_bywificourse.class, next)
				.setup().get();
		idleFor(2000);
		ListView list = signins.getListView();
		assertEquals(2, list.getAdapter().getCount() - 1);
		row = list.getAdapter().getView(2, null, list);
		assertEquals("201501010101", text(row, R.id.text2));
		assertEquals("海洋与人类文明", text(row, R.id.text4));
		// 5400 seconds matches the 90 minutes from 14:00 to 15:30 (90 × 60).
		assertEquals("5400秒", text(row, R.id.text8));
	}

	@Test
	public void myLecturesAskForACodeWhenTheBoxIsEmptyAndListThatUsersSignIns() throws Exception {
		functions_jtqd_wificourse_byuser mine = open(openMenu("赵同学", "201501010101"), 4);
		ListView list = mine.findViewById(R.id.listview1);
		assertTrue(list.getAdapter().getCount() >= 2);
		assertEquals("学号:201501010101", text(list.getAdapter().getView(0, null, list), R.id.text2));

		// An empty code box makes the query start InputPercode instead of running a query.
		type(mine, R.id.percode, "");
		click(mine, R.id.bntquery);
		Intent ask = shadowOf(mine).getNextStartedActivity();
		assertEquals(InputPercode.class.getName(), ask.getComponent().getClassName());
		InputPercode input = Robolectric.buildActivity(InputPercode.class, ask).setup().get();
		assertEquals("请输入正确的学号", text(input, R.id.inputnotice));
		type(input, R.id.percode, "201501010102");
		click(input, R.id.bntinputok);

		// Confirming the code starts a fresh own-lectures screen carrying it, which is built here
		// and given two seconds to load.
		Intent again = shadowOf(input).getNextStartedActivity();
		mine = Robolectric.buildActivity(functions_jtqd_wificourse_byuser.class, again).setup().get();
		idleFor(2000);
		list = mine.findViewById(R.id.listview1);
		// The title's count of 2 matches the two rows listed for that student.
		assertEquals("参加蓝色大讲堂共计 2 次", mine.getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("学号:201501010102", text(row, R.id.text2));
		assertEquals("主题:诗词里的四季", text(row, R.id.text4));
	}
}
