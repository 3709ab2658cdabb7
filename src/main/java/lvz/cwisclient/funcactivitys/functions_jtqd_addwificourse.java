/*
 * An activity that lets a permitted user list, add and edit scheduled courses held on a server,
 * through a CwisDjtqd operator. onCreate checks permission, binds the views and starts
 * QueryWifiCoursesTask. That task keeps the raw reply in CurWifiCourses and has LoadListViewItems
 * turn it into list rows. Tapping a row copies that record into the form via SetWifiCourseMsg. The
 * add and modify buttons serialize the form with GetWifiCourseMsgextends and send it on AsyncTasks
 * whose onPostExecute reports the outcome in a toast; several form fields open pickers instead of
 * taking typed text.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.InputFromDialog;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisDjtqd;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class functions_jtqd_addwificourse extends FragmentActivity{
	/**
	 * Set to this activity at the start of onCreate, before CheckValidationPass and every task and
	 * dialog use it.
	 */
	Context context;
	CwisDjtqd operator;
	CheckPermission checkpermission;
	
	ScrollView scrollView;
	Button bntquerywificourse=null;
	Button bntaddwificourse=null;
	Button bntmodifywificourse=null;
	TextView data0=null;
	EditText data1=null,data2=null,data3=null,data4=null,data5=null,data6=null,data7=null,data80=null,data8=null,data9=null,data10=null,data11=null,data12=null;
	ListView CourseListView1=null;
	ArrayList<HashMap<String, Object>> CourseListViewItem=null;
	MySimpleAdapter CourseListAdapter=null;
	/**
	 * Holds the selected row's first-column value with its label prefix stripped; it is set on
	 * each row click.
	 */
	String CurKcid="";
	/**
	 * Raw text of the last course query, with records split by CRLF and fields by a full-width
	 * tilde; row positions are used as indexes into its lines.
	 */
	String CurWifiCourses="";
	/**
	 * Each label is both a key of a row map and the text prefix of that cell's value, and ItemIds
	 * pairs with it by position for the adapter.
	 */
	String[] itemNames={"课程代码","主讲人","主题","教室","日期"};
	/**
	 * Minimum field count a record needs to become a row; SetWifiCourseMsg reads fields 0 through
	 * 12.
	 */
	int DataFields=13;
	int[] ItemIds={R.id.name0,R.id.name1,R.id.name2,R.id.name3,R.id.name4};
	
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			// Back press at t=10000 shows the toast and records the time; a second press at 11500
			// gives 1500, not over 2000, so the activity finishes, while one at 12500 gives 2500
			// and just shows the toast again.
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序，将停止听课时间计时", Toast.LENGTH_SHORT).show();                                
				exitTime = System.currentTimeMillis();   
			} else {
				finish(); 
			}
			// Returning true consumes the key so the default back handling does not also close the
			// activity.
			return true; 
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// Permission is checked again on every resume, and a failure closes the activity.
		if(!CheckValidationPass()){
			finish();
		}
		super.onResume();
	}
	boolean CheckValidationPass(){
		checkpermission=new CheckPermission(context);
		// Designers skip the check; everyone else is checked against this activity's key and the
		// user's Percode.
		if(!CheckPermission.checkPermission.isDesigner(context)){
			if(!checkpermission.Check("functions_jtqd_addwificourse",StaticUserBaseInfo.userBaseInfo.Percode)){
				Toast.makeText(context, "您不是管理员，不能进行大讲堂排课",Toast.LENGTH_LONG).show();
				return false;
			}	
		}
		return true;
	}
	private void setParentScrollAble(boolean flag){  
		// Passing false makes the ScrollView stop intercepting touches, so drags reach the
		// ListView instead of scrolling the page.
		scrollView.requestDisallowInterceptTouchEvent(!flag);  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		context=this;
		this.setContentView(R.layout.functions_jtqd_addwificourse);
		
		// Built before the permission check; every background task calls this operator.
		operator=new CwisDjtqd(context, StaticUserBaseInfo.qMessage);
		
		// When the check fails, the views stay unbound and no query runs; onResume then finishes
		// the activity.
		if(CheckValidationPass()){
			Init_Activity();
			CourseListView1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){  
					case MotionEvent.ACTION_DOWN:
						setParentScrollAble(false);//当手指触到listview的时候，让父scrollview交出ontouch的control 
						break;		
					case MotionEvent.ACTION_CANCEL:  
					case MotionEvent.ACTION_UP:   
						setParentScrollAble(true);	
						break;  
					}
					// Returning false leaves the touch to the ListView for its own scrolling and
					// item clicks.
					return false;
				}
			});
			new QueryWifiCoursesTask().execute();
		}
	}
	/**
	 * All view fields stay null until this runs, so it must come before any listener or task uses
	 * them.
	 */
	void Init_Activity(){
		scrollView=(ScrollView) this.findViewById(R.id.scrollView);
		bntquerywificourse=(Button) this.findViewById(R.id.bntquerywificourse);
		bntquerywificourse.setOnClickListener(ButtonClickListener);
		bntaddwificourse=(Button) this.findViewById(R.id.bntaddwificourse);
		bntaddwificourse.setOnClickListener(ButtonClickListener);
		bntmodifywificourse=(Button) this.findViewById(R.id.bntmodifywificourse);
		bntmodifywificourse.setOnClickListener(ButtonClickListener);		
		// These fields get the click listener because tapping them opens a picker or a list of
		// choices.
		data1=(EditText) this.findViewById(R.id.data1);
		data1.setOnClickListener(ButtonClickListener);
		data6=(EditText) this.findViewById(R.id.data6);
		data6.setOnClickListener(ButtonClickListener);
		data80=(EditText) this.findViewById(R.id.data80);
		data80.setOnClickListener(ButtonClickListener);
		data8=(EditText) this.findViewById(R.id.data8);
		data8.setOnClickListener(ButtonClickListener);
		data9=(EditText) this.findViewById(R.id.data9);
		data9.setOnClickListener(ButtonClickListener);
		data11=(EditText) this.findViewById(R.id.data11);
		data11.setOnClickListener(ButtonClickListener);
		
		data0=(TextView) this.findViewById(R.id.data0);
		data2=(EditText) this.findViewById(R.id.data2);
		data3=(EditText) this.findViewById(R.id.data3);
		data4=(EditText) this.findViewById(R.id.data4);
		data5=(EditText) this.findViewById(R.id.data5);
		data7=(EditText) this.findViewById(R.id.data7);
		data10=(EditText) this.findViewById(R.id.data10);
		data12=(EditText) this.findViewById(R.id.data12);
		
		CourseListViewItem=new ArrayList<HashMap<String,Object>>();
		CourseListView1=(ListView) this.findViewById(R.id.CourseListView1);
		// LoadListViewItems refills this same list object and then notifies this adapter.
		CourseListAdapter=new MySimpleAdapter(context,CourseListViewItem,R.layout.functions_jtqd_addwificourse_item,itemNames,ItemIds);
		
		CourseListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map=(HashMap<String, Object>) CourseListAdapter.getItem(arg2);
				CurKcid=(String)map.get(itemNames[0]);
				// Cells hold "label:value", so removing the first label and its colon leaves the
				// bare value.
				CurKcid=CurKcid.replace(itemNames[0]+":", "");
				SetWifiCourseMsg(arg2);
				// The position is marked and the list redrawn so the selection shows.
				CourseListAdapter.SetCurItemPos(arg2);
				CourseListAdapter.notifyDataSetChanged();
			}
		});
		CourseListView1.setAdapter(CourseListAdapter);
	}
	//显示选中排课的信息
	private void SetWifiCourseMsg(int index){
		if(!CurWifiCourses.equals("")){
			String[] tmps=CurWifiCourses.split("\r\n");
			if(tmps!=null){
				if(index<tmps.length){
					// The -1 limit keeps trailing empty fields, so the indexes stay aligned; the
					// form order differs from the record order, e.g. field 3 goes to data1 and
					// field 1 to data4.
					String[] fields=tmps[index].split("～",-1);
					data0.setText(fields[0]);
					data1.setText(fields[3]);
					data2.setText(fields[2]);
					data3.setText(fields[4]);
					data4.setText(fields[1]);
					data5.setText(fields[5]);
					data6.setText(fields[6]);
					data7.setText(fields[7]);
					// The start field is "date time": "D T" sets data80 to D and data8 to T, and
					// any other shape leaves both untouched.
					String[] tmp=fields[8].split(" ");
					if(tmp.length==2){
						data80.setText(tmp[0]);
						data8.setText(tmp[1]);
					}
					// Only the end time is shown, because the end date is taken from data80 when
					// sending.
					tmp=fields[9].split(" ");
					if(tmp.length==2){
						data9.setText(tmp[1]);
					}
					data10.setText(fields[10]);
					data11.setText(fields[11]);
					data12.setText(fields[12]);
				}
			}
		}
	}
	//获得排课信息串，有空字段时返回空串
	private String GetWifiCourseMsgextends(boolean isNew){
		String extendsString="",tmp="";
		if(isNew){
			tmp=data1.getText().toString();
			if(tmp.equals("")) return "";
			extendsString=tmp;
		}
		else{
			tmp=data0.getText().toString();
			tmp=tmp.replace(",", "，");
			if(tmp.equals("")) return "";
			extendsString=tmp;
			
			tmp=data1.getText().toString();
			tmp=tmp.replace(",", "，");
			if(tmp.equals("")) return "";
			extendsString+="▓"+tmp;
		}
		tmp=data2.getText().toString();
		tmp=tmp.replace(",", "，");
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		tmp=data3.getText().toString();
		tmp=tmp.replace(",", "，");
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		tmp=data4.getText().toString();
		tmp=tmp.replace(",", "，");
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		tmp=data5.getText().toString();		
		tmp=tmp.replace(",", "，");		
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		tmp=data6.getText().toString();
		tmp=tmp.replace(",", "，");
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		tmp=data7.getText().toString();
		tmp=tmp.replace(",", "，");
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		// The start is sent as "date time", so data80 supplies the date for both the start and the
		// end. An empty date or time leaves the space at one end.
		tmp=data80.getText().toString()+" "+data8.getText().toString();
		if(tmp.startsWith(" ")||tmp.endsWith(" ")) return "";
		extendsString+=","+tmp;
		
		tmp=data80.getText().toString()+" "+data9.getText().toString();
		if(tmp.startsWith(" ")||tmp.endsWith(" ")) return "";
		extendsString+=","+tmp;
		
		tmp=data10.getText().toString();
		tmp=tmp.replace(",", "，");
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		// Only the part before the first colon is sent, so a status shown as "0:x" sends "0".
		tmp=data11.getText().toString().split(":")[0];
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		tmp=data12.getText().toString().split(":")[0];
		if(tmp.equals("")) return "";
		extendsString+=","+tmp;
		
		return extendsString;
	}
	
	private void LoadListViewItems(String QueryResultString){
		// An empty reply leaves the current rows in place; otherwise the list is rebuilt.
		if(!QueryResultString.equals("")){
			if(CourseListViewItem!=null) CourseListViewItem.clear();	
			String[] tmps=QueryResultString.split("\r\n");
			if(tmps!=null){				
				for(int i=0;i<tmps.length;i++){
					String[] Datafields=tmps[i].split("～",-1);
					if(Datafields!=null){
						// Records with fewer than 13 fields get no row.
						if(Datafields.length>=DataFields){
							HashMap<String, Object> map=new HashMap<String, Object>();
							for(int j=0;j<itemNames.length-1;j++){
								map.put(itemNames[j], itemNames[j]+":"+Datafields[j]);
							}
							String datetime="";
							// With field 8 "D S" and field 9 "D E", the last cell becomes "D S至E";
							// when field 9 does not split into two parts, the cell shows the label
							// with an empty value.
							String[] tmp=Datafields[9].split(" ");
							if(tmp.length==2){
								datetime=Datafields[9].split(" ")[1];	
								datetime=Datafields[8]+"至"+datetime;
							}
							map.put(itemNames[itemNames.length-1], itemNames[itemNames.length-1]+":"+datetime);
							CourseListViewItem.add(map);
						}			
					}
				}
				CourseListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private android.view.View.OnClickListener ButtonClickListener=new android.view.View.OnClickListener() {
		@SuppressWarnings("unchecked")
		public void onClick(View arg0) {		
			String extend="";
			// One listener serves the buttons and the clickable fields, choosing the action by
			// view id.
			switch (arg0.getId()) {
			case R.id.bntquerywificourse:
				new QueryWifiCoursesTask().execute();	
				break;
			case R.id.bntaddwificourse:
				// With true, data0 is left out of the record; the modify path sends it first.
				extend=GetWifiCourseMsgextends(true);
				new AddWifiCourseTask().execute(extend);
				break;
			case R.id.bntmodifywificourse:
				extend=GetWifiCourseMsgextends(false);
				new UpdateWifiCourseTask().execute(extend);
				break;
			case R.id.data1:
				new QueryJtqdQueryJsmcTask().execute();	
				break;
			case R.id.data6:
				new QueryJtqdQueryKctypeTask().execute();	
				break;
			case R.id.data80:
				// One date fills data80, which supplies both the start and end dates when sending.
				InputFromDialog.ShowDateDialog(context, data80);
				break;
			case R.id.data8:
				InputFromDialog.ShowTimeDialog(context, data8);
				break;
			case R.id.data9:
				InputFromDialog.ShowTimeDialog(context, data9);
				break;
			case R.id.data11:
				// The number before the colon is the part that GetWifiCourseMsgextends keeps.
				String[] items={"-1:无效","0:未审核","1:已发布"};
				InputFromDialog.ShowXmlDialogText(context, data11, items);
			default:
				break;
			}
		}
	};
	
	class QueryJtqdQueryKctypeTask extends AsyncTask<Void, Void, String[]> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the UI thread; its reply lines become the choices shown for data6 once back
			// on the UI thread.
			String result=operator.JtqdQueryKctype();
			return result.split("\r\n");
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(result!=null){
				InputFromDialog.ShowXmlDialogText(context, data6, result);
			}
			super.onPostExecute(result);
		}// 返回的result作为doInBackground()的返回值被传入
	}
	
	class QueryJtqdQueryJsmcTask extends AsyncTask<Void, Void, String[]> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String[] doInBackground(Void... params) {
			// Each reply line becomes a choice offered for data1.
			String result=operator.JtqdQueryJsmc();
			return result.split("\r\n");
		}

		@Override
		protected void onPostExecute(String[] result) {
			InputFromDialog.ShowXmlDialogText(context, data1, result);
			super.onPostExecute(result);
		}// 返回的result作为doInBackground()的返回值被传入
	}
	
	class QueryWifiCoursesTask extends AsyncTask<Void, Void, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(Void... params) {
			String result=operator.JtqdQueryWifiCoursesUn();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The raw reply is stored first so that later row clicks can read the full records.
			CurWifiCourses=result;
			LoadListViewItems(result);
			super.onPostExecute(result);
		}// 返回的result作为doInBackground()的返回值被传入
	}
	
	class AddWifiCourseTask extends AsyncTask<String, Void, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String extend=params[0];
			String result=operator.JtqdAddWifiCourse(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success is judged by TcpOperator.CheckReceiveTcpString, and the failure toast shows
			// the server reply; the list is not reloaded, so the query button must be pressed to
			// see the new course.
			if(TcpOperator.CheckReceiveTcpString(result)){
				Toast.makeText(context, "新排课添加成功!", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, "新排课添加失败!\r\n"+result, Toast.LENGTH_LONG).show();
			}	
			super.onPostExecute(result);
		}// 返回的result作为doInBackground()的返回值被传入
	}
	
	class UpdateWifiCourseTask extends AsyncTask<String, Void, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String extend=params[0];
			String result=operator.JtqdUpdateWifiCourse(extend);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Unlike the add task, the failure toast here omits the reply, and the list is
			// likewise not refreshed.
			if(TcpOperator.CheckReceiveTcpString(result)){
				Toast.makeText(context, "排课更新成功!", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, "排课更新失败!", Toast.LENGTH_LONG).show();
			}	
			super.onPostExecute(result);
		}// 返回的result作为doInBackground()的返回值被传入
	}
}
