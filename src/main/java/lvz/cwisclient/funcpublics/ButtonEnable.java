/*
 * Switches a button back to enabled or disabled after a delay and shows a Toast naming the button.
 * ButtonDelayBackToEnable records the button, context and target state in fields, then builds a
 * main-looper Handler and starts a DelayEnableThread that posts WHAT_HANDLE_ENABLE with the
 * payload "enableORdisable". The handler flips the button only if it is still in the opposite
 * state, so a button the user has already changed is left alone. The fields are shared by every
 * pending timer of one instance, so a later call retargets earlier pending messages too.
 */
package lvz.cwisclient.funcpublics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

public class ButtonEnable {
	private Button delayButton = null;
	private Context showcontext = null;
	private boolean isenable = false;

	/**
	 * 按钮延时回到可用/不可用状态
	 * 
	 * @param button
	 *            按钮的控件句柄
	 * @param context
	 *            弹出Toast对话框所需
	 * @param millisecond
	 *            延时时间(ms)
	 * @param enable
	 *            回到可用或不可用的状态
	 */
	public void ButtonDelayBackToEnable(Button button, Context context,
			int millisecond, boolean enable) {
		delayButton = button;
		showcontext = context;
		isenable = enable;

		ViewControlDelayBackToEnable(millisecond);
	}

	/**
	 * 控制delayButton可用性的定时方法
	 * 
	 * @param millisecond
	 *            延时时间(ms)
	 */
	private void ViewControlDelayBackToEnable(int millisecond) {
		Handler enablehandler;

		Looper looper = Looper.getMainLooper();
		// Bound to the main looper so that setEnabled and the Toast run on the UI thread, even
		// though the message is sent from a background thread.
		enablehandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == StaticIntentHandleHelper.WHAT_HANDLE_ENABLE) {
					String content = StaticIntentHandleHelper.GethandleMessageContent(msg,
							StaticIntentHandleHelper.WHAT_HANDLE_ENABLE,
							StaticIntentHandleHelper.TIMEOUT);
					// Both checks must hold: the button must still be in the opposite state, and
					// the payload must equal the token sent below.
					if (delayButton.isEnabled() == !isenable
							&& content.compareTo("enableORdisable") == 0) {
						delayButton.setEnabled(isenable);
						Toast.makeText(
								showcontext,
								"由于超时查询"
										+ delayButton.getText()
										+ (isenable ? "按钮被激活" : "按钮被禁用"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		DelayEnableThread delayThread = new DelayEnableThread(enablehandler,
				millisecond, StaticIntentHandleHelper.WHAT_HANDLE_ENABLE,
				"enableORdisable");
		new Thread(delayThread).start(); // 开启线程用于激活delayButton按钮
	}
}
