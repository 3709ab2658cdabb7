/*
 * Shows the campus-card holder's base information and photo and offers card actions: payment
 * query, report loss, reactivate, query by name, password change and opening a voucher page. Base
 * information and the photo are cached under MainActivity.workpath, so the screen is filled from
 * that cache when it is created and refreshed when the base-info button succeeds. The click
 * listener builds a fresh CwisCard into the shared Operator field, which the AsyncTask subclasses
 * then use off the main thread. The percode text box is the one input for every action and is
 * cleaned before any action runs.
 */
package lvz.cwisclient.activitylists;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_card_payments;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.packet.MyBase64;

public class fragment_second extends Fragment {
	
	private static String TAG = fragment_second.class.getSimpleName();
	/**
	 * Static, so a value put here outlives this fragment instance; CheckValidationPass uses it
	 * once, then clears it back to empty.
	 */
	public static String newpercode = "";

	/**
	 * Replaced on every button click before the throttle and login checks, and read by the
	 * background tasks, so a task uses the CwisCard from the most recent click.
	 */
	CwisCard Operator;
	
	Context context = null;	
	Button bntquery = null;
	Button bntbaseinfo = null;
	Button bntinfobyname = null;
	Button bntlosscard = null;
	Button bntactivecard = null;
	Button bntpasswd = null;
	Button bntvoucher = null;
	ListView listview = null;
	ImageView grid_pic = null;	
	EditText percode = null;
	ProcessWaiting waiting = null;
	MySimpleAdapter listItemAdapter = null;
	/**
	 * Default only; onCreateView overwrites it with the computed width before LoadBaseinfo needs
	 * it to scale the photo.
	 */
	int showpicwidth = 250;
	
	View curView = null;
	
	private static final int DIALOG_BNTLOSSCARD = 0x01;
	private static final int DIALOG_BNTACTIVECARD = 0x02;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The order matters: Init_ClickListener looks up grid_pic and listview, which
		// GetShowPictureWidth and LoadBaseinfo then use, and showpicwidth must be set before
		// LoadBaseinfo scales the cached photo.
		curView = inflater.inflate(R.layout.fragment_second, container, false);
		context = curView.getContext();
		
		Init_NumberPicker();
		Init_ClickListener();
		showpicwidth = GetShowPictureWidth();
		LoadBaseinfo();		
		
		waiting = new ProcessWaiting(context, 1.0f, 0.1f);
				
