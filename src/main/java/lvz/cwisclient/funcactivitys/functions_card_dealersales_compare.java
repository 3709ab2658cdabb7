/*
 * Compares card sales across several chosen merchants over a date range, shown as a table and as
 * charts. On start, a background task loads merchant names into the spinner. The user adds up to
 * eight merchants to the list, and the query task sends their numbers, dates and two checkbox
 * flags to the server. The reply is merged into one row per time slot, shown in the list, split
 * into DataRows and turned into two float series per merchant: amount and count. The chart button
 * then draws those series, and the menu saves or shares DataRows as a CSV file.
 */
package lvz.cwisclient.funcactivitys;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.chartlistviewitems.LineChartItem;
import lvz.cwisclient.droplist.DropListAdapter;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.InputFromDialog;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;

/******************************************************
 * 刷卡时的数据多商户分组汇总统计，以及简单的图表展示
 ******************************************************/
public class functions_card_dealersales_compare extends FragmentActivity {
	/**
	 * Activity context, set in onCreate before any listener or task can use it.
	 */
	Context context;

	//查询操作
	EditText startdate=null;
	EditText enddate=null;
	Button bntadddealer=null;
	Button bntquerydealergroup=null;
	Button bntchart=null;			//生成如图表

	//输入
	Spinner spinner=null;
	ListView listView=null;
	ArrayList<HashMap<String, Object>> listViewItem=null;
	MySimpleAdapter listViewSimpleAdapter=null;

	//数据
	String[] DataRows=null;			//数据

	//商户名称数据
	private  String[] DealerNames=null;
	/**
	 * Most recently picked merchant, parsed from the spinner entry when the add button is pressed.
	 */
	String  DealerNum="",DealerName="";		//选择的商户名
	
	//等待
	ProcessWaiting waiting =null;
	
	//分享文件
	String SHARED_FILE_NAME = MainActivity.temppath+"/"+"多商户分组比较数据汇总.csv";

    //创建参数
    String[] itemnames = {"序号","商户号","商户名","","","","","","",};
    /**
     * Nine cell ids shared by every list layout here; the count caps the table at a time column
     * plus eight merchants.
     */
    int[] itemids = {R.id.name1,R.id.name2,R.id.name3,R.id.name4,R.id.name5,R.id.name6,R.id.name7, R.id.name8,R.id.name9 };
	
//Override ------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context=this;
		setContentView(R.layout.functions_card_dealercompare);
		
		// Views must be bound and the header row built before the name query finishes, because its
		// result is written straight into the spinner.
		Init_ClickListener();
		
		//查询商户数据
		new QueryDealerNameTask().execute();

