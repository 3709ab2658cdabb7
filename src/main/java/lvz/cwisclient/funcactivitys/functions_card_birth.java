/*
 * Shows the staff or students whose birthday falls today, this week or this month, and lets a
 * permitted user mark each one as texted or confirmed. A query starts an AsyncTask that sends the
 * period code and person type through CwisCard. The reply is split into rows that become maps for
 * MyCardBirthAdapter. The current row position and view are shared by the item click, context menu
 * and menu handlers, so a row must be touched or long-pressed before its actions apply. Status
 * changes made here update only the in-memory rows.
 */
package lvz.cwisclient.funcactivitys;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.BitmapHelper;
import lvz.cwisclient.sendreceiver_sms.SendSMS;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;

public class functions_card_birth extends FragmentActivity {
	private static String TAG = functions_card_birth.class.getSimpleName();
	
	ProgressDialog prodlg;
	Handler Qhandler = null;
	Context context = null;
	ListView listView = null;
	MyCardBirthAdapter listViewSimpleAdapter = null;
	/**
	 * Person-type filters toggled from the options menu; doInBackground reads them only when the
	 * next query runs, so toggling alone does not refresh the list.
	 */
	private boolean isTeacher = false;
	private boolean isStudent = false;
	private boolean isAllperson = true;
	/**
	 * Set once in onCreate, before the first query, because AddlistViewItem reads it to decide
	 * whether phone numbers are masked.
	 */
	private boolean isHasPermission = false;
	
	/**
	 * Working row reused for every parsed line: slots 1 to 4 are overwritten per row, while slots
	 * 5 to 8 keep these header labels as each row's initial status and time text; slot 0 is never
	 * copied.
	 */
	String tmpdata[] = {"照片","生日","姓名","工号","手机号码","未通知","未确认","发短信时间","确认时间"};
	/**
	 * Map keys in the same order as tmpdata and itemids; name3 doubles as the key for the photo
	 * lookup, and name4 holds the phone number.
	 */
	String itemnames[] = {"grid_pic","name1","name2","name3","name4","name5","name6","name7","name8"};
	int itemids[] = {R.id.grid_pic,R.id.name1,R.id.name2,R.id.name3,R.id.name4,
			R.id.name5,R.id.name6,R.id.name7,R.id.name8};
	
	/**
	 * picHeight is rescaled from its starting value of 100 in SetShowPictureSize, keeping the
	 * 80:100 ratio.
	 */
	private int picWidth = 80,picHeight=100;
	/**
	 * Position of the row last tapped or long-pressed, with -1 meaning none; CurItemView is the
	 * matching row view.
	 */
	int CurItemPos = -1;
	View CurItemView = null;
	
	/**
	 * Period codes sent as the first field of the query parameter and used as menu switch cases.
	 */
	final int BIRTHTODAY=0,BIRTHWEEK=1,BIRTHMONTH=2;
	
	/////////////////// listview Item内容 ///////////
	public class MyCardBirthAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflator;
		int ResSelectedXml = R.color.selectbackblue2;
		/**
		 * Replaced whole by Setdata; getCount and getView assume it is non-null, so data must be
		 * set before the adapter is attached.
		 */
		private List<Map<String,Object>> mListData = null; 
		private int PictureWidth = 120;	
		private int PictureHeight = 0;
		/**
		 * Highlighted row, kept separately from the activity's field and pushed in through
		 * SetCurItemPos before each notifyDataSetChanged.
		 */
		private int CurItemPos = -1; 
		
		public MyCardBirthAdapter(Context context){
			mContext = context;
			mInflator = LayoutInflater.from(context);
		}
		public void Setdata(List<Map<String,Object>> listData){
			mListData = listData;
		}
		public Map<String,Object> getMapData(int position){
			return mListData.get(position);
		}

		public void clear(){
			mListData.clear();
		}
		
