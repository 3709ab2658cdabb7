/*
 * One wizard page holding a single free-text box. create stores the title, and onCreateView shows
 * it as the heading and also prefills the edit box with it. GetGuZhangInfos returns whatever text
 * the box holds.
 */
package lvz.cwisclient.choisepages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lvz.cwisclient.R;

public class DetailFragment extends Fragment{
 
	private String PageTitle ="向导项目名称";
	EditText textedit = null;
	public static DetailFragment create(String Titlename) {
		DetailFragment df = new DetailFragment();
		df.PageTitle=Titlename; 
  
		return df;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.choisepages_detailfragment, container, false);
        
        //设置页面标题
     	TextView mTVtitle=(TextView)rootView.findViewById(R.id.titlename);
     	mTVtitle.setText(PageTitle);
       
     	textedit =(EditText) rootView.findViewById(R.id.edit);
     	textedit.setText(PageTitle);
	      
		return rootView;
	} 

	public String GetGuZhangInfos()
	{
		// Reads the live EditText, so it works only after onCreateView has run; if the user
		// changed nothing, the result equals the page title.
		String infos = textedit.getText().toString();
		return infos;
	}


	 
}
