/*
 * Offers a list of three campus-card report screens and opens the one tapped. Row titles and
 * summaries come from two parallel arrays, and the row position picks the activity class from a
 * third. The permission check runs on every resume and closes the screen when it fails.
 */
package lvz.cwisclient.funcactivitys;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.sharescreen.ShareScreenThread;

public class functions_card_dealersales extends ListActivity {

	static String LISTNAME = "ListName";
	static String LISTDESC = "ListDesc";

	Context context = null;
    
	/**
	 * Order must match mMenuText and mMenuSummary, since the clicked position indexes all three
	 * arrays.
	 */
	private Class[] ArrayClass = {
	        functions_card_voucherrecord.class, 			// 用户充值统计
	        functions_card_dealersales_report.class,  	// 商户分终端消费信息报表
            functions_card_dealersales_compare.class
	    };
	
	private String[] mMenuText={
			"用户充值记录查询及统计",
			"商户分终端消费汇总统计",
			"多个商户间消费统计比较"
		}; 
	
	private String[] mMenuSummary={
			"查询用户历年所有充值记录及简单统计\r\n可作为反映学生生活条件的参考",
			"查询指定商户、指定终端的消费汇总、人次等信息",
			"商户之间指定日期内消费汇总比较分析"
		};  
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each row maps LISTNAME to the first text line and LISTDESC to the second.
		setListAdapter(new SimpleAdapter(this, getListValues(),
                android.R.layout.simple_list_item_2, 
                new String[] { LISTNAME, LISTDESC },
                new int[] { android.R.id.text1, android.R.id.text2 }));
		context = this;
        setTitle("校园卡相关查询分析");
	} 
    @Override
    protected void onResume() {
        ShareScreenThread.Constructor(this);
        // context is set in onCreate, which runs before onResume, so the check has it; a failed
        // check shows the error toast and then finishes.
        if (!CheckValidationPass()) 
            finish();
        super.onResume();
    }	
    
    boolean CheckValidationPass(){
        boolean isValid = true;
        if(!CheckPermission.checkPermission.isDesigner(context) && 
                !CheckPermission.checkPermission.CheckPermissionByActivity(functions_card_dealersales.this)){
            isValid = false;
            Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
        }
        return isValid; 
    }	

	private List<Map<String, String>> getListValues() {
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		// Row count follows mMenuText, so mMenuSummary and ArrayClass need at least as many
		// entries.
		int length = mMenuText.length;
		for (int i = 0; i < length; i++) {
			Map<String, String> v = new HashMap<String, String>();
			v.put(LISTNAME, mMenuText[i]);
			v.put(LISTDESC, mMenuSummary[i]);
			values.add(v);
		}
		return values;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position 0 opens the top-up record screen, 1 the per-terminal sales report, 2 the
		// merchant comparison.
		Intent intent = new Intent(this, ArrayClass[position]);
		startActivity(intent);
	}
}
