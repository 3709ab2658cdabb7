/*
 * Logs the device in to a campus Wi-Fi web portal and can disconnect it again. onCreate builds the
 * views, shows a persistent notification, warns when the SSID does not match, and starts a thread
 * that fetches the verification image, which also sets the shared session cookie. The login and
 * logout buttons build URLs from the device's current IP and MAC and run the POST on a background
 * thread. That thread reports back by message codes, which the handler turns into toasts on the
 * main thread. The notification is shown again on resume and stop and is removed on exit.
 */
package lvz.cwisclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import lvz.cwisclient.funcglobals.NotificationExtend;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwistcp.NetIPHelper;

public class ZjouwlanLoginActivity extends Activity {
    /**
     * Replaced by GetUrl() on every login click before it is used, so this starting value is never
     * sent.
     */
    private static String LOGIN_URL = "http://172.16.25.88/portal.do?wlanuserip=172.17.78.112&wlanacname=amnon&mac=70:4e:11:ac:00:00&vlan=0";

    /**
     * Replaced by GetLoginOutUrl() on every logout click before loginout reads it.
     */
    private static String LOGINOUT_URL = "http://172.16.25.88/portalDisconnAction.do";

    /**
     * Static, so each new instance's ShowNotification replaces the one kept here.
     */
    private static NotificationExtend notification = null;
    private ImageView imageView;
    private Bitmap bitmap;
    private Button loginBtn, user_loginout_btn, finish_btn, backrunning_btn;
    private EditText codeEdit, pwdEdit, idEdit;
    private ProgressBar roundProBar;

    private WebPostManager webPostManager;
    Context context;

    private String TAG = ZjouwlanLoginActivity.class.getName();
    /**
     * Message codes come in success/error pairs, sent from background threads to handler.
     */
    private final int GET_CODE_SUCCESS = 1;
    private final int GET_CODE_ERROR = 2;
    private final int LOGIN_SUCCESS = 3;
    private final int LOGIN_ERROR = 4;
    private final int LOGINOUT_SUCCESS=5;
    private final int LOGINOUT_ERROR=6;

    /**
     * Last response body, written by the login and logout threads.
     */
    private String result = null;
    /**
     * Time of the previous back press, used for the two-press exit.
     */
    private long exitTime = 0;

    /**
     * Created as a field of the activity, so it is bound to the main thread and handleMessage can
     * touch views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CODE_SUCCESS:
                    // bitmap is the field GetCodeThread set before it sent this message.
                    imageView.setImageBitmap(bitmap);
                    break;
                case GET_CODE_ERROR:
                    Toast.makeText(ZjouwlanLoginActivity.this, "获取验证码错误", Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_SUCCESS:
                    Toast.makeText(ZjouwlanLoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();

                    toShowSchedule();
                    break;
                case LOGIN_ERROR:
                    Toast.makeText(ZjouwlanLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case LOGINOUT_SUCCESS:
                    Toast.makeText(ZjouwlanLoginActivity.this, "成功离线", Toast.LENGTH_SHORT).show();
                    break;
                case LOGINOUT_ERROR:
                    Toast.makeText(ZjouwlanLoginActivity.this, "离线失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs for every message code, so the spinner disappears after any result.
            roundProBar.setVisibility(View.GONE);
        }

    };

    /**
     * A back press more than 2000 ms after the previous one only shows a toast. For example,
     * presses at t=0 and t=1500 exit, while a second press at t=2500 counts as a new first press.
     * exitTime starts at 0, so the very first press always lands in the toast branch. Home shows
     * the notification and moves the task to the background.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                notification.cancelNotification();
                finish();
                System.exit(0);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                notification.showNotification();
                moveTaskToBack(true);
                retval = true;
            } else {
                retval = super.onKeyDown(keyCode, event);
            }
        }
        return retval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_zjouwlan_weblogin);
        ShowNotification();
        initActivity();

        // Only warns with a toast; the image fetch started next runs either way.
        CheckZjouwlan();
        (new GetCodeThread()).start();

        String tips = "使用步骤：\r\n"
                + "第一步打开ZJOUWLAN，按平时正常方式，通过web验证，不要关验证web。\r\n"
                + "第二步通过ZWlan验证在里面再次验证,并常驻后台。\r\n"
                + "第三步可以关浏览器验证web。\r\n";
        ProcessWaiting.ShowDialogTips(context, "使用提示", tips);
    }
    /**
     * The notification is created with id 1; keeping it shown signals that the login is held in
     * the background.
     */
    void ShowNotification() {
        notification = new NotificationExtend(this, "ZWlan登陆",
                "ZWlan登陆验证，后台常驻...", 1);
        notification.setIconRes(R.drawable.zwlan);
        notification.showNotification();
    }
    private String GetIP(){
        return NetIPHelper.GetWifiIPAddress(context);
    }
    private String GetMac(){
        return NetIPHelper.GetLocalMacAddress(context);
    }
    /**
     * Same form as LOGIN_URL, but with the live IP and MAC inserted without URL-encoding.
     */
    private String GetUrl(){
        String url ="http://172.16.25.88/portal.do?wlanuserip="+GetIP()+"&wlanacname=amnon&mac="+GetMac()+"&vlan=0";
        return url;
    }
    @Override
    protected void onResume() {
        ShareScreenThread.Constructor(this);
        if (notification != null) {
            notification.showNotification();
        }
        super.onResume();
    }
    /**
     * Shows the notification again when the activity leaves the screen, so it stays visible while
     * in the background.
     */
    protected void onStop() {
        if (notification != null) {
            notification.showNotification();
        }
        super.onStop();
    }
    protected void onDestroy() {
        if (notification != null) {
            notification.cancelNotification();
        }
        super.onDestroy();
    }

