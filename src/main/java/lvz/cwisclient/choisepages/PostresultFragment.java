/*
 * Lists result lines on a wizard page. create stores a title and a string array, and onCreateView
 * inflates the page. InitSimpleAdpter then wraps each string in a one-key map bound to a row's
 * detail text view. SetIndexDetial later replaces one row's text in place through the same
 * adapter.
 */
package lvz.cwisclient.choisepages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;

public class PostresultFragment extends Fragment{
  
	Context    context ;

	private String PageTitle ="向导项目名称";
	private String[] postresult = null;
	
	View rootView = null;
	EditText textedit = null;
	
	SimpleAdapter listviewAdapter =null;
	
	public static PostresultFragment create(String Titlename,String[] postresults) {
		PostresultFragment df = new PostresultFragment();
		df.PageTitle=Titlename; 
		df.postresult=postresults;
		return df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState){
		
        rootView = inflater.inflate(R.layout.choisepages_choicefragment, container, false);
        
        //设置页面标题
     	TextView mTVtitle=(TextView)rootView.findViewById(R.id.titlename);
     	mTVtitle.setText(PageTitle);
       
		context=rootView.getContext(); 
  		   
		InitSimpleAdpter();
		
		return rootView;
	}
      
    //针对简单ListView
    protected void InitSimpleAdpter()
    { 
  	  ListView listView = (ListView) rootView.findViewById(android.R.id.list);
  	  
  	  // A null or empty array leaves the list without an adapter and listviewAdapter null, so
  	  // SetIndexDetial must not be called in that case.
  	  if(postresult==null)return;
  	  if(postresult.length==0)return;
  	  
  	  
  	//定义一个动态数组
  	ArrayList<HashMap<String, Object>> lstviewItem = new ArrayList<HashMap<String, Object>>();

  	    // Each string becomes a map under the key "detail", which the from/to arrays below bind to
  	    // R.id.detail; row order matches array order.
  	    for (int i = 0; i < postresult.length; i++) { 
        
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("detail", postresult[i]);
     
            lstviewItem.add(map);
        }
  	 
  	  //生成适配器的Item和动态数组对应的元素
  	  listviewAdapter = new SimpleAdapter(context,lstviewItem,//数据源 
  				R.layout.choisepages_postresultfragment_item, 
  				new String[] {"detail"}, 
  				new int[] {R.id.detail});
  	
  	  listView.setAdapter(listviewAdapter);
   
    }   
    
     
    
    
    public void SetIndexDetial(int index,String detail)
    {
  	 
      	  @SuppressWarnings("unchecked")
  		  HashMap<String, Object> amap = (HashMap<String, Object>)listviewAdapter.getItem(index);
  	      amap.put("detail", detail);
  	      
  	      // Without this notification the list keeps drawing the old text.
  	      listviewAdapter.notifyDataSetChanged();
       
    }
}
