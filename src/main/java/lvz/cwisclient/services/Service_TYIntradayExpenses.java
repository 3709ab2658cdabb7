/*
 * Background service that repeatedly fetches the day's reimbursement records through CwisTycw and
 * alerts the user with them. onCreate runs the same permission check as the card service, and a
 * failure leaves isService false, so the polling loop never runs. Each onStartCommand starts a
 * polling thread and records its startId. Older threads see the newer id and quit, so only the
 * latest start keeps polling until onDestroy clears isService.
 */
package lvz.cwisclient.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class Service_TYIntradayExpenses extends Service {
    Service_Notification snf;
    boolean isService = true;
    /**
     * Volatile so polling threads see a start id written on the main thread.
     */
    volatile int lastStartId = 0;//最近一次启动; 之前启动的轮询线程到时退出
    
    String GetExtrasData(Intent intent) {
        String datestring = StaticIntentHandleHelper.GetStringFromIntent(intent);
        return datestring;
    }
    
    @Override
    public void onCreate() {
        snf = new Service_Notification();
        super.onCreate();
        if (snf.CheckValidationPass("Service_TYIntradayExpenses") == false) {
            isService = false;
            stopSelf();
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	final String percode_name = GetExtrasData(intent);
    	lastStartId = startId;
    	
    	new Thread(new Runnable() {
            public void run() {
                // isService and the start id are checked only after waking, so a stopped or
                // superseded thread may sleep through the long delay before exiting. A superseded
                // thread leaves before fetching again.
                while (isService) {
	                StaticClickDelay.Delay(5000);//first delay for online
	                if (lastStartId != startId)
	                	break;
	            	new ServiceTask().execute(percode_name);
	            	StaticClickDelay.Delay(3000000);//50 minutes
                }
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
    	// Same splitting as the card service, but a row needs at least eight fields and all eight
    	// are shown; record numbers still count skipped rows.
    	String[] rows = result.split("\r\n");
    	if(rows != null && rows.length >=1)
    	{
    		for(int i=0;i<rows.length;i++)
    		{
    			String[] fields = rows[i].split("～");
    			if(fields.length > 7)
    			{
    				String tmp = "第" + (i+1) + "条记录\r\n";
    				tmp += "报销日期：" + fields[0] + " 凭证：" + fields[1] +"\r\n";
    				tmp += "经办人员：" + fields[2] + "\r\n";
    				tmp += "报销说明：" + fields[3] + "\r\n";
    				tmp += "借方金额：" + fields[4] + "\r\n";
    				tmp += "贷方金额：" + fields[5] + "\r\n";
    				tmp += "报销科目：" + fields[6] + "\r\n";
    				tmp += "报销项目：" + fields[7] + "\r\n";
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
            // Stored for the notification title built in onPostExecute.
            name = params[0];
            CwisTycw operator = new CwisTycw(snf.GetContext(), StaticUserBaseInfo.qMessage);
            String result = operator.TYIntradayExpenses(extend);
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	if(TcpOperator.CheckReceiveTcpString(result))
        	{
        		String title = name + "的消息";
        		String content = FormatNotificationContent(result);
        		// The notification is posted only when the app is in the background, while the
        		// dialog is attempted every time.
        		if(snf.isAppOnForeground() == false)
        			snf.showNotification(title,content);
        		snf.ShowNotificationContentText(title,content);
        	}
            super.onPostExecute(result);
        }
    }
}
