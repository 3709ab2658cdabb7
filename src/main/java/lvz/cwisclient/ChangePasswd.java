/*
 * Lets the user change a password. The button listener checks a click delay that grows after each
 * failure and rejects a new password under six characters. It then builds an extend string, and
 * PubChangePasswordTask sends that string through CwisPub off the UI thread. onCreate runs
 * InitActivity before CheckValidationPass, because that check enables or locks the account-name
 * and personal-code fields that InitActivity looks up. The check's result decides whether the
 * extend string names another account or carries only the new password. A failed reply raises
 * validationTimes, which lengthens the next allowed click delay; a successful reply finishes the
 * activity.
 */
package lvz.cwisclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class ChangePasswd extends FragmentActivity {
    private static String TAG = "ChangePasswd";
    Button bntchange = null;
    EditText accname = null;
    EditText percode = null;
    EditText passwd = null;
    EditText newpasswd = null;
    Context context = null;
    ProcessWaiting waiting = null;
    /**
     * Set once in onCreate from CheckValidationPass; when true the listener sends all four fields
     * instead of the new password alone.
     */
    boolean isCanChangeOther = false;
    /**
     * Multiplier for the click delay; it starts at 1 and grows by one on each failed change, so
     * after two failures with delaytime d the next click must wait 3 × d.
     */
    int validationTimes = 1;
    private View.OnClickListener Buttonlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The waiting dialog opens before the delay check, so the throttled path at the end of
            // this method has to close it again.
            ChangePasswd.this.waiting.StartForLoading();
            // Clicks that come within validationTimes × delaytime of the previous query skip all
            // of the work below.
            if (!StaticClickDelay.isQueryDelay(ChangePasswd.this.context, ChangePasswd.this.validationTimes * StaticClickDelay.delaytime)) {
                StaticIntentHandleHelper.hideSoftInputFromWindow(v);
                String npasswd = ChangePasswd.this.newpasswd.getText().toString();
                // A new password of fewer than six characters, empty included (for example
                // "abc12"), shows a tip and stops here without contacting the server.
                if (npasswd.equals("") || npasswd.length() < 6) {
                    ProcessWaiting.ShowDialogTips(ChangePasswd.this.context, "提示", "新密码不能为空或小于6位！");
                    ChangePasswd.this.waiting.StopForLoading();
                    return;
                }
                String extend = "";
                if (ChangePasswd.this.isCanChangeOther) {
                    // Changing another account: "percode,accname,passwd,newpasswd"
                    extend = ChangePasswd.this.percode.getText().toString();
                    extend += "," + ChangePasswd.this.accname.getText().toString();
                    extend += "," + ChangePasswd.this.passwd.getText().toString();
                    extend += "," + ChangePasswd.this.newpasswd.getText().toString();
                } else {
                    // Users who may not change other accounts send only the new password; the
                    // request string holds no account fields.
                    extend = ChangePasswd.this.newpasswd.getText().toString();
                }
                switch (v.getId()) {
                    // Only the change button starts the task, and from then on the task's
                    // onPostExecute is what closes the waiting dialog.
                    case R.id.bntchange:
                        new PubChangePasswordTask().execute(extend);
                        return;
                    default:
                        return;
                }
            }
            // Reached only when the click was throttled by the delay check.
            ChangePasswd.this.waiting.StopForLoading();
        }
    };
    private ImageView top_pic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changepasswd);
        this.context = this;
        InitActivity();
        LoadTopPicture();
        this.waiting = new ProcessWaiting(this.context, 1.0f, 0.1f);
        this.waiting.SetsetCancelable(false);
        this.waiting.SetNotifyMessage("正在修改密码...");
        this.waiting.SetDlgWidthHeight(500, 300);
        // Called after InitActivity because it toggles the accname and percode fields found there;
        // the result is kept for every later click.
        this.isCanChangeOther = CheckValidationPass();
    }

    @Override
    protected void onResume() {
        ShareScreenThread.Constructor(this);
        super.onResume();
    }

    void LoadTopPicture() {
        this.top_pic = (ImageView) findViewById(R.id.top_pic);
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.zjhydx);
        // Scales the banner to 90% of the screen width; a 1080-pixel-wide screen gives a 972-pixel
        // target width.
        int screenW = (int) (StaticIntentHandleHelper.GetScreenWidth((Activity) this.context) * 0.9);
        this.top_pic.setImageBitmap(BitmapHelper.fitBitmap(bmp, screenW));
    }

    private void InitActivity() {
        this.bntchange = (Button) findViewById(R.id.bntchange);
        this.bntchange.setOnClickListener(this.Buttonlistener);
        this.passwd = (EditText) findViewById(R.id.passwd);
        this.newpasswd = (EditText) findViewById(R.id.newpasswd);
        this.accname = (EditText) findViewById(R.id.accname);
        this.percode = (EditText) findViewById(R.id.percode);
        // The fields are prefilled from the shared userBaseInfo, so users without the extra
        // permission see their own account name and code but cannot edit them.
        this.accname.setText(StaticUserBaseInfo.userBaseInfo.Accname);
        this.percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
    }

    boolean CheckValidationPass() {
        boolean isFakeOther = false;
        // Designers, administrators, or users granted this activity get editable account-name and
        // code fields and may change another account's password.
        if (CheckPermission.checkPermission.isDesigner(this.context) || CheckPermission.checkPermission.isAdministrator(this.context) || CheckPermission.checkPermission.CheckPermissionByActivity(this)) {
            this.accname.setFocusable(true);
            this.percode.setFocusable(true);
            this.accname.setEnabled(true);
            this.percode.setEnabled(true);
            isFakeOther = true;
        } else {
            this.accname.setFocusable(false);
            this.percode.setFocusable(false);
            this.accname.setEnabled(false);
            this.percode.setEnabled(false);
        }
        return isFakeOther;
    }

    class PubChangePasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String extend = "";
            // The listener always passes exactly one argument; any other count leaves the request
            // string empty.
            if (params.length == 1) {
                extend = params[0];
            }
            CwisPub operator = new CwisPub(ChangePasswd.this.context, StaticUserBaseInfo.qMessage);
            return operator.ChangePassword(extend);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that fails CheckReceiveTcpString counts as a failed attempt and raises
            // validationTimes, which lengthens the delay before the next click.
            if (!TcpOperator.CheckReceiveTcpString(result)) {
                ProcessWaiting.ShowDialogTips(ChangePasswd.this.context, "提示", "密码修改失败!请确认用户的原信息...");
                ChangePasswd.this.validationTimes++;
            } else {
                ProcessWaiting.ShowDialogTips(ChangePasswd.this.context, "提示", "密码修改成功!");
                ChangePasswd.this.finish();
            }
            ChangePasswd.this.waiting.StopForLoading();
            super.onPostExecute(result);
        }
    }
}
