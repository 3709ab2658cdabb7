/*
 * Presents a two-line menu of chart screens and opens the one at the tapped position. onCreate
 * builds the rows from the title and summary arrays by index, and onListItemClick maps the same
 * position into ArrayClass. Access is checked on every resume: a user without the designer role or
 * this screen's permission sees a toast, and the screen finishes.
 */
package lvz.cwisclient.chartactivity;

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

/**
 * 数据分析：各统计图表的菜单，点击打开相同位置的图表界面
 */
public class DataAnalisisActivity extends ListActivity {

	/**
	 * These keys are shared by getListValues and the adapter's from-array. The first fills text1
	 * and the second fills text2 of simple_list_item_2.
	 */
	static String LISTNAME = "ListName";
	static String LISTDESC = "ListDesc";

	Context context = null;

	/**
	 * ArrayClass, mMenuText 和 mMenuSummary 按位置一一对应，长度和顺序必须一致
	 */
	private Class[] ArrayClass = {
			CardDataMultichart.class,			// 校卡各类人员人数（菜单中还有其它校卡图表）
			CwisQuestLogMultichart.class,		// 服务器连接数和访问人数
			FinanceThreePublicMultichart.class,	// 三公支出
			SalaryAllMemberMultichart.class,	// 员工薪金年汇总
			SalarySubsectionMultichart.class,	// 工资分段人数分布
			SalaryPersonalMultichart.class,		// 个人－校均工资比较
			TysfStudentsMultichart.class,		// 收费系统学生人数
			ZfjwStudentsMultichart.class		// 教务数据分析
		};

	/**
	 * The row count comes from this array. A longer mMenuSummary is ignored, and a shorter one
	 * throws while the list is built.
	 */
	private String[] mMenuText = {
			"校卡系统中各类人员人数",
			"Cwis服务器实时连接数和访问人数",
			"三公支出",
			"员工薪金年汇总",
			"工资分段人数分布",
			"个人－校均工资比较",
			"财务收费系统中各类学生人数",
			"教务数据分析"
		};

	/**
	 * Each entry is the second line of the row with the same index in mMenuText.
	 */
	private String[] mMenuSummary = {
			"校园卡各类人员人数统计\r\n菜单中可查看学院班级充值、刷卡充值统计、商户消费、交易次数与金额",
			"最近30天每天系统访问连接次数和人数，及今天的实时连接数和访问人数",
			"各年度\"三公\"支出汇总、分月、部门及支出名称汇总，下拉刷新以前年度",
			"各员工实发、应发、计税、基本、住房公积金、绩效工资及扣税的年汇总或月均，下拉刷新以前年度",
			"各项工资汇总或月均的分段人数分布，下拉刷新以前年度",
			"个人各项工资与校平均工资比较，下拉刷新以前年度",
			"财务收费系统中各年度各类学生人数及近几年学生收费收缴情况",
			"教务系统整体数据、课程、学院、班级、学期及等级考试分析"
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new SimpleAdapter(this, getListValues(),
				android.R.layout.simple_list_item_2,
				new String[] { LISTNAME, LISTDESC },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		// context is set after the adapter is built, which works because getListValues does not
		// use it; CheckValidationPass, which does use it, runs later in onResume.
		context = this;
		setTitle("数据分析");
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		// finish() only schedules the close, so super.onResume still runs afterwards.
		if (!CheckValidationPass())
			finish();
		super.onResume();
	}

	boolean CheckValidationPass() {
		boolean isValid = true;
		if (!CheckPermission.checkPermission.isDesigner(context) &&
				!CheckPermission.checkPermission.CheckPermissionByActivity(DataAnalisisActivity.this)) {
			isValid = false;
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
		}
		return isValid;
	}

	private List<Map<String, String>> getListValues() {
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		// Example: index 2 yields the row with the third title and summary, and tapping that row
		// opens the third class in ArrayClass.
		for (int i = 0; i < mMenuText.length; i++) {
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
		// position indexes ArrayClass directly, so its order must match the menu arrays. A
		// position past its end throws.
		Intent intent = new Intent(this, ArrayClass[position]);
		startActivity(intent);
	}
}
