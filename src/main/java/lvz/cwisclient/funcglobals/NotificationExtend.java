/*
 * Posts and cancels a status-bar notification for an activity under one id held by the object.
 * Each new post therefore replaces the last one, and cancelNotification removes it. Tapping either
 * style reopens the activity class that built the object. The first style shows the stored title
 * and content in the standard layout, while the second fills a custom layout with a given icon and
 * texts. A separate helper reports whether the app's process is in the foreground.
 */
package lvz.cwisclient.funcglobals;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import java.util.List;

import lvz.cwisclient.R;

public class NotificationExtend
{
  private String title = "CwisClient客户端";
  private String content = "CwisClient客户端显示界面……";
  private int iconres = R.drawable.ic_launcher ;
  private Activity context ;
  /**
   * Serves both as the notify/cancel id and as the PendingIntent request code.
   */
  private int notificationId = 0 ;
  
  public NotificationExtend(Activity context,int notificationId){
    this.context = context ;
    this.notificationId = notificationId;
  }
  
  public NotificationExtend(Activity context, String title, String content, int notificationId){
    this.context = context ;
    this.title = title ;
    this.content = content ;
    this.notificationId = notificationId;
  }
  
  /**
   * Affects only showNotification(); the other overload takes its icon as an argument.
   */
  public void setIconRes(int iconres)
  {
	  this.iconres = iconres ;
  }
  
  /**
   * 显示通知栏信号
   */
  public void showNotification()
  {
    /*
     * 获取系统的通知管理器,负责管理Notification,可以进行添加,删除等操作
     */
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(
        Context.NOTIFICATION_SERVICE);
    
    /*
     * 创建一个新的Notification对象,三个参数1:图标(右上角)2:通知时,状态栏显示的文字3:Notification发生的时间
     */
    Notification notification = new Notification(iconres, title,System.currentTimeMillis());
    /*
     * 需要被通知的情况
     */
    notification.flags  |= Notification.FLAG_ONGOING_EVENT; // 常驻通知栏
    notification.flags  |= Notification.FLAG_AUTO_CANCEL; // 点击后将自动消失
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;// LED灯闪烁
    // Sets the defaults to lights only, so no default sound or vibration is applied.
    notification.defaults = Notification.DEFAULT_LIGHTS; 
    notification.ledARGB = Color.BLUE;
    // The LED stays on for 3000 ms; ledOffMS is left unset.
    notification.ledOnMS =3000; //闪光时间，毫秒
    CharSequence contentTitle = title; // 通知栏标题
    CharSequence contentText = content; // 通知栏内容
    // Targets the caller's own activity class with the MAIN action and LAUNCHER category, so a tap
    // returns to that activity.
    Intent notificationIntent = new Intent(context,context.getClass());
    notificationIntent.setAction(Intent.ACTION_MAIN); 
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and updates it rather
    // than creating another.
    PendingIntent contentIntent = PendingIntent.getActivity(context, this.notificationId, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    // Puts the title, the text and the tap action into the standard notification layout.
    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    /* 把Notification传递给NotificationManager */
    notificationManager.notify( this.notificationId, notification);
}
  
  /**
   * The title parameter hides the field, so the stored title and content are not used here.
   */
  public void showNotification(int resid_image,String title,String text)
  {
	  // 获取系统通知管理器
      NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      //创建一个新的通知
      Notification notification =  
              new Notification(resid_image, title,
                      System.currentTimeMillis());  
      notification.flags  |= Notification.FLAG_ONGOING_EVENT; // 常驻通知栏
      notification.flags  |= Notification.FLAG_AUTO_CANCEL; // 点击后将自动消失
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;// LED灯闪烁
      notification.defaults = Notification.DEFAULT_LIGHTS; 
      notification.ledARGB = Color.BLUE;
      notification.ledOnMS =3000; //闪光时间，毫秒
      
      // 为了将点击通知的页面可以使用Activity实现，我们创建一个Intent来跳转
      Intent notificationIntent = new Intent(context, context.getClass()); 
      // NEW_TASK lets the launch start outside the current task, and CLEAR_TOP drops activities
      // stacked above an existing instance of the target.
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
      PendingIntent contectIntent = PendingIntent.getActivity(
              context, 
              notificationId,
              notificationIntent, 
              PendingIntent.FLAG_UPDATE_CURRENT);
                        
      /* 自定义Notification的显示，
       * 自定义的通知View， R.layout.custom_notification.xml 
       * 包含一个ImageView和两个TextView
       */
      RemoteViews contentView = new RemoteViews(
              context.getPackageName(), 
              R.layout.custom_notification);
      // 设置自定义视图中的ImageView的图片
      contentView.setImageViewResource(R.id.image, resid_image);
      // 设置自定义视图中的TextView的显示文本
      contentView.setTextViewText(R.id.title, title);
      // 设置自定义视图中的另一个TextView的文本
      contentView.setTextViewText(R.id.text, text);  
      // The custom view replaces the standard layout, which is why the tap action is set directly
      // on contentIntent.
      notification.contentView = contentView;   
      //设置该Notification的content-intent  
      notification.contentIntent = contectIntent;   
      //通过NotificationManager来显示Notification  
      manager.notify(this.notificationId, notification);  
  }
  
  //取消通知
  public void cancelNotification()
  {
	  NotificationManager notificationManager = (NotificationManager)context.getSystemService(
		        Context.NOTIFICATION_SERVICE);
	  // Removes only the notification posted under this object's id.
	  notificationManager.cancel(notificationId);
  }

  
  /**
   * 判断Android是否在前台显示
   * @param context
   * @return true:应用在前台显示。false：应用没有在前台
   * 该方法使用 ：android.app.ActivityManager ；android.app.ActivityManager.RunningAppProcessInfo 类
   *
   */
  public boolean isAppOnForeground1(Activity context)
  {
      // Returns a list of application processes that are running on the device
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
              .ACTIVITY_SERVICE);
      // Matches processes by name against the package, so only a process named after the package
      // counts.
      String packageName = context.getPackageName();//application's package.

      List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
      // A null list is treated as not in the foreground.
      if (appProcesses == null)
          return false;

      // The first process that matches the package and has IMPORTANCE_FOREGROUND gives true; a
      // matching process with lower importance does not.
      for (RunningAppProcessInfo appProcess : appProcesses)
      {
          // The name of the process that this object is associated with.
          if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
          {
              return true;
          }
      }
      return false;
  }
}
