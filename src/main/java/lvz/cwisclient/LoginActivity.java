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
    public static boolean isUsingSaveLoadInfos = false;
    ImageView top_pic;
    Button bntvalidation = null;
    EditText accnum = null;
    EditText passwd = null;
    CheckBox cbsavevalidate = null;
    Context context = null;
    ProcessWaiting waiting = null;
    Button bntclearpasswd = null;
    boolean isNotifyNewVersion = false;
    EditText timeTokenText = null;
    int validationTimes = 1;
    private View.OnClickListener Buttonlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginActivity.this.waiting.StartForLoading();
            if (!StaticClickDelay.isQueryDelay(LoginActivity.this.context, LoginActivity.this.validationTimes * StaticClickDelay.delaytime)) {
                StaticIntentHandleHelper.hideSoftInputFromWindow(v);
                EditText percode = (EditText) LoginActivity.this.findViewById(R.id.percode);
                String tmpString = percode.getText().toString();
                percode.setText(StaticUtils.FilterSpecChar(tmpString));
                LoginActivity.this.GetBaseInfo();
                StaticUserBaseInfo.CreateQuestMessageFromBaseInfo();
                if (!LoginActivity.this.isNotifyNewVersion) {
                    new CheckNewVersionTask().execute(new Void[0]);
                    LoginActivity.this.isNotifyNewVersion = true;
                }
                switch (v.getId()) {
                    case R.id.bntvalidation:
                        new PubValidationTask().execute(new Void[0]);
                        return;
                    case R.id.bntclearpasswd:
                        LoginActivity.this.ClearUserInfo();
                        Toast.makeText(LoginActivity.this.context, "密码清除", 0).show();
                        LoginActivity.this.waiting.StopForLoading();
                        return;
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
        if (keyCode == 4 && event.getAction() == 0) {
            showTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_login);
        this.context = this;
        if (CheckPermission.checkPermission == null) {
            CheckPermission.checkPermission = new CheckPermission(this.context);
        }
        InitActivity();
        LoadUserInfo();
        LoadTopPicture();
        LoadisUsingSaveLoadInfos();
        ClearPassword();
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
        operator.SaveConfig();
    }

    void LoadTopPicture() {
        this.top_pic = (ImageView) findViewById(R.id.top_pic);
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.zjhydx);
        int screenW = (int) (StaticIntentHandleHelper.GetScreenWidth((Activity) this.context) * 0.9d);
        this.top_pic.setImageBitmap(BitmapHelper.fitBitmap(bmp, screenW));
    }

    private void InitActivity() {
        this.bntvalidation = (Button) findViewById(R.id.bntvalidation);
        this.bntvalidation.setOnClickListener(this.Buttonlistener);
        this.bntclearpasswd = (Button) findViewById(R.id.bntclearpasswd);
        this.bntclearpasswd.setOnClickListener(this.Buttonlistener);
        this.passwd = (EditText) findViewById(R.id.passwd);
        this.timeTokenText = (EditText) findViewById(R.id.timetoken);
        this.timeTokenText.setOnClickListener(this.Buttonlistener);
        this.cbsavevalidate = (CheckBox) findViewById(R.id.cbsavevalidate);
        this.accnum = (EditText) findViewById(R.id.accnum);
    }

    private void GetBaseInfo() {
        EditText et = (EditText) findViewById(R.id.accname);
        StaticUserBaseInfo.userBaseInfo.Accname = new StringBuilder().append((Object) et.getText()).toString();
        EditText et2 = (EditText) findViewById(R.id.percode);
        StaticUserBaseInfo.userBaseInfo.Percode = new StringBuilder().append((Object) et2.getText()).toString();
        EditText et3 = (EditText) findViewById(R.id.accnum);
        StaticUserBaseInfo.userBaseInfo.Accnum = new StringBuilder().append((Object) et3.getText()).toString();
        EditText et4 = (EditText) findViewById(R.id.passwd);
        StaticUserBaseInfo.userBaseInfo.Passwd = new StringBuilder().append((Object) et4.getText()).toString();
        EditText et5 = (EditText) findViewById(R.id.phonenum);
        StaticUserBaseInfo.userBaseInfo.Phonenum = new StringBuilder().append((Object) et5.getText()).toString();
        EditText et6 = (EditText) findViewById(R.id.certcode);
        StaticUserBaseInfo.userBaseInfo.Certcode = new StringBuilder().append((Object) et6.getText()).toString();
        EditText et7 = (EditText) findViewById(R.id.timetoken);
        StaticUserBaseInfo.userBaseInfo.Token = new StringBuilder().append((Object) et7.getText()).toString();
    }

    private void SaveUserBaseInfo() {
        GetBaseInfo();
        if (CheckPermission.checkPermission.CheckLoginPass(this.context)) {
            StaticUserBaseInfo.userBaseInfo.isValidationString = "true";
        } else {
            StaticUserBaseInfo.userBaseInfo.isValidationString = "false";
        }
        StaticUserBaseInfo.SaveBaseInfoToFile();
    }

    private void LoadUserInfo() {
        String[] dataStrings = StaticUserBaseInfo.GetBaseInfoFromFile();
        if (dataStrings != null && dataStrings.length >= 8) {
            EditText et = (EditText) findViewById(R.id.accname);
            et.setText(StaticUserBaseInfo.userBaseInfo.Accname);
            EditText et2 = (EditText) findViewById(R.id.percode);
            et2.setText(StaticUserBaseInfo.userBaseInfo.Percode);
            EditText et3 = (EditText) findViewById(R.id.accnum);
            et3.setText(StaticUserBaseInfo.userBaseInfo.Accnum);
            EditText et4 = (EditText) findViewById(R.id.passwd);
            et4.setText(StaticUserBaseInfo.userBaseInfo.Passwd);
            EditText et5 = (EditText) findViewById(R.id.phonenum);
            et5.setText(StaticUserBaseInfo.userBaseInfo.Phonenum);
            EditText et6 = (EditText) findViewById(R.id.certcode);
            et6.setText(StaticUserBaseInfo.userBaseInfo.Certcode);
            EditText et7 = (EditText) findViewById(R.id.timetoken);
            et7.setText(StaticUserBaseInfo.userBaseInfo.Token);
        }
    }

    private void ClearUserInfo() {
        EditText et = (EditText) findViewById(R.id.accname);
        et.setText("");
        EditText et2 = (EditText) findViewById(R.id.percode);
        et2.setText("");
        EditText et3 = (EditText) findViewById(R.id.accnum);
        et3.setText("");
        EditText et4 = (EditText) findViewById(R.id.passwd);
        et4.setText("");
        EditText et5 = (EditText) findViewById(R.id.phonenum);
        et5.setText("");
        EditText et6 = (EditText) findViewById(R.id.certcode);
        et6.setText("");
        EditText et7 = (EditText) findViewById(R.id.timetoken);
        et7.setText("");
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
        alertDialog.setCancelable(false);
        // Swallow the back key while the dialog is shown
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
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
            String s = operator.Validation();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TcpOperator.CheckReceiveTcpString(result)) {
                Toast.makeText(LoginActivity.this.context, "不能访问到服务器或请确认账号密码", 1).show();
                LoginActivity.this.timeTokenText.setText(CheckPermission.Info_Validation);
                CheckPermission.checkPermission.SetValidationPass(false);
                LoginActivity loginActivity = LoginActivity.this;
                loginActivity.validationTimes = loginActivity.validationTimes + 1;
            } else {
                // Reply: accnum～certcode～phonenum～token
                String[] tmps = result.split("～");
                if (tmps == null || tmps.length < 4) {
                    Toast.makeText(LoginActivity.this.context, "验证失败或请确认账号密码！", 1).show();
                } else {
                    LoginActivity.this.accnum.setText(tmps[0]);
                    StaticUserBaseInfo.userBaseInfo.Accnum = tmps[0];
                    EditText et = (EditText) LoginActivity.this.findViewById(R.id.certcode);
                    et.setText(tmps[1]);
                    StaticUserBaseInfo.userBaseInfo.Certcode = tmps[1];
                    EditText et2 = (EditText) LoginActivity.this.findViewById(R.id.phonenum);
                    et2.setText(tmps[2]);
                    StaticUserBaseInfo.userBaseInfo.Phonenum = tmps[2];
                    StaticUserBaseInfo.userBaseInfo.Token = tmps[3];
                    LoginActivity.this.timeTokenText.setText(tmps[3]);
                    CheckPermission.checkPermission.SetValidationPass(true);
                    if (LoginActivity.this.cbsavevalidate.isChecked()) {
                        LoginActivity.this.SaveisUsingSaveLoadInfos(true);
                    } else {
                        LoginActivity.this.SaveisUsingSaveLoadInfos(false);
                    }
                    LoginActivity.this.SaveUserBaseInfo();
                    StaticUserBaseInfo.GetBaseInfoFromFile();
                    StaticUserBaseInfo.CreateQuestMessageFromBaseInfo();
                    LoginActivity.this.GetPermissionFunctions();
                    LoginActivity.this.finish();
                }
            }
            LoginActivity.this.SaveUserBaseInfo();
            LoginActivity.this.waiting.StopForLoading();
            super.onPostExecute(result);
        }
    }

    class CheckNewVersionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            CwisPub pubOperator = new CwisPub(LoginActivity.this.context, StaticUserBaseInfo.qMessage);
            String ans = pubOperator.VersionNumber();
            return ans;
        }

        @Override
        protected void onPostExecute(String result) {
            String clientVersion = QuestPacket.getAppVersionName(LoginActivity.this.context);
            if (TcpOperator.CheckReceiveTcpString(result)) {
                // Reply: version～download data
                String[] tmps = result.split("～");
                if (tmps != null && tmps.length == 2 && StaticUtils.CompareVersion(tmps[0], clientVersion) > 0) {
                    String putdataString = tmps[1];
                    Intent intent = StaticIntentHandleHelper.CreateIntent(LoginActivity.this.context, functions_downnewversion.class, putdataString);
                    LoginActivity.this.startActivity(intent);
                }
            }
        }
    }
}
