/*
 * Shows an editable form of a user's basic info. onCreateView inflates the layout, sets the page
 * title given to create, and prefills name, code and phone from the static
 * StaticUserBaseInfo.userBaseInfo, leaving the room address empty. GetBaseinfo reads the four
 * fields back as one string, so it may only be called after the view has been created.
 */
package lvz.cwisclient.choisepages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;

public class BaseinfoFragment extends Fragment{
	
	static int revseq = 0;
	EditText accname=null;
	EditText percode=null;
	EditText phonenum=null;
	EditText roomaddress=null;

	Context context = null;
	
	private String PageTitle ="向导项目名称";
	
	View curView = null;
	
	/**
	 * The title is written to the field directly rather than through arguments, so create is the
	 * way to get a custom title; otherwise the default text is shown.
	 */
	public static BaseinfoFragment create(String Titlename) {
		BaseinfoFragment bf = new BaseinfoFragment();
		bf.PageTitle=Titlename; 
 
		return bf;
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState){
		    curView = inflater.inflate(R.layout.choisepages_baseinfofragment, container, false);
		    
	        context = curView.getContext(); //获得所属容器上下文
	        
	        //设置页面标题
	     	TextView mTVtitle=(TextView)curView.findViewById(R.id.titlename);
	     	
	     	mTVtitle.setText(PageTitle);
	 	    
	 	    Init_fragment_main_dummy();
 	        
			return curView;
	} 
	
	
    private void Init_fragment_main_dummy()
    {	   	 
    	accname=(EditText) curView.findViewById(R.id.accname);
    	// Reads the shared static user record when the view is created, so later changes to it
    	// appear only when the view is rebuilt.
    	accname.setText(StaticUserBaseInfo.userBaseInfo.Accname);
    	
    	percode=(EditText) curView.findViewById(R.id.percode);
    	percode.setText(StaticUserBaseInfo.userBaseInfo.Percode);
    	
    	phonenum=(EditText) curView.findViewById(R.id.phonenum);
    	phonenum.setText(StaticUserBaseInfo.userBaseInfo.Phonenum);
    	
    	roomaddress=(EditText) curView.findViewById(R.id.roomaddress);
    	
     
    }		
    
  
    public String GetBaseinfo()
    {
    	
    	String infos="";
    	
    	// Fields join in fixed order (name, code, phone, address) with a full-width tilde between
    	// them and none at the end, e.g. "a～b～c～d". Blank fields keep their separators, giving
    	// "～～～" when all four are empty.
    	infos = infos+accname.getText().toString()+"～";
    	infos = infos+percode.getText().toString()+"～";
    	infos = infos+phonenum.getText().toString()+"～";
    	infos = infos+roomaddress.getText().toString();
    	
    	 
		return infos;    	
    }

	 
}
