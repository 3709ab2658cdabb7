/*
 * Drives the login screen and the main menu against the server that CwisServer runs. The tests
 * check that clearing, revalidating and changing a password reach both the saved files and the
 * grants. They also check that a newer server version offers the update, and that each account
 * gets its own grants. Every test starts from the files that AppTestBase has cleared. Rows added
 * to CwisServer.db through standin are undone in finally, so later tests see the seed data.
 * openLoginAfterRevalidate needs a saved, validated login first, because it asserts CheckLoginPass
 * before it clicks.
 */
package lvz.cwisclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import lvz.cwisclient.funcactivitys.functions_downnewversion;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.PropertiesOperator;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.standin.CwisServer;

/** The account jobs of the main menu and the login screen, and the grants a login brings. */
public class AccountTest extends AppTestBase {

	/**
	 * Reads a view's text as a String; the id must name a TextView or a subclass such as the login
	 * EditTexts, or the cast fails.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Runs one SQL statement directly on CwisServer.db, binding values to the ? marks in order
	 * (JDBC counts from 1), to seed or undo server rows the app can't change itself.
	 */
	private static void standin(String sql, Object... values) throws Exception {
		java.sql.PreparedStatement ps = CwisServer.db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ps.execute();
	}

	@Test
	public void clearingTheLoginEmptiesTheFieldsAndSavesThem() throws Exception {
		LoginActivity login = openLogin();
		validate(login, "张老师", "000001", "123456");
		// This opening goes through the menu after a saved login, so the fields are filled from
		// the save and percode is back as 000001.
		login = openLoginAfterRevalidate();
		assertEquals("000001", text(login, R.id.percode));

		// click resets the click delay, so the clear isn't turned away as too soon after the
		// validation click.
		click(login.findViewById(R.id.bntclearpasswd));
		idleFor(500);
		for (int id : new int[] { R.id.accname, R.id.percode, R.id.accnum, R.id.passwd, R.id.phonenum,
				R.id.certcode, R.id.timetoken })
			assertEquals("", text(login, id));
		assertTrue(ShadowToast.showedToast("密码清除"));
		// Clearing reaches the stored login too: CheckLoginPass fails, and reloading
		// StaticUserBaseInfo from its file gives an empty Percode.
		assertFalse(CheckPermission.checkPermission.CheckLoginPass(login));
		StaticUserBaseInfo.GetBaseInfoFromFile();
		assertEquals("", StaticUserBaseInfo.userBaseInfo.Percode);
	}

