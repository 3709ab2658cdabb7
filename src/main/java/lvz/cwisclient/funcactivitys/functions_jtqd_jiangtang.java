/*
 * Shows a menu of five lecture-hall functions built from parallel arrays of titles, descriptions
 * and target activities. Tapping an entry highlights its row and starts the activity at the same
 * index. Only the last entry passes the user's Percode to the screen it opens. Every resume
 * repeats the permission check and closes the menu if it fails.
 */
package lvz.cwisclient.funcactivitys;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;

public class functions_jtqd_jiangtang extends ListActivity {

	Context context;
	
	private String[] mListItemName = { "ListName", "ListDesc" }; // 可以显示的字段
	private int[] mListItemId = { android.R.id.text1, android.R.id.text2 }; // 填充的列表项
	/**
	 * Index i here matches mMenuText[i] and mMenuSummary[i]. The list is built from the length of
	 * mMenuText while clicks index this array by position, so all three arrays must keep the same
	 * length and order.
	 */
	private Class<?>[] classnames = {
			functions_jtqd_wifi_xs.class, // 显示签到--学生端
			functions_jtqd_wifi_js.class, // 教师端代签
			functions_jtqd_addwificourse.class, // 排讲课
			functions_jtqd_wificoursesinfo.class,// 查询讲座信息
			functions_jtqd_wificourse_byuser.class //按用户ID进行的课程签到记录查询
	};

	private String[] mMenuText = { 
			"蓝色大讲堂Wifi讲堂签到", 
			"蓝色大讲堂Wifi教师代签",
			"蓝色大讲堂Wifi讲堂排课", 
			"蓝色大讲堂历史课程信息",
			"蓝色大讲堂我的课程签到记录"
			};

	private String[] mMenuSummary = {
	        "该功能通过蓝色大讲堂教室所指定可以签到的Wifi接入点,进行手机签到",
	        "教师代替学生通过Wifi接入点进行手机签到",
			"添加蓝色大讲堂Wifi课程信息",
			"可以查询已经开设的大讲堂课程日期、主讲人、题目、排课时间、可以刷卡的时段等基本信息", 
			"查询曾经签到过的大讲堂课程基本信息目录"
			};
	
	/**
	 * Holds the last tapped row so its highlight can be cleared when another row is tapped.
	 */
	View curListView = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setListAdapter(new SimpleAdapter(this, getListValues(),
				android.R.layout.simple_list_item_2, mListItemName, mListItemId));	
		
		setTitle("蓝色大讲堂查询");
	}
	
	@Override
	protected void onResume() {
		
		
		ShareScreenThread.Constructor(this);
		// Designers pass; anyone else without permission for this activity gets a toast, and
		// finish() is called before super.onResume.
		if(!CheckValidationPass())
		{
			finish();
		}
		
		super.onResume();
	}
	
	boolean CheckValidationPass()
	{
		boolean blean = true ;
		
		//如果不是设计者，也没有相应的权限
		if (!CheckPermission.checkPermission.isDesigner(context)) {
			
			if(!CheckPermission.checkPermission.CheckPermissionByActivity(this))
			{
				Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();	
				blean = false;
			}
		}
		
		return blean;
	}

	/**
	 * Builds one map per menu entry with the keys "ListName" and "ListDesc", which the two-line
	 * system layout shows in text1 and text2.
	 */
	private List<Map<String, String>> getListValues() {

		Map<String, String> postion;
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();

		for (int i = 0, length = mMenuText.length; i < length; i++) {
			postion = new HashMap<String, String>();
			postion.put(mListItemName[0], mMenuText[i]);
			postion.put(mListItemName[1], mMenuSummary[i]);
			values.add(postion);
		}
		return values;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		/**
		 * 判断在ListView中选中处理
		 */

		if (curListView == null) {
			v.setBackgroundResource(R.drawable.item_selected);
		} else {
			// The previous row's background is reset before the new row is marked, so only one row
			// stays highlighted.
			curListView.setBackgroundColor(Color.TRANSPARENT);
			v.setBackgroundResource(R.drawable.item_selected);
		}
		curListView = v;		
		
		String putdataString = "";
		
		// Positions 0 to 3 and the default case leave the extra data empty. Only position 4, the
		// user's own sign-in records, sends the user's Percode.
		switch(position)
		{
			default:
			case 0:
				break;
			case 1:
				break;
			case 2:		
				break;
			case 3:
				break;
			case 4:
				putdataString = StaticUserBaseInfo.userBaseInfo.Percode;
				break;
		}
		
		// The list position picks the target class directly from classnames, with the string from
		// the switch as the intent's data.
		Intent intent =  StaticIntentHandleHelper.CreateIntent(context, classnames[position], putdataString) ;
        startActivity(intent);    
		
	}
	
}
