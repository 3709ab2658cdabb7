/*
 * BroadcastReceiver that reports the outcome of an SMS send as a short toast; SendSMS registers it
 * for the SENT action and hands a matching PendingIntent to SmsManager.
 */
package lvz.cwisclient.sendreceiver_sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * Shows the result of sending an SMS.
 */
public class SmsSentReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is set by the SMS system when it fires the sent PendingIntent; codes
        // without a case here show nothing.
        switch (getResultCode()) {

            case Activity.RESULT_OK:
                Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Toast.makeText(context, "Generic failure", Toast.LENGTH_SHORT)
                        .show();
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Toast.makeText(context, "No service", Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Toast.makeText(context, "Radio off", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