    /**
     * Finds the views, hides the image and code field, and fills the id from
     * StaticUserBaseInfo.userBaseInfo.Percode.
     */
    private void initActivity() {
        webPostManager = WebPostManager.getNetManager();
        imageView = (ImageView) findViewById(R.id.login_image);
        imageView.setVisibility(View.GONE);

        codeEdit = (EditText) findViewById(R.id.user_code);
        codeEdit.setVisibility(View.GONE);
        loginBtn = (Button) findViewById(R.id.user_login_btn);
        user_loginout_btn = (Button) findViewById(R.id.user_loginout_btn);
        finish_btn = (Button) findViewById(R.id.finish_btn);
        backrunning_btn = (Button) findViewById(R.id.backrunning_btn);
        idEdit = (EditText) findViewById(R.id.user_id);
        idEdit.setText(StaticUserBaseInfo.userBaseInfo.Percode);
        pwdEdit = (EditText) findViewById(R.id.user_pwd);

        roundProBar = (ProgressBar) findViewById(R.id.login_progressbar);
        roundProBar.setVisibility(View.GONE);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each click, so a changed IP or MAC is picked up.
                LOGIN_URL = GetUrl();

                String id = idEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                Map<String, String> map = new HashMap<String, String>();
                // Trimmed values are posted under these form names; empty fields are still sent.
                map.put("useridtemp", id);
                map.put("password", pwd);

                roundProBar.setVisibility(View.VISIBLE);
                login(LOGIN_URL, map);
            }
        });
        user_loginout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGINOUT_URL = GetLoginOutUrl();
                loginout(LOGINOUT_URL);
            }
        });
        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification != null) {
                    notification.cancelNotification();
                }
                ZjouwlanLoginActivity.this.finish();
                System.exit(0);
            }
        });
        backrunning_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.showNotification();
                moveTaskToBack(true);
            }
        });
    }

    /**
     * Builds the disconnect URL from the id field, the current IP and MAC, a fixed
     * access-controller IP and act=DISCONN, all without encoding.
     */
    String GetLoginOutUrl(){
        String userId = idEdit.getText().toString().trim();
        String mac=GetMac();
        String wlanacIp="172.16.25.61";
        String wlanuserip=GetIP();
        String act="DISCONN";

        String url="http://172.16.25.88/portalDisconnAction.do?wlanuserip="+wlanuserip+"&wlanacIp="+wlanacIp+"&mac="+mac+"&userid="+userId+"&act="+act;

        return url;
    }

    /**
     * Matches by substring, so any SSID containing ZJOUWLAN passes. Any other SSID shows a long
     * toast and returns false.
     */
    boolean CheckZjouwlan(){
        boolean ok = true;

        String curWifiName = NetIPHelper.GetWifiSSidName(context);
        if (curWifiName.indexOf("ZJOUWLAN")==-1){//不匹配
            Toast.makeText(context, "当前WIFI不是校内指定WIFI", Toast.LENGTH_LONG).show();
            ok = false;
        }

        return ok;
    }
    /**
     * Runs the POST off the main thread, since Android rejects network calls there. A non-null
     * result means only that the server answered 200. The body is not checked, so a 200 page that
     * refuses the credentials still counts as LOGIN_SUCCESS.
     */
    private void login(final String url, final Map<String, String> map) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    result = webPostManager.getWebWithPost(url, map);
                    Log.d(TAG, result);
                    msg.what = result != null ? LOGIN_SUCCESS : LOGIN_ERROR;
                } catch (Exception e) {
                    msg.what = LOGIN_ERROR;
                }
                handler.sendMessage(msg);
            }
        })).start();
    }

    /**
     * Posts to LOGINOUT_URL, which the click handler has just set to the same URL it passes in.
     * Success again means only a 200 response.
     */
    private void loginout(final String url) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    result = webPostManager.getWebWithPost(LOGINOUT_URL);
                    Log.d(TAG, result);
                    msg.what = result != null ? LOGINOUT_SUCCESS : LOGINOUT_ERROR;
                } catch (Exception e) {
                    msg.what = LOGINOUT_ERROR;
                }
                handler.sendMessage(msg);
            }
        })).start();
    }


    private void toShowSchedule() {
    }

    /**
     * Sets success first and overwrites it only if getcode throws. A body that cannot be decoded
     * leaves bitmap null but still reports GET_CODE_SUCCESS.
     */
    private class GetCodeThread extends Thread {

        @Override
        public void run() {
            Message msg = new Message();
            try {
                msg.what = GET_CODE_SUCCESS;
                bitmap = webPostManager.getcode();
            } catch (Exception e) {
                msg.what = GET_CODE_ERROR;
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }
    }

}
