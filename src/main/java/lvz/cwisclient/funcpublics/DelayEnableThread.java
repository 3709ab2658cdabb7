/*
 * Sleeps for a delay in whole 100 ms steps, then sends one message carrying msgcontent's bytes
 * under TIMEOUT to the given handler. run prepares a Looper on its own thread and blocks in
 * Looper.loop until an inner thread has finished the countdown, sent the message and quit that
 * looper.
 */
package lvz.cwisclient.funcpublics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

/**
 * 延时线程实现控件的可用性控制
 */
public class DelayEnableThread implements Runnable {
	private int times = 10;
	private Handler handler;
	int msgwhat = 0;
	boolean needenable = true;
	private String msgcontent = "Timeout";

	public DelayEnableThread(Handler handler, int millisecond, int msgwhat,
			String msgcontent) {
		this.handler = handler;
		this.msgwhat = msgwhat;
		this.msgcontent = msgcontent;
		// The delay is cut into 100 ms steps, e.g. 2500 gives 25 steps; values of 100 or less keep
		// the default 10 steps, about one second.
		if (millisecond > 100)
			times = millisecond / 100;
	}

	@Override
	public void run() {
		// Looper.prepare throws if this thread already has a looper, so each instance must run on
		// a fresh thread.
		Looper.prepare(); // 调用Looper.prepare()
		final Looper looper = Looper.myLooper();
		new Thread() {
			@Override
			public void run() {
				try {
					while (times-- > 0)
						sleep(100);
				} catch (InterruptedException e) {
					Log.e("DelayEnableThread", "延时线程设置有效出错!");
				}
				Message msg = StaticIntentHandleHelper.CreatehandleMessage(
						msgwhat, StaticIntentHandleHelper.TIMEOUT,
						msgcontent.getBytes());
				handler.sendMessage(msg);
				// Quitting releases the Looper.loop() call below, so the outer thread ends once
				// the message is sent; an interrupted sleep still reaches this send.
				looper.quit(); // 消息已发出，结束本线程的Looper.loop()
			}
		}.start();
		Looper.loop();
	}
}
