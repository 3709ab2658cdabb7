/*
 * Turns the result code of an SMS delivery broadcast into a short toast.
 */
package lvz.cwisclient.sendreceiver_sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows the result of delivering an SMS.
 */
public class SmsDeliveredReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one set for this broadcast. Codes other than RESULT_OK and
        // RESULT_CANCELED show nothing.
        switch (getResultCode()) {

            case Activity.RESULT_OK:
                Toast.makeText(context, "SMS delivered", Toast.LENGTH_SHORT).show();
                break;

            case Activity.RESULT_CANCELED:
                Toast.makeText(context, "SMS not delivered", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }
}
