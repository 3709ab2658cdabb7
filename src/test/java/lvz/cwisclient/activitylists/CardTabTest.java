/*
 * Drives the card-information tab of the logged-in main screen, and the screens it opens, through
 * Robolectric against the card_holders rows in CwisServer.db. Each test logs in with loggedIn,
 * finds the tab's page with tab, presses buttons with tap or confirm, and reads the outcome from
 * the latest alert dialog, toast or list adapter row. Both tap and confirm idle afterwards so that
 * the app's server replies arrive before the assertions run. Tests that change a holder's status
 * or passwords put the row back in a finally block, so the other tests see the values they expect.
 */
package lvz.cwisclient.activitylists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_card_payments;
import lvz.standin.CwisServer;

/** Tab 校卡信息 (fragment_second) and the screens it opens, against the stand-in. */
public class CardTabTest extends AppTestBase {

	/**
	 * Walks up the view tree from the lost-card button until the parent is the ViewPager, so the
	 * returned view is the tab's whole page and every other button of the tab can be found under
	 * it; nothing guards the loop, so the button must sit inside the pager.
	 */
	static View tab(Activity main) {
		View v = main.findViewById(R.id.bntlosscard);
		while (!(v.getParent() instanceof ViewPager))
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Idling 1.5 s after the click lets the request started by the tap answer and its dialog,
	 * toast or list appear before the caller asserts.
	 */
	static void tap(View v) throws InterruptedException {
		click(v);
		idleFor(1500);
	}

	/**
	 * Presses the positive button of the most recent alert dialog; a dialog must already be
	 * showing, or getLatestAlertDialog has nothing to return.
	 */
	static void confirm() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(1500);
	}

	/**
	 * The same helper reads confirmation prompts before confirm and result messages after it,
	 * because both arrive as the latest alert dialog.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Writes straight to the server's database to seed a state before a test or restore it
	 * afterwards, bypassing the app.
	 */
	static void sql(String update) throws Exception {
		CwisServer.db.createStatement().executeUpdate(update);
	}

	/**
	 * Each adapter row is a map from column key to cell value; row numbers start at 0 and include
	 * any header or title rows the adapter holds.
	 */
	@SuppressWarnings("unchecked")
	static Object cell(ListView list, int row, String key) {
		return ((Map<String, Object>) list.getAdapter().getItem(row)).get(key);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the following
	 * one. The screen is built with that same intent, so its extras reach the activity.
	 */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void paymentsOfTheDayChosenOnThePickersAreListedWithTheirTotal() throws Exception {
		// Advancing by the wall-clock millis puts the framework clock at today, so the pickers and
		// the yesterday computed with Calendar below refer to the same days.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));//the framework clock shows today
		View tab = tab(loggedIn("赵同学", "201501010101"));
		// Calendar months count from 0 and the month picker from 1, hence the +1 two lines below.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((NumberPicker) tab.findViewById(R.id.date_picker_year)).setValue(yesterday.get(Calendar.YEAR));
		((NumberPicker) tab.findViewById(R.id.date_picker_month)).setValue(yesterday.get(Calendar.MONTH) + 1);
		((NumberPicker) tab.findViewById(R.id.date_picker_day)).setValue(yesterday.get(Calendar.DAY_OF_MONTH));
		tap(tab.findViewById(R.id.bntquery));

		// peek leaves the intent in place so open can still consume it. The extra is the card
		// code, a comma, then the date as four-digit year, two-digit month and two-digit day.
		Intent next = shadowOf((Activity) tab.getContext()).peekNextStartedActivity();
		assertEquals(String.format("201501010101,%1$tY%1$tm%1$td", yesterday), next.getStringExtra("INTENT_DATASTRING"));
		functions_card_payments payments = open((Activity) tab.getContext(), functions_card_payments.class);
		idleFor(2000);
		ListView list = payments.findViewById(android.R.id.list);
		assertEquals(1 + 4, list.getAdapter().getCount());//header row, title row, 2 payments, total
		assertEquals("消费额", cell(list, 1, "消费额"));
		assertEquals("第二食堂", cell(list, 2, "商户名"));
		assertEquals("8.00", cell(list, 3, "消费额"));
		assertEquals("合计", cell(list, 4, "序号"));
		// The total is the sum of the payment rows: with the second payment at 8.00 and a total of
		// 18.00, the first must be 10.00.
		assertEquals("18.00", cell(list, 4, "消费额"));
	}

	@Test
	public void reportingTheCardLostMarksItLost() throws Exception {
		View tab = tab(loggedIn("钱同学", "201501010102"));
		// The prompt must name the logged-in holder before the loss is confirmed, and the info
		// list must then show the lost status.
		try {
			tap(tab.findViewById(R.id.bntlosscard));
			assertTrue(message().contains("钱同学"));
			confirm();
			assertEquals("校园卡已挂失", ShadowToast.getTextOfLatestToast());

			tap(tab.findViewById(R.id.bntbaseinfo));
			assertEquals("状态:挂失", cell((ListView) tab.findViewById(R.id.listview1), 0, "grid_name4"));
		} finally {
			// Resetting the status in finally means a failed assertion still leaves this card
			// normal for the reactivation test and the others.
			sql("UPDATE card_holders SET status = '正常' WHERE percode = '201501010102'");
		}
	}

	@Test
	public void anAdministratorReactivatesALostCard() throws Exception {
		// Seeds the lost state directly, so this test depends only on the reactivation path; the
		// reactivation itself leaves the row normal again.
		sql("UPDATE card_holders SET status = '挂失' WHERE percode = '201501010102'");
		View tab = tab(loggedIn("王设计", "00000099"));
		// The reactivation button must be visible for this administrator login before a code can
		// be entered for it.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bntactivecard).getVisibility());
		((EditText) tab.findViewById(R.id.percode)).setText("201501010102");
		tap(tab.findViewById(R.id.bntactivecard));
		confirm();
		assertEquals("校园卡已解挂", ShadowToast.getTextOfLatestToast());

		tap(tab.findViewById(R.id.bntbaseinfo));
		assertEquals("状态:正常", cell((ListView) tab.findViewById(R.id.listview1), 0, "grid_name4"));
	}

	@Test
	public void holderInfoShowsAsLabelledRowsWithThePhotoAndIsCached() throws Exception {
		View tab = tab(loggedIn("赵同学", "201501010101"));
		tap(tab.findViewById(R.id.bntbaseinfo));
		idleFor(1000);
		ListView list = tab.findViewById(R.id.listview1);
		assertEquals("姓名:赵同学", cell(list, 0, "grid_name0"));
		assertEquals("手机号:13900000101", cell(list, 0, "grid_name9"));
		assertEquals("是否修卡:是", cell(list, 0, "grid_name18"));
		ImageView photo = tab.findViewById(R.id.grid_pic);
		// Reading a pixel checks that the photo bytes were decoded into a bitmap, not just that
		// some drawable is set.
		assertEquals(0xFF33CC66, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1));

		// The restarted main screen's list already holds the balance without another tap on the
		// info button, which shows the earlier holder info was kept.
		View again = tab(restart());
		assertEquals("卡余额:58.70", cell((ListView) again.findViewById(R.id.listview1), 0, "grid_name13"));
	}

