/*
 * Checks the first start and a start that cannot reach its server. With no saved files,
 * MainActivity hands over to LoginActivity, whose fields and buttons are all shown. After a saved
 * login, pointing pub_ServerIP at null_ServerIP makes the start's validation fail. The start must
 * then show the refusal toast, go back to the login screen and close its waiting dialog.
 */
package lvz.cwisclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import lvz.library_cwistcp.cwistcp.ServerIP;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartOpensTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		for (int id : new int[] { R.id.accname, R.id.percode, R.id.accnum, R.id.passwd, R.id.phonenum,
				R.id.certcode, R.id.timetoken }) {
			EditText field = login.findViewById(id);
			assertEquals(View.VISIBLE, field.getVisibility());
		}
		assertTrue(login.findViewById(R.id.cbsavevalidate) instanceof CheckBox);
		assertTrue(((Button) login.findViewById(R.id.bntvalidation)).isShown());
		assertTrue(((Button) login.findViewById(R.id.bntclearpasswd)).isShown());
	}

	@Test
	public void aStartThatCannotReachTheServerTakesItsWaitingDialogDown() throws Exception {
		validate(openLogin(), "张老师", "000001", "123456");
		// Only pub_ServerIP is changed, and only after the validation, so the saved login exists
		// but the next start's check cannot reach the server.
		ServerIP.pub_ServerIP = ServerIP.null_ServerIP;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taken right after setup and before idling, so this is the dialog shown while the start
		// waits.
		Dialog waiting = ShadowDialog.getLatestDialog();
		idleFor(3000);
		assertTrue(ShadowToast.showedToast("不能访问到服务器或请确认账号密码"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(waiting.isShowing());
	}
}
