/*
 * Collects account details, validates them with the server and stores the results in the shared
 * StaticUserBaseInfo. Each accepted click copies every field into userBaseInfo, rebuilds the quest
 * message, starts a one-time version check, and then either runs PubValidationTask or clears the
 * stored info. On a good reply the task writes the returned account number, cert code, phone
 * number and token into the fields and marks validation as passed. It then persists the save flag
 * and the base info, reloads them, rebuilds the message, fetches permissions and closes. Failed
 * validations raise validationTimes to lengthen the click delay, and destroying the activity
 * without a passed login exits the process.
 */
package lvz.cwisclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import lvz.cwisclient.funcactivitys.functions_downnewversion;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.PropertiesOperator;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.QuestPacket;

public class LoginActivity extends FragmentActivity {
    private static String TAG = "LoginActivity";
    /**
     * Static, so it can be read beyond this activity; it mirrors the isUsingSaveLoadInfos property
     * in MainActivity.propertyfile, is loaded in onCreate and is written after a successful
     * validation.
     */
    public static boolean isUsingSaveLoadInfos = false;
    ImageView top_pic;
    Button bntvalidation = null;
    EditText accnum = null;
    EditText passwd = null;
    CheckBox cbsavevalidate = null;
    Context context = null;
    ProcessWaiting waiting = null;
    Button bntclearpasswd = null;
    /**
     * Makes the version check run only on the first accepted click of this activity instance.
     */
    boolean isNotifyNewVersion = false;
    EditText timeTokenText = null;
    /**
     * Multiplier for the click delay; each failed validation adds one, so after one failure the
     * wait is 2 × delaytime.
     */
    int validationTimes = 1;
    private View.OnClickListener Buttonlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens before the delay check; the throttled path at the end of this
            // method closes it.
            LoginActivity.this.waiting.StartForLoading();
            if (!StaticClickDelay.isQueryDelay(LoginActivity.this.context, LoginActivity.this.validationTimes * StaticClickDelay.delaytime)) {
                StaticIntentHandleHelper.hideSoftInputFromWindow(v);
                EditText percode = (EditText) LoginActivity.this.findViewById(R.id.percode);
                String tmpString = percode.getText().toString();
                // The personal code is filtered of special characters and written back into its
                // field before GetBaseInfo reads it, so the filtered value is the one stored and
                // sent.
                percode.setText(StaticUtils.FilterSpecChar(tmpString));
                LoginActivity.this.GetBaseInfo();
                // The message must be rebuilt after userBaseInfo changes, because both tasks below
                // build CwisPub from StaticUserBaseInfo.qMessage.
                StaticUserBaseInfo.CreateQuestMessageFromBaseInfo();
                if (!LoginActivity.this.isNotifyNewVersion) {
                    new CheckNewVersionTask().execute();
                    LoginActivity.this.isNotifyNewVersion = true;
                }
                switch (v.getId()) {
                    case R.id.bntvalidation:
                        new PubValidationTask().execute();
                        return;
                    case R.id.bntclearpasswd:
                        // ClearUserInfo also resets the pass flag and saves the blanked fields to
                        // the file.
                        LoginActivity.this.ClearUserInfo();
                        Toast.makeText(LoginActivity.this.context, "密码清除", Toast.LENGTH_SHORT).show();
                        LoginActivity.this.waiting.StopForLoading();
                        return;
                    // Other views that share this listener, such as the token field, only close
                    // the dialog.
                    default:
                        LoginActivity.this.waiting.StopForLoading();
                        return;
                }
            }
            LoginActivity.this.waiting.StopForLoading();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation instead of leaving directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        this.context = this;
        // CheckPermission.checkPermission is a shared instance that is created here if nothing
        // earlier made it; the rest of onCreate and onDestroy depend on it.
        if (CheckPermission.checkPermission == null) {
            CheckPermission.checkPermission = new CheckPermission(this.context);
        }
        InitActivity();
        LoadUserInfo();
        LoadTopPicture();
        LoadisUsingSaveLoadInfos();
        // Runs after LoadUserInfo, so the saved password shown there is blanked again in both the
        // field and userBaseInfo and has to be retyped.
        ClearPassword();
        // Each visit to this screen starts in the not-validated state until a successful reply
        // sets it again.
        CheckPermission.checkPermission.SetValidationPass(false);
        this.waiting = new ProcessWaiting(this.context, 1.0f, 0.1f);
        this.waiting.SetsetCancelable(false);
        this.waiting.SetNotifyMessage("正在验证...");
        this.waiting.SetDlgWidthHeight(500, 300);
    }

    @Override
    protected void onResume() {
        ShareScreenThread.Constructor(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this activity without a passed login ends the whole process with status 0.
        if (!CheckPermission.checkPermission.CheckLoginPass(this.context)) {
            System.exit(0);
        }
    }

    void ClearPassword() {
        this.passwd.setText("");
        StaticUserBaseInfo.userBaseInfo.Passwd = "";
    }

    void LoadisUsingSaveLoadInfos() {
        PropertiesOperator operator = new PropertiesOperator(MainActivity.propertyfile);
        String isusing = operator.ReadProperty("isUsingSaveLoadInfos");
        // Any value other than exactly "true", a missing property included, turns the flag off.
        if ("true".equals(isusing)) {
            isUsingSaveLoadInfos = true;
        } else {
            isUsingSaveLoadInfos = false;
        }
    }

    void SaveisUsingSaveLoadInfos(boolean value) {
        PropertiesOperator operator = new PropertiesOperator(MainActivity.propertyfile);
        if (value) {
            operator.WriteProperty("isUsingSaveLoadInfos", "true");
        } else {
            operator.WriteProperty("isUsingSaveLoadInfos", "false");
        }
        // Written values are persisted only when SaveConfig is called.
        operator.SaveConfig();
    }

    void LoadTopPicture() {
        this.top_pic = (ImageView) findViewById(R.id.top_pic);
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.zjhydx);
        int screenW = (int) (StaticIntentHandleHelper.GetScreenWidth((Activity) this.context) * 0.9);
        this.top_pic.setImageBitmap(BitmapHelper.fitBitmap(bmp, screenW));
    }

    private void InitActivity() {
        this.bntvalidation = (Button) findViewById(R.id.bntvalidation);
        this.bntvalidation.setOnClickListener(this.Buttonlistener);
        this.bntclearpasswd = (Button) findViewById(R.id.bntclearpasswd);
        this.bntclearpasswd.setOnClickListener(this.Buttonlistener);
        this.passwd = (EditText) findViewById(R.id.passwd);
        this.timeTokenText = (EditText) findViewById(R.id.timetoken);
        // The token field shares the listener, so tapping it goes through the delay check and the
        // default branch.
        this.timeTokenText.setOnClickListener(this.Buttonlistener);
        this.cbsavevalidate = (CheckBox) findViewById(R.id.cbsavevalidate);
        this.accnum = (EditText) findViewById(R.id.accnum);
    }

    /**
     * Copies seven fields into the shared userBaseInfo, looking each view up by id on every call.
     */
    private void GetBaseInfo() {
        StaticUserBaseInfo.userBaseInfo.Accname = ((EditText) findViewById(R.id.accname)).getText().toString();
        StaticUserBaseInfo.userBaseInfo.Percode = ((EditText) findViewById(R.id.percode)).getText().toString();
        StaticUserBaseInfo.userBaseInfo.Accnum = ((EditText) findViewById(R.id.accnum)).getText().toString();
        StaticUserBaseInfo.userBaseInfo.Passwd = ((EditText) findViewById(R.id.passwd)).getText().toString();
        StaticUserBaseInfo.userBaseInfo.Phonenum = ((EditText) findViewById(R.id.phonenum)).getText().toString();
        StaticUserBaseInfo.userBaseInfo.Certcode = ((EditText) findViewById(R.id.certcode)).getText().toString();
        StaticUserBaseInfo.userBaseInfo.Token = ((EditText) findViewById(R.id.timetoken)).getText().toString();
    }

    private void SaveUserBaseInfo() {
        GetBaseInfo();
        // The pass state is stored as the string "true" or "false" along with the fields.
        if (CheckPermission.checkPermission.CheckLoginPass(this.context)) {
            StaticUserBaseInfo.userBaseInfo.isValidationString = "true";
        } else {
            StaticUserBaseInfo.userBaseInfo.isValidationString = "false";
        }
        StaticUserBaseInfo.SaveBaseInfoToFile();
    }

    private void LoadUserInfo() {
        String[] dataStrings = StaticUserBaseInfo.GetBaseInfoFromFile();
        // The fields are filled only when the file yields at least eight values, and the text
        // shown comes from userBaseInfo rather than from dataStrings.
        if (dataStrings != null && dataStrings.length >= 8) {
            ((EditText) findViewById(R.id.accname)).setText(StaticUserBaseInfo.userBaseInfo.Accname);
            ((EditText) findViewById(R.id.percode)).setText(StaticUserBaseInfo.userBaseInfo.Percode);
            ((EditText) findViewById(R.id.accnum)).setText(StaticUserBaseInfo.userBaseInfo.Accnum);
            ((EditText) findViewById(R.id.passwd)).setText(StaticUserBaseInfo.userBaseInfo.Passwd);
            ((EditText) findViewById(R.id.phonenum)).setText(StaticUserBaseInfo.userBaseInfo.Phonenum);
            ((EditText) findViewById(R.id.certcode)).setText(StaticUserBaseInfo.userBaseInfo.Certcode);
            ((EditText) findViewById(R.id.timetoken)).setText(StaticUserBaseInfo.userBaseInfo.Token);
        }
    }

    private void ClearUserInfo() {
        ((EditText) findViewById(R.id.accname)).setText("");
        ((EditText) findViewById(R.id.percode)).setText("");
        ((EditText) findViewById(R.id.accnum)).setText("");
        ((EditText) findViewById(R.id.passwd)).setText("");
        ((EditText) findViewById(R.id.phonenum)).setText("");
        ((EditText) findViewById(R.id.certcode)).setText("");
        ((EditText) findViewById(R.id.timetoken)).setText("");
        // The pass flag is reset before saving, so the blanked fields are stored with
        // isValidationString "false".
        CheckPermission.checkPermission.SetValidationPass(false);
        SaveUserBaseInfo();
    }

    public void GetPermissionFunctions() {
        CheckPermission.checkPermission.Check(true);
    }

    private void showTips() {
        AlertDialog alertDialog = new AlertDialog.Builder(this.context).setTitle("退出程序").setMessage("是否退出程序").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        // The dialog cannot be dismissed by touching outside it; only its two buttons close it.
        alertDialog.setCancelable(false);
        // Swallow the back key while the dialog is shown
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    class PubValidationTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            CwisPub operator = new CwisPub(LoginActivity.this.context, StaticUserBaseInfo.qMessage);
            return operator.Validation();
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that fails the check keeps the login unpassed and raises validationTimes,
            // which lengthens the delay before the next click.
            if (!TcpOperator.CheckReceiveTcpString(result)) {
                Toast.makeText(LoginActivity.this.context, "不能访问到服务器或请确认账号密码", Toast.LENGTH_LONG).show();
                // The token field shows CheckPermission.Info_Validation in place of a token.
                LoginActivity.this.timeTokenText.setText(CheckPermission.Info_Validation);
                CheckPermission.checkPermission.SetValidationPass(false);
                LoginActivity.this.validationTimes++;
            } else {
                // Reply: accnum～certcode～phonenum～token
                String[] tmps = result.split("～");
                // A reply with fewer than four parts, such as "a～b～c", only shows a toast; the
                // pass flag and validationTimes stay as they were.
                if (tmps == null || tmps.length < 4) {
                    Toast.makeText(LoginActivity.this.context, "验证失败或请确认账号密码！", Toast.LENGTH_LONG).show();
                } else {
                    LoginActivity.this.accnum.setText(tmps[0]);
                    StaticUserBaseInfo.userBaseInfo.Accnum = tmps[0];
                    ((EditText) LoginActivity.this.findViewById(R.id.certcode)).setText(tmps[1]);
                    StaticUserBaseInfo.userBaseInfo.Certcode = tmps[1];
                    ((EditText) LoginActivity.this.findViewById(R.id.phonenum)).setText(tmps[2]);
                    StaticUserBaseInfo.userBaseInfo.Phonenum = tmps[2];
                    StaticUserBaseInfo.userBaseInfo.Token = tmps[3];
                    LoginActivity.this.timeTokenText.setText(tmps[3]);
                    // The pass flag is set before SaveUserBaseInfo so that the stored
                    // isValidationString becomes "true".
                    CheckPermission.checkPermission.SetValidationPass(true);
                    // The checkbox state is persisted as the isUsingSaveLoadInfos property on
                    // every successful validation.
                    if (LoginActivity.this.cbsavevalidate.isChecked()) {
                        LoginActivity.this.SaveisUsingSaveLoadInfos(true);
                    } else {
                        LoginActivity.this.SaveisUsingSaveLoadInfos(false);
                    }
                    LoginActivity.this.SaveUserBaseInfo();
                    // Reloads what was just saved and then rebuilds the quest message, so later
                    // requests use the stored values.
                    StaticUserBaseInfo.GetBaseInfoFromFile();
                    StaticUserBaseInfo.CreateQuestMessageFromBaseInfo();
                    LoginActivity.this.GetPermissionFunctions();
                    // Finishing after a pass means the check in onDestroy does not exit the
                    // process.
                    LoginActivity.this.finish();
                }
            }
            // Runs on every outcome, so the current fields and pass state are always saved; after
            // a success this is a second save, made once finish has already been called.
            LoginActivity.this.SaveUserBaseInfo();
            LoginActivity.this.waiting.StopForLoading();
            super.onPostExecute(result);
        }
    }

    class CheckNewVersionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            CwisPub pubOperator = new CwisPub(LoginActivity.this.context, StaticUserBaseInfo.qMessage);
            return pubOperator.VersionNumber();
        }

        @Override
        protected void onPostExecute(String result) {
            String clientVersion = QuestPacket.getAppVersionName(LoginActivity.this.context);
            if (TcpOperator.CheckReceiveTcpString(result)) {
                // Reply: version～download data
                String[] tmps = result.split("～");
                // The download activity opens only when the reply has exactly two parts and
                // CompareVersion returns a positive value for the server version against the
                // installed one; the second part is passed to it as its data.
                if (tmps != null && tmps.length == 2 && StaticUtils.CompareVersion(tmps[0], clientVersion) > 0) {
                    String putdataString = tmps[1];
                    Intent intent = StaticIntentHandleHelper.CreateIntent(LoginActivity.this.context, functions_downnewversion.class, putdataString);
                    LoginActivity.this.startActivity(intent);
                }
            }
        }
    }
}
