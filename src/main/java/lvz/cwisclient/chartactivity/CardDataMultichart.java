/*
 * Shows a full-screen list of charts, currently filled with one bar chart of counts per category
 * fetched from the card service. onCreate binds the empty ChartItem list to ChartDataAdapter.
 * CheckValidationPass then either finishes the activity or calls QueryCardUsersCountByClsname,
 * which clears the list, shows a non-cancelable waiting dialog and starts the background query. In
 * onPostExecute the reply is checked with TcpOperator and parsed by GetValues into the shared
 * listvaluenames/listvalues fields, and generateDataBar builds the BarChartItem from them. The
 * options menu can rerun the query or open related activities.
 */
package lvz.cwisclient.chartactivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcactivitys.functions_card_dealersales_compare;
import lvz.cwisclient.funcactivitys.functions_card_dealersales_report;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcpublics.ProcessWaiting;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwistcp.TcpOperator;

public class CardDataMultichart extends DemoBase {
	 
	/**
	 * The dialog is started before each query and stopped in onPostExecute whether or not the
	 * reply passes the check.
	 */
	ProcessWaiting waiting = null;
	
	String listvaluesdesc = "";
	/**
	 * Parallel lists: index i of names labels index i of values, and GetValues clears both before
	 * each parse.
	 */
	ArrayList<String> listvaluenames = new ArrayList<String>();
	ArrayList<Float> listvalues = new ArrayList<Float>();
	
    ArrayList<ChartItem> list;
    ChartDataAdapter cda;
  
    Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
        setContentView(R.layout.activity_listview_chart);
        
        context = this;

        // MPAndroidChart's Utils is initialised with the app resources here, before any chart item
        // is created.
        Utils.init(getResources());
        
        ListView lv = (ListView) findViewById(R.id.listView1);
        
        list = new ArrayList<ChartItem>();
    

        cda = new ChartDataAdapter(getApplicationContext(), list);     
        lv.setAdapter(cda);
        
        waiting = new ProcessWaiting(context, 1.f, 0.1f);
		waiting.SetsetCancelable(false);
 
	    // Besides the permission check, a passing result also triggers the first query.
	    if(!CheckValidationPass()) 			
	        finish();
    }
    
	@Override
	public void onResume() {  
		ShareScreenThread.Constructor(CardDataMultichart.this);  
		 
		super.onResume();
	}
	
	boolean CheckValidationPass(){
		if((!CheckPermission.checkPermission.isDesigner(context)) &&
				(!CheckPermission.checkPermission.CheckPermissionByActivity(this))){
	    	Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show(); 
	    	return false;	    	
	    }
		else{
			QueryCardUsersCountByClsname();
		}
		
		return true;
    }
    
    void QueryCardUsersCountByClsname(){
		
		// ArrayAdapter keeps the list it was given, so clear() also empties list; without it each
		// refresh would append another chart.
		cda.clear();//清空列表   
    	cda.notifyDataSetChanged();
    	
    	waiting.StartForLoading();
		new QueryCardUsersCountByClsnameTask().execute();  
	}
    
    private class QueryCardUsersCountByClsnameTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
		
			String resultString;    			
			CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
			resultString = operator.CardUsersCountByClsname("");
	    
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) { 
	    	 
			 // Only a reply that passes the TCP check is parsed; otherwise the list stays empty
			 // after the earlier clear.
			 if(TcpOperator.CheckReceiveTcpString(result)){
		    	 listvaluesdesc = GetValues(result);
		         
		    	 // A chart is added only when at least one value was parsed.
		    	 if(listvalues.size() >= 1){
		    		 list.add(new BarChartItem(generateDataBar("各类人员人数", listvaluenames, listvalues), getApplicationContext(), listvaluesdesc));
		    	 }
		    	 
		    	 cda.notifyDataSetChanged();
		    	 
			 }
			 waiting.StopForLoading();
		     
			 super.onPostExecute(result);
		}
		
    }
    
  
	/**
	 * Each CRLF line is split on the full-width tilde and needs at least three columns. Column 1
	 * becomes the label and column 2 the count, while column 0 is ignored, so "0～Staff～1200" adds
	 * "Staff" with 1200.0. The returned description is also written to listvaluesdesc by the
	 * caller.
	 */
	private String GetValues(String resString){
		listvaluesdesc = "";
		listvaluenames.clear();
		listvalues.clear();
		
		String Datadesc = "";
		final String Datarowdiv = "\r\n";
		final String Datacoldiv = "～";	
		String[] groups;

		groups = resString.split(Datarowdiv);		
		if(groups == null || groups.length < 1)
			return Datadesc;
		

		Datadesc = "校卡系统中各类人员人数";
		for(int i=0; i<groups.length; i++){
			
			String tmps[] = groups[i].split(Datacoldiv);
			if(tmps != null && tmps.length >= 3){
				listvaluenames.add(tmps[1]);
				
				// A count that is not an integer throws NumberFormatException, which is not caught
				// here or in onPostExecute.
				int rs = Integer.parseInt(tmps[2]);
				listvalues.add((float) rs);
		
		
			}
		}
		
		return Datadesc;
	}
    
	/**
	 * Each value becomes a BarEntry whose x index is its list position, matching the label at the
	 * same index. All bars go into one data set whose legend label is chartdesc.
	 */
	private BarData generateDataBar(String chartdesc, ArrayList<String> Xfieldnames, ArrayList<Float> Yvalues) {
       
		ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < Xfieldnames.size(); i++) {
            xVals.add(Xfieldnames.get(i));
        }
 
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < Yvalues.size(); i++) {
            yVals1.add(new BarEntry(Yvalues.get(i), i));
        }
 
        BarDataSet set1 = new BarDataSet(yVals1, chartdesc);
        set1.setColors(ColorTemplate.JOYFUL_COLORS);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData cd = new BarData(xVals, dataSets);
        return cd;
    }
	 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.carddatamultichart_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // subsection0 reruns the query in place, and the other cases open separate activities. Any
        // other id does nothing but is still reported as handled by returning true.
        switch(id){
        	case R.id.subsection0:{
        		QueryCardUsersCountByClsname();
        		break;
        	}
        	case R.id.subsection1:{
	    
	    		Intent i = new Intent(this, CardXueyuanList.class);
			    startActivity(i);
			    break;
			}
        	case R.id.subsection2:{
        	   			    
	    		Intent i = new Intent(this, CardOperateMultichart.class);
			    startActivity(i);
			    break;
    		}
    		case R.id.subsection4:{
    	   			    
	    		Intent i = new Intent(this, functions_card_dealersales_report.class);
			    startActivity(i);
			    break;
			}
        	case R.id.subsection5:{
        	   			    
	    		Intent i = new Intent(this, functions_card_dealersales_compare.class);
			    startActivity(i);
			    break;
			}
			case R.id.subsection6:{
				Intent i = new Intent(this, CardFeeTimesCountMultichart.class);
			    startActivity(i);
			    break;
			}
			 
        }
 
        return true;
    }
 
 
    /**
     * Each ChartItem builds its own view, so this adapter only delegates. The count of 3 must
     * cover every value getItemType can return.
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getContext() here is the application context passed in onCreate, not the activity.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 3; // we have 3 different item-types  
        }
    }
}
