/*
 * Activity that fills a phone number and a greeting text from its launching intent, then sends the
 * text as an SMS when the button is pressed. onCreate binds the views before GetPhoneNumber writes
 * into them, so that order must hold. The first send registers the sent and delivered receivers,
 * and onDestroy unregisters them. The receivers and their PendingIntents are matched through the
 * action strings in Constants.
 */
package lvz.cwisclient.sendreceiver_sms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class SendSMS extends Activity {

    Button btnSendSMS;
    EditText txtPhoneNo;
    EditText txtMessage;
    SmsSentReciever sentReciever = null;
    SmsDeliveredReciever deliveredReciever = null;
    /**
     * Template with the placeholders name and birthday; GetPhoneNumber replaces them in this
     * field, so afterwards it holds the filled text.
     */
    String MessageTextModel = "亲爱的name老师,birthday是您的生日，祝您生日快乐，工作顺利！由于假期教工餐厅不营业，饮"
            + "服中心特在明天提前为您准备了生日餐为您庆祝生日。请您明天11点到12点之间在新城食堂教工餐厅1号窗口（定海校区"
            + "为第五食堂教工窗口）领取餐券并就餐。另麻烦您于今天5点前和我确认在哪个食堂就餐，谢谢（后勤饮服中心）";

    String GetPhoneNumber() {
        Intent intent = getIntent();
        String paras = StaticIntentHandleHelper.GetStringFromIntent(intent);
        // Expects "birthday,name,phone": "a,b,c" fills the template with a and b and puts c in the
        // phone field. With four or more parts the phone is still taken from the third, but the
        // template stays unfilled.
        String[] tmp = paras.split(",");
        if (tmp.length == 3) {
            // birthday is replaced before name, and String.replace changes every occurrence.
            MessageTextModel = MessageTextModel.replace("birthday", tmp[0]);
            MessageTextModel = MessageTextModel.replace("name", tmp[1]);
        }
        if (tmp.length > 2) {
            txtPhoneNo.setText(tmp[2]);
        }
        txtMessage.setText(MessageTextModel);
        return paras;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendreceiver_sms);

        btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
        txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        GetPhoneNumber();
        btnSendSMS.setOnClickListener(getNewSendSmsListener());
    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered together in sendSMS, so checking one covers both; if
        // nothing was sent there is nothing to unregister.
        if (sentReciever != null) {
            unregisterReceiver(sentReciever);
            unregisterReceiver(deliveredReciever);
        }
        super.onDestroy();
    }

    private View.OnClickListener getNewSendSmsListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                String phoneNo = txtPhoneNo.getText().toString();
                String message = txtMessage.getText().toString();
                // Only emptiness is checked; the number itself is not validated here.
                if (pollIsValid(phoneNo, message)) {
                    sendSMS(phoneNo, message);
                } else {
                    Toast.makeText(getBaseContext(),
                            "请输入电话号码和短信信息。", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private boolean pollIsValid(String phoneNo, String message) {
        if (phoneNo.length() > 0 && message.length() > 0)
            return true;
        else
            return false;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private void sendSMS(String phoneNumber, String message) {
        // ---when the SMS has been sent--- (registered once, unregistered in onDestroy)
        if (sentReciever == null) {
            // The instance is kept so onDestroy can unregister the same object.
            registerReceiver(sentReciever = new SmsSentReciever(),
                    new IntentFilter(Constants.SENT));
            registerReceiver(deliveredReciever = new SmsDeliveredReciever(), new IntentFilter(
                    Constants.DELIVERED));
        }

        // With request code 0 and flags 0, every send reuses one PendingIntent per action.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
                Constants.SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(Constants.DELIVERED), 0);

        SmsManager smsManager = SmsManager.getDefault();
        // A null service-center address uses the device default; sentPI fires when the message
        // leaves the device, deliveredPI when a delivery report arrives.
        smsManager.sendTextMessage(phoneNumber, null, message, sentPI,
                deliveredPI);
    }


}
