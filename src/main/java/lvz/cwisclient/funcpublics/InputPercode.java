/*
 * Shows a notice passed in by the caller, takes a number, and reopens
 * functions_jtqd_wificourse_byuser with it. onCreate schedules timeoutRunnable on timeoutHandler,
 * so the screen closes itself 30 seconds after opening. Pressing OK starts the target with the
 * typed text and finishes.
 */
package lvz.cwisclient.funcpublics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_jtqd_wificourse_byuser;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

/**
 * 账号输入界面：显示调用者传入的提示，30秒内输入学号/工号，
 * 确定后以该账号重新打开蓝色大讲堂签到查询界面
 */
public class InputPercode extends Activity {
	Context context = null;
	TextView inputnotice = null;
	EditText percode = null;
	Button bntinputok = null;
	/**
	 * 输入时限(ms)，与调用者的提示"请在30秒内完成输入"一致
	 */
	int InputTimeout = 30000;
	/**
	 * The Handler is created on the main thread, so the timeout runs there and can call finish
	 * directly.
	 */
	Handler timeoutHandler = new Handler();
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			//超时关闭，需重试
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.funcpublics_inputpercode);
		inputnotice = (TextView) findViewById(R.id.inputnotice);
		inputnotice.setText(StaticIntentHandleHelper.GetStringFromIntent(getIntent()));
		percode = (EditText) findViewById(R.id.percode);
		bntinputok = (Button) findViewById(R.id.bntinputok);
		bntinputok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller runs its first query with the string its intent carries, so the
				// typed code goes back that way; CLEAR_TOP replaces the waiting caller.
				Intent intent = StaticIntentHandleHelper.CreateIntent(context,
						functions_jtqd_wificourse_byuser.class, percode.getText().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// finish removes this screen, so Back does not return to the input.
				finish();
			}
		});
		// Counting starts once the view is set up; 30000 ms is 30 seconds.
		timeoutHandler.postDelayed(timeoutRunnable, InputTimeout);
	}
}
