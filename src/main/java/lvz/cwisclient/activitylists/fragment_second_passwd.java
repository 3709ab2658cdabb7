/*
 * Sends one of three card password requests for a work/student number and shows the server's
 * reply. onResume re-applies the access rules each time the screen returns: only administrators
 * may edit the number field, and the init button shows only for administrators or holders of this
 * screen's permission. A button click passes the click-delay and login checks, settles the number,
 * then starts PasswdProcessTask with the button's id; init first asks for confirmation. The task
 * picks the request by that id on a worker thread, then on the main thread closes the waiting
 * dialog and shows the reply or a failure toast.
 */
package lvz.cwisclient.activitylists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwistcp.TcpOperator;

/**
 * 校园卡密码：查询密码、修改消费密码、初始化密码（fragment_second 的 bntpasswd 打开，不带参数）。
 * 与 fragment_second 相同：只有管理员（含设计者）能改 percode，其他人只能操作自己的卡；
 * 初始化密码只给管理员或有 "fragment_second_passwd" 权限的用户。
 * 请求：CardQueryPasswd("工/学号")，CardPayPasswd("工/学号,新密码")，CardInitQuerypasswd("工/学号")；
 * 回复通过 CheckReceiveTcpString 即成功，回复内容原样显示。
 */
public class fragment_second_passwd extends FragmentActivity {
	Context context;
	EditText percode = null;
	EditText newpasswd = null;
	Button bntquerypasswd = null;
	Button bntpaypasswd = null;
	Button bntinitpasswd = null;
	ProcessWaiting waiting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_second_passwd);
		setTitle("校园卡密码");

		Init_ClickListener();
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// Because this runs in onResume rather than once in onCreate, a change in admin status or
		// permission applies whenever the screen returns.
		CheckValidationPass();
		super.onResume();
	}

	void Init_ClickListener() {
		percode = (EditText) findViewById(R.id.percode);
		// The field starts with the logged-in user's own number. For non-administrators,
		// CheckValidationPass resets it to that number on every resume.
		percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		newpasswd = (EditText) findViewById(R.id.newpasswd);

		bntquerypasswd = (Button) findViewById(R.id.bntquerypasswd);
		bntquerypasswd.setOnClickListener(ButtonClickListener);
		bntpaypasswd = (Button) findViewById(R.id.bntpaypasswd);
		bntpaypasswd.setOnClickListener(ButtonClickListener);
		bntinitpasswd = (Button) findViewById(R.id.bntinitpasswd);
		bntinitpasswd.setOnClickListener(ButtonClickListener);
	}

	void CheckValidationPass() {
		if (CheckPermission.checkPermission.isAdministrator(context)) {
			percode.setEnabled(true);
		} else {
			// For non-administrators the field is locked and reset, so the click handler can only
			// read the user's own number.
			percode.setEnabled(false);
			percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		}
		if (CheckPermission.checkPermission.isAdministrator(context)
				|| CheckPermission.checkPermission.CheckPermissionByActivity(this)) {
			bntinitpasswd.setVisibility(View.VISIBLE);
		} else {
			bntinitpasswd.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// When isQueryDelay returns true, the click ends here and no request starts.
			if (StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime)) {
				return;
			}
			// A failed login check ends the click before any dialog or request.
			if (!CheckPermission.checkPermission.CheckLoginPass(context)) {
				return;
			}
			StaticIntentHandleHelper.hideSoftInputFromWindow(view);

			// If the filtered text is empty, the user's own number is used instead.
			String percodestr = StaticUtils.FilterSpecChar(percode.getText().toString());
			if (percodestr.length() < 1) {
				percodestr = StaticUserBaseInfo.userBaseInfo.Percode;
			}
			// Writing the final value back shows which number the request and the init
			// confirmation will use.
			percode.setText(percodestr);

			switch (view.getId()) {
			case R.id.bntquerypasswd:
				waiting.StartForLoading();
				new PasswdProcessTask(R.id.bntquerypasswd).execute(percodestr);
				break;
			case R.id.bntpaypasswd:
				String npasswd = newpasswd.getText().toString();
				// Only the length is checked here. A five-character entry shows the tip and sends
				// nothing.
				if (npasswd.length() != 6) {
					ProcessWaiting.ShowDialogTips(context, "提示", "新密码须为6位数字！");
					break;
				}
				waiting.StartForLoading();
				// The pay-password request takes one string "number,newpassword", for example
				// "1001,123456".
				new PasswdProcessTask(R.id.bntpaypasswd).execute(percodestr + "," + npasswd);
				break;
			case R.id.bntinitpasswd:
				// Init does not start the waiting dialog here; the dialog starts only when the
				// confirm button is pressed.
				ShowInitDialog(percodestr).show();
				break;
			}
		}
	};

	/**
	 * percodestr is final because the confirm listener captures it. The cancel button has no
	 * listener, so cancelling only closes the dialog.
	 */
	AlertDialog ShowInitDialog(final String percodestr) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(R.drawable.ic_launcher);
		dlgBuilder.setTitle("此为管理员功能!");
		dlgBuilder.setMessage("确定是否初始化\r\n\t\t\t工／学号为：" + percodestr + "\t\t\t\t的校园卡密码吗？");
		dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				waiting.StartForLoading();
				new PasswdProcessTask(R.id.bntinitpasswd).execute(percodestr);
			}
		});
		dlgBuilder.setNegativeButton("取消", null);
		return dlgBuilder.create();
	}

	class PasswdProcessTask extends AsyncTask<String, Void, String> {
		/**
		 * The button id does two jobs: it picks the request in doInBackground and supplies the
		 * title in onPostExecute.
		 */
		int bntid;

		PasswdProcessTask(int bntid) {
			this.bntid = bntid;
		}

		@Override
		protected String doInBackground(String... params) {
			CwisCard Operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			switch (bntid) {
			case R.id.bntquerypasswd:
				return Operator.CardQueryPasswd(params[0]);
			case R.id.bntpaypasswd:
				return Operator.CardPayPasswd(params[0]);
			// Any id other than the query and pay buttons falls through to the init request.
			default:
				return Operator.CardInitQuerypasswd(params[0]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			waiting.StopForLoading();
			// The label of the clicked button becomes the dialog title or the toast prefix.
			String title = ((Button) findViewById(bntid)).getText().toString();
			// Success depends only on CheckReceiveTcpString. A passing reply is shown unchanged in
			// a dialog; otherwise a long toast joins the label, "失败!" and the query error text.
			if (TcpOperator.CheckReceiveTcpString(result)) {
				ProcessWaiting.ShowDialogTips(context, title, result);
			} else {
				Toast.makeText(context, title + "失败!" + CheckPermission.Error_QueryResult, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
