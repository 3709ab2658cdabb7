/*
 * Android screen for checking graduating students' clearance status. The user picks an enrollment
 * year, then a class, then a student, each from a list fetched through CwisZfjw and shown in
 * functions_waitingselect_listview. The person or class buttons then fill the table with student
 * rows and start parallel card, library and finance checks, each filling its own column. Row 0 of
 * listItems is always a title row. The raw reply of each check is kept in a field, so tapping a
 * row can show its details, and the finished table is written to a CSV file for saving or sharing.
 */
package lvz.cwisclient.funcactivitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixreria.pulltorefresh.library.PullToRefreshBase;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.MySimpleAdapter;
import lvz.cwisclient.funcglobals.SendSharedataByfile;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.cwisclient.funcglobals.StaticUtils;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.funcpublics.InputFromDialog;
import lvz.cwisclient.sharescreen.ShareScreenThread;
import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.cwisfuncs.CwisPub;
import lvz.library_cwistcp.cwisfuncs.CwisTsg;
import lvz.library_cwistcp.cwisfuncs.CwisTycw;
import lvz.library_cwistcp.cwisfuncs.CwisZfjw;
import lvz.library_cwistcp.cwistcp.TcpOperator;

/**
 * Fields are shared by the click handler and the AsyncTasks; onPostExecute runs on the UI thread,
 * but the query tasks read the cached strings from their worker threads.
 */
public class functions_graduatus_list extends FragmentActivity
{
	Context context;
	EditText stdyear = null;
	EditText xh_xm_xb = null;
	EditText classname = null;
	Button bntperson = null;
	Button bntclasses = null;
	Button bntadvice = null;

	String AdviceString = "";
	/**
	 * Raw class-list reply, reused by the next class query while it is still a valid TCP reply;
	 * cleared whenever the year is re-picked.
	 */
	String QueryResultClasses = "";
	/**
	 * Raw roster reply for the chosen class, cleared when the year or class is re-picked, so the
	 * next student query goes back to the server.
	 */
	String QueryResultXh_xm_xb = "";

