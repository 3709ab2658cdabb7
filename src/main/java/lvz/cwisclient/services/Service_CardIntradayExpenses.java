/*
 * Background service that, once started with a request string in its intent, waits and then
 * fetches the day's card spending records through CwisCard. onCreate checks this class's
 * permission through Service_Notification, and on failure it stops itself and onStartCommand does
 * no work. Each start runs one fetch. ServiceTask makes the call off the main thread, and
 * onPostExecute formats the rows and shows a dialog, adding a notification when the app is in the
 * background.
 */
package lvz.cwisclient.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class Service_CardIntradayExpenses extends Service {
    Service_Notification snf;
    /**
     * Cleared by a failed permission check or by onDestroy; onStartCommand reads it before
     * starting work.
     */
    boolean isService = true;
    
    String GetExtrasData(Intent intent) {
        String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
        return datestring;
    }
    
    @Override
    public void onCreate() {
        snf = new Service_Notification();
        super.onCreate();
        if (snf.CheckValidationPass("Service_CardIntradayExpenses") == false) {
            isService = false;
            stopSelf();
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	final String percode_lines = GetExtrasData(intent);
    	if (!isService)
    		return START_NOT_STICKY;
    	
    	new Thread(new Runnable() {
            public void run() {
            	StaticClickDelay.Delay(10000);//first delay for online
            	new ServiceTask().execute(percode_lines);
            }
            }).start();
    	
        return START_NOT_STICKY;    	
    }
    
    @Override
    public void onDestroy() {
        isService = false;
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    String FormatNotificationContent(String result)
    {
    	String Fresult ="";
    	// Rows split on CRLF and fields on the full-width tilde. A row needs at least nine fields
    	// and only the first eight are printed. Record numbers count skipped rows, so row 3 is
    	// labelled record 3 even if rows 1 and 2 were dropped. An empty result yields an empty
    	// string.
    	String[] rows = result.split("\r\n");
    	if(rows != null && rows.length >=1)
    	{
    		for(int i=0;i<rows.length;i++)
    		{
    			String[] fields = rows[i].split("～");
    			if(fields.length > 8)
    			{
    				String tmp = "第" + (i+1) + "条记录\r\n";
    				tmp += "消费时间：" + fields[0] + "\r\n";
    				tmp += "卡户姓名：" + fields[1] + "\t 钱包号：" + fields[2] + "\r\n";
    				tmp += "消费金额：" + fields[3] + "元\t 卡余额：" + fields[4] + "元\r\n";
    				tmp += "消费商户：" + fields[5] + "\r\n";
    				tmp += "站点终端：" + fields[6] + "\r\n";
    				tmp += "站点位置：" + fields[7] + "\r\n";
    				Fresult += tmp + "\r\n";
    			}
    		}
    		return Fresult;
    	}
    	else 
    		return "";
    }
    class ServiceTask extends AsyncTask<String, Void, String> {
    	String name = "";
        @Override
        protected String doInBackground(String... params) {
            String extend = params[0];
            // Kept so onPostExecute can put the request string in the notification title.
            name = params[0];
            CwisCard operator = new CwisCard(snf.GetContext(), StaticUserBaseInfo.qMessage);
            String result = operator.CardIntradayExpenses(extend);
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// Results rejected by TcpOperator.CheckReceiveTcpString produce neither notification
        	// nor dialog.
        	if(TcpOperator.CheckReceiveTcpString(result))
        	{
        		String title = name + "的消息";
        		String content = FormatNotificationContent(result);
        		if(snf.isAppOnForeground() == false)
        			snf.showNotification(title,content);
        		snf.ShowNotificationContentText(title,content);
        	}
            super.onPostExecute(result);
        }
    }
}
