/*
 * Gathers static Android helpers used across screens. They pack UTF-8 byte payloads into Handler
 * messages and unpack them, and put a string or string array into an Intent under fixed keys and
 * read it back. Others show or hide the soft keyboard and measure window, status bar, title bar,
 * screen and density values. Sender and reader must use the same key constants and what codes for
 * a round trip to work.
 */
package lvz.cwisclient.funcglobals;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;

public class StaticIntentHandleHelper {

    /**
     * Message.what codes; GethandleMessageContent decodes a message only when its what equals the
     * code passed in, otherwise it returns "".
     */
    public static int WHAT_HANDLE_GETDATA = 0x22001;
    public static int WHAT_HANDLE_ENABLE = 0x11001;
    
    public static String TIMEOUT = "Timeout";   
    /**
     * Extra keys shared by the Set and Create methods and the matching Get methods below.
     */
    public static String INTENT_ARRAYSTRING = "INTENT_ARRAYSTRING";
    public static String INTENT_DATASTRING = "INTENT_DATASTRING";
    
    public static String CONNECTSERVER_RECVBYTES = "recvBytes";
    public static String CONNECTSERVER_RECVFILE = "RECVFILE";

    /*更改头部背景色******************************************************************************/
    public static void SetTitleBackcolor(Context mContext,ActionBar actionbar)
    {
    	// LayerDrawable draws layers in array order, so the actionbar_bottom drawable is painted
    	// over the plain MainActivity.CurrentColor fill.
    	Drawable colorDrawable = new ColorDrawable(MainActivity.CurrentColor);	
    	Drawable bottomDrawable = mContext.getResources().getDrawable(R.drawable.actionbar_bottom);
    	LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });
    	actionbar.setBackgroundDrawable(ld);
    }
    
    ////////////////////////////////////////////////////////////////////////    
    public static String GetActivityName(Activity activity)
    {
    	// Dots are swapped for # before splitting because split takes a regular expression in
    	// which "." matches any character; the last piece is the simple class name, so
    	// a.b.MainActivity gives "MainActivity".
    	String[] tmps = activity.getClass().getCanonicalName().replace(".", "#").split("#");
    	String subname="";
    	if (tmps!=null && tmps.length>0)
    	{
    		
    		subname = tmps[tmps.length-1];
    	}
    	return subname;
    }
    ////////////////////////////////////////////////////////////////////////
	
	
	
    
	
    public static Message CreatehandleMessage(int msg_what,String msg_content_name,byte[] contentBytes)
    {
    	Message msg = new Message();
    	msg.what = msg_what;
	    Bundle b = new Bundle();
	    // The bytes are stored as a Serializable under the caller's key; read them back with
	    // GethandleMessageContent using the same what code and key.
	    b.putSerializable(msg_content_name, contentBytes);
	    msg.setData(b);
    	return msg;
    }
    
    public static String GethandleMessageContent(Message msg,int msg_what,String msg_content_name)
    {
    	String content = "";
    	if (msg.what==msg_what)	
    	{
		   Bundle b = msg.getData();
		   byte[] bytes = (byte[])b.getSerializable(msg_content_name);
		   try {
			  // The bytes are decoded as UTF-8, so the sender must encode its text with UTF-8 to
			  // get the same text back.
			  content = new String(bytes,"UTF-8");
		   } catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
		   }
		}
    	return content;
    }
    
    
