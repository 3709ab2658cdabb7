/*
 * Shows a grid of rows fetched from the server and opens CardBanjiInXueyuanList for the tapped
 * row. onCreate builds the empty grid and adapter, then runs the permission check. Only when the
 * check passes does it start QueryCengkeXYDataTask. That task calls CwisCard.CardXYAndDepnames off
 * the main thread. Its reply is split by GetDataArrayString into parallel name and count arrays,
 * and setListItemsValue turns those arrays into adapter rows.
 */
package lvz.cwisclient.chartactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;

public class CardXueyuanList extends Activity {
    Context context;

    /**
     * Keys and view ids are passed to the adapter in matching order, so "ListName" pairs with
     * R.id.name1 and "ListDesc" with R.id.name2; the click listener relies on R.id.name1 holding
     * the name.
     */
    private String[] mListItemName = new String[] { "ListName", "ListDesc" };// 列表项目名称
    private int[] mListItemId = new int[] { R.id.name1, R.id.name2 };// 列表id
    /**
     * Parallel arrays filled by GetDataArrayString: index i of each belongs to the same row.
     */
    private String[] mMenuText = null;
    private String[] mMenuSummary = null;

    GridView gridview1 = null;
    ArrayList<HashMap<String, Object>> listViewItem = null;
    MySimpleAdapter listAdapter = null;

    String putdataString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.context = this;

	this.setTitle("学院列表");
	setContentView(R.layout.xueyuan_gridview);

	gridview1 = (GridView) this.findViewById(R.id.gridview1);
	// This is the same list handed to the adapter, so setListItemsValue only appends to it and
	// notifies; no new adapter is built.
	listViewItem = new ArrayList<HashMap<String, Object>>();

	listAdapter = new MySimpleAdapter(context, listViewItem,
		R.layout.xueyuan_gridview_item, mListItemName, mListItemId);
	gridview1.setOnItemClickListener(new ItemClickListener());
	gridview1.setAdapter(listAdapter);

	// 判断是否有该功能权限
	if (!this.CheckValidationPass()) {
	    // finish() only schedules closing; onCreate still returns, and no query was started
	    // because CheckValidationPass returns before executing the task.
	    this.finish();
	}

    }

    @Override
    protected void onResume() {
	ShareScreenThread.Constructor(this);

	super.onResume();
    }

    /**
     * The developer check runs first, then the per-activity permission. On failure it shows a
     * toast and returns false without querying. On success it starts the data task and returns
     * true.
     */
    boolean CheckValidationPass() {
	boolean b_result = false;
	// 首先检查是否是开发者权限，开发者权限跳过权限检查阶段
	if (CheckPermission.checkPermission.isDesigner(context)) {
	    b_result = true;
	} else if (CheckPermission.checkPermission
		.CheckPermissionByActivity(this)) {
	    b_result = true;
	} else {
	    Toast.makeText(context, CheckPermission.Error_Permission,
		    Toast.LENGTH_LONG).show();
	    return b_result;
	}
	new QueryCengkeXYDataTask().execute();
	return true;
    }

    /**
     * Splits on "\r\n" for rows and "～" for fields. For example, "A～3\r\nB～5" gives names {A, B}
     * and counts {3, 5}, shows rows "共有3个班级" and "共有5个班级", and returns 2.
     */
    int GetDataArrayString(String resultQuery) {
	String temparray[] = resultQuery.split("\r\n");
	if (temparray == null) {
	    mMenuText = new String[] {};
	    mMenuSummary = new String[] {};
	} else {
	    mMenuText = new String[temparray.length];
	    mMenuSummary = new String[temparray.length];
	    for (int i = 0; i < temparray.length; i++) {
		String[] temp = temparray[i].split("～");
		if (temp != null) {
		    // A row with fewer than two fields leaves its slot in both arrays unset.
		    if (temp.length >= 2) {
			mMenuText[i] = temp[0];
			mMenuSummary[i] = temp[1];
		    }
		}
	    }
	}
	this.setListItemsValue();
	return mMenuText.length;
    }

    /**
     * 动态设置listview的value
     */
    private void setListItemsValue() {
	if (mMenuSummary != null && mMenuText != null) {
	    if (mMenuSummary.length > 0) {
		// Rows are added only when both arrays have the same non-zero length; the adapter is
		// notified either way.
		if (mMenuText.length == mMenuSummary.length) {
		    int length = mMenuText.length;
		    for (int i = 0; i < length; i++) {
			HashMap<String, Object> v = new HashMap<String, Object>();
			v.put(mListItemName[0], mMenuText[i]);
			v.put(mListItemName[1], "共有" + mMenuSummary[i] + "个班级");
			listViewItem.add(v);
		    }
		}
	    }
	    listAdapter.notifyDataSetChanged();
	}
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) {
	    TextView tView = (TextView) arg1.findViewById(R.id.name1);
	    // The name is taken from the tapped row's view, not looked up by position in listViewItem.
	    putdataString = (String) tView.getText();
	    // 跳转页面
	    Intent intent = StaticIntentHandleHelper.CreateIntent(context,
		    CardBanjiInXueyuanList.class, putdataString);
	    startActivity(intent);

	}
    }

    private class QueryCengkeXYDataTask extends
    AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... params) {
	    String extend = "";

	    CwisCard operator = new CwisCard(context,
		    StaticUserBaseInfo.qMessage);
	    String result = operator.CardXYAndDepnames(extend);

	    return result;
	}

	@Override
	protected void onPostExecute(String result) {
	    // An empty or null reply adds no rows and only shows the query-error toast.
	    if (result != null && !result.isEmpty()) {
		GetDataArrayString(result);
		listAdapter.notifyDataSetChanged();
	    } else {
		Toast.makeText(context, CheckPermission.Error_QueryResult,
			Toast.LENGTH_SHORT).show();
	    }

	    super.onPostExecute(result);
	}

    }
}
