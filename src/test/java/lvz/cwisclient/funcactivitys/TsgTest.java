/*
 * Robolectric tests for the three library screens behind tiles 10, 11 and 12 of page 2. Each test
 * logs in, opens its screen through openTile, presses the query button and idles the looper long
 * enough for the screen's fetch to fill its adapter, then reads rows back by key. Results come
 * from CwisServer's static database, which all tests share. The renewal test writes to that
 * database and puts the row back in its finally block, so tests that run after it still see the
 * unrenewed loan.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.standin.CwisServer;

public class TsgTest extends LibraryScreensTestBase {

	/**
	 * Each row is a map from column key to a display string that already carries its label, so
	 * assertions compare whole strings such as "书名:..."; a key the row lacks gives null.
	 */
	static String cell(AdapterView<?> list, int position, String key) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
	}

	/** Scrolls the row into view and long-presses it. */
	static void longPress(ListView list, int position) {
		list.setSelection(position);
		// getChildAt counts only laid-out children, so the row must be on screen first; idling
		// lets the selection's layout pass run before the child index, position minus first
		// visible position, is taken.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
	}

	@Test
	public void newBooksListTheRecentArrivalsNewestFirst() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		functions_tsg_xinshu screen = openTile(main, 2, 10, functions_tsg_xinshu.class);
		click(screen.findViewById(R.id.bntquery));
		idleFor(1500);
		AdapterView<?> grid = screen.findViewById(R.id.gridview1);
		// Three arrivals, newest first: row 0 is the newest title and row 2 the oldest.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("书名:Android应用开发实践", cell(grid, 0, "grid_name0"));
		assertEquals("条码号:00510001", cell(grid, 0, "grid_name8"));
		assertEquals("书名:渔业资源评估", cell(grid, 2, "grid_name0"));
	}

	@Test
	public void borrowedBooksAreListedAndRenewedUnlessAFineIsOwed() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		functions_tsg_jianshu screen = openTile(main, 2, 11, functions_tsg_jianshu.class);
		click(screen.findViewById(R.id.bntquery));
		idleFor(1500);
		ListView list = screen.findViewById(R.id.listview1);
		// Row 0 is the overdue loan with a fine and row 1 a loan never renewed; both halves of the
		// test rely on this order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(" 罚款额: 3元", cell(list, 0, "grid_name8"));
		assertEquals("书名:海洋生物学导论", cell(list, 1, "grid_bookname"));
		assertEquals("续借次数: 0", cell(list, 1, "grid_name10"));

		// the overdue book: the code's own refusal, nothing sent
		longPress(list, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the long-press menu is renewal; the refusal dialog is already there when
		// clickOnItem returns, with no looper idling.
		shadowOf(menu).clickOnItem(0);
		assertEquals("存在欠款请先还款!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		try {
			longPress(list, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			idleFor(1500);
			assertEquals("书名:海洋生物学导论\r\n续借成功!", ShadowToast.getTextOfLatestToast());
			// Querying again rereads the loans, so the counter shown rises from 0 to 1 only if the
			// renewal reached the database.
			click(screen.findViewById(R.id.bntquery));
			idleFor(1500);
			assertEquals("续借次数: 1", cell(list, 1, "grid_name10"));
		} finally {
			// Puts barcode 00430101 back to zero renewals and a due date forty days ahead, even
			// when an assertion above failed, so every run starts from the same unrenewed loan.
			CwisServer.db.createStatement().execute("UPDATE lib_loans SET renew_times = 0,"
					+ " due_date = DATEADD('DAY', 40, CURRENT_DATE) WHERE barcode = '00430101'");
		}
	}

	@Test
	public void catalogueSearchFindsBooksByTitleAndAnEmptySearchSendsNothingAndANewSearchStartsANewList() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		functions_tsg_jiansuo screen = openTile(main, 2, 12, functions_tsg_jiansuo.class);
		ListView list = screen.getListView();
		click(screen.findViewById(R.id.bntquery));
		idleFor(1000);
		// With every field empty the result count stays 0.
		assertEquals(0, screen.ListAdapter.getCount());

		((EditText) screen.findViewById(R.id.bookname)).setText("Oracle");
		click(screen.findViewById(R.id.bntquery));
		idleFor(1500);
		assertEquals(2, screen.ListAdapter.getCount());
		// ListView positions run one ahead of ListAdapter indices, so the two hits are read at
		// positions 1 and 2.
		assertEquals("书名:Oracle数据库备份与恢复", cell(list, 1, "grid_name0"));
		assertEquals("馆藏地:定海密集书库", cell(list, 1, "grid_name4"));
		assertEquals("条码号:00420162", cell(list, 2, "grid_name7"));

		((EditText) screen.findViewById(R.id.bookname)).setText("");
		((EditText) screen.findViewById(R.id.bookauthor)).setText("陈立");
		((EditText) screen.findViewById(R.id.bookpubyear)).setText("2013");
		click(screen.findViewById(R.id.bntquery));
		idleFor(1500);
		// One hit, not three: a new search replaces the earlier results rather than adding to
		// them, and author and year narrow it with the title cleared.
		assertEquals(1, screen.ListAdapter.getCount());
		assertEquals("书名:海洋生物学导论", cell(list, 1, "grid_name0"));
	}
}