	ListView PullListView = null;
	/**
	 * Map keys that also serve as header text; SetStatus addresses them by index (4 card, 5
	 * library, 6 fees, 7 credit fee, 8 and 9 marked as having no data).
	 */
	String[] mListItemName =
		{ "序号", "学号", "姓名", "班级", "校卡", "图书", "财务", "学分费", "宿管", "其他" };
	/**
	 * Must stay the same length as mListItemName, or LoadeAdpterTitlesData silently skips the
	 * title row.
	 */
	int[] mListItemId =
		{ R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5,
				R.id.name6, R.id.name7, R.id.name8, R.id.name9, R.id.name10 };
	private PullToRefreshListView mPullRefreshListView;
	MySimpleAdapter ListAdapter;
	ArrayList<HashMap<String, Object>> listItems;
	/**
	 * LoadeAdpterData inserts the title row only the first time it loads non-empty data.
	 */
	boolean isFirst = true;
	private View.OnClickListener ButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int CurYear = StaticUtils.GetCurentYorMorD(1);
			int CurMonth = StaticUtils.GetCurentYorMorD(2);
			StaticIntentHandleHelper
					.hideSoftInputFromWindow(functions_graduatus_list.this
							.getWindow().getDecorView());
			switch (v.getId())
			{
			case R.id.stdyear:
				QueryResultClasses = "";
				QueryResultXh_xm_xb = "";
				// After August the range reaches the current year. In month 9 of 2024, CurYear
				// becomes 2025 and the array holds 2003..2024 (22 entries); up to August it holds
				// 2003..2023.
				if (CurMonth > 8)
				{
					CurYear = CurYear + 1;
				}
				String[] years = new String[CurYear - 2003];
				for (int i = 2003; i < CurYear; i++)
				{
					years[i - 2003] = String.valueOf(i);
				}
				InputFromDialog.ShowXmlDialogText(context, stdyear, years);
				// A new year invalidates the picked class and student, so both fields are cleared.
				classname.setText("");
				xh_xm_xb.setText("");
				break;
			case R.id.classname:
				QueryResultXh_xm_xb = "";
				String yearname = stdyear.getText().toString();
				// With no year chosen, the class query uses the current year.
				if (yearname.equals(""))
					yearname = String.valueOf(CurYear);
				new QueryXsAllClassname().execute(yearname);
				xh_xm_xb.setText("");
				break;
			case R.id.xh_xm_xb:
				// CheckCondition toasts the hint and returns "" when no class is picked, so
				// nothing is queried.
				if (!CheckCondition(classname, "请选择一个班级").equals(""))
				{
					String extend = classname.getText().toString();
					new QueryXsXhXmXbInClassname().execute(extend);
				}
				break;
			case R.id.bntperson:
				String tmp = xh_xm_xb.getText().toString();
				if (!tmp.equals(""))
				{
					LoadeXSAdpterData(tmp);
					// The selected text has the form number-name-..., so the part before the first
					// '-' is the student number sent to the checks.
					String xh = tmp.split("-")[0];
					FlushStatusValues(xh);
				} else
					Toast.makeText(context, "请选择一个学生的信息",
							Toast.LENGTH_LONG).show();
				break;
			case R.id.bntclasses:
				// The class batch needs both a picked student and the cached roster; ExtendXhs is
				// the comma-joined number list built when that roster arrived.
				if (!xh_xm_xb.getText().toString().equals("")
						&& !QueryResultXh_xm_xb.equals(""))
				{
					LoadeXSAdpterData(QueryResultXh_xm_xb);
					FlushStatusValues(ExtendXhs);
				} else
					Toast.makeText(context, "请选择一个学生的信息",
							Toast.LENGTH_LONG).show();
				break;
			case R.id.bntadvice:
				new GetAdviceStringTask().execute();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.functions_graduatus_list);
		context = this;
		this.setTitle("毕业生离校状态");
		stdyear = (EditText) this.findViewById(R.id.stdyear);
		stdyear.setOnClickListener(ButtonClickListener);
		// Default year is four years back, e.g. 2024 gives "2020".
		stdyear.setText("" + (StaticUtils.GetCurentYorMorD(1) - 4));
		xh_xm_xb = (EditText) this.findViewById(R.id.xh_xm_xb);
		xh_xm_xb.setOnClickListener(ButtonClickListener);
		classname = (EditText) this.findViewById(R.id.classname);
		classname.setOnClickListener(ButtonClickListener);
		bntperson = (Button) this.findViewById(R.id.bntperson);
		bntperson.setOnClickListener(ButtonClickListener);
		bntclasses = (Button) this.findViewById(R.id.bntclasses);
		bntclasses.setOnClickListener(ButtonClickListener);
		bntadvice = (Button) this.findViewById(R.id.bntadvice);
		bntadvice.setOnClickListener(ButtonClickListener);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
				{
					@Override
					public void onLastItemVisible()
					{
						Toast.makeText(context, "刷新成功!",
								Toast.LENGTH_SHORT).show();
					}
				});
		PullListView = mPullRefreshListView.getRefreshableView();
		listItems = new ArrayList<HashMap<String, Object>>();
		ListAdapter = new MySimpleAdapter(this, listItems,
				R.layout.functions_graduatus_list_item, mListItemName,
				mListItemId);
		// The title row is placed at adapter index 0 by LoadeAdpterTitlesData below.
		ListAdapter.SetFirstLineTitle(true);
		PullListView.setAdapter(ListAdapter);
		PullListView.setOnItemClickListener(new ItemClickListener());
		LoadeAdpterTitlesData(mListItemName);

	}

	@Override
	protected void onResume()
	{
		// On every resume the permission check runs again; designer accounts skip the per-activity
		// check, and failure closes the screen.
		ShareScreenThread.Constructor(this);
		if (!CheckValidationPass()) this.finish();
		super.onResume();
	}

	boolean CheckValidationPass()
	{
		if (!CheckPermission.checkPermission.isDesigner(context))
		{
			if (!CheckPermission.checkPermission.CheckPermissionByActivity(this))
			{
				Toast.makeText(context, CheckPermission.Error_Permission,
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Each key maps to its own name, so this row renders the column headings; it is inserted at
	 * index 0 ahead of any data. If the lengths differ, the adapter is only notified.
	 */
	protected void LoadeAdpterTitlesData(String[] titles)
	{
		if (mListItemId.length == titles.length)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int k = 0; k < titles.length; k++)
				map.put(titles[k], titles[k]);
			listItems.add(0, map);
		}
		ListAdapter.notifyDataSetChanged();
	}

	/**
	 * 功能简述:将解析出的查询结果加载进入Adapter。
	 */
	protected void LoadeAdpterData(String QueryResult)
	{
		// Does not notify the adapter itself; QueryCardStatusTask does that after calling it.
		int i = 0;
		if (!QueryResult.equals(""))
		{
			if (isFirst)
			{
				LoadeAdpterTitlesData(mListItemName);
				isFirst = false;
			}
			// Rows are CRLF-separated and cells '～'-separated, e.g. "A～B～C\r\nD～E" adds two rows,
			// the first with 序号=A, 学号=B, 姓名=C. Rows longer than ten cells are cut to ten, and
			// shorter rows leave the later keys unset.
			String[] Datarows = QueryResult.split("\r\n");
			if (Datarows == null) return;
			for (i = 0; i < Datarows.length; i++)
			{
				int cols;
				String[] row = Datarows[i].split("～");
				if (row == null) return;
				if (row.length > mListItemName.length)
					cols = mListItemName.length;
				else
					cols = row.length;
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int k = 0; k < cols; k++)
					map.put(mListItemName[k], row[k]);
				listItems.add(map);
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Rebuilds the table from a roster: it clears all rows, re-adds the title row, then adds one
	 * row per line. Each row is numbered by its line index from 1 and labelled with the class
	 * field. For example, "1001-A-M\r\n1002-B-F" becomes rows 1 and 2 for 1001 and 1002. Lines
	 * with fewer than two parts are skipped, but their numbers are not reused.
	 */
	protected void LoadeXSAdpterData(String QueryResultxh_xm_xb)
	{
		int i = 0;
		if (!QueryResultxh_xm_xb.equals("") && listItems != null)
		{
			String s = QueryResultxh_xm_xb.replace("-", "～");
			if (listItems != null) listItems.clear();
			LoadeAdpterTitlesData(mListItemName);
			String[] Datarows = s.split("\r\n");
			if (Datarows == null) return;
			String classString = classname.getText().toString();
			for (i = 0; i < Datarows.length; i++)
			{
				String[] row = Datarows[i].split("～");
				if (row == null || row.length < 2) continue;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(mListItemName[0], i + 1);
				map.put(mListItemName[1], row[0]);
				map.put(mListItemName[2], row[1]);
				map.put(mListItemName[3], classString);
				listItems.add(map);
			}
			ListAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private class QueryCardStatusTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			// Needs two params, a person code and a page number, which QueryCardStatus joins with
			// a comma.
			String resultString = QueryCardStatus(params[0], params[1]);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (!result.equals(""))
			{
				LoadeAdpterData(result);
				ListAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class QueryXsAllClassname extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			String result = "";
			// A previously cached valid reply avoids a second server round trip.
			if (TcpOperator.CheckReceiveTcpString(QueryResultClasses))
				result = QueryResultClasses;
			else
			{
				CwisZfjw operator = new CwisZfjw(context,
						StaticUserBaseInfo.qMessage);
				result = operator.ZFAllClassnames(params[0]);
			}
			// The picker activity is started from the worker thread, and the chosen class is read
			// back through WaitGetSelectString there; onPostExecute then shows it.
			Intent intent = StaticIntentHandleHelper.CreateIntent(context,
					functions_waitingselect_listview.class, result);
			functions_graduatus_list.this.startActivity(intent);
			CurClassname = functions_waitingselect_listview
					.WaitGetSelectString();
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Only replies passing CheckReceiveTcpString are cached, so a failed query is retried
			// next time.
			if (TcpOperator.CheckReceiveTcpString(result))
			{
				QueryResultClasses = result;
			}
			classname.setText(CurClassname);
			super.onPostExecute(result);
		}
	}

	private class QueryXsXhXmXbInClassname extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			String result = "";
			if (TcpOperator.CheckReceiveTcpString(QueryResultXh_xm_xb))
				result = QueryResultXh_xm_xb;
			else
			{
				CwisZfjw operator = new CwisZfjw(context,
						StaticUserBaseInfo.qMessage);
				result = operator.ZFStudentsInClass(params[0]);
			}
			Intent intent = StaticIntentHandleHelper.CreateIntent(context,
					functions_waitingselect_listview.class, result);
			functions_graduatus_list.this.startActivity(intent);
			CurXsXhXmXb = functions_waitingselect_listview
					.WaitGetSelectString();
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (TcpOperator.CheckReceiveTcpString(result))
			{
				QueryResultXh_xm_xb = result;
				// ExtendXhs is rebuilt only from a valid roster, so the class button always uses
				// the roster that was last accepted.
				ExtendXhs = GetXhList();
			}
			xh_xm_xb.setText(CurXsXhXmXb);
			super.onPostExecute(result);
		}
	}

	private String QueryCardStatus(String percode, String pagenum)
	{
		String extend = percode + "," + pagenum;
		CwisCard operator = new CwisCard(context, StaticUserBaseInfo.qMessage);
		String result = operator.CardCheckGraduatus(extend);
		return result;
	}

	// 检测EditText是否为空，为空则提示并返回空串
	String CheckCondition(EditText et, String notify)
	{
		String extend = et.getText().toString();
		if (extend.equals(""))
		{
			Toast.makeText(context, notify, Toast.LENGTH_LONG).show();
			return "";
		}
		return extend;
	}

	public void WaitGetSelectString()
	{
		new Thread()
		{
			public void run()
			{
			}
		}.start();
	}

	/**
	 * The single button only dismisses the dialog.
	 */
	private void ShowAdvices(String title, String value)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(value)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		alertDialog.show();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)
		{
			// List positions are shifted by one before indexing the adapter; a tap at position 0
			// gives -1 and shows no details.
			ListAdapter.SetCurItemPos(arg2 - 1);
			ListAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			int rowIndex = arg2 - 1;
			if (rowIndex >= 0) GetStatusValues(rowIndex);
		}
	}

	/**
	 * CurClassname and CurXsXhXmXb carry the picker's choice from doInBackground to onPostExecute.
	 */
	String CurClassname = "";
	String CurXsXhXmXb = "";
	String ExtendXhs = "";
	/**
	 * The last raw reply of each check, looked up again by GetStatusValues when a row is tapped;
	 * empty until that check finishes.
	 */
	String CardStatusString = "";
	String TsgStatusString = "";
	String TyStatusString = "";
	String TyCreditHourFeeStatusString = "";
	/**
	 * The CSV export path, overwritten by every export and save.
	 */
	String SHARED_FILE_NAME = MainActivity.temppath + "/毕业生状态表.csv";
	String ShareDataString = "";

	/**
	 * Joins the first '-' part of each roster line with commas, e.g. "1001-A-M\r\n1002-B-F" gives
	 * "1001,1002". The last line is handled outside the loop so no trailing comma is added.
	 */
	String GetXhList()
	{
		String extendXhs = "";
		String[] tmps = QueryResultXh_xm_xb.split("\r\n");
		if (tmps != null)
		{
			String[] tmp;
			int i;
			for (i = 0; i < tmps.length - 1; i++)
			{
				tmp = tmps[i].split("-");
				extendXhs = extendXhs + tmp[0] + ",";
			}
			tmp = tmps[tmps.length - 1].split("-");
			extendXhs = extendXhs + tmp[0];
		} else
			return "";
		return extendXhs;
	}

	/**
	 * Finds the reply line whose first cell equals the row's student number and returns cell
	 * colIndex. For example, "1001～x～y～z～12.5" with colIndex 4 gives "12.5" for row 1001. No
	 * match, or a line too short, gives "0".
	 */
	String GetStatusValue(String checkResult, int rowIndex, int colIndex)
	{
		String[] tmps = checkResult.split("\r\n");
		if (tmps != null)
		{
			HashMap<String, Object> listitem = (HashMap<String, Object>) ListAdapter
					.getItem(rowIndex);
			String percodestr = listitem.get(mListItemName[1]).toString();
			String[] tmps2;
			for (int j = 0; j < tmps.length; j++)
			{
				tmps2 = tmps[j].split("～");
				if (tmps2 != null && tmps2.length > colIndex)
				{
					if (percodestr.equals(tmps2[0]))
					{
						return tmps2[colIndex];
					}
				}
			}
			return "0";
		}
		return "0";
	}

	/**
	 * Builds the detail text from the cached replies: cells 4 and 5 of the card and library
	 * replies, and cell 4 of each finance reply. A check not yet finished shows "0".
	 */
	void GetStatusValues(int row)
	{
		String statusString = "";
		// 校园卡
		statusString += "校园卡主钱包余额：" + GetStatusValue(CardStatusString, row, 4)
				+ "\r\n   医疗钱包余额：" + GetStatusValue(CardStatusString, row, 5)
				+ "\r\n";
		// 图书
		statusString += "图书馆未还册数："
				+ GetStatusValue(TsgStatusString, row, 4)
				+ "\r\n   超期或罚没金额：" + GetStatusValue(TsgStatusString, row, 5)
				+ "\r\n";
		// 财务学杂费
		statusString += "财务学杂费未交金额：" + GetStatusValue(TyStatusString, row, 4)
				+ "\r\n";
		// 财务学分费
		statusString += "财务学分费未交金额："
				+ GetStatusValue(TyCreditHourFeeStatusString, row, 4) + "\r\n";

		ShowAdvices(row + "状态详细情况", statusString);
	}

	/**
	 * Starts all five checks at once with the same number list; each writes only its own column.
	 */
	void FlushStatusValues(String xhs)
	{
		new CheckCardStatusTask().execute(xhs);
		new CheckTsgStatusTask().execute(xhs);
		new CheckTyStatusTask().execute(xhs);
		new CheckTyCreditHourFeeStatusTask().execute(xhs);
		new CheckOtherStatusTask().execute(xhs);
	}

	/**
	 * For each data row (index 0, the title, is skipped), the first reply line with at least four
	 * cells and a matching student number puts its cell 3 into the column. With no match the
	 * column shows "正常". For an empty reply, split yields one empty line, so every row gets "正常".
	 */
	void SetStatus(String checkResult, int col)
	{
		String[] tmps = checkResult.split("\r\n");
		if (tmps != null)
		{
			for (int i = 1; i < ListAdapter.getCount(); i++)
			{
				HashMap<String, Object> listitem = (HashMap<String, Object>) ListAdapter
						.getItem(i);
				String percodestr = listitem.get(mListItemName[1]).toString();
				String[] tmps2;
				int j;
				for (j = 0; j < tmps.length; j++)
				{
					tmps2 = tmps[j].split("～");
					if (tmps2 != null && tmps2.length >= 4)
					{
						if (percodestr.equals(tmps2[0]))
						{
							listitem.put(mListItemName[col], tmps2[3]);
							break;
						}
					}
				}
				if (j >= tmps.length)
				{
					listitem.put(mListItemName[col], "正常");
				}
			}
		}
	}

	/**
	 * Marks the column as "无数据" for every data row, leaving the title row unchanged.
	 */
	void SetStatusNodata(int col)
	{
		for (int i = 1; i < ListAdapter.getCount(); i++)
		{
			HashMap<String, Object> listitem = (HashMap<String, Object>) ListAdapter
					.getItem(i);
			listitem.put(mListItemName[col], "无数据");
		}
	}

	/**
	 * Writes every adapter row, title row included, as comma-terminated cells with CRLF line ends,
	 * e.g. "序号,学号,…,其他,\r\n". It also saves the result to the export file.
	 */
	String GetShareData()
	{
		String result = "";
		for (int i = 0; i < ListAdapter.getCount(); i++)
		{
			HashMap<String, Object> listitem = (HashMap<String, Object>) ListAdapter
					.getItem(i);
			for (int j = 0; j < mListItemName.length; j++)
			{
				result += listitem.get(mListItemName[j]).toString() + ",";
			}
			result += "\r\n";
		}
		SaveQueryResult(result);
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.share_menu, menu);
		// The share provider is bound to the export file only when MainActivity.HASSHAREMENU is
		// set.
		if (MainActivity.HASSHAREMENU)
		{
			MenuItem item = menu.findItem(R.id.share_provider);
			new SendSharedataByfile(item, SHARED_FILE_NAME);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.data_save:
			// ShareDataString is filled only when CheckOtherStatusTask finishes; before any check
			// it is still empty.
			SaveQueryResult(ShareDataString);
			String tmpString = "毕业生离校状态数据保存到:" + SHARED_FILE_NAME;
			ShowAdvices("提示", tmpString);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	void SaveQueryResult(String result)
	{
		FilePathHelper.WriteString(SHARED_FILE_NAME, result, false);
	}

	private class CheckCardStatusTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			CwisCard operator = new CwisCard(context,
					StaticUserBaseInfo.qMessage);
			String result = operator.CardCheckGraduatus(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The raw reply is kept for the detail dialog; cell 3 of each matching line fills the
			// card column (4).
			CardStatusString = result;
			SetStatus(result, 4);
			ListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private class CheckTsgStatusTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			CwisTsg operator = new CwisTsg(context, StaticUserBaseInfo.qMessage);
			String result = operator.TsgCheckGraduatus(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The library reply fills column 5 and is kept for the detail dialog.
			TsgStatusString = result;
			SetStatus(result, 5);
			ListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private class CheckTyStatusTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
			String result = operator.TYCheckGraduatus(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The fee reply fills column 6.
			TyStatusString = result;
			SetStatus(result, 6);
			ListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private class CheckTyCreditHourFeeStatusTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			CwisTycw operator = new CwisTycw(context, StaticUserBaseInfo.qMessage);
			String result = operator.TYCheckGraduatusCreditHourFee(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The credit-fee reply fills column 7.
			TyCreditHourFeeStatusString = result;
			SetStatus(result, 7);
			ListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private class CheckOtherStatusTask extends AsyncTask<String, Void, String>
	{
		/**
		 * No query is sent; onPostExecute marks columns 8 and 9 and refreshes the export text.
		 */
		protected String doInBackground(String... params)
		{
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			SetStatusNodata(8);
			SetStatusNodata(9);
			ListAdapter.notifyDataSetChanged();
			ShareDataString = GetShareData();
			super.onPostExecute(result);
		}
	}

	private class GetAdviceStringTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground(String... params)
		{
			CwisPub operator = new CwisPub(context,
					StaticUserBaseInfo.qMessage);
			// The request always sends the fixed argument "extend".
			String result = operator.GraduatorAdviceNotify("extend");
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			AdviceString = result;
			// An empty reply is replaced by a default hint so the dialog always has text.
			if (AdviceString.equals(""))
			{
				AdviceString = "对照未显示正常的项目，请到对应部门相关处理手续";
			}
			ShowAdvices("建议", AdviceString);
			super.onPostExecute(result);
		}
	}
}
