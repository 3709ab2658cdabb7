/*
 * Shows a fixed grid of sixteen function entries, each opening its own screen. Three parallel
 * arrays give each entry its target activity, label and icon by position. InitSimpleAdpter turns
 * labels and icons into adapter rows, and ItemClickListener maps a clicked position back to the
 * class array. Before starting the activity, QueryProcessFunctions asks CheckPermission for a
 * login check and returns without opening anything when it fails; the started screen gets an empty
 * string as its extra data.
 */
package lvz.cwisclient.activitylists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_card_dealersales;
import lvz.cwisclient.funcactivitys.functions_graduatus_list;
import lvz.cwisclient.funcactivitys.functions_jtqd_jiangtang;
import lvz.cwisclient.funcactivitys.functions_jw_cengke;
import lvz.cwisclient.funcactivitys.functions_jw_chengji;
import lvz.cwisclient.funcactivitys.functions_jw_chengji_avg;
import lvz.cwisclient.funcactivitys.functions_jw_kebiao;
import lvz.cwisclient.funcactivitys.functions_tsg_jianshu;
import lvz.cwisclient.funcactivitys.functions_tsg_jiansuo;
import lvz.cwisclient.funcactivitys.functions_tsg_xinshu;
import lvz.cwisclient.funcactivitys.functions_ty_loanvalue;
import lvz.cwisclient.funcactivitys.functions_ty_xiangmu;
import lvz.cwisclient.funcactivitys.functions_ty_xinchou;
import lvz.cwisclient.funcactivitys.functions_xiaonei_baoxiu;
import lvz.cwisclient.funcactivitys.functions_xiaonei_zhidu;
import lvz.cwisclient.funcactivitys.functions_yijianfankui;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

public class fragment_fouth extends Fragment {

	private static String TAG = "fragment_fouth";
	//上下文环境
	Context context = null;
	
    GridView mGrid = null;
    MySimpleAdapter grivViewAdapter = null;
    
	//功能界面列表
    final Class[] functionClasses = 
    {
    	functions_ty_xinchou.class
    	,functions_ty_xiangmu.class
    	,functions_ty_loanvalue.class
    	,functions_jtqd_jiangtang.class
    	,functions_jw_kebiao.class
    	,functions_jw_cengke.class
    	,functions_jw_chengji.class
    	,functions_jw_chengji_avg.class
    	,functions_graduatus_list.class
    	,functions_card_dealersales.class 
    	,functions_tsg_xinshu.class
    	,functions_tsg_jianshu.class
    	,functions_tsg_jiansuo.class
    	,functions_xiaonei_baoxiu.class
    	,functions_xiaonei_zhidu.class
    	,functions_yijianfankui.class
    };
    
    // 功能名称数组
    String[] funcNames= {
    		"薪酬查询"
    		,"项目查询"
    		,"借款查询"
    		,"蓝色大讲堂"
    		,"课表信息"
    		,"蹭课信息"
    		,"成绩信息"
    		,"平均成绩"
    		,"离校状态"
    		,"商户查询"
    		,"新书查询"
    		,"借书查询"
    		,"图书检索"
    		,"故障报修"
    		,"校内制度"
    		,"意见反馈"
    };
	
	// 图片封装为一个数组
    int[] sIconArray = {
    		R.drawable.xinchou
    		,R.drawable.caiwu
    		,R.drawable.loanvalue
    		,R.drawable.kcqiandaoxs
    		,R.drawable.kebiao
    		,R.drawable.cengke
    		,R.drawable.chengji
    		,R.drawable.gradeavg
    		,R.drawable.lixiao
    		,R.drawable.shanghu
    		,R.drawable.xinshu
    		,R.drawable.jianshu
    		,R.drawable.jiansuo
    		,R.drawable.baoxiu
    		,R.drawable.zhidu
    		,R.drawable.yijian
    	};
	
	View curView =null;

	/**
	 * Holds the last clicked position; the same value is passed to the adapter.
	 */
	int CurItemPos = -1;

	/**
	 * The context comes from the inflated view and must be set before InitSimpleAdpter builds the
	 * adapter.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		curView = inflater.inflate(R.layout.fragment_fouth, container, false);
		context = curView.getContext();

    	InitSimpleAdpter();
		return curView;
	}

    /**
     * Position i of the grid shows funcNames[i] with sIconArray[i] and opens functionClasses[i],
     * so the three arrays must stay equal in length and order.
     */
    protected void InitSimpleAdpter() {
		
		mGrid = (GridView) curView.findViewById(R.id.gridview1);
		
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstGridItem = new ArrayList<HashMap<String, Object>>();

		// sIconArray is read with the same counter, so an icon array shorter than funcNames throws
		// inside this loop.
		for (int i = 0; i < funcNames.length; i++) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("grid_icon", sIconArray[i]);
			map.put("grid_name", funcNames[i]);
			
			lstGridItem.add(map);
		}
		
		// 生成适配器的Item和动态数组对应的元素
		grivViewAdapter = new MySimpleAdapter(
				context,//
				lstGridItem,
				// 数据源
				R.layout.fragment_fouth_item,
				// 显示布局
				new String[] { "grid_icon", "grid_name" },
				// 数据项名字
				new int[] { R.id.grid_icon, R.id.grid_name });
		// 数据项对应控件ID
		
		mGrid.setAdapter(grivViewAdapter);
		mGrid.setOnItemClickListener(new ItemClickListener());
	}


    // 功能项事件响应
  	private void QueryProcessFunctions(int funcionitem) {
  		//判断密码权限
  		if(!CheckPermission.checkPermission.CheckLoginPass(context))return;

  		// 向附加数据Intent中写入空字符串
  		Intent intent = StaticIntentHandleHelper.SetStringToIntent("");

  		// 设置要跳转的Activity
  		intent.setClass(context, functionClasses[funcionitem]);

  		// 跳转
  		startActivity(intent);
  	}

  	/**
  	 * Turns a grid position straight into an index of functionClasses.
  	 */
  	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			// The position is stored and handed to the adapter before the permission check, so it
			// changes even when the screen is not opened.
			CurItemPos = arg2;
			grivViewAdapter.SetCurItemPos(arg2);

			// 功能项事件响应
			QueryProcessFunctions(arg2);

			// Redraws the grid so the newly passed position is applied.
			grivViewAdapter.notifyDataSetChanged();
		}
	}

}