	@Test
	public void infoByNameListsTheHoldersAndHandsTheChosenCodeToTheTab() throws Exception {
		// The login is done through the login screen, then MainActivity is built directly and
		// idled 3 s for its startup requests. The text typed into the code field is part of a
		// name, which the by-name button searches on.
		validate(openLogin(), "王设计", "00000099", "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(3000);
		View tab = tab(main.get());
		((EditText) tab.findViewById(R.id.percode)).setText("同学");
		tap(tab.findViewById(R.id.bntinfobyname));

		fragment_second_infobyname byname = open(main.get(), fragment_second_infobyname.class);
		idleFor(1500);
		ListView list = byname.findViewById(R.id.listview1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("赵同学", cell(list, 0, "姓名"));
		assertEquals("计算1501", cell(list, 1, "班级/部门"));
		// Clicking the second row chooses that holder and finishes the list. Its code reaches the
		// tab only when the main screen resumes, hence pause().resume().
		list.performItemClick(null, 1, 1);
		assertTrue(byname.isFinishing());

		main.pause().resume();
		assertEquals("201501010102", ((EditText) tab.findViewById(R.id.percode)).getText().toString());
	}

	@Test
	public void aStudentQueriesAndChangesTheOwnCardPasswords() throws Exception {
		View tab = tab(loggedIn("赵同学", "201501010101"));
		tap(tab.findViewById(R.id.bntpasswd));
		fragment_second_passwd passwd = open((Activity) tab.getContext(), fragment_second_passwd.class);
		// For a student the code field is locked to the own card and the reset button is gone.
		assertFalse(passwd.findViewById(R.id.percode).isEnabled());
		assertEquals(View.GONE, passwd.findViewById(R.id.bntinitpasswd).getVisibility());

		tap(passwd.findViewById(R.id.bntquerypasswd));
		assertEquals("查询密码:040044", message());

		EditText newpasswd = passwd.findViewById(R.id.newpasswd);
		newpasswd.setText("6543");
		tap(passwd.findViewById(R.id.bntpaypasswd));
		// A 4-digit entry is refused with a message; the 6-digit one is then accepted and checked
		// in the database itself.
		assertEquals("新密码须为6位数字！", message());
		newpasswd.setText("654321");
		try {
			tap(passwd.findViewById(R.id.bntpaypasswd));
			assertEquals("消费密码已修改", message());
			java.sql.ResultSet rs = CwisServer.db.createStatement()
					.executeQuery("SELECT pay_passwd FROM card_holders WHERE percode = '201501010101'");
			rs.next();
			assertEquals("654321", rs.getString(1));
		} finally {
			// The pay password is restored in finally so later logins of this holder find the
			// original value.
			sql("UPDATE card_holders SET pay_passwd = '123123' WHERE percode = '201501010101'");
		}
	}

	@Test
	public void anAdministratorResetsAnotherCardsQueryPassword() throws Exception {
		// A distinct query password is seeded first, so the query after the reset can only show
		// the reset value.
		sql("UPDATE card_holders SET query_passwd = '777777' WHERE percode = '201501010102'");
		View tab = tab(loggedIn("李老师", "000002"));
		tap(tab.findViewById(R.id.bntpasswd));
		fragment_second_passwd passwd = open((Activity) tab.getContext(), fragment_second_passwd.class);
		((EditText) passwd.findViewById(R.id.percode)).setText("201501010102");
		tap(passwd.findViewById(R.id.bntinitpasswd));
		confirm();
		assertEquals("查询密码已初始化为证件号后6位", message());

		tap(passwd.findViewById(R.id.bntquerypasswd));
		assertEquals("查询密码:050055", message());
	}

	@Test
	public void theTopUpButtonOpensTheConfiguredPageInTheBrowser() throws Exception {
		View tab = tab(loggedIn("张老师", "000001"));
		tap(tab.findViewById(R.id.bntvoucher));
		Intent web = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The top-up button starts an ACTION_VIEW intent for the configured address rather than a
		// screen of the app.
		assertEquals("http://campuscard.example/card_voucher/index.html", web.getDataString());
	}
}
