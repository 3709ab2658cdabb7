/*
 * Fetches a student's timetable for the current term through CwisZfjw and shows it in a GridView
 * with seven entries, one per weekday, each holding up to thirteen periods. QueryKebiaoDataTask
 * builds the request, and GetDataArrayString splits the reply into a today-info part and course
 * rows. SetTodayinfo fills the header text and curPosinWeek, and SetKebiaoInfo fills the 7×13
 * kebiaoInfos and jiaoshiInfos arrays. UpdateKebiaoData then turns these arrays into one map per
 * day for the adapter. The adapter colours the entry at curPosinWeek, and after each load the grid
 * scrolls to it.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;

public class functions_jw_kebiao extends Activity  {
	Context context;
	ArrayList<HashMap<String, Object>> listGridItem;
	
	GridView mGrid=null;
	String[] Datarows=null;
	String[] TodayInfo=null;
	TextView todayinfo = null;
	EditText percode = null;
	Button bntquery = null;
	
	MySimpleAdapter grivViewSimpleAdapter = null;
	/**
	 * Indexed as [day][period], with day 0 for Monday through 6 for Sunday and periods 0 to 12;
	 * SetKebiaoInfo refills both arrays on each load.
	 */
	String[][] kebiaoInfos=new String[7][13];
	String[][] jiaoshiInfos=new String[7][13];
	/**
	 * Grid position of today; it stays -1, which matches no position, until SetTodayinfo gets at
	 * least five today fields.
	 */
	int curPosinWeek=-1; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        
        setContentView(R.layout.functions_jw_kebiao);
        mGrid=(GridView)findViewById(R.id.gridview1);
        
        todayinfo=(TextView) findViewById(R.id.todayinfo);
        
        percode=(EditText) findViewById(R.id.percode);
        
        bntquery=(Button) findViewById(R.id.bntquery);
        bntquery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task, which reads the text box on the background thread.
				QueryKebiaoDataTask task = new QueryKebiaoDataTask();				
				task.execute();				
			}
		});
        
		listGridItem=new ArrayList<HashMap<String,Object>>();
		grivViewSimpleAdapter = new MySimpleAdapter(this,listGridItem,			
				R.layout.functions_jw_kebiao_item,
				itemNames,
		        itemResId){
					@Override				
					public View getView(int position, View convertView, ViewGroup parent){
						View view = super.getView(position, convertView, parent);
						// Every other position is reset to transparent because recycled views can
						// carry the highlight from an earlier position.
						if(curPosinWeek==position)
							view.setBackgroundColor(Color.parseColor("#aa4cd5ff"));
						else
							view.setBackgroundColor(Color.TRANSPARENT);
						return view;	
					}
				};
        mGrid.setAdapter(grivViewSimpleAdapter);
    	QueryKebiaoDataTask task = new QueryKebiaoDataTask();				
		task.execute();	
    }

    
    /**
     * WeekNames and sIconArray are indexed by the same day number, with Monday first, as
     * kebiaoInfos is.
     */
    String[] WeekNames={"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};    
    int[] sIconArray={
    		R.drawable.week1,R.drawable.week2,R.drawable.week3,R.drawable.week4,
    		R.drawable.week5,R.drawable.week6,R.drawable.week7};  
	
    /**
     * Index 0 is the icon, index 1 is the header line, and period p (0-based) uses the pair at
     * 2+2p and 3+2p; that gives 28 keys, which line up with itemResId.
     */
    String[] itemNames={"weekicon","xuenian","classname1","classroom1",
    		"classname2","classroom2","classname3","classroom3","classname4","classroom4",
    		"classname5","classroom5","classname6","classroom6","classname7","classroom7",
    		"classname8","classroom8","classname9","classroom9","classname10","classroom10",
    		"classname11","classroom11","classname12","classroom12","classname13","classroom13"};
	int[] itemResId=new int[]{R.id.weekicon,R.id.xuenian, 
			R.id.classname1,R.id.classroom1, R.id.classname2,R.id.classroom2,
			R.id.classname3,R.id.classroom3, R.id.classname4,R.id.classroom4,
			R.id.classname5,R.id.classroom5, R.id.classname6,R.id.classroom6,
			R.id.classname7,R.id.classroom7, R.id.classname8,R.id.classroom8,
			R.id.classname9,R.id.classroom9, R.id.classname10,R.id.classroom10,
			R.id.classname11,R.id.classroom11,R.id.classname12,R.id.classroom12,
			R.id.classname13,R.id.classroom13
	};

    
	@Override
    protected void onResume() {
		ShareScreenThread.Constructor(this);
		
		// The check runs before super.onResume, and a failure shows a toast and finishes the
		// activity.
		if(CheckValidationPass()==false){
			finish();
		}

        super.onResume();
	}

	boolean CheckValidationPass(){
		// 设计者或有权限才给过，否则不许过
		 if(CheckPermission.checkPermission.isDesigner(context)||CheckPermission.checkPermission.CheckPermissionByActivity(this)){
		}else{
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			return false;
		}
		return true; 
	}
	
    private class QueryKebiaoDataTask extends AsyncTask<Void, Void, String>{  
        @Override  
        protected String doInBackground(Void... params) {
            String queryResult="";
			String percodestr=percode.getText().toString();
			// An empty text box falls back to the logged-in user's Percode.
			if(percodestr.equals(""))
				percodestr=StaticUserBaseInfo.userBaseInfo.Percode;
			percodestr+=","; 	//学号,学年,学期
			int year=StaticUtils.GetCurentYorMorD(1);
			// If GetCurentYorMorD(1) is Y and GetCurentYorMorD(2) is 3, this appends "(Y-1)-Y,2";
			// if the second value is 10, it appends "Y-(Y+1),1".
			if(StaticUtils.GetCurentYorMorD(2)<9) 
				percodestr+=(year-1)+"-"+year+",2";
				else 
				percodestr+=year+"-"+(year+1)+",1";
				
			CwisZfjw operator=new CwisZfjw(context,StaticUserBaseInfo.qMessage);
            queryResult=operator.ZFQueryKebiaoByXnxq(percodestr);
 
            return queryResult;  
        }  
  
        @Override  
        protected void onPostExecute(String result) {  
			// Only an empty reply shows the error toast; any other reply goes to
			// GetDataArrayString, which returns false without a message when the reply has the
			// wrong shape.
			if(!result.equals("")){
				GetDataArrayString(result) ;
            } else{
    			Toast.makeText(context, CheckPermission.Error_QueryResult, Toast.LENGTH_SHORT).show();            	
            }
            super.onPostExecute(result);  
			mGrid.setSelection(curPosinWeek);
        }  
     } 

    boolean GetDataArrayString(String resultQuery){
    	if(!resultQuery.equals("")){
    		// Exactly two parts are needed: the today info before "▓", split by "～", and the
    		// course rows after it, split by "\r\n".
    		String[] temparray = resultQuery.split("▓");
    		if(temparray==null||temparray.length!=2)
    			return false;
    		TodayInfo=temparray[0].split("～");
    		Datarows=temparray[1].split("\r\n");
			// SetTodayinfo runs first so that curPosinWeek is set before the grid is rebuilt.
			SetTodayinfo();
			if(SetKebiaoInfo()!=null)
				return UpdateKebiaoData();
			else
				return false;
    	}else{
			return false;
    	}
    } 
    
    protected Boolean UpdateKebiaoData(){
		// Clearing before adding seven new maps makes each load replace the previous timetable.
		if(listGridItem!=null)
			listGridItem.clear();
		
		if(Datarows!=null){
    		for(int i=0;i<7;i++){
    			HashMap<String, Object> map;
    			map = new HashMap<String, Object>();
    			map.put(itemNames[0], sIconArray[i]);
    			// The header uses TodayInfo[1] and TodayInfo[2] and needs the same five fields as
    			// SetTodayinfo.
    			if(TodayInfo.length>=5)
    				map.put(itemNames[1], "第"+TodayInfo[1]+"学期   第"+TodayInfo[2]+"周  "+WeekNames[i]);
    			
    			// j and k advance together, so period k always fills pair slot k, and empty
    			// periods are simply left out of the map.
    			for(int j=0,k=0;k<13;j++,k++){
    				if(!kebiaoInfos[i][k].equals("")){
    					map.put(itemNames[2+j*2], kebiaoInfos[i][k]);
    					map.put(itemNames[3+j*2], jiaoshiInfos[i][k]);
    				}
    			}
    			listGridItem.add(map);
    		}
			grivViewSimpleAdapter.notifyDataSetChanged();    		
			return true;    		
    	}else{ 
   			Toast.makeText(context, "没有查询记录", Toast.LENGTH_LONG).show();
    	}
		return false;
    }
    
    
    void SetTodayinfo(){
		String todayinfostr="";
		if(TodayInfo.length>=5){
			todayinfostr=TodayInfo[0]+"学年       "+"今天是"+TodayInfo[4];
			// With GetWeekNum returning n, the index is (n+5)%7: n=2 gives 0, which is Monday's
			// entry, and n=1 gives 6, which is Sunday's entry.
			curPosinWeek=(StaticUtils.GetWeekNum(TodayInfo[4])+6-1)%7;
		}
		todayinfo.setText(todayinfostr);
    }

    
    /**
     * Returns null when Datarows is null. Otherwise it first rewrites each row's ";"-separated
     * sessions into "day～periods～…" lines, then places each line into the two arrays.
     */
    StringBuilder SetKebiaoInfo(){
    	StringBuilder sBuilder=null;
    	if(Datarows!=null){
    		sBuilder=new StringBuilder();
  			for(int i=0;i<7;i++)
  				for(int j=0;j<13;j++){
  					// Every cell starts as "" so that the equals("") tests below work and no data
  					// from a previous load remains.
  					kebiaoInfos[i][j]="";
  					jiaoshiInfos[i][j]="";
  				}

    			String[] rowStrings;
    		    for(int i=0;i<Datarows.length;i++){ 
    		    	rowStrings=Datarows[i].split("～");
    		    	// Rows with fewer than seven fields are skipped without notice.
    		    	if(rowStrings==null||rowStrings.length<7)
    		    		continue; 
    		    	String infoSuffix;
    		    	infoSuffix=rowStrings[3]+"～"+rowStrings[4]+"～"+rowStrings[5];
    		    	
    		    	String[] kesStrings=rowStrings[2].split(";");
    		    	for(int kesIndex=0;kesIndex<kesStrings.length;kesIndex++){
            			String tmp="";
    		    		if(!kesStrings[kesIndex].equals("")){
    		    			// Traced example: session "周二第3,4节" with fields A, B, C becomes
    		    			// "周二～3,4～～A～B～C", and after the day names are replaced it splits into
    		    			// [1, "3,4", "", A, B, C].
    		    			tmp=kesStrings[kesIndex].replaceFirst("第", "～");
    		    			tmp=tmp.replace("节", "～");
    		    			tmp=tmp+"～"+infoSuffix+"\r\n";
    		    		}
    		    		sBuilder.append(tmp);
    		    	}
    		    }
    			String dataString=sBuilder.toString();
    			// 星期名换成0~6的下标
    			String[] weekkeyname={"周一","周二","周三","周四","周五","周六","周日"};
    			// Each day name becomes its digit, for example "周一" becomes "0", so that field 0
    			// can be parsed as a day index.
    			for(int j=0;j<weekkeyname.length;j++)
    				dataString=dataString.replace(weekkeyname[j], j+"");
     			
    			String[] tmpString=dataString.split("\r\n");
    			// When every session is empty, no cell is filled and the empty builder is
    			// returned.
    			if(dataString.equals(""))
    	    		return sBuilder; 

	    		for(int i=0;i<tmpString.length;i++){
    				String[] tmpString2=tmpString[i].split("～",-1);
    				
    				// Period numbers in field 1 are 1-based, so 1 to 13 map to indexes 0 to 12.
    				int weekIndex=Integer.parseInt(tmpString2[0]);
    				String[] djj=tmpString2[1].split(",");	//djj中存所有的上课节次号

    				// In the example above, courseInfo is "(B)A" followed by field 2, which is
    				// empty there.
    				String courseInfo="("+tmpString2[4]+")"+tmpString2[3]+tmpString2[2];
	        		for(int courseIndex=0;courseIndex<djj.length;courseIndex++) {  
	    		    	int d=Integer.parseInt(djj[courseIndex])-1;
	    		    	// Several courses in the same cell are joined with "\r\n".
	    		    	if(kebiaoInfos[weekIndex][d].equals(""))
	    		    		kebiaoInfos[weekIndex][d]=courseInfo;
	    		    	else
	    		    		kebiaoInfos[weekIndex][d]+="\r\n"+courseInfo;
    		    		
	    		    	String[] tmps=tmpString2[5].split(";");
	    		    	// "X;X" collapses to "X", other ";" separators become spaces, and text
	    		    	// that is identical to what the cell already holds is not appended again.
	    		    	if(tmps.length==2&&tmps[0].equals(tmps[1]))
	    		    		tmpString2[5]=tmps[0];
			    		    	
	    		    	if(jiaoshiInfos[weekIndex][d].equals(""))
		    		    	jiaoshiInfos[weekIndex][d]=tmpString2[5].replace(";", " ");
		    		    else{
		    		    	String teacherNames=tmpString2[5].replace(";", " ");
		    		    	if(!jiaoshiInfos[weekIndex][d].equals(teacherNames))
		    		    		jiaoshiInfos[weekIndex][d]+="\r\n"+teacherNames;
		    		    }
    		    	} 
	    		}
    	}
    	return sBuilder;
    }

    

}
