/*
 * Offers two ways to update the app: opening the download link passed in the intent, or fetching
 * the package in the background and installing it. The link button uses GetHttpUrlFile and works
 * only on Wi-Fi. The other button starts DownLoadNewVersionTask together with a thread that posts
 * DOWN_UPDATE every 200 ms, so mHandler shows the growing file size on the button. When the task
 * finishes it sets the shared isDownover flag, which stops that thread, and posts DOWN_OVER. That
 * message installs the file only if it exists and carries this app's package name and signatures.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.GetHttpUrlFile;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.NetIPHelper;

public class  functions_downnewversion extends  Activity   
{             
	Context context;
    TextView  version=null;
    Button bntOK=null;
    Button bntDownFromNet=null;
    Button bntCancel=null;
    /**
     * Download link from the launching intent; when it is empty the link button does nothing.
     */
    String  NewVersionUrl="";	
    
    private static final int DOWN_OVER = 2;
    /**
     * Written by the task's onPostExecute and read by the polling thread to end its loop.
     */
    private boolean isDownover = false;
    private static final int DOWN_UPDATE =1;
    private Thread FileLenThread;
    
    /**
     * Fixed target path shared by the downloader, the size display and the installer.
     */
    private String softFilename = MainActivity.temppath+"/CwisClient.apk";
    
  //获取Intent传递数据
  	String GetExtrasData()
  	{
  			Intent intent=getIntent();
  			String  datestring=StaticIntentHandleHelper.GetStringFromIntent(intent);
  			return datestring;
  	}
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       
       context=this;
	   
       setContentView(R.layout.functions_downnewversion);  
        
       NewVersionUrl=GetExtrasData();
       
       version=(TextView)findViewById(R.id.version);
       version.setText("点击链接下载(校网内)："+"\r\n"+NewVersionUrl);
       
       bntOK=(Button)findViewById(R.id.bntOK);
       bntOK.setOnClickListener(ButtonClickListener);
       
       
       bntCancel=(Button)findViewById(R.id.bntCancel); 
       bntCancel.setOnClickListener(ButtonClickListener);
       
       bntDownFromNet=(Button)findViewById(R.id.bntDownFromNet); 
       bntDownFromNet.setOnClickListener(ButtonClickListener);
  
   }
   
   @Override
   protected void onResume() 
   {
	    ShareScreenThread.Constructor(this);
   		super.onResume();
   }
   
   private View.OnClickListener ButtonClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View arg0) 
      { 
    	 switch(arg0.getId())
    	 {
    	   case R.id.bntOK:
    		   
    		   if(NewVersionUrl.equals(""))break;
    		   
    		   // Without Wi-Fi the link download is refused with a toast asking for the campus
    		   // network.
    		   if(NetIPHelper.isWifiConnected(context))
    		   {
    		     GetHttpUrlFile getHttpUrlFile=new GetHttpUrlFile(context,
    		    		                                               NewVersionUrl,
    		    		                                               true);
    		     getHttpUrlFile.showDownloadDialog();
    		   }
    		   else
			   {
				    Toast.makeText(context, "请使用校内网络下载升级客户端。",Toast.LENGTH_LONG).show();
			   }
    		   break;
    		   
    	   case R.id.bntDownFromNet:
    		   
    		     Toast.makeText(context, "后台下载CwisClient.apk", Toast.LENGTH_LONG).show();
    		     
    		     // Reset before the task and the polling thread start, so a previous download's
    		     // completion does not end the new thread at once.
    		     isDownover=false;
    		     new DownLoadNewVersionTask().execute();
    		     
	    		 FileLenThread=new Thread(FileLengthRunnable);
	    		 FileLenThread.start();

    		     break;
    	   case R.id.bntCancel:
    		   
    		   finish();
    		   break;
    		   
    	   default:
    	 }
      } 
   };
   
   //显示下载进度，下载完成后安装
   private Handler mHandler=new Handler()
	{
	     public void handleMessage(Message msg) 
	     {
	    	 switch (msg.what) 
	    	 {
		    	 case DOWN_UPDATE:
		    		   // Reads the current size of the partly written file; File.length gives 0
		    		   // while the file does not exist yet.
		    		   File f=new File(softFilename);
		    		   
		    		   bntDownFromNet.setText("校外网下载更新"+"\r\n"+(int)f.length()+"字节");

		    		   break;
				     case DOWN_OVER:
				    	 installApk();
				    	 break;
				     default:
	    	 }
	     }
	};
	
	private Runnable FileLengthRunnable= new Runnable()
	{
		public void run() 
		{
			try
			{ 
			  // Posts DOWN_UPDATE every 200 ms until onPostExecute sets isDownover; at least
			  // one update is always posted.
			  do
			  {
				  mHandler.sendEmptyMessage(DOWN_UPDATE);  
				  StaticClickDelay.Delay(200);
			  }while(!isDownover);
			}
			catch(Exception e)
			{
					e.printStackTrace();
			}   
		}
	};

   public  class DownLoadNewVersionTask  extends AsyncTask<Void, Void, String>
	{
					@Override
					protected String doInBackground(Void... params) 
					{
					     return DownLoadNewVersion();
					}
	                @Override    
				    protected void onPostExecute(String result) 
				    {
						isDownover=true;
						// DOWN_OVER runs installApk on the main thread.
						mHandler.sendEmptyMessage(DOWN_OVER);
				        super.onPostExecute(result);  
				    } 
		}
   
	public String DownLoadNewVersion()
	{		
		// Removes an earlier download first, so the size display and the install check see only
		// the new file.
		FilePathHelper.DeleteFile(softFilename);
		
		CwisPub  Operator=new CwisPub(context,StaticUserBaseInfo.qMessage);
			
		// Called off the main thread; the method returns the same path whatever the download does.
		Operator.DownLoadNewVersion(softFilename);
		return softFilename;
	}
	
	
	private void installApk() 
	{
		File apkfile = new File(softFilename);
	        // A missing file, for example after a failed download, ends the install without any
	        // message.
	        if (!apkfile.exists()) 
	        {
	            return;
	        }
	        if (!isSignedAsThisApp(apkfile))
	        {
	            return;
	        }
	        
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        
	        // A file URI with the package-archive MIME type makes the system installer open the
	        // file.
	        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
	        startActivity(i);
	}
	
	//安装包须与本程序包名及签名一致
	private boolean isSignedAsThisApp(File apkfile)
	{
		try
		{
			PackageManager pm = getPackageManager();
			// Reads the package name and signatures from the downloaded archive; a null result or
			// no signatures rejects it.
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName))
			{
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature lists element by element in order, so the
			// archive must have exactly the same signatures as the installed app.
			return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while reading either package counts as a mismatch, so no install is
			// started.
			return false;
		}
	}
	
	private void startApk(String ApkName)
	{
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, hence the check.
		Intent i = getPackageManager().getLaunchIntentForPackage(ApkName);
		if(i!=null) startActivity(i);
	}
	
	private void startApkActivity(String activityname)
	{
		//新建一个Intent对象
		Intent intent = new Intent(activityname);
		// Starts whatever activity handles the given action string.
		if(intent!=null) startActivity(intent);
	}
	
}
