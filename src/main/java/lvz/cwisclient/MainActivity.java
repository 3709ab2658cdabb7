/*
 * Main tabbed screen of the client. On creation it prepares cache folders under external storage,
 * shows a loading dialog, and then either opens the login screen or checks the saved account with
 * the server in the background. A successful check fills the shared user info and queries
 * permissions. When that query finishes, the four-page ViewPager is built, the saved color is
 * applied and two background services start. Screen size, login count, color and the saved-login
 * flag are kept in property.dat through propertiesOperator, which must exist before any of them is
 * read. Context, paths, flags and the share-screen thread are exposed as public statics.
 */
package lvz.cwisclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import lvz.cwisclient.activitylists.fragment_fifth;
import lvz.cwisclient.activitylists.fragment_first;
import lvz.cwisclient.activitylists.fragment_fouth;
import lvz.cwisclient.activitylists.fragment_second;
import lvz.cwisclient.funcactivitys.functions_aboutsoft;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.CheckSoftVersion;
import lvz.cwisclient.funcglobals.NotificationExtend;
import lvz.cwisclient.funcglobals.PropertiesOperator;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.services.Service_CardIntradayExpenses;
import lvz.cwisclient.services.Service_TYIntradayExpenses;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.viewpager.extensions.PagerSlidingTabStrip;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {
	public static final String softpath = "/data"+Environment.getDataDirectory().getAbsolutePath()+"/lvz.cwisclient";
	/**
	 * Computed when the class loads, so GetDataCacheDir creates this folder before onCreate runs;
	 * temppath, picspath and propertyfile are all derived from it.
	 */
	public static final String workpath=GetDataCacheDir();
	public static final String temppath = workpath+"/temp";
	public static final String picspath = workpath+"/pictures";
	public static final String propertyfile=workpath+"/property.dat";
	/**
	 * Set to this activity in onCreate; getMainActivtyContext returns null before that.
	 */
	private static Context context=null;
	public static Context getMainActivtyContext(){
		return context;
	}
	public static boolean isNoCheckPermission=false;
	/**
	 * Overwritten by ReadReLoginTimes in onCreate; each successful validation increments and saves
	 * it.
	 */
	public static int ReLoginTimes = 30;
	public static boolean HASSHAREMENU = false;
	public static ShareScreenThread sst = null;
	public static boolean isShareScreen = false;
	private static String SHARED_FILE_NAME = propertyfile;
	public static int CurrentColor= 0xFFd5ddfd;
	/**
	 * Index into screenssize (0 to 3); defaults to 1 when no value is stored.
	 */
	public static int ScreenSizeType=1;
	public static final String screenssize[]={"5.5寸屏","5.0寸屏","4.7寸屏","4.5及以下"};
	/**
	 * Posts the runnables scheduled through drawableCallback.
	 */
	private final Handler handler = new Handler();
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int SET_SCREENSIZE=0;
	private Drawable oldBackground=null;
	/**
	 * Order must match TITLES, because the adapter uses the same index for the title and the page.
	 */
	private ArrayList<Fragment> mFragments=new ArrayList<Fragment>();
	private final String[] TITLES={"浙海动态","校卡信息" ,"常用查询", "校内应用"};
	private ProcessWaiting waiting=null;
	NotificationExtend notification=null;
	private LinearLayout colorsLayout;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	public String currentColorString="#FFd5ddfd";
	/**
	 * Time of the last back press that showed the exit toast; zero until the first press.
	 */
	private long exitTime = 0; 
	
	/**
	 * Back must be pressed twice within 2000 ms to exit. For example, a press at t=0 shows the
	 * toast, a press at t=1500 finishes and ends the process, and a press at t=2500 only shows the
	 * toast again. Home posts the notification and sends the task to the back. Other keys go to
	 * the superclass; keys handled here return true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { 
			if ((System.currentTimeMillis() - exitTime) > 2000) { 
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
				exitTime = System.currentTimeMillis(); 
			} else { 
				finish(); 
				System.exit(0); 
			} 
		}else if((keyCode==KeyEvent.KEYCODE_HOME)){
			notification.showNotification();
			this.moveTaskToBack(true);
		}else{
			return super.onKeyDown(keyCode, event); 
		}
		return true; 
	}
	
	/**
	 * workpath already exists through GetDataCacheDir; this adds its temp and pictures subfolders
	 * plus softpath.
	 */
	private void InitDataCacheDir(){
		FilePathHelper.CreateDir(temppath);
		FilePathHelper.CreateDir(softpath);
		FilePathHelper.CreateDir(picspath);
	}
	/**
	 * Builds a folder path under the external storage root, creates it through FilePathHelper and
	 * returns the path. It runs during static initialisation of workpath.
	 */
	public static String GetDataCacheDir(){
		File curdir=Environment.getExternalStorageDirectory();
		String datacachedir=curdir.getAbsolutePath()+"/android/data/com.ixreria.cwisclient";
		FilePathHelper.CreateDir(datacachedir);
		return datacachedir;
	}
	public static int GetAndroidSystemVersion(){
		int currentapiVersion=android.os.Build.VERSION.SDK_INT;
		return currentapiVersion;
	}
	public static void CheckAndroidVersion(){//share menu only on API 17 and above
		if(MainActivity.GetAndroidSystemVersion()>=17){
			HASSHAREMENU=true;
		}
	}
    /**
     * Called when the activity is first created.
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Runs before the menu is inflated, so HASSHAREMENU is already set when
		// onCreateOptionsMenu checks it.
		CheckAndroidVersion();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maingridactivity);
        context=this;
        InitDataCacheDir();
        notification=new NotificationExtend(this, 0);
        // The static CheckPermission instance is used by every later login and validation step, so
        // it has to be created here first.
        CheckPermission.checkPermission = new CheckPermission(MainActivity.context);
        propertiesOperator=new PropertiesOperator(propertyfile);
        // The dialog cannot be cancelled. It stays open until validation fails or the permission
        // query finishes.
        waiting=new ProcessWaiting(MainActivity.context, 1.0F, 0.1F);
        waiting.SetsetCancelable(false);
        waiting.SetNotifyMessage("正在连接服务器...");
        waiting.SetDlgWidthHeight(500, 300);
        waiting.StartForLoading();
        colorsLayout = (LinearLayout) findViewById(R.id.colorsLayout);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);	
	
		CheckUseLanNetwork();
		ReadScreenSizetype();
        ReadReLoginTimes();
        // The pages are not built here. InitMainActivity runs only after the permission query
        // completes.
        LoadBaseInfo_LoginActivity_InitMainActivity();
    }
    @Override
    protected void onResume() {	
    	// Called on every resume. It also removes the notification posted by onStop or the Home
    	// key.
    	ShareScreenThread.Constructor(this);
    	if (notification != null) {
			notification.cancelNotification();
		}
		super.onResume();	
  	}
    /**
     * Shows the application's current index in a toast, then sets it to 6.
     */
    void GlobalTest(){
    	CwisApplication app=(CwisApplication)this.getApplication();
    	Toast.makeText(MainActivity.context, "GlobalTest CurIndex="+app.getCurIndex(), Toast.LENGTH_LONG).show();
    	app.setCurIndex(6);
    }
	@Override
	protected void onStop() {
		super.onStop();
		if (notification != null) {
			notification.showNotification();
		}
	}
	/**
	 * Starts the server validation in the background while the software version check runs at the
	 * same time.
	 */
	public void ValidationBaseinfos(){
		new ValidationBaseinfosTask().execute();	
		CheckSoftVersion.CheckVersion(context);
	}
	/**
	 * doInBackground sends the stored request message through CwisPub.Validation. onPostExecute
	 * runs on the UI thread and either sends the user back to login or stores the returned fields.
	 */
	class ValidationBaseinfosTask extends AsyncTask<Void, Void, String>{
		protected String doInBackground(Void... params) {
			CwisPub operator=new CwisPub(MainActivity.context,StaticUserBaseInfo.qMessage);
			String result=operator.Validation();				
		  	return result;	
		}
		protected void onPostExecute(final String result){
			// A reply that fails CheckReceiveTcpString marks validation as failed, closes the
			// loading dialog and opens login through ReValidate.
			if(TcpOperator.CheckReceiveTcpString(result)==false){
				Toast.makeText(MainActivity.context, "不能访问到服务器或请确认账号密码", Toast.LENGTH_LONG).show();
				CheckPermission.checkPermission.SetValidationPass(false);
				waiting.StopForLoading();
				ReValidate();
			}else{
				String[] tmps=result.split("～");
				// A reply such as "A～B～C～D" gives Accnum A, Certcode B, Phonenum C and Token D.
				// With fewer than four parts nothing further is started.
				if(tmps!=null && tmps.length>=4){
					StaticUserBaseInfo.userBaseInfo.Accnum=tmps[0];
					StaticUserBaseInfo.userBaseInfo.Certcode=tmps[1];
					StaticUserBaseInfo.userBaseInfo.Phonenum=tmps[2];
					StaticUserBaseInfo.userBaseInfo.Token=tmps[3];
					StaticUserBaseInfo.CreateQuestMessageFromBaseInfo();
					GetPermissionFunctions();
					// Raises the login count by one, moving it toward the next multiple of 30
					// checked in LoadBaseInfo_LoginActivity_InitMainActivity.
					SaveReLoginTimes();
				}
			}
			super.onPostExecute(result);
		}
	}
	public void GetPermissionFunctions(){
		// Reopens the loading dialog; QueryGetPermissionFunctionsByPercodeTask closes it.
		waiting.StartForLoading();	
		new QueryGetPermissionFunctionsByPercodeTask().execute();	
	}
	class QueryGetPermissionFunctionsByPercodeTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String result=CheckPermission.checkPermission.GetPermissionFunctionsByPercode();											
			return result;
		}
		@Override
		protected void onPostExecute(final String result){
			// isNoCheckPermission becomes true only for a reply that passes CheckReceiveTcpString.
			// The pages are built either way.
			if(TcpOperator.CheckReceiveTcpString(result)==false){
				isNoCheckPermission=false;
			}else{
				isNoCheckPermission=true;
			}
			InitMainActivity();
			// This closes the loading dialog started in onCreate or GetPermissionFunctions; a failed
			// validation closes it before the login screen opens.
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
	}

	/**
	 * Titles come from TITLES and pages from mFragments at the same index. getCount uses
	 * TITLES.length, so mFragments must hold four entries before the pager asks for pages;
	 * InitTabViews adds exactly four.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
	
	/**
	 * Loads the saved base info and may clear the saved-login flag. It opens LoginActivity when
	 * the flag is false or CheckLoginPass fails. If CheckLoginPass then still fails, the activity
	 * finishes; otherwise it rebuilds the request message and starts validation.
	 */
	void LoadBaseInfo_LoginActivity_InitMainActivity(){
		StaticUserBaseInfo.GetBaseInfoFromFile();
		// every 30th count forces the saved login info to be re-entered
		if(ReLoginTimes%30== 0 ){
			SetisUsingSaveLoadInfos(false);
		}
		StaticUserBaseInfo.CreateQuestMessageFromBaseInfoFile();
		if (!LoadisUsingSaveLoadInfos() || CheckPermission.checkPermission.CheckLoginPass(context)==false) {
			Login();
		}
		if(CheckPermission.checkPermission.CheckLoginPass(context)==false){
			finish();
		}else{
			StaticUserBaseInfo.CreateQuestMessageFromBaseInfo();
			ValidationBaseinfos();
		}
	}
	PropertiesOperator propertiesOperator;
	/**
	 * Only the exact stored string "true" counts as true; a missing or any other value reads as
	 * false.
	 */
	boolean LoadisUsingSaveLoadInfos(){
		if("true".equals(propertiesOperator.ReadProperty("isUsingSaveLoadInfos")))
			return true;
		else
			return false;
	}
	/**
	 * Appends four fragments in TITLES order; mFragments is not cleared first.
	 */
	private void InitTabViews(){
		Fragment tab01 =new fragment_first();
		fragment_second tab02=new fragment_second();
		fragment_fouth tab04 =new fragment_fouth();
		fragment_fifth tab05 =new fragment_fifth();
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab04);
		mFragments.add(tab05);
	}
	/**
	 * Binds the adapter and tab strip to the pager and applies the stored color. The two expense
	 * services start only when CheckLoginPass succeeds.
	 */
	void InitMainActivity(){
		InitTabViews();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		
		CurrentColor=ReadCurrentColor();
		changeColor(CurrentColor);
		
		if(CheckPermission.checkPermission.CheckLoginPass(context)){
			StartServiceIntradayExpenses();
			StartServiceCardIntradayExpenses();
		}
	}
	@Override
	protected void onDestroy() {	
		// Stops the share-screen server if one was started, then stops the card expense service.
		isShareScreen=false;
		if(sst!=null){
			sst.stopServer();
		}
		StopServiceCardIntradayExpenses();
		super.onDestroy();
	}
	/**
	 * Clears the saved-login flag and the validation, designer and administrator flags, and saves
	 * the base info before reinitialising permissions. The login screen then starts from that
	 * cleared state.
	 */
	void ReValidate(){
		SetisUsingSaveLoadInfos(false);
		CheckPermission.checkPermission.SetValidationPass(false);
		CheckPermission.checkPermission.SetDesigner(false);
    	CheckPermission.checkPermission.SetAdministrator(false);
		StaticUserBaseInfo.SaveBaseInfoToFile();
		CheckPermission.checkPermission.InitPermission();
		Login();
	}
	void Login(){
		// The helper's intent carries an empty string; the target class is set afterwards.
		Intent intent=StaticIntentHandleHelper.SetStringToIntent("");
		intent.setClass(MainActivity.context, LoginActivity.class);
		startActivity(intent);
	}
	/**
	 * Stores the flag as the text "true" or "false", the form LoadisUsingSaveLoadInfos compares
	 * against.
	 */
	void SetisUsingSaveLoadInfos(boolean value){
		if(value)		
			propertiesOperator.WriteProperty("isUsingSaveLoadInfos", "true");
		else
			propertiesOperator.WriteProperty("isUsingSaveLoadInfos", "false");
	}
	void CheckUseLanNetwork(){
		TcpOperator.CheckNetworkStatus(MainActivity.context);	
		new TcpOperator(MainActivity.context, ServerIP.CwisPub).new CheckUseLanNetworkTask().execute();//连接wifi时ping局域网
	}
	/**
	 * Inflates the layout with no parent view and returns its root.
	 */
	View GetView(LayoutInflater inflater,int resID){
		View MyView;
		LayoutInflater mInflater = inflater;
		MyView = mInflater.inflate(resID, null);
		return MyView;
	}
	
	/**
	 * Only SET_SCREENSIZE builds a dialog; any other id goes to the superclass. The list opens on
	 * screenindex. alertDialog is assigned before any item can be clicked, so the click handler's
	 * null check passes. A click stores the chosen index, saves it and closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dlgBuilder=new AlertDialog.Builder(MainActivity.context);
		dlgBuilder.setIcon(R.drawable.ic_launcher);
		dlgBuilder.setInverseBackgroundForced(true);		
		dlgBuilder.setCancelable(false);	
		switch(id){
			case SET_SCREENSIZE:
				dlgBuilder.setTitle("选择终端屏幕尺寸");
				dlgBuilder.setSingleChoiceItems(screenssize,screenindex,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int i)
					{
						if(alertDialog!=null){
							Toast.makeText(MainActivity.context, screenssize[i], Toast.LENGTH_LONG).show();
							ScreenSizeType=i;
							SaveScreenSizetype();
							alertDialog.dismiss();
						}
					}
				});
				alertDialog=dlgBuilder.create();
				return alertDialog;
		}
		return super.onCreateDialog(id);
	}
	AlertDialog alertDialog;
	/**
	 * Preselected entry of the screen size dialog; set by ReadScreenSizetype.
	 */
	int screenindex=1;
	/**
	 * A missing or empty property counts as "1". A stored "3" sets both screenindex and
	 * ScreenSizeType to 3. Text that is not a number makes parseInt throw NumberFormatException.
	 */
	public int ReadScreenSizetype(){
		screenindex=0;
		String valueString=propertiesOperator.ReadProperty("ScreenSizeType");
		if(valueString==null||valueString.equals("")){
			valueString="1";
		}
	    screenindex=Integer.parseInt(valueString);  
	    ScreenSizeType=screenindex;
	    return screenindex;
	}
	public void SaveScreenSizetype(){
		propertiesOperator.WriteProperty("ScreenSizeType", ""+ScreenSizeType);
	}
	
	/**
	 * With no stored value the count starts at 2. SaveReLoginTimes then increments it, so 3 is
	 * written and held.
	 */
	public void ReadReLoginTimes(){
		String valueString=propertiesOperator.ReadProperty("ReLoginTimes");
		if(valueString!=null&& !valueString.equals("")){
			ReLoginTimes=Integer.parseInt(valueString);
	    }else{
	    	ReLoginTimes=2;
	    	SaveReLoginTimes();
	    }
	}
	/**
	 * Increments before writing, so each call both advances the count and saves it.
	 */
	public void SaveReLoginTimes(){
		ReLoginTimes++;
		propertiesOperator.WriteProperty("ReLoginTimes", ""+ReLoginTimes);
	}
	/**
	 * Parses strings such as "#FFD5DDFD"; with no stored value it returns the current field
	 * unchanged.
	 */
	public int ReadCurrentColor(){
		String valueString=propertiesOperator.ReadProperty("CurrentColor");
		if(valueString!=null && !valueString.equals("")){
			return Color.parseColor(valueString);
		}
		return CurrentColor;
	}
	public void SaveCurrentColor(){
		// For 0xFFd5ddfd, toHexString gives "ffd5ddfd", which is stored as "#FFD5DDFD", a form
		// ReadCurrentColor can parse back.
		propertiesOperator.WriteProperty("CurrentColor", "#"+Integer.toHexString(CurrentColor).toUpperCase());
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// When sharing is available, the menu's share item is handed to SendSharedataByfile with
		// the property file path.
		if(HASSHAREMENU){
			MenuItem item=menu.findItem(R.id.share_provider);
			@SuppressWarnings("unused")
			SendSharedataByfile sdbf=new SendSharedataByfile(item,SHARED_FILE_NAME);
		}
		return true;
	}
	boolean isStartServiceIntradayExpenses=false;
	/**
	 * Ids 0 and android.R.id.home return false at once. Every other id is handled in the switch
	 * and then passed to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home || item.getItemId() == 0) {
			return false;
		}
		switch (item.getItemId()) {
		case R.id.set_screensize:
			this.showDialog(SET_SCREENSIZE);
			SaveScreenSizetype();
			break;
		case R.id.select_colors:
			colorsLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.init_settings:
			InitProperties();
			break; 
		case R.id.revalidate:
			// Stops the intraday service only if it was started before. After revalidation it
			// starts it again with the current user info.
			if(isStartServiceIntradayExpenses){
				StopServiceIntradayExpenses();
			}
			ReValidate();
			StartServiceIntradayExpenses();
			break;
		case R.id.changepasswd:	  
    	    Intent i = new Intent(this,ChangePasswd.class);
    	    startActivity(i);
			break;
		case R.id.sharescreen:
			// Each press toggles sharing. The first press starts a new ShareScreenThread and
			// changes the title; the next press stops it and restores the title.
			if(isShareScreen==false){
				isShareScreen=true;
				sst=new ShareScreenThread(23000,1024);
				sst.startServer();
				Toast.makeText(MainActivity.context, "需要Window端的接收配合", Toast.LENGTH_LONG).show();
				item.setTitle("关闭共享");
			}else{
				isShareScreen=false;
				sst.stopServer();
				item.setTitle("共享屏幕");
			}
			break;
		case R.id.clearcache:
			ClearCacheFiles();
			Toast.makeText(MainActivity.context,temppath+"\r\n"+picspath+"\r\n所有文件删除成功！", Toast.LENGTH_LONG).show();
			break;			
		case R.id.aboutsoft:
			Intent intent=StaticIntentHandleHelper.SetStringToIntent("");
			intent.setClass(MainActivity.context, functions_aboutsoft.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void StartServiceIntradayExpenses(){
		// For example, Percode "123" and Accname "abc" are sent as "123,abc".
		String putdata=StaticUserBaseInfo.userBaseInfo.Percode+","+StaticUserBaseInfo.userBaseInfo.Accname;	
		Intent intent=StaticIntentHandleHelper.SetStringToIntent(putdata);
		intent.setClass(this, Service_TYIntradayExpenses.class);
		startService(intent);
		isStartServiceIntradayExpenses=true;
	}
	private void StopServiceIntradayExpenses(){
		Intent intent =new Intent();
		intent.setClass(this, Service_TYIntradayExpenses.class);
		stopService(intent);
	}
	private void StartServiceCardIntradayExpenses(){
		String putdata=StaticUserBaseInfo.userBaseInfo.Percode;	
		Intent intent=StaticIntentHandleHelper.SetStringToIntent(putdata);
		intent.setClass(this, Service_CardIntradayExpenses.class);
		startService(intent);
	}
	private void StopServiceCardIntradayExpenses(){
		Intent intent =new Intent();
		intent.setClass(this, Service_CardIntradayExpenses.class);
		stopService(intent);
	}
	/**
	 * Sets the tab indicator color and layers the new color over actionbar_bottom for the
	 * ActionBar. The first call sets the background directly. Later calls fade from the previous
	 * layer to the new one over 200 ms, and the new layer is kept as oldBackground for the next
	 * change. CurrentColor is updated last.
	 */
	private void changeColor(int newColor) {
		if (tabs != null) {
			tabs.setIndicatorColor(newColor);
		}
		// change ActionBar color just if an ActionBar is available
		Boolean changeActionBarColor = Build.VERSION.SDK_INT >= 11;
		if (changeActionBarColor) {
			Drawable colorDrawable = new ColorDrawable(newColor);
			Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
			LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });
			if (oldBackground == null) {
				getActionBar().setBackgroundDrawable(ld);
			} else {
				TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });
				getActionBar().setBackgroundDrawable(td);
				td.startTransition(200);
			}
			oldBackground = ld;
			// toggling the title forces the ActionBar to redraw its background
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(true);
		}
		CurrentColor=	newColor;
	}
	/**
	 * Deletes property.dat and writes default values back. The login count goes up twice, so 5 is
	 * saved as 7.
	 */
	private void InitProperties(){
		FilePathHelper.DeleteFile(propertyfile);
		propertiesOperator=new PropertiesOperator(propertyfile);
		ScreenSizeType=1;
		SaveScreenSizetype();
		CurrentColor=0xFFd5ddfd;
		changeColor(CurrentColor);
		SaveCurrentColor();
		ReLoginTimes++;
		SaveReLoginTimes();
	}
	/**
	 * Both folders are passed to FilePathHelper.DeleteFile. InitDataCacheDir creates them again
	 * only in onCreate.
	 */
	private void ClearCacheFiles(){
		File file=new File(temppath);
		FilePathHelper.DeleteFile(file);

		File file1=new File(picspath);
		FilePathHelper.DeleteFile(file1);

	}
	/**
	 * The clicked view's tag holds a color string such as "#FFD5DDFD". After the color is applied,
	 * the palette is hidden and the color is saved from CurrentColor.
	 */
	public void onColorClicked(View v) {
		currentColorString = v.getTag().toString();
		int color = Color.parseColor(currentColorString);
		changeColor(color);
		colorsLayout.setVisibility(View.GONE);
		SaveCurrentColor();
	}
	/**
	 * Redraws the ActionBar background when a drawable is invalidated and runs scheduled animation
	 * steps through handler.
	 */
	private  Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}
		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("CurrentColor", CurrentColor);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 when the key is absent; the color is then applied again.
		CurrentColor=savedInstanceState.getInt("CurrentColor");
		changeColor(CurrentColor);
	}		
}
