/*
 * Demo screen for DropListAdapter. onCreate builds a Spinner in code and creates three adapters:
 * icon ids with label ids, icon ids with label strings, and one image file repeated with label
 * strings. Only the file-based adapter is attached. Choosing an entry shows its label in a toast,
 * looked up in tmps by position. The spinner sits in a white LinearLayout that becomes the content
 * view.
 */
package lvz.cwisclient.droplist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

public class DropListMain extends FragmentActivity {
   
	String[] tmps ;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  
		Spinner sp = new Spinner(this);
 
		int dm = StaticIntentHandleHelper.GetDensity(this);
		float scale = StaticIntentHandleHelper.GetDensityScale(this);
		int width = (int) (dm * scale);
				
		DropListAdapter adapter = new DropListAdapter(
				this, 
				new int[]{
						R.drawable.ic_launcher,
						R.drawable.ic_launcher,
						R.drawable.ic_launcher,
						R.drawable.ic_launcher,   	   		 
	   	   		}, 
	   	  		new int[]{
	   	   			R.string.app_name ,
	   				R.string.app_name ,
	   				R.string.app_name ,
	   				R.string.app_name 
	   			} 
	    );

		DropListAdapter adapter1 = new DropListAdapter(
				this, 
				new int[]{
						R.drawable.ic_launcher,
						R.drawable.ic_launcher,
						R.drawable.ic_launcher,
						R.drawable.ic_launcher,   	   		 
				}, 
				new String[]{
						"选项1",
						"选项选项2",
						"选项选项选项3",
						"选项选项选项选项4"
				} 
				);

		// All four entries load the same file under MainActivity.workpath; if it does not exist,
		// they show text without an icon.
		String  basepicture = MainActivity.workpath + "/basepicture.png"; 
		
		// tmps is assigned inline so the listener reads labels in the same order as the items.
		// Icon size is 64 by 86 times the density scale, truncated to int; a scale of 2.0 gives
		// 128 by 172 pixels.
		DropListAdapter adapter2 = new DropListAdapter(
				this, 
				new String[]{
						basepicture ,
						basepicture ,
						basepicture ,
						basepicture ,   	   		 
				}, 
				tmps = new String[]{
						"选项1",
						"选项选项2",
						"选项选项选项3",
						"选项选项选项选项4"
				},
				(int) (64f * scale),(int) (86f * scale)
				
				);

		sp.setAdapter(adapter2);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  
        {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position,  
                    long id)  
            {  
                // The position indexes tmps directly, which holds because adapter2 has exactly one
                // item per tmps entry.
                String cardNumber = tmps[position];  
                Toast.makeText(DropListMain.this, cardNumber, Toast.LENGTH_LONG).show();  
                parent.setVisibility(View.VISIBLE);  
            }  
  
            @Override  
            public void onNothingSelected(AdapterView<?> parent)  
            {  
                 
            }  
        });  
		
		LinearLayout  ll = new LinearLayout(this); 
		ll.setBackgroundColor(Color.WHITE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		ll.addView(sp, params);
		
		setContentView(ll);

		
	}
}