		waiting=new ProcessWaiting(context,1,0.1f);
	}

	
	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// The activity closes unless the user is a designer or has permission for this activity;
		// the check runs on every resume, not just at creation.
		if(!CheckValidationPass()) 
			finish();
		super.onResume();
	}

	boolean CheckValidationPass()
	{
		boolean pass=true;
		if(!CheckPermission.checkPermission.isDesigner(context)
				&& !CheckPermission.checkPermission.CheckPermissionByActivity(this))
		{
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
			pass=false;
		}
		return pass;
	}

  //ButtonListener
  private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
	// Every button, including the date fields, is blocked for users who are not teachers.
	if(! CheckPermission.checkPermission.isTeacher())
	{
		Toast.makeText(context, "对不起，你不是教师，不能使用该查询.", Toast.LENGTH_LONG).show();
		return;
	}
 
	StaticIntentHandleHelper.hideSoftInputFromWindow(getWindow().getDecorView());
    switch( v.getId())
    {    
     case R.id.startdate:
    	 InputFromDialog.ShowDateDialog(context,startdate);
         StaticIntentHandleHelper.hideSoftInputFromWindow(startdate);
     break;
     case R.id.enddate:
    	 InputFromDialog.ShowDateDialog(context,enddate);
         StaticIntentHandleHelper.hideSoftInputFromWindow(enddate);
     break;
	case R.id.bntadddealer:			//添加按钮
		if(DealerNames!=null)
		{
			// Spinner entries have the form name:number, so part 0 is the name and part 1 the
			// number; any entry that does not split into exactly two parts is rejected.
			String  tmps[]= DealerNames[spinner.getSelectedItemPosition()].split(":");
			if(tmps!=null &&tmps.length==2)
			{
				DealerName=tmps[0];
				DealerNum=tmps[1];
				AddCompareDealerToListview(DealerNum,DealerName);
			}
			else
				Toast.makeText(context,"请选择一个商户和时间范围", Toast.LENGTH_LONG).show();
		}
	break;
	case R.id.bntquerydealergroup:			//查询统计按钮
	{	
		// The query starts only if the click-delay guard reports no recent query, so repeated taps
		// do not launch overlapping tasks.
		if(!StaticClickDelay.isQueryDelay(context, StaticClickDelay.delaytime)){
				waiting.StartForLoading();
				new QueryProcessTask().execute();
		}
	}
	break;
	case R.id.bntchart:			//图表显示
	{		
		// Clearing the adapter removes charts from an earlier click before new ones are added to
		// the list it wraps.
		cda.clear();
		listView.setAdapter(cda);
		
		// pnum is the number of time slots; each float array holds one value per slot. With no
		// query data it stays 0 and no chart is added.
		int pnum=0;
		if(listvalues1.size()>=1)
		{
			pnum=listvalues1.get(0).length;
		}
		//点图
		if(pnum>=10)			//点数不少于10显示线，否则显示柱图
		{
			// Ten or more slots give line charts and fewer give bar charts. Each type draws two
			// charts, amount then count, with one series per merchant.
			list.add(new LineChartItem(generateDataLine(DealerNames,listvaluenames,  listvalues1), getApplicationContext(),chartTitledesc1));
			list.add(new LineChartItem(generateDataLine(DealerNames,listvaluenames,  listvalues2), getApplicationContext(),chartTitledesc2));
			cda.notifyDataSetChanged();
		}
		else if(pnum>0) 
		{
			list.add(new BarChartItem(generateDataBar(DealerNames,listvaluenames,  listvalues1), getApplicationContext(),chartTitledesc1));
			list.add(new BarChartItem(generateDataBar(DealerNames,listvaluenames,  listvalues2), getApplicationContext(),chartTitledesc2));
			cda.notifyDataSetChanged();
		}//生成图表
	}
	break;
    }
   }
  };	
  
