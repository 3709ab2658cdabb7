/*
 * Helper that the intraday-expense services use for the main-activity context, permission checks
 * and user alerts. The context is read from MainActivity's static getter when the helper is
 * created, so MainActivity must have provided it before a service builds one. showNotification
 * posts a status-bar notification and ShowNotificationContentText opens a dialog.
 * isAppOnForeground decides whether the services also post the notification.
 */
package lvz.cwisclient.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import java.util.List;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcpublics.ProcessWaiting;

public class Service_Notification {
    private int iconres = R.drawable.ic_launcher;
    /**
     * Serves as both notification id and PendingIntent request code. It is incremented after each
     * post, so ids start at 100 and never replace one another within this instance.
     */
    private int notificationId = 100;
    Context context = MainActivity.getMainActivtyContext();//get main context
    
    public Context GetContext()
    {
    	return context;
    }
    
    public boolean CheckValidationPass(String classname)
    {
    	boolean result = true;
    	// Otherwise the class name is looked up with CheckPermissionByActivity; a refusal shows a
    	// long toast and returns false.
    	if(!CheckPermission.checkPermission.isDesigner(context)){//如果当前为设计版，允许所有权限
    		if(CheckPermission.checkPermission.CheckPermissionByActivity(classname) == false)
    		{
    			Toast.makeText(context, "Service_Notification" + CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
    			result = false;
    		}
    	}
    	return result;
    }
    
    public void showNotification(String title,String content) {

        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification ntf = new Notification(iconres, title,
            System.currentTimeMillis());

        // Auto-cancel removes the notification when tapped, while the ongoing flag keeps it from
        // being cleared by a swipe.
        ntf.flags |= Notification.FLAG_ONGOING_EVENT;
        ntf.flags |= Notification.FLAG_AUTO_CANCEL;
        ntf.flags |= Notification.FLAG_SHOW_LIGHTS;
        ntf.defaults = Notification.DEFAULT_LIGHTS;
        ntf.ledARGB = Color.BLUE;
        ntf.ledOnMS = 5000;
        
        CharSequence contentTitle = title;// 通知栏标题
        CharSequence contentText = content;// 通知栏内容
        // Targets the class of the stored context with MAIN and LAUNCHER, so tapping opens that
        // activity as a launcher would.
        Intent notificationIntent = new Intent(context, context.getClass()); // 点击该通知后要跳转的Activity    
        notificationIntent.setAction(Intent.ACTION_MAIN); 
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT with the per-post request code gives each notification its own
        // PendingIntent carrying this intent.
        PendingIntent contentItent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ntf.setLatestEventInfo(context, contentTitle, contentText, contentItent);

        notificationManager.notify(notificationId++, ntf);
    }
    
    public void ShowNotificationContentText(String title,String content)
    {
    	ProcessWaiting.ShowDialogTips(context,title,content);
    }
    
    public boolean isAppOnForeground() {//判断程序在前台
        // Returns a list of application processes that are running on the
        // device

        Activity activity = (Activity)context;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = activity.getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
