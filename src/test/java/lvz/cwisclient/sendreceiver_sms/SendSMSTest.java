/*
 * Robolectric test of the SMS screen, opened with the comma string the birthday-card menu passes.
 * It checks that the phone number and greeting are filled from that string, and that an empty
 * number blocks sending. It also checks how SENT results are shown. ShadowSmsManager records what
 * would be sent, and the test sends the SENT broadcast itself with RESULT_OK, as the platform
 * would after a send.
 */
package lvz.cwisclient.sendreceiver_sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

public class SendSMSTest extends AppTestBase {

	@Test
	public void theGreetingIsFilledAnEmptyPhoneIsRefusedAndTheSentResultIsShown() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		// as the birthday-card screen's context menu builds it: birthday,name,phone
		Intent intent = StaticIntentHandleHelper.SetStringToIntent("5月1日,李老师,13800000002");
		intent.setClass(main, SendSMS.class);
		ActivityController<SendSMS> screen = Robolectric.buildActivity(SendSMS.class, intent).setup();
		SendSMS sms = screen.get();
		EditText phone = sms.findViewById(R.id.txtPhoneNo);
		String text = ((EditText) sms.findViewById(R.id.txtMessage)).getText().toString();
		assertEquals("13800000002", phone.getText().toString());
		// The greeting is built from the name and birthday fields of the comma string.
		assertTrue(text, text.startsWith("亲爱的李老师老师,5月1日是您的生日"));

		phone.setText("");
		sms.findViewById(R.id.btnSendSMS).performClick();
		assertEquals("请输入电话号码和短信信息。", ShadowToast.getTextOfLatestToast());
		// The refusal is a toast only: the shadow SmsManager has recorded no message.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		phone.setText("13800000002");
		sms.findViewById(R.id.btnSendSMS).performClick();
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000002", sent.getDestinationAddress());
		assertEquals(text, sent.getText());
		// The sent result arrives as a broadcast with action Constants.SENT; idling delivers it to
		// the screen's receiver, which toasts on RESULT_OK.
		sms.sendOrderedBroadcast(new Intent(Constants.SENT), null, null, null, Activity.RESULT_OK, null, null);
		idleFor(300);
		assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());

		// a second send: its result is shown once, and the screen's end leaves no receiver behind
		sms.findViewById(R.id.btnSendSMS).performClick();
		// The toast count is taken after the second send, and exactly one more toast is expected;
		// this shows the SENT receiver is not registered twice by repeated sends.
		int toasts = ShadowToast.shownToastCount();
		sms.sendOrderedBroadcast(new Intent(Constants.SENT), null, null, null, Activity.RESULT_OK, null, null);
		idleFor(300);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		screen.pause().stop().destroy();
		// After destroy, no SmsSentReciever or SmsDeliveredReciever may remain registered with the
		// application.
		for (ShadowApplication.Wrapper w : shadowOf(sms.getApplication()).getRegisteredReceivers())
			assertFalse(w.broadcastReceiver instanceof SmsSentReciever || w.broadcastReceiver instanceof SmsDeliveredReciever);
	}
}