//private method-----------------------------------
	/*****************************************************
	 * 初始化ClickListener
	 ******************************************************/	
	void Init_ClickListener()
	{
		startdate=(EditText)findViewById(R.id.startdate);
		startdate.setOnClickListener(ButtonClickListener);
		startdate.setText(StaticUtils.CurDateAddDayToString(-1));

		enddate=(EditText)findViewById(R.id.enddate);
		enddate.setOnClickListener(ButtonClickListener);
		enddate.setText(StaticUtils.GetCurDateString());
		
		bntadddealer=(Button)findViewById(R.id.bntadddealer);
		bntadddealer.setOnClickListener(ButtonClickListener);	

		bntquerydealergroup=(Button)findViewById(R.id.bntquerydealergroup);
		bntquerydealergroup.setOnClickListener(ButtonClickListener);	

		bntchart=(Button)findViewById(R.id.bntchart);
		bntchart.setOnClickListener(ButtonClickListener);

		spinner=(Spinner)findViewById(R.id.spinner);//添加条目
		listView=(ListView)findViewById(R.id.listview1);
		// Passing the column names as values makes row 0 a header that maps each name to itself;
		// the selection readers skip that row.
		InitSimpleAdpter(itemnames,itemnames);  //初始化listView
	}
	
	/* 简单适配器，重新排版
	 */
    protected void InitSimpleAdpter(String[] itemNames,String[] ListTitles) {
    	//创建数据List
        listViewItem = new ArrayList<HashMap<String, Object>>();
        //扩展适配器
        listViewSimpleAdapter=new MySimpleAdapter(this, listViewItem,R.layout.functions_card_dealerlist_item,itemnames,itemids);
        
		//MAP 数据
        MapListViewItem( itemNames,ListTitles);
        
        //加载ListView
        listView.setAdapter(listViewSimpleAdapter);
        
        // The chart list and its adapter are created once here and reused by every chart click.
        list = new ArrayList<ChartItem>();
        cda = new ChartDataAdapter(getApplicationContext(), list);
    }
	/**
	 * Runs on QueryProcessTask's background thread. For merchants 1001 and 1002 with only the
	 * first box ticked, it sends "1001,1002▓start,end,1,0". With no merchants it returns an empty
	 * string, and the later steps then produce no chart values.
	 */
	private String QueryDealerGroupReportRecord()
	{
		//0.商户组，1,时间范围，2，是否按时序显示,3=1显示交易笔数维度
		String  dealernums[]=GetSelectDealerNums();
		if(dealernums.length==0) return "";
		
		String dealernumlists=dealernums[0];
		for(int i=1;i<dealernums.length;i++)
			dealernumlists=dealernumlists+","+dealernums[i];   
		dealernumlists=dealernumlists+"▓";
		dealernumlists=dealernumlists+startdate.getText().toString();
		dealernumlists=dealernumlists+","+enddate.getText().toString();
		
		CheckBox cb1=(CheckBox) findViewById(R.id.checkBox1);
		CheckBox cb2=(CheckBox) findViewById(R.id.checkBox2);
		if(cb1.isChecked())
			dealernumlists=dealernumlists+",1";
		else
			dealernumlists=dealernumlists+",0";
		if(cb2.isChecked())
			dealernumlists=dealernumlists+",1";
		else
			dealernumlists=dealernumlists+",0";
		
		CwisCard cardoper = new CwisCard(context,StaticUserBaseInfo.qMessage) ;
		String SuccessMsg=cardoper.CardDealerGroupReport(dealernumlists );
		
		return SuccessMsg;
	}
	
	// 0:日期1＜序列1＜序列2＜序列3···
	String FormatQueryDealerGroupReportRecord(String QueryResultString)
	{	
		String  GroupString="";
		
		// The reply holds one block per merchant, separated by ▓. Each block has CRLF rows of at
		// least five ～ fields, and field 1 is the time label.
		String  groups[]=QueryResultString.split("▓");
		if(groups==null ||groups.length==0 )
			return GroupString;
		
		String  groupRow1[]=groups[0].split("\r\n");	
		if(groupRow1==null) return GroupString;
		
		for(int i=0;i<groupRow1.length;i++)
		{	
			String tmp="";
			String  timevalues[]=groupRow1[i].split("～");
			if(timevalues==null || timevalues.length<5)
				continue;
			// Rows from the first block set the time axis. A row "a～T1～b～120～8" becomes
			// "T1～120/8", amount and count from fields 3 and 4.
			tmp=timevalues[1]+"～"+timevalues[3]+"/"+timevalues[4];
			for(int g=1;g<groups.length;g++) 
			{
				String  groupRow2[]=groups[g].split("\r\n");	
				//找同一时间
				if(groupRow2!=null)
				{ 
					int n=0;
					for(n=0;n<groupRow2.length;n++)
					{
						// A row in a later block matches if it contains the time label anywhere.
						// The first match adds its amount/count; if nothing matches, or the match
						// is too short, "0/0" is added so columns stay aligned.
						if(groupRow2[n].indexOf(timevalues[1])!=-1)//时间相同
						{
							String  sales2[]=groupRow2[n].split("～");
							if(sales2==null || sales2.length<5)
							{
								tmp+="～0/0";
								break;
							}
							tmp+="～"+sales2[3]+"/"+sales2[4];
							break;
						}
					}
					if(n>=groupRow2.length)
						tmp+="～0/0";//未找到相同时间项
				}
			}
			// Rows are joined by CRLF with none after the last, so a later split yields exactly
			// one entry per row.
			if(groupRow1.length-1!=i)
				tmp+="\r\n";
			GroupString+=tmp;
		}   
		
		return GroupString;
	}
	
	//显示组比较数据到列表中
	String[] DealerGroupDataTitle=null;
	String[]  CompareDealers=null;
	/**
	 * Rebuilds the list as a comparison table: a header row of time and merchant names, then one
	 * row per time slot. It replaces the merchant-list adapter on the shared ListView.
	 */
	void ShowDealersGroupCompare(String FormatDealerGroupData)
	{ 
		CompareDealers=getSelectDealerNames();
		if (CompareDealers == null) return;
		
		dealerCompareNum = CompareDealers.length;		
		
		String[] rows=FormatDealerGroupData.split("\r\n");	
		if (rows == null) return;
		
		//标题
		DealerGroupDataTitle = new String[itemids.length+1];		//补第一列
		// Unused title slots get empty strings. With three merchants the title holds time, three
		// names and five blanks in slots 0 to 8.
		String[] emptys=new String[itemids.length-(CompareDealers.length+1)];
		for(int n=0;n<emptys.length;n++)
			emptys[n]="";
		DealerGroupDataTitle[0]="时间";
		System.arraycopy(CompareDealers, 0, DealerGroupDataTitle, 1, CompareDealers.length);
		System.arraycopy(emptys, 0, DealerGroupDataTitle, CompareDealers.length+1, emptys.length);
	    //创建数据List
        ArrayList<HashMap<String, Object>> listViewItemdata = new ArrayList<HashMap<String, Object>>();
	    //扩展适配器
	    GrouplistViewSimpleAdapter=new MySimpleAdapter(this, listViewItemdata,R.layout.functions_card_dealercompare_item,DealerGroupDataTitle,itemids){
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) { 
	    		View view= super.getView(position, convertView, parent);
	    		// Row 0 is painted as a title and the row at CurGroupListPos as selected; other
	    		// rows are reset to transparent because recycled views keep an earlier background.
	    		if(position!=0 && CurGroupListPos!=position){
	    			view.setBackgroundColor(Color.TRANSPARENT);
		    	}
	    		else {
	    			if(position==0) view.setBackgroundResource(R.color.titleblue);
		    		if(CurGroupListPos==position)	view.setBackgroundResource(R.color.selectbackblue);
		    	}
	    		// Cells past the last merchant column are hidden. With three merchants, cells 4 to
	    		// 8 are set to GONE.
	    		if(dealerCompareNum+1<itemids.length)
	    			for(int i=dealerCompareNum+1;i<itemids.length;i++)
	    			{ View v=(View)view.findViewById(itemids[i]);
	    				v.setVisibility(View.GONE);
	    			}
				
	    			return view;
	    	}	    	
   		};	
   		
	    //添加数据		
		HashMap<String, Object> map ;
		//标题数据加入
		map = new HashMap<String, Object>();
		for(int i=0;i<DealerGroupDataTitle.length;i++)	
			map.put(DealerGroupDataTitle[i], DealerGroupDataTitle[i]);
		listViewItemdata.add(map);
		
		//数据
		for(int i=0;i<rows.length;i++)
		{
			String  tmps[]=rows[i].split("～");
			if(tmps==null || tmps.length<1)
			 	continue;
			map = new HashMap<String, Object>();
			map.put(DealerGroupDataTitle[0],tmps[0]);
			int j=1;
			for(j=1;j<tmps.length;j++)
			{  
				// Empty cells and cells after a row's last field show "0/0", so a short row still
				// fills every merchant column.
				if(tmps[j].equals("")) tmps[j]="0/0";
				map.put(DealerGroupDataTitle[j],tmps[j]);
			}
			for(;j<itemids.length;j++)
				map.put(DealerGroupDataTitle[j],"0/0");
			//加入map	
			listViewItemdata.add(map);
		}
    
    	//加载ListView
        listView.setAdapter(GrouplistViewSimpleAdapter);
	}
	
	MySimpleAdapter GrouplistViewSimpleAdapter=null;
	/**
	 * Table row drawn as selected; -1 marks no row.
	 */
	int CurGroupListPos=-1;
	/**
	 * Number of merchant columns in the current table, used by getView to hide the rest.
	 */
	int dealerCompareNum=0;
	/******************************************************************
	 * 根据返回商户号：名字，在列表中增加
	 ******************************************************************/
	void AddCompareDealerToListview(String dealernum,String dealername)
	{
		if(dealernum.equals("") || dealername.equals(""))
			return;

		//已经加入？
		for(int i=0;i<listViewItem.size();i++)
		{
			// Duplicates are found by merchant number; the header row holds the column title
			// there, so it never matches a real number.
			String temp = (String) listViewItem.get(i).get(itemnames[1]);
			if(temp .equals(dealernum))
			{
				Toast.makeText(context,dealername+"已经加入列表", Toast.LENGTH_LONG).show();
				// Reattaching the merchant adapter brings the selection list back if the table or
				// charts had replaced it.
				listView.setAdapter(listViewSimpleAdapter);
				return;
			}
		}
	
		//MAP 数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Nine rows means the header plus eight merchants, the most that fit the nine cells.
		if(listViewItem.size()==9) 
		{ 
            Toast.makeText(context,"商户数最多8个进行比较", Toast.LENGTH_LONG).show();
            return;
		}
		//FIXME:多语言
        map.put(itemnames[0],listViewItem.size());
        map.put(itemnames[1],dealernum);
        map.put(itemnames[2], dealername);
        listViewItem.add(map);
       
		//加载ListView
		listView.setAdapter(listViewSimpleAdapter);
	   //刷新数据
	   listViewSimpleAdapter.notifyDataSetChanged();			
	}
	
	/**********************************************************
	 * 获取选择的商户号
	 **********************************************************/
	String[] GetSelectDealerNums()
	{ 
		if(listViewItem==null)
			return null;
		// The array is one shorter than the list because row 0 is the header. Order follows the
		// order merchants were added.
		String[] dealers=new String[listViewItem.size()-1];
		for(int i=1;i<listViewItem.size();i++)
		{
			String temp = (String) listViewItem.get(i).get(itemnames[1]);
			dealers[i-1]=temp;
		}
		return dealers;
	}
	
	String[] getSelectDealerNames()
	{
		if(listViewItem==null)
			return null;
		// Same order as GetSelectDealerNums, so index k names the merchant whose data sits in
		// table column k+1 and chart series k.
		String[] dealernames=new String[listViewItem.size()-1];
		for(int i=1;i<listViewItem.size();i++)
		{
			String temp = (String) listViewItem.get(i).get(itemnames[2]);
			dealernames[i-1]=temp;
		} 	
		return dealernames;	
	}
	
	/*************************************************
	 * mapping listview data
	 * @param itemNames 列名
	 * @param itemValues 列值
	 ************************************************/
	void MapListViewItem(String[]  itemNames,String[]   itemValues)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
        for(int i=0;i<itemNames.length;i++)
        {
			// If there are fewer values than names, an empty row is still added.
			if(itemValues.length>=itemNames.length)
			{
				map.put(itemNames[i], itemValues[i]);  	
			}
        }
        
        listViewItem.add(map);
	}

	/**************************************
	 * 产生分享数据
	 **************************************/
	String[] GetShareData()
	{
		// Returns null until a query has produced DataRows.
		if(DataRows!=null)
		{
			String[] rows=new String[DataRows.length+1];	
			// The first line joins the table titles with commas. The data lines follow exactly as
			// DataRows holds them.
			rows[0]=DealerGroupDataTitle[0];		//标题
			for(int i=1;i<DealerGroupDataTitle.length;i++)
				rows[0]+=","+DealerGroupDataTitle[i];
			System.arraycopy(DataRows,0,rows, 1, DataRows.length);
			return rows;
		}
		else
			return null;
	}
