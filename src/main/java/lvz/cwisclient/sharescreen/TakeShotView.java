/*
 * Captures an activity's window as a bitmap through the decor view's drawing cache, cutting off
 * the status bar when the cache covers the full screen. takeScreenShotTobytes scales that bitmap
 * down to a height limit and encodes it as JPEG for the share server, while shoot writes it as a
 * PNG file. InitShareScreenSize refreshes the static sizes on every capture, and the crop step
 * reads them.
 */
package lvz.cwisclient.sharescreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lvz.cwisclient.funcpublics.BitmapHelper;

/**
 * 截图类
 */

public class TakeShotView {

	static int statusBarHeight = 0;
	static int screenwidth = 0;
	static int screenheight = 0;

	public static void InitShareScreenSize(Activity activity)
	{
		Rect frame = new Rect();
		//获取状态栏高度  
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height.
		statusBarHeight = frame.top;

		//根据分辨率定大小
		screenwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenheight = activity.getWindowManager().getDefaultDisplay().getHeight();
	}



	public static String getTopActivity(Activity activity) {
		String classname = "";
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.getRunningAppProcesses();
		// Takes the top activity of the most recent running task.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		classname = cn.getClassName();
		return classname;
	}

	public static void shoot(Activity a ,String filename) {
		File filePath = new File(filename);
		// Parent directories are made first because FileOutputStream does not create them.
		if  (!filePath.getParentFile().exists() )   { 
			filePath.getParentFile().mkdirs(); 
		} 
		savePic(takeScreenShot(a),filename);
	}

	public static byte[] takeScreenShotTobytes(Activity activity,int Height) {
		Bitmap bmp = takeScreenShot(activity);
		// Only taller bitmaps are scaled; shorter ones are encoded at their own size.
		if(bmp.getHeight()>Height)
			bmp = BitmapHelper.fitBitmapbyHeight(bmp,Height);
		byte[] screenBytes =BitmapHelper.GetBitmapBytes(bmp, Bitmap.CompressFormat.JPEG);
		return screenBytes;
	}

	// 获取指定Activity的截屏
	public static Bitmap takeScreenShot(Activity activity) {

		InitShareScreenSize(activity);

		// View是你需要截图的View  

		View view = activity.getWindow().getDecorView();
		// A 1x1 RGB_565 bitmap is returned instead of null so callers always have something to
		// encode.
		if(view==null){
			Bitmap b1 = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
			return b1;
		}

		view.setDrawingCacheEnabled(true);  
		view.buildDrawingCache();  
		Bitmap b1 = view.getDrawingCache();  
		if(b1==null){
			Bitmap b = Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565);  
			return b;
		}
		else
		{

			// 获取截图缓存的宽和高  
			int width = b1.getWidth();
			int height = b1.getHeight();

			// 去掉状态栏后的高度
			int bheight = screenheight-statusBarHeight;
			Bitmap b;
			// Example: a 1080x1920 screen with a 63 px status bar gives bheight 1857, so the crop
			// starts at y 63 and takes 1080x1857; a cache smaller than the screen is copied whole.
			if(width>=screenwidth && height>=screenheight)
				b = Bitmap.createBitmap(b1, 0, statusBarHeight, screenwidth, bheight);
			else			
				b = Bitmap.createBitmap(b1);  

			view.destroyDrawingCache();
			if(b==null){
				b = Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565); 
			}
			return b;
		} 
	}

	private static void savePic(Bitmap b, String filename) {

		File filePath = new File(filename);

		FileOutputStream fos = null;  
		try {  
			fos = new FileOutputStream(filePath);  
			if (null != fos) {  
				// PNG is lossless, so the quality argument 100 has no effect; exceptions are
				// swallowed and nothing reports them to the caller.
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);  
				fos.flush();  
				fos.close();  
			}  
		} catch (FileNotFoundException e) {  
		} catch (IOException e) {  
		}  
	} 

}