		/**
		 * A width of 0 is ignored so the default of 120 stays, while a height of 0 is accepted as
		 * given.
		 */
		public void SetPictureWidth(int picwidth){
			if(picwidth!=0)
				PictureWidth = picwidth;
		}
		public void SetPictureHeight(int picheight){
			this.PictureHeight = picheight;
		}
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int i) {
			return mListData.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		public void SetCurItemPos(int CurPos){
			CurItemPos = CurPos;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = convertView;
			// A recycled row view is reused as is; only a missing one is inflated, and its fields
			// are looked up again on every call.
			if(view==null){
				view = mInflator.inflate(R.layout.functions_card_birth_item, null);
			}
			/** 得到各个控件的对象 */
			holder.grid_pic = (ImageView) view.findViewById(R.id.grid_pic);
			holder.name1 = (TextView) view.findViewById(R.id.name1);
			holder.name2 = (TextView) view.findViewById(R.id.name2);
			holder.name3 = (TextView) view.findViewById(R.id.name3);
			holder.name4 = (TextView) view.findViewById(R.id.name4);
			holder.name5 = (TextView) view.findViewById(R.id.name5);
			holder.name6 = (TextView) view.findViewById(R.id.name6);
			holder.name7 = (TextView) view.findViewById(R.id.name7);
			holder.name8 = (TextView) view.findViewById(R.id.name8);
			
			/** 设置资源 */
		    holder.name1.setText(mListData.get(position).get("name1").toString());
		    holder.name2.setText(mListData.get(position).get("name2").toString());
		    holder.name3.setText(mListData.get(position).get("name3").toString());
		    holder.name4.setText(mListData.get(position).get("name4").toString());
		    holder.name5.setText(mListData.get(position).get("name5").toString());
		    holder.name6.setText(mListData.get(position).get("name6").toString());
		    holder.name7.setText(mListData.get(position).get("name7").toString());
		    holder.name8.setText(mListData.get(position).get("name8").toString());

			final View fView = view; 
		    // name3 of the row is handed to the image loader; whatever bitmap its callback
		    // delivers is fitted to the configured picture size before being shown.
		    function_card_birth_loadimage loadimage = new function_card_birth_loadimage(fView.getContext(),mListData.get(position).get("name3").toString());
			loadimage.LoadBirthImage( new function_card_birth_loadimage.BirthImageCallBack() { 
				@Override
				public void setBirthImage(Bitmap bitmap) { 
					Bitmap bmp = BitmapHelper.fitBitmap(bitmap, PictureWidth, PictureHeight);
					holder.grid_pic.setImageBitmap(bmp);
			    }
			});
			
		    // Recycled views may carry an old highlight, so every other row is reset to
		    // transparent.
		    if(CurItemPos==position){
			    view.setBackgroundResource(ResSelectedXml); 
		    }else{ 
		    	view.setBackgroundColor(Color.TRANSPARENT);
		    } 
			return view;
		}
		
		class ViewHolder {
			ImageView grid_pic;
			TextView name1;
			TextView name2;
			TextView name3;
			TextView name4;
			TextView name5;
			TextView name6;
			TextView name7;
			TextView name8;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_card_birth);
		context = this;
		
		setTitle("当天生日的师生"); 
		ActionBar actionbar = getActionBar(); 
		StaticIntentHandleHelper.SetTitleBackcolor(context,actionbar);  

		listView = (ListView)findViewById(R.id.listview1);
		// Must run before the first query, since it creates the progress dialog that onPreExecute
		// shows.
		InitListview();

		isHasPermission = CheckValidationPass();
		
		// The first load always asks for today's birthdays, using the default person filter.
		new QueryProcessTask().execute(BIRTHTODAY);
	}

    @Override 
	protected void onResume() {  
		ShareScreenThread.Constructor(this);
		super.onResume();
	} 
	
	boolean CheckValidationPass(){
		boolean isValid = false;
		if(CheckPermission.checkPermission.isDesigner(context) || 
				CheckPermission.checkPermission.CheckPermissionByActivity(functions_card_birth.this)){
			isValid = true;
		}
		return isValid;
	}
	
	// 权限验证 
	boolean ValidationPermission(){
		boolean isAllow = false;
		// The click-delay check goes first, so a repeated tap within the delay returns false
		// without the permission toast.
		if(!StaticClickDelay.isQueryDelay(context,StaticClickDelay.delaytime)){   // 防止重复点击
			if(!isHasPermission){
				Toast.makeText(context, "对不起，你不是该功能的管理者！", Toast.LENGTH_LONG).show();
			}else 
				isAllow = true;
		}   
		return isAllow;
	}
	
	private void InitListview(){ 
		prodlg = new ProgressDialog(functions_card_birth.this);
		prodlg.setTitle("下载");
		prodlg.setMessage("信息下载中，请等待......");   
	    ///////////////// listview Item内容  ////////////////
	    listViewSimpleAdapter = new MyCardBirthAdapter(functions_card_birth.this);
	    // Runs after the adapter is created because it pushes the sizes into it.
	    SetShowPictureSize();
	    listView.setOnItemClickListener(new ItemClickListener());
	    
	    listView.setOnCreateContextMenuListener(contextMenuListener); 
	}
	
	private void SetShowPictureSize(){
		int screenw = StaticIntentHandleHelper.GetScreenWidth((Activity) context);
		
		// Example: a 1080-pixel-wide screen gives picWidth 216 and picHeight 100*216/80 = 270.
		picWidth = screenw/5;
		picHeight = (int)(picHeight*1.0*picWidth/80);
		
		listViewSimpleAdapter.SetPictureWidth(picWidth);
		listViewSimpleAdapter.SetPictureHeight(picHeight);
		
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override 
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) { 
			CurItemView = arg1;
			CurItemPos  = arg2;
			// Highlighting works by redrawing the whole list with the new position.
			listViewSimpleAdapter.SetCurItemPos(CurItemPos);
			listViewSimpleAdapter.notifyDataSetChanged();
		}
	}

	private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() { 
	    @Override
		public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo) { 
	    	// Long-press also selects the row, so the later menu action uses this row and its
	    	// view.
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
			CurItemPos = info.position;
			CurItemView = info.targetView;
			listViewSimpleAdapter.SetCurItemPos(CurItemPos);
			listViewSimpleAdapter.notifyDataSetChanged();
	    	
	        menu.setHeaderTitle("");   
	        // Item ids 0, 1 and 2 are the cases handled in onContextItemSelected.
	        menu.add(0, 0, 0, "发送短信");
	        menu.add(0, 1, 0, "完成确认");
	        menu.add(0, 2, 0, "取消确认"); 
	    }   
	};  
	
	void SendMessageToPhone(){
		// Does nothing unless a row inside the current list is selected.
		if(CurItemPos>=0 && CurItemPos < listViewSimpleAdapter.getCount()){
			@SuppressWarnings("unchecked")
            HashMap<String, Object> Map_listitem = (HashMap<String, Object>) listViewSimpleAdapter.getItem(CurItemPos);
			// Builds "birthday,name,phone" for SendSMS. Callers pass ValidationPermission first,
			// which needs isHasPermission, so name4 here is never the masked form.
			String BirthdayNamePhone = (String) Map_listitem.get("name1") + ","
					+(String) Map_listitem.get("name2") + "," + (String) Map_listitem.get("name4");
			
			Intent intent = StaticIntentHandleHelper.SetStringToIntent(BirthdayNamePhone);
	        intent.setClass(context, SendSMS.class); 
			startActivity(intent); 
			    
			// Marks the row as notified with the current time even though the SMS screen has only
			// been opened, not completed.
			Map_listitem.put("name5", "已短信通知");
			Map_listitem.put("name7", StaticUtils.GetCurDateTimeString());
			listViewSimpleAdapter.notifyDataSetChanged();
			return;
		}
	}
	  
	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		// Every context action needs both the click delay to have passed and the management
		// permission.
		if(ValidationPermission() == false)
			return false; 
	      
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		CurItemPos = info.position;

	    switch (item.getItemId()) {   
	        case 0: 
	        	SendMessageToPhone(); 
	        break;   
	        
	        case 1: // 确认
	        	if(CurItemPos>=0 && CurItemPos < listViewSimpleAdapter.getCount()){   
		        	@SuppressWarnings("unchecked")
		            HashMap<String, Object> listitem = (HashMap<String, Object>) listViewSimpleAdapter.getItem(CurItemPos);
	
		        	// The confirm time text is recoloured in the row view, so a row must have been
		        	// clicked or long-pressed to set CurItemView.
		        	if(CurItemView == null) 
		        		return false;  
					TextView tView = (TextView) CurItemView.findViewById(R.id.name8); 
					tView.setTextColor(getResources().getColor(R.color.skygrey)); 
	
					listitem.put("name6", "完成确认"); 
					listitem.put("name8", StaticUtils.GetCurDateTimeString());
					listViewSimpleAdapter.notifyDataSetChanged(); 
	        	} 
	        break;   
	           
	        case 2: // 取消确认
	        	if(CurItemPos>=0 && CurItemPos < listViewSimpleAdapter.getCount()){
		        	@SuppressWarnings("unchecked")
		            HashMap<String, Object> listitem = (HashMap<String, Object>) listViewSimpleAdapter.getItem(CurItemPos);  
	
		        	if(CurItemView == null)
		        		return false; 
					listitem.put("name6", "未确认");  
		        	TextView tView = (TextView) CurItemView.findViewById(R.id.name8); 
					tView.setTextColor(Color.BLACK); 
	
		        	// Puts back the header label, the same text a freshly loaded row shows before
		        	// confirmation.
		        	listitem.put("name8", "确认时间");
					listViewSimpleAdapter.notifyDataSetChanged();  
	        	} 
	        break; 
	      
	       default: 
	        break; 
	    }
	    return super.onContextItemSelected(item); 
	}    
	
	
	/////////// menu 菜单 开始 ////////////
	@Override   
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.functions_birthcard, menu); 
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {  //监听菜单键  
        	return true;
        } 
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		// Checked before the switch, so even the home item is blocked while the click delay is
		// active or permission is lacking.
		if(ValidationPermission() == false)
			return false;  
		
		// Handle item selection
		switch (item.getItemId()) {  
				// Returning false here skips the parent handler below.
				case android.R.id.home:
				bReturn = false;
				break;
				case 0:  
				bReturn = false; 
				break;
				
				case R.id.send_msg:
					SendMessageToPhone();
				return true;
	
				case R.id.birth_today:
			    QueryProcess(BIRTHTODAY); 
				return true;
				
				case R.id.birth_week:
				QueryProcess(BIRTHWEEK); 
				return true;
				
				case R.id.birth_month:
				QueryProcess(BIRTHMONTH); 
				return true;
				
				// The filter toggles only flip a flag and the check mark, then fall through to the
				// parent handler.
				case R.id.per_teather:
				isTeacher = isTeacher?false:true;
				item.setChecked(isTeacher); 
				break;
				
				case R.id.per_student:
				isStudent = isStudent?false:true;
				item.setChecked(isStudent); 
				break;
				
				case R.id.per_all:
				isAllperson = isAllperson?false:true;
				item.setChecked(isAllperson); 
				break;
				
				default:
				break;
		}
		
		if(bReturn){  // 如果func不响应，再由parent的来处理
			bReturn = super.onOptionsItemSelected(item);    
		}
		return bReturn;
	}     
	/////////// menu 菜单 结束 ////////////  
	
	void QueryProcess(int birthtypeID){
		// The list is emptied before the query starts, so old rows vanish while the new ones load;
		// an unknown code leaves it empty.
		DeleteAlllistViewItem();
		
		switch(birthtypeID){  
			case BIRTHTODAY:
				setTitle("当天生日的教师"); 
			new QueryProcessTask().execute(BIRTHTODAY); 
			break;
				
			case BIRTHWEEK:
				setTitle("当周生日的教师"); 
			new QueryProcessTask().execute(BIRTHWEEK); 
			break;
				
			case BIRTHMONTH:
				setTitle("当月生日的教师"); 
			new QueryProcessTask().execute(BIRTHMONTH); 
			break;
		}   
	} 
	
	private void DeleteAlllistViewItem(){
		if(listViewSimpleAdapter!=null){
			// A new list replaces the old one instead of clearing it in place.
			listViewSimpleAdapter.Setdata(new ArrayList<Map<String,Object>>());
			listViewSimpleAdapter.notifyDataSetChanged();
		}
	}
	
	void AddlistViewItem(List<Map<String,Object>> lstItem, String Rowdata[]){
		// tmpdata has 9 entries, the same as itemnames, so rows built from it always pass this
		// check.
		if(Rowdata.length >= itemnames.length){
			
			Map<String,Object> map = new HashMap<String,Object>(); 
			if(isHasPermission==false){
				// Keeps characters 3 to 7 of the phone number between asterisks; a shorter number
				// keeps what it has of them. An 11-character number shows 5 of its digits.
				int n = Rowdata[4].length();
				Rowdata[4] = "***"+Rowdata[4].substring(Math.min(3, n), Math.min(8, n))+"***";  //电话号码
			}
			// Starts at 1, so the photo slot never goes into the map; the picture comes only from
			// the image loader.
			for(int j=1;j<itemnames.length;j++){
				map.put(itemnames[j],Rowdata[j]); 
			}
			lstItem.add(map);
		} 
	}
	List<Map<String,Object>> FlushBirthinfos(String QueryBirthinfos){
		List<Map<String,Object>> lstViewItem = new ArrayList<Map<String,Object>>();
		
		  //////////// listview 代码开始 ////////////////////////////////////////////////////
		String[] dataList = QueryBirthinfos.split("\r\n"); 
		if(dataList==null||dataList.length<=0)
			return null;
	    ///////////////////////////////////////////////////////////////////////////////////
	    for(int i=0;i<dataList.length;i++){ 
	    	// Fields are separated by a full-width tilde; a line needs at least 4 fields, the
	    	// first 4 being birthday, name, staff number and phone, and extra fields are ignored.
	    	String[] rdata = dataList[i].split("～");
			if(rdata!=null && rdata.length>=4){ 
				for(int j=1;j<5;j++)
					tmpdata[j] = rdata[j-1];
				AddlistViewItem(lstViewItem,tmpdata);
			}
		}
		return lstViewItem;
	} 
	
	private String QueryBirthinfoProcess(int BirthDayID, String RowData){
		// Example: the weekly query for all persons sends "1,other".
		String params = "" + BirthDayID + "," + RowData;
		CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
		String result = operator.CardQueryBirthinfo(params);
		
		return result;
	}  
	
	////////////////// 异步线程查询 ///////////////////  
	private class QueryProcessTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected void onPreExecute(){
			prodlg.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... params) {   
			String datasString = ""; 
			
			if(params.length==1){
				// Later flags win: with the defaults isAllperson is true, so "other" is sent;
				// "student" needs isAllperson off and isStudent on; "teacher" is used when both
				// are off.
				String Querytype = "teacher"; // student/other 学生/其他
				if(isTeacher)    
					Querytype = "teacher"; 
				if(isStudent)
					Querytype = "student"; 
				if(isAllperson)
					Querytype = "other";
				
				datasString = QueryBirthinfoProcess(params[0], Querytype);
			}
			
			return datasString;
		}  

		@Override
		protected void onPostExecute(String result) { 
			// An empty reply leaves the list cleared; the adapter is reattached on every
			// successful load.
			if(!result.equals("")){
				List<Map<String,Object>> lstViewItem = FlushBirthinfos(result);
				if(lstViewItem!=null){
					listViewSimpleAdapter.Setdata(lstViewItem);  // 刷新
					listView.setAdapter(listViewSimpleAdapter);
					listViewSimpleAdapter.notifyDataSetChanged(); 
				}
			}
			// The dialog is dismissed whether or not any rows were loaded.
			prodlg.dismiss(); 
			super.onPostExecute(result); 
		}   
	}      
}