		return curView;
	}
	
	@Override
	public void onResume() {
		// Runs after onCreateView on every return to the screen, so percode and the button
		// visibility are reapplied each time the fragment resumes.
		CheckValidationPass();
		super.onResume();
	}
	
	void CheckValidationPass() {
		// A code handed in through newpercode takes precedence over the logged-in user's own code.
		if(!newpercode.equals("")) {
			percode.setText(newpercode);
			newpercode = "";
		}else {
			percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
		}
		if ((CheckPermission.checkPermission.isDesigner(context))||
				(CheckPermission.checkPermission.isAdministrator(context))){
			percode.setEnabled(true);
			bntinfobyname.setVisibility(View.VISIBLE);
			bntactivecard.setVisibility(View.VISIBLE);
		}else {
			percode.setEnabled(false);
			bntinfobyname.setVisibility(View.GONE);
			bntactivecard.setVisibility(View.GONE);
		}
		// These two activity-name checks run last, so they alone decide whether both buttons are
		// visible; the role check above only leaves its effect on whether percode can be edited.
		if(CheckPermission.checkPermission.
				CheckPermissionByActivityname("fragment_second_Activecard")){
			bntactivecard.setVisibility(View.VISIBLE);
		}else {
			bntactivecard.setVisibility(View.GONE);
		}
		if(CheckPermission.checkPermission.
				CheckPermissionByActivityname("fragment_second_infobyname")){
			bntinfobyname.setVisibility(View.VISIBLE);
		}else {
			bntinfobyname.setVisibility(View.GONE);
		}		
	}
	
	int GetShowPictureWidth() {
		int showwidth = StaticIntentHandleHelper.GetScreenWidth((Activity) context);
		// Integer division: a 1080-pixel-wide screen with ScreenSizeType 2 gives 1080/(1+5) = 180
		// pixels; ScreenSizeType 0 or 1 divides by 5.
		showwidth /= (MainActivity.ScreenSizeType/2+5);
		ViewGroup.LayoutParams ps = grid_pic.getLayoutParams();
		ps.width = showwidth;
		grid_pic.setLayoutParams(ps);
		return showwidth;
	}
	
	/**
	 * Shows a copy scaled to showpicwidth but returns the unscaled bitmap; when the file is
	 * missing or cannot be decoded it shows the launcher icon and returns null.
	 */
	Bitmap LoadBasePicture(String picfilename) {
		Bitmap bmp = null;
		if(FilePathHelper.isFileExist(picfilename)) {
			bmp = BitmapFactory.decodeFile(picfilename);
			if(bmp != null) {
				Bitmap bitmap1 = BitmapHelper.fitBitmap(bmp, showpicwidth);
				grid_pic.setImageBitmap(bitmap1);
				return bmp;
			}
		}
		
		grid_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
		
		return bmp;
	}
	
	void LoadBaseinfo() {
		
		
		// SaveBaseinfo writes this file in MyBase64 form; if the file is absent the list is left
		// as it was.
		String baseinfo_filename = MainActivity.workpath + "/baseinfo.dat";

		if(FilePathHelper.isFileExist(baseinfo_filename)) {	
			String baseinfoString = FilePathHelper.ReadStringInfo(baseinfo_filename);
			try {
				if(baseinfoString.length()>0) {
					// If decoding throws, the exception is only printed and the still-encoded text
					// is passed on to the list.
					baseinfoString = MyBase64.FromMyBase64String(baseinfoString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			SetSimpleAdapterCardBaseinfo(baseinfoString);
		}
		
		String picfilename = MainActivity.workpath + "/basepicture.png";
		LoadBasePicture(picfilename);		
	}
	
	void Init_ClickListener() {		
        bntquery = (Button) curView.findViewById(R.id.bntquery);
        bntquery.setOnClickListener(ButtonClickListener);
        
        bntlosscard = (Button) curView.findViewById(R.id.bntlosscard);
        bntlosscard.setOnClickListener(ButtonClickListener);

        percode = (EditText) curView.findViewById(R.id.percode);   
        percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
        
        bntactivecard = (Button) curView.findViewById(R.id.bntactivecard);
        bntactivecard.setOnClickListener(ButtonClickListener);
        
        bntbaseinfo = (Button) curView.findViewById(R.id.bntbaseinfo);
        bntbaseinfo.setOnClickListener(ButtonClickListener);
        
        bntinfobyname = (Button) curView.findViewById(R.id.bntinfobyname);
        bntinfobyname.setOnClickListener(ButtonClickListener);
        
        bntpasswd = (Button) curView.findViewById(R.id.bntpasswd);
        bntpasswd.setOnClickListener(ButtonClickListener);
        
        bntvoucher = (Button) curView.findViewById(R.id.bntvoucher);
        bntvoucher.setOnClickListener(ButtonClickListener);
        
        listview = (ListView) curView.findViewById(R.id.listview1);
        grid_pic = (ImageView) curView.findViewById(R.id.grid_pic);
                
        // Only enables or shows controls here; CheckValidationPass in onResume hides or shows them
        // again by role and activity-name permission.
        if(CheckPermission.checkPermission.isAdministrator(context)){
        	percode.setEnabled(true);
        	bntactivecard.setVisibility(View.VISIBLE);
		}
        if(CheckPermission.checkPermission.isDesigner(context)) {
        	bntinfobyname.setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener ButtonClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View view) {
	    	// A new CwisCard is built even when the click is throttled or login fails below.
	    	Operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
	    	
	    	if (StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime))
	    	{
	    		return;
	    	}
	        if (!CheckPermission.checkPermission.CheckLoginPass(context))
	        {
	            return;
	        }
	        
	        String tmpString = percode.getText().toString();    
	        tmpString = StaticUtils.FilterSpecChar(tmpString);
	        // An input that is empty after filtering falls back to the user's own code, and the
	        // cleaned value is written back so the dialogs and tasks that read percode later see
	        // the same text.
	        if (tmpString.length() < 1)
	        {
	            tmpString = StaticUserBaseInfo.userBaseInfo.Percode;
	        }
	        percode.setText(tmpString);
	        StaticIntentHandleHelper.hideSoftInputFromWindow(curView);
	        
			switch (view.getId()) 
	        {
	            case R.id.bntquery:
	            	{
	                    // The payments activity receives the code and the picked date joined by a
	                    // comma, e.g. the code, a comma and the year followed by 0305 for month 3,
	                    // day 5.
	                    String putdataString = tmpString + "," + GetDateTime("");
	                    Intent intent = StaticIntentHandleHelper.CreateIntent(context, functions_card_payments.class, putdataString);
	                	startActivity(intent);
	            	}
	                break;
	            case R.id.bntlosscard:
	            	ShowDialog(DIALOG_BNTLOSSCARD).show();
	                break;
	            case R.id.bntactivecard:
	            	ShowDialog(DIALOG_BNTACTIVECARD).show();
	                break;
	            case R.id.bntbaseinfo:
	            {
	            	// The loading indicator is stopped in QueryBaseinfoProcessTask.onPostExecute
	            	// on success or failure.
	            	waiting.StartForLoading();
	                String percodestr = percode.getText().toString();
	                new QueryBaseinfoProcessTask().execute(percodestr);
	            }
	                break;
	            case R.id.bntinfobyname:
	            {
	                String namestr = percode.getText().toString();
	                Intent intent = StaticIntentHandleHelper.SetStringToIntent(namestr);
	                intent.setClass(context, fragment_second_infobyname.class);
	            	startActivity(intent);
	            }
	                break;
	            case R.id.bntpasswd:
	            {
	                Intent intent = new Intent(context, fragment_second_passwd.class);
	                startActivity(intent);
	            }
	                break;
	            case R.id.bntvoucher:
	                new GetVoucherUrlTask().execute();
	                break;
	        }
	      }
	};
	/**
	 * Default page, replaced by GetVoucherUrlTask when the server returns a value that passes its
	 * check; the replacement stays for later clicks.
	 */
	String VOUCHER_URL = "http://campuscard.example/card_voucher/voucher.html";
	
	void OpenWebUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	private NumberPicker yearP = null;
	private NumberPicker monthP = null;
	private NumberPicker dayP = null;
	
	public void Init_NumberPicker()
	{
		Time now = new Time();
		now.setToNow();

		yearP = (NumberPicker) curView.findViewById(R.id.date_picker_year);
		// The year picker spans five years back to ten years ahead of the current year.
		yearP.setMinValue(now.year - 5);
		yearP.setMaxValue(now.year + 10);
		yearP.setValue(now.year);
		
		monthP = (NumberPicker) curView.findViewById(R.id.date_picker_month);
		monthP.setMinValue(1);
		monthP.setMaxValue(12);
		// Time.month is zero-based, so one is added to show months 1 to 12.
		monthP.setValue(now.month + 1);

		dayP = (NumberPicker) curView.findViewById(R.id.date_picker_day);
		dayP.setMinValue(1);
		// The day range is fixed at 1 to 31 whatever month is picked, so GetDateTime can yield a
		// day the month does not have.
		dayP.setMaxValue(31);
		dayP.setValue(now.monthDay);
	}

	private String GetFormater(int nydhm)
	{
		// Pads to two digits: 7 gives "07", 12 gives "12".
		return (nydhm < 10) ? ("0" + nydhm) : ("" + nydhm);
	}

	private String GetDateTime(String splitstr)
	{
	    // With an empty separator, month 3 and day 5 produce the year followed by "0305"; a
	    // separator such as "-" would go between the three parts.
	    return yearP.getValue() + splitstr + GetFormater(monthP.getValue()) + splitstr + GetFormater(dayP.getValue());
	}
	
	
	/**
	 * itemintr, itemnames and itemids are parallel 19-entry arrays: index k pairs a display label,
	 * the adapter key and the layout view that shows it.
	 */
	String[] itemintr =
	{ "姓名", "班级", "学号", "性别", "状态", "账号", "证件号", "身份", "银行卡", "手机号", "卡编号", "钱包号", "库余额", "卡余额", 
		"钱包号", "库余额", "卡余额", "主钱包挂账金额", "是否修卡" };
	String[] itemnames =
	{ "grid_name0", "grid_name1", "grid_name2", "grid_name3", "grid_name4", "grid_name5", "grid_name6", "grid_name7",
		"grid_name8", "grid_name9", "grid_name10", "grid_name11", "grid_name12", "grid_name13", "grid_name14",
		"grid_name15", "grid_name16", "grid_name17", "grid_name18" };
	int[] itemids =
	{ R.id.grid_name0, R.id.grid_name1, R.id.grid_name2, R.id.grid_name3, R.id.grid_name4, R.id.grid_name5,
		R.id.grid_name6, R.id.grid_name7, R.id.grid_name8, R.id.grid_name9, R.id.grid_name10, R.id.grid_name11,
		R.id.grid_name12, R.id.grid_name13, R.id.grid_name14, R.id.grid_name15, R.id.grid_name16, R.id.grid_name17,
		R.id.grid_name18 };

	void SaveBasePicture(String picFilename) {
		String picfullname = MainActivity.workpath + "/basepicture.png";
		// Moves a downloaded picture to the fixed cache name that LoadBaseinfo reads at startup.
		FilePathHelper.FileRename(picFilename, picfullname);		
	}
	
	void SaveBaseinfo(String QueryResultString) {
		String baseinfo_filename = MainActivity.workpath + "/baseinfo.dat";
		// Stored MyBase64-encoded; LoadBaseinfo reverses this with FromMyBase64String.
		FilePathHelper.WriteStringInfo(baseinfo_filename, MyBase64.ToMyBase64String(QueryResultString));
	}
	
	// Rows are separated by CRLF, fields within a row by a fullwidth tilde
	private void SetSimpleAdapterCardBaseinfo(String QueryResultString)
	{
		// Each row becomes one list item; a row with fewer than 19 fields is dropped, and if no
		// row qualifies the list is set to an empty adapter.
		String[] Datarows = QueryResultString.split("\r\n");
		if (Datarows == null)
		{
			return;
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < Datarows.length; i++)
		{
			HashMap<String, Object> map;
			String[] row = Datarows[i].split("～");
			if ((row != null) && (row.length >= itemnames.length))
			{
				map = new HashMap<String, Object>();
				for (int k = 0; k < itemnames.length; k++)
				{
					// Because the row has at least as many fields as itemnames, j always equals k;
					// fields past the nineteenth are ignored.
					int j = k % row.length;
					// Each cell holds label, a colon and the field, so the first field shows under
					// grid_name0 after its label.
					map.put(itemnames[k], itemintr[k] + ":" + row[j]);
				}
				listItem.add(map);
			}
		}
		listItemAdapter = new MySimpleAdapter(context, listItem, R.layout.fragment_second_baseinfo_item, itemnames, itemids);
		listview.setAdapter(listItemAdapter);
	}
	
	@SuppressWarnings("deprecation")
	protected Dialog ShowDialog(int id) 
	{
		Dialog dlg;
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(R.drawable.ic_launcher);
		dlgBuilder.setInverseBackgroundForced(true);
		dlgBuilder.setCancelable(false);
		switch (id) 
		{
		  case DIALOG_BNTLOSSCARD:
			  dlgBuilder.setTitle("请别没事乱点，确定后只能跑腿解挂了!");
	          // The account name is added to the message only when the entered code is the
	          // logged-in user's own, since only that user's name is known locally.
	          if (StaticUserBaseInfo.userBaseInfo.Percode.equals(percode.getText().toString()))
	          {
	        	  dlgBuilder.setMessage("确定是否挂失\r\n\t\t\t工／学号为："
	                      + percode.getText().toString() + "\r\n\t\t\t姓名为：" + StaticUserBaseInfo.userBaseInfo.Accname + "\t\t\t\t的校园卡吗？");
	          }
	          else
	          {
	        	  dlgBuilder
	                      .setMessage("确定是否挂失\r\n\t\t\t工／学号为：" + percode.getText().toString() + "\t\t\t\t的校园卡吗？");
	          }
	          dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	          {
	              @Override
	              public void onClick(DialogInterface dialog, int which)
	              {
	                  // Login is checked again at confirm time, as the session may have lapsed
	                  // while the dialog was open.
	                  if (CheckPermission.checkPermission.CheckLoginPass(context))
	                  {
	                      String percodestr = percode.getText().toString();
	                      new LostCardProcessTask().execute(percodestr);
	                  }
	              }
	          });
			  break;
		  case DIALOG_BNTACTIVECARD:
			  dlgBuilder.setTitle("此为管理员功能!");
	          if (StaticUserBaseInfo.userBaseInfo.Percode.equals(percode.getText().toString()))
	          {
	        	  dlgBuilder.setMessage("确定是否解挂\r\n\t\t\t工／学号为："
	                      + percode.getText().toString() + "\r\n\t\t\t姓名为：" + StaticUserBaseInfo.userBaseInfo.Accname + "\t\t\t\t的校园卡吗？");
	          }
	          else
	          {
	        	  dlgBuilder.setMessage("确定是否解挂\r\n\t\t\t工／学号为："
	                      + percode.getText().toString() + "\t\t\t\t的校园卡吗？");
	          }
	          dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	          {
	              @Override
	              public void onClick(DialogInterface dialog, int which)
	              {
	                  // Reactivation is rechecked against the administrator role, not the
	                  // activity-name permission that made the button visible.
	                  if (CheckPermission.checkPermission.isAdministrator(context))
	                  {
	                      String percodestr = percode.getText().toString();
	                      new ActiveCardProcessTask().execute(percodestr);
	                  }
	              }
	          });
			  break;
		  // Any other id yields a dialog with only the cancel button.
		  default:
			  break;
		}
		dlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		  dialog.cancel();
		  // Stops the loading indicator in case one is running when a dialog is dismissed.
		  waiting.StopForLoading();
		  }
		});
		dlg = dlgBuilder.create();
		return dlg; 
	}

	
	/**
	 * Runs CardUserBaseInfo off the main thread and, on success, chains the photo download.
	 */
	class QueryBaseinfoProcessTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String percode = params[0];
			String result = Operator.CardUserBaseInfo(percode);
			return result;		
		}
		@Override
		protected void onPostExecute(String result) {
			// A reply of "false" or an empty string counts as failure; nothing is cached and the
			// list keeps its old content.
			if (result.equals("false") || (result.equals(""))) {
				Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();
			} else {
				SetSimpleAdapterCardBaseinfo(result);
				SaveBaseinfo(result);
				Toast.makeText(context, "基本信息刷新成功", Toast.LENGTH_SHORT).show();
                // This reads the fragment's percode text box, not the doInBackground parameter of
                // the same name, so edits made during the query change the photo lookup.
                String percodestr = percode.getText().toString();
				new QueryPictureProcessTask().execute(percodestr);
			}
			waiting.StopForLoading();
			super.onPostExecute(result);
		}
    }
	
	/**
	 * Downloads the photo into the cached picture path, then shows it; if no file is written,
	 * LoadBasePicture falls back to the launcher icon.
	 */
	class QueryPictureProcessTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String basepicture = MainActivity.workpath + "/basepicture.png";
			String percode = params[0];
			Operator.CardUserPicture(percode, basepicture);
			
			return basepicture;		
		}
		@Override
		protected void onPostExecute(String result) {
			LoadBasePicture(result);
			super.onPostExecute(result);
		}
    }

	/**
	 * Reports a card as lost for the given code and shows the server's reply text as is.
	 */
	class LostCardProcessTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String percode = params[0];
			String result = Operator.CardLost(percode);		
			return result;		
		}
		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
    }
	
	/**
	 * Reactivates a lost card and shows the server's reply text as is.
	 */
	class ActiveCardProcessTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String percode = params[0];
			String result = Operator.CardActive(percode);		
			return result;		
		}
		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
    }
	
	/**
	 * Asks the server for the "VoucherUrl" configuration value, then always opens a page, either
	 * the returned URL or the current VOUCHER_URL.
	 */
	class GetVoucherUrlTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
	    	CwisPub cwispub = new CwisPub(context, StaticUserBaseInfo.qMessage);
	        String extend = "VoucherUrl";
	        String result = cwispub.PubAppConfigValue(extend);       	    
			return result;		
		}
		@Override
		protected void onPostExecute(String result) {
	        // Only a reply that passes TcpOperator.CheckReceiveTcpString replaces the stored URL.
	        if (TcpOperator.CheckReceiveTcpString(result))
	        {
	            VOUCHER_URL = result;
	        }
	        OpenWebUrl(VOUCHER_URL);
			super.onPostExecute(result);
		}
    }
}