	/** Menu "重新验证": the saved login and the grants are cleared and the login screen opens. */
	private static LoginActivity openLoginAfterRevalidate() throws Exception {
		MainActivity main = restart();
		assertTrue(CheckPermission.checkPermission.CheckLoginPass(main));
		shadowOf(main).clickMenuItem(R.id.revalidate);
		idleFor(300);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The menu may start other activities first; the loop skips them until the LoginActivity
		// intent, or stops at null if none was started.
		while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(main).getNextStartedActivity();
		// The grants and the isUsingSaveLoadInfos flag must already be cleared before the login
		// screen is built.
		assertFalse(CheckPermission.checkPermission.CheckLoginPass(main));
		assertFalse(CheckPermission.checkPermission.CheckPermissionByActivityname("functions_ty_xinchou"));
		assertEquals("false", new PropertiesOperator(MainActivity.propertyfile).ReadProperty("isUsingSaveLoadInfos"));
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		validate(openLogin(), "钱同学", "201501010102", "123456");
		MainActivity main = restart();
		shadowOf(main).clickMenuItem(R.id.changepasswd);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Skip any activity intents queued before the one for ChangePasswd.
		while (!ChangePasswd.class.getName().equals(intent.getComponent().getClassName()))
			intent = shadowOf(main).getNextStartedActivity();
		ChangePasswd change = Robolectric.buildActivity(ChangePasswd.class, intent).setup().get();

		((EditText) change.findViewById(R.id.newpasswd)).setText("abc");
		click(change.findViewById(R.id.bntchange));
		// "abc" has 3 characters, so it is refused by a dialog holding 小于6位.
		assertTrue(dialogShown("小于6位"));
		// This press uses performClick without click's reset, so it falls inside
		// StaticClickDelay's window: a toast asks to wait and no dialog stays shown.
		change.findViewById(R.id.bntchange).performClick();
		assertTrue(ShadowToast.showedToast("请不要频繁查询,服务器将拒绝服务!请1秒后再试..."));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) change.findViewById(R.id.newpasswd)).setText("abcdef");
		click(change.findViewById(R.id.bntchange));
		// The server's answer is posted from background work, so the looper is run until the
		// result dialog appears.
		idleUntil(() -> dialogShown("密码修改"));
		assertTrue(dialogShown("密码修改成功"));
		try {
			// the saved login still holds the old password: the start's validation sends the user back
			MainActivity main2 = restart();
			assertTrue(ShadowToast.showedToast("不能访问到服务器或请确认账号密码"));
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(main2, LoginActivity.class)).setup().get();
			validate(login, "钱同学", "201501010102", "123456");
			// With the old password the login screen stays open; only the new one finishes it,
			// which shows the server stored the change.
			assertFalse(login.isFinishing());
			validate(login, "钱同学", "201501010102", "abcdef");
			assertTrue(login.isFinishing());
		} finally {
			// Puts the seed password back whatever happened, so other tests can still log in as
			// 201501010102 with 123456.
			standin("UPDATE users SET passwd = '123456' WHERE percode = ?", "201501010102");
		}
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
		LoginActivity same = openLogin();
		validate(same, "张老师", "000001", "123456");
		// While the server holds only the installed version, no update screen is started.
		assertNull(nextStarted(same, functions_downnewversion.class));
		// Adds a second app_version row with a higher version_name; the dialog after the next
		// restart shows it was read.
		standin("INSERT INTO app_version (id, title, app_name, version_name, download_url, notes) VALUES (2, 't', 'CwisClient', '1.1', 'http://download.example/BackStage/CwisClient.apk', 'n')");
		try {
			restart();
			idleUntil(() -> dialogShown("已经有更新的客户端"));
			assertTrue(dialogShown("已经有更新的客户端1.1"));
			// The update screen is started from a validation, so the login is done again through
			// revalidate.
			LoginActivity newer = openLoginAfterRevalidate();
			validate(newer, "张老师", "000001", "123456");
			Intent update = nextStarted(newer, functions_downnewversion.class);
			assertEquals("http://download.example/BackStage/CwisClient.apk", update.getStringExtra("INTENT_DATASTRING"));

			// the numbers count, not the text: the server's 1.10 is newer than an installed 1.9
			shadowOf(newer.getPackageManager()).getInternalMutablePackageInfo(newer.getPackageName()).versionName = "1.9";
			standin("UPDATE app_version SET version_name = '1.10' WHERE id = 2");
			restart();
			idleUntil(() -> dialogShown("已经有更新的客户端1.10"));
			assertTrue(dialogShown("已经有更新的客户端1.10"));
			newer = openLoginAfterRevalidate();
			validate(newer, "张老师", "000001", "123456");
			assertNotNull(nextStarted(newer, functions_downnewversion.class));
		} finally {
			// Removing row 2 leaves only the seed version, so later tests see no update.
			standin("DELETE FROM app_version WHERE id = 2");
		}
	}

	/**
	 * Drains the started-activity queue until it finds an intent for cls. Intents before it are
	 * dropped, and null means none was queued.
	 */
	private static Intent nextStarted(android.app.Activity from, Class<?> cls) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
			if (cls.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	@Test
	public void eachRoleGetsWhatItsGrantsAllow() throws Exception {
		// Account 000001 may open functions_ty_xinchou but not ZfjwStudentsMultichart, and it is
		// not a designer.
		loggedIn("张老师", "000001");
		CheckPermission p = CheckPermission.checkPermission;
		assertTrue(p.CheckPermissionByActivityname("functions_ty_xinchou"));
		assertFalse(p.CheckPermissionByActivityname("ZfjwStudentsMultichart"));
		assertFalse(p.isDesigner(MainActivity.getMainActivtyContext()));

		validate(openLoginAfterRevalidate(), "钱同学", "201501010102", "123456");
		restart();
		// The field is read again after each restart rather than reusing p, so the checks go to
		// whatever object the new start holds there.
		p = CheckPermission.checkPermission;
		assertFalse(p.CheckPermissionByActivityname("functions_ty_xinchou"));
		// the names from index 43 on read their own values
		assertTrue(p.CheckPermissionByActivityname("CwisQuestLogMultichart"));
		assertTrue(p.CheckPermissionByActivityname("Service_CardIntradayExpenses"));
		assertFalse(p.CheckPermissionByActivityname("CardFeeTimesCountMultichart"));
		assertFalse(p.CheckPermissionByActivityname("test_tcpcommon_sendfile"));

		// Account 00000099 is a designer and gets ZfjwStudentsMultichart, which 000001 does not.
		validate(openLoginAfterRevalidate(), "王设计", "00000099", "123456");
		restart();
		p = CheckPermission.checkPermission;
		assertTrue(p.isDesigner(MainActivity.getMainActivtyContext()));
		assertTrue(p.CheckPermissionByActivityname("ZfjwStudentsMultichart"));
	}
}