//分享菜单--------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.share_menu, menu);
	    
	    //分享菜单项实现
	    if(MainActivity.HASSHAREMENU)
	    {
	        MenuItem item =menu.findItem(R.id.share_provider); 
			// Share data is taken when the menu is built, so it holds whatever query result exists
			// at that point.
			new SendSharedataByfile(item, SHARED_FILE_NAME, GetShareData());
	    }
	    return true;		//false不显示菜单
	}
	/*************************************************************
	 * 菜单操作
	 ************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 		
		switch (item.getItemId()) 
		{
			case R.id.data_save:
				String[] datas=GetShareData();  
				// With no query data nothing is written and the item is reported as not handled.
				if(datas==null || datas.length==0) return false;
				
				FilePathHelper.WriteStringsToFile(datas,SHARED_FILE_NAME);	
				Toast.makeText(context,"比较数据保存到文件:"+SHARED_FILE_NAME,Toast.LENGTH_LONG).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

//查询对话框------------------------------------------------------------------------------
	private class  QueryDealerNameTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Merchant names are fetched in the background; onPostExecute then fills the spinner
			// on the UI thread.
			CwisCard cardoper = new CwisCard(context,StaticUserBaseInfo.qMessage) ;
			String SuccessMsg=cardoper.CardDealerName() ;
			return SuccessMsg;
		}
		@Override
		protected void onPostExecute(String result) {
			InitDealerList(result);
			super.onPostExecute(result);
		}	
	}
	
	//Start Query
	private class QueryProcessTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String result=QueryDealerGroupReportRecord();
			return result;
		}			
		@Override
		protected void onPostExecute(String result) {
			// Order matters: the table and chart values come from the formatted text, and the
			// waiting indicator stops only after both are built.
			String  formatresult=FormatQueryDealerGroupReportRecord(result); 
			ShowDealersGroupCompare(formatresult);
			DataRows=formatresult.split("\r\n");	
			GetChartValues();
			waiting.StopForLoading();
			super.onPostExecute(result);
		} 
	}
	
	
	void InitDealerList(String result)
	{
		int dm=StaticIntentHandleHelper.GetDensity(this);
		float scale=StaticIntentHandleHelper.GetDensityScale(this);
		int i=(int) (dm*scale);
		// Each CRLF line of the reply becomes one spinner entry, later split on ":" when added.
		DealerNames=result.split("\r\n");	
		DropListAdapter spinneradapter=new DropListAdapter(this,R.drawable.ic_launcher,DealerNames);
		
		spinner.setAdapter(spinneradapter);
	}
	
	
    ChartDataAdapter cda;
    ArrayList<ChartItem> list;
	/***************************************************
	 * 图表显示相关数据
	 ***************************************************/
	String chartTitledesc1="营业金额汇总比较";
	String chartTitledesc2="交易人次汇总比较";
	/**
	 * Time-slot labels from column 0 of DataRows, used as chart x labels.
	 */
	ArrayList<String> listvaluenames=new ArrayList<String>();		//标示用
	/**
	 * One array per merchant column holding the amount per time slot; listvalues2 holds the
	 * matching counts.
	 */
	ArrayList<float[]> listvalues1=new ArrayList<float[]>();
	ArrayList<float[]> listvalues2=new ArrayList<float[]>();
	/**
	 * Turns DataRows into chart series, clearing the results of any earlier query first. For
	 * "T1～120/8～0/0" the first arrays get 120 and 0 and the second arrays get 8 and 0, at slot 0.
	 */
	void GetChartValues()
	{
		listvaluenames.clear();
		listvalues1.clear();
		listvalues2.clear();
		if(DataRows ==null || DataRows.length<1 )
			return;
		// The column count comes from the first row and is applied to every row.
		String[] values=DataRows[0].split("～");
		
		if(values==null||values.length<1)
			return;
		
		int rows=DataRows.length;
		int cols=values.length; 
		
		for(int i=0;i< rows;i++)     
		{
			values=DataRows[i].split("～");  
			listvaluenames.add(values[0]);			
		}
		for(int j=1;j<cols;j++)
		{
			float[] fs=new float[rows];float[] fs2=new float[rows];;
			for(int i=0;i< rows;i++)     
			{
				values=DataRows[i].split("～");
				if(values==null||values.length<1)
					continue;
				if(values[j].equals(""))
				{
					fs[i]=0.0f;fs2[i]=0.0f;
				}
				else
				{
					// "120/8" gives amount 120 and count 8; a value with no slash counts as an
					// amount with a count of 0.
					String[] tmps2=values[j].split("/");
					if(tmps2!=null && tmps2.length==2)
					{
						fs[i]= Float.parseFloat(tmps2[0]);
						fs2[i]= Float.parseFloat(tmps2[1]);
					}
					else if(tmps2.length==1)
					{
						fs[i]=Float.parseFloat(tmps2[0]);
						fs2[i]=0.0f;
					}
					else
					{
						fs[i]=0.0f; fs2[i]=0.0f;
					}
				}
			}
			listvalues1.add( fs);
			listvalues2.add( fs2);
		}
		// Charts are allowed only once series exist for the latest query.
		bntchart.setEnabled(true);
	}
	
	
	/** adapter that supports 3 different item types
	 */	
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position, convertView, getContext());
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every type that getItemType of the chart items returns.
			return 3; // we have 3 different item-types
		}
	}	
 	
	/***************************************************************
	 * 生成显示条柱图
	 * @param dealerNames
	 * @param Xfieldnames
	 * @param Yvalues
	 * @return
	 **************************************************************/
	private BarData generateDataBar(String[] dealerNames,ArrayList<String> Xfieldnames,ArrayList<float[]> Yvalues) {
 
		// X labels are the time slots, in DataRows order.
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < Xfieldnames.size(); i++) {
			xVals.add(Xfieldnames.get(i));
		}
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		// Every series has the same length, one value per time slot, so the first array sets the
		// entry count.
		int rows=Yvalues.get(0).length;   
		
		for (int k= 0; k < Yvalues.size(); k++) {
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
			for (int i = 0; i <rows; i++) {
				yVals1.add(new BarEntry(Yvalues.get(k)[i], i));
			}
			// Series k is labelled with the k-th selected merchant, matching table column k+1.
			String dealername=CompareDealers[k];
			
			BarDataSet set1 = new BarDataSet(yVals1,dealername );
			// Colors cycle through the template by index, so series further apart than the
			// template length share a color.
			set1.setColor(ColorTemplate.NORMAL_COLORS[k% ColorTemplate.NORMAL_COLORS.length]);
			dataSets.add(set1);
			set1.setDrawValues(false);   
		}  
	
		BarData cd = new BarData(xVals, dataSets);
		return cd;
	} 
	
	/***************************************************************
	 * 显示线图
	 * @param dealerNames
	 * @param Xfieldnames
	 * @param Yvalues
	 * @return
	 ***************************************************************/
	private LineData generateDataLine(String[] dealerNames,ArrayList<String> Xfieldnames,ArrayList<float[]> Yvalues) {
 
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < Xfieldnames.size(); i++) {
			xVals.add(Xfieldnames.get(i));
		}
		
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		int rows=Yvalues.get(0).length;   
		
		for (int k= 0; k < Yvalues.size(); k++) {
			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			for (int i = 0; i <rows; i++) {
				// BarEntry is a subtype of Entry, so it works here as a line point: value at x
				// index i.
				yVals1.add(new BarEntry(Yvalues.get(k)[i], i));
			}
			String dealername=CompareDealers[k];
			
			LineDataSet set1 = new LineDataSet(yVals1,dealername );
			set1.setColor(ColorTemplate.NORMAL_COLORS[k% ColorTemplate.NORMAL_COLORS.length]);
			dataSets.add(set1);
			set1.setDrawValues(false);   
		}  
	
		LineData ld = new LineData(xVals, dataSets);
		return ld;
	} 
	   
}
