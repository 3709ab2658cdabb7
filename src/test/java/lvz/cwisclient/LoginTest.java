/*
 * Checks the login screen. A valid seed account gets its card number and phone filled in from the
 * server, finishes the screen, and brings four tabs on the next start. A wrong password keeps the
 * screen open with a toast, and presses too close together are turned away.
 */
package lvz.cwisclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import lvz.cwisclient.funcglobals.CheckPermission;

public class LoginTest extends AppTestBase {

	@Test
	public void aSeedUserLogsInAndTheNextStartShowsTheFourTabs() throws Exception {
		LoginActivity login = openLogin();
		validate(login, "张老师", "000001", "123456");
		assertEquals("100001", ((EditText) login.findViewById(R.id.accnum)).getText().toString());
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.phonenum)).getText().toString());
		assertTrue(login.isFinishing());

		MainActivity main = restart();
		ViewPager pager = main.findViewById(R.id.pager);
		// The tabs are built only on a start with a saved login, which is why restart is needed;
		// titles 0 and 3 are the first and last of four.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("浙海动态", pager.getAdapter().getPageTitle(0));
		assertEquals("校内应用", pager.getAdapter().getPageTitle(3));
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheLoginScreenStays() throws Exception {
		LoginActivity login = openLogin();
		validate(login, "张老师", "000001", "654321");
		assertTrue(ShadowToast.showedToast("不能访问到服务器或请确认账号密码"));
		assertFalse(login.isFinishing());
		assertFalse(CheckPermission.checkPermission.CheckLoginPass(login));
	}

	@Test
	public void theWaitingDialogEndsOnATapOnTheTokenAndOnAPressWithinTheClickDelay() throws Exception {
		LoginActivity login = openLogin();
		click(login.findViewById(R.id.timetoken));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// performClick without click's reset lands inside StaticClickDelay's window after the
		// token tap, so the press only shows the toast and no dialog stays up.
		login.findViewById(R.id.bntvalidation).performClick();
		assertTrue(ShadowToast.showedToast("请不要频繁查询,服务器将拒绝服务!请1秒后再试..."));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
