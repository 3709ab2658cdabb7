/*
 * Opens screens from the tiles of the main activity's fourth pager page (index 3) and checks what
 * they do. tile switches the pager, clicks a grid position and returns the intent that click
 * started, which each test hands to Robolectric to build the target activity. One test runs the
 * WLAN screen through failed and successful login and logout replies. The other copies a picture
 * into the work path, opens the drop list through the test screen and reads its spinner rows.
 */
package lvz.cwisclient.activitylists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.ZjouwlanLoginActivity;
import lvz.cwisclient.droplist.DropListMain;
import lvz.cwisclient.funcactivitys.test_tcpcommon_sendfile;

/** Screens opened from the tiles of the 校内应用 tab. */
public class FifthTabTest extends AppTestBase {

	/**
	 * The 300 ms idle after switching pages lets the page's views exist before its grid is looked
	 * up. Position is the index of the tile in that grid.
	 */
	static Intent tile(MainActivity main, int position) throws InterruptedException {
		ViewPager pager = main.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		idleFor(300);
		GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.gridview1);
		grid.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Works like tap in CardTabTest, but the view is found by id on the WLAN screen.
	 */
	static void click(ZjouwlanLoginActivity wlan, int id) throws InterruptedException {
		wlan.findViewById(id).performClick();
		idleFor(1500);
	}

	@Test
	public void campusWlanLoginAndLogoutAreAnsweredFromTheStandinsData() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		ZjouwlanLoginActivity wlan = Robolectric.buildActivity(ZjouwlanLoginActivity.class, tile(main, 0)).setup().get();
		idleFor(1500);
		// Startup must not toast the code-fetch error and must post notification 1, and the user
		// field is filled with the logged-in card code.
		assertFalse(ShadowToast.showedToast("获取验证码错误"));
		assertEquals("ZWlan登陆", shadowOf(wlan.getSystemService(NotificationManager.class)).getNotification(1).tickerText);
		assertEquals("201501010101", ((EditText) wlan.findViewById(R.id.user_id)).getText().toString());
		EditText pwd = wlan.findViewById(R.id.user_pwd);
		pwd.setText("654321");
		// A wrong password fails first. After a successful login the first logout succeeds and a
		// second one fails, so the second logout relies on the first having ended the session.
		click(wlan, R.id.user_login_btn);
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		pwd.setText("123456");
		click(wlan, R.id.user_login_btn);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		click(wlan, R.id.user_loginout_btn);
		assertEquals("成功离线", ShadowToast.getTextOfLatestToast());
		click(wlan, R.id.user_loginout_btn);
		assertEquals("离线失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDropListShowsItsRowsWithTheBasePictureAndTheChosenText() throws Exception {
		MainActivity main = loggedIn("王设计", "00000099");
		// The drop list needs basepicture.png in the work path only while it is created: the file
		// is deleted right after setup, yet the row icon is still asserted.
		File picture = new File(MainActivity.workpath, "basepicture.png");
		Files.copy(new File("stubs/lvz/standin/files/captcha.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		test_tcpcommon_sendfile tests = Robolectric.buildActivity(test_tcpcommon_sendfile.class, tile(main, 10)).setup().get();
		tests.findViewById(R.id.bntdroplist).performClick();
		DropListMain drop = Robolectric.buildActivity(DropListMain.class, shadowOf(tests).getNextStartedActivity()).setup().get();
		picture.delete();
		ViewGroup content = drop.findViewById(android.R.id.content);
		// The spinner has no id, so it is reached as the first child of the first child of the
		// content view.
		Spinner spinner = (Spinner) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		SpinnerAdapter rows = spinner.getAdapter();
		assertEquals(4, rows.getCount());
		TextView row = (TextView) rows.getDropDownView(3, null, spinner);
		assertEquals("选项选项选项选项4", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);
		// Selecting position 2 toasts that row's text; idling the main looper for a second lets
		// the selection callback run.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("选项选项选项3", ShadowToast.getTextOfLatestToast());
	}
}