///////////////////////////conveter/////////////////////////////////////////////////////////////////////
    public static String GetStringFromIntent(Intent intent){
		//获取Bundle
		Bundle bundle = intent.getExtras();
		//获取Bundle中的数据，注意类型和key
		String 	DatarowsString = bundle.getString(INTENT_DATASTRING);
		// The literal text "null" is treated like an empty string, so both come back as "".
		if (DatarowsString.length()<=0 
				|| DatarowsString.equals("null") )
		{
			DatarowsString="";
		}
		return DatarowsString;
	}
    /**
     * Pairs with GetStringFromIntent; the two-argument form below adds the same extra to an
     * existing Intent instead of a new one.
     */
    public static Intent SetStringToIntent(String datastring){
		Intent intent = new Intent();
		//存入所携带的数据
		intent.putExtra(INTENT_DATASTRING,datastring);
		return intent;
	}
    public static Intent SetStringToIntent(Intent intent,String datastring){
 		//存入所携带的数据
 		intent.putExtra(INTENT_DATASTRING,datastring);
 		return intent;
 	}
    
	/**
	 * Builds an explicit Intent aimed at the given class, carrying the string under
	 * INTENT_DATASTRING for GetStringFromIntent on the other side.
	 */
	public static Intent CreateIntent(Context context, Class<?> classname, String datastring) {
		Intent intent= new Intent(context, classname);
		intent.putExtra(INTENT_DATASTRING,datastring);
		return intent;
	}
    
    
    public static String[] GetArrayStringFromIntent(Intent intent){
		//获取Bundle
		Bundle bundle = intent.getExtras();
		//获取Bundle中的数据，注意类型和key
		String[] Datarows = bundle.getStringArray(INTENT_ARRAYSTRING);
		// An empty array, or one whose first element is "null" in any letter case, gives null
		// instead of an array, so callers must check for null.
		if (Datarows.length<=0 
				|| Datarows[0].compareToIgnoreCase("null")==0 )
		{
			Datarows=null;
		}
		return Datarows;
	}

	public static Intent SetArrayStringToIntent(String[] arraystring) {
		Intent intent = new Intent();
		//存入所携带的数据
		intent.putExtra(INTENT_ARRAYSTRING, arraystring);
		return intent;
	}
	public static Intent SetArrayStringToIntent(String arraystring) {
		Intent intent = new Intent();
		// Splits on CRLF only: "a\r\nb\r\n" gives {"a","b"} because split drops trailing empty
		// strings, while lines separated by a bare \n stay one element.
		String[] arraydata = arraystring.split("\r\n");
		intent.putExtra(INTENT_ARRAYSTRING, arraydata);
		return intent;
	}
    
   
    ///隐藏输入法服务//////////////////////////////////////////////////////////////////////////////////////////    
	public static void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 强制隐藏软输入键盘
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	
	public static void showSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example with
		// hideSoftInputFromWindow.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED); 
	}

	
	public static void AutoShowInputFromWindow(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); 
	}

	
    ////判断是否键盘弹出//////////////////////////////////////////////////////////////////////////////////    
	public static boolean CheckShowKeyBoard(EditText edittext) {
		boolean bool = false;
		InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument reports whether any view is active in the input method, not
		// whether this edittext has the keyboard.
		if (imm.isActive()) {
			bool = true;
		}
		return bool;
	}
	
	
    //获取可见窗口高度
    public static int WindowHeight(Activity activity)
    {
     Rect rect= new Rect();
     Window win= activity.getWindow();
         win.getDecorView().getWindowVisibleDisplayFrame(rect);
         // The bottom edge of the visible frame in screen coordinates, so the height counts from
         // the top of the screen, status bar included.
         return rect.bottom;
    }
    
    public static int WindowWidth(Activity activity)
    {
     Rect rect= new Rect();
     Window win= activity.getWindow();
         win.getDecorView().getWindowVisibleDisplayFrame(rect);
         return rect.right;
    }
    
    public static int GetTitleHeight(Activity activity)
    {
     Rect rect= new Rect();
     Window win= activity.getWindow();
         win.getDecorView().getWindowVisibleDisplayFrame(rect);
         int statusBarHeight = rect.top;//状态栏高度
         int contentViewTop= win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
         // Example: a status bar of 50 px and a content view whose top is 150 give a title bar
         // height of 100; before layout these values can be 0.
         int titleBarHeight= contentViewTop - statusBarHeight;//标题栏高度
         return titleBarHeight;
    }

    public static int GetStatusBarHeight(Activity activity)
    {
     Rect rect= new Rect();
     Window win= activity.getWindow();
     //DecorView即你的应用整个页面的布局,包含ActionBar等子View
     win.getDecorView().getWindowVisibleDisplayFrame(rect);
     int statusBarHeight = rect.top;//状态栏高度
     return statusBarHeight;
    }
    

    public static int GetScreenHeight(Context context) {

        DisplayMetrics dm = new DisplayMetrics();

        dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        return screenHeight;
    }
    
    public static int GetScreenWidth(Context context) {

        DisplayMetrics dm = new DisplayMetrics();

        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        return screenWidth;
    }    
    
    public static int GetDensity(Activity activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        
        // Reads metrics from the default display through the window manager rather than from
        // resources; densityDpi is in dots per inch, for example 480.
        activity.getWindowManager().getDefaultDisplay()
        .getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        
        return mDensity;
    }
  
    public static float GetDensityScale(Context context) {

        Activity activity=(Activity) context;
        
        DisplayMetrics metrics = new DisplayMetrics();
        metrics =  context.getResources().getDisplayMetrics();
        
        // density is the dp-to-px scale, densityDpi divided by 160, so 3.0 for a 480 dpi screen.
        float mDensity = metrics.density;          
        return mDensity;
    }

    public static float GetDensityDpi(Context context) {

        Activity activity=(Activity) context;
        
        DisplayMetrics metrics = new DisplayMetrics();
        metrics =  context.getResources().getDisplayMetrics();
        
        float mDensity = metrics.densityDpi;
        
        return mDensity;
    }

    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 11 dp at density
        // 1.5 gives 16.5 + 0.5 = 17 px; for negative values the cast truncates toward zero
        // instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 25 px at density 1.5 gives 16.67 + 0.5,
        // truncated to 17 dp.
        return (int) (pxValue / scale + 0.5f);
    }

}
