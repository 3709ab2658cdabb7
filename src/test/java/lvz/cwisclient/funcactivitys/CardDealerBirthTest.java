/*
 * Drives the dealer query screens and the birthday-card screen through Robolectric, the way a user
 * reaches them. Each test logs in with AppTestBase, turns the main ViewPager to a tab and clicks a
 * grid tile by its label. It then builds each next activity from the intent the previous screen
 * started. Queries go through click, which moves the clock and sets StaticClickDelay.PreQuerytime
 * far back before every press, then idles so the reply is handled. List rows are read as adapter
 * maps by key, and charts are read from ChartItem's private mChartData by reflection.
 */
package lvz.cwisclient.funcactivitys;

import lvz.cwisclient.funcglobals.StaticClickDelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.chartlistviewitems.BarChartItem;
import lvz.cwisclient.chartlistviewitems.ChartItem;
import lvz.cwisclient.funcpublics.FilePathHelper;
import lvz.cwisclient.sendreceiver_sms.SendSMS;
import lvz.standin.CwisServer;

/** The dealer queries (tile 商户查询) and the birthday cards (tile 生日卡片) against the stand-in. */
public class CardDealerBirthTest extends AppTestBase {

	/** Shows the tab and clicks its tile, as a user does. */
	static void tile(MainActivity main, int page, String label) throws InterruptedException {
		ViewPager pager = main.findViewById(R.id.pager);
		// Passing false switches without a smooth scroll, so the page is current at once; the idle
		// gives its fragment views time to be attached before the search.
		pager.setCurrentItem(page, false);
		idleFor(500);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pager children without a gridview1 give null, and the inner loop's grid != null
			// condition skips them.
			GridView grid = pager.getChildAt(i).findViewById(R.id.gridview1);
			for (int p = 0; grid != null && p < grid.getAdapter().getCount(); p++)
				if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(p)).get("grid_name"))) {
					// The first tile whose caption matches is clicked with a null view and an id
					// equal to its position, and that ends the search.
					grid.performItemClick(null, p, p);
					return;
				}
		}
		// Reaching here means no attached page had a tile with that caption, so the test fails
		// with the label as its message.
		fail(label);
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// The shadow hands back the next intent that from started and removes it from its queue,
		// so each started screen can be opened once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup() runs the full create-to-resume lifecycle with the real intent, so the screen
		// sees the same extras the app passed.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The dealer menu's entry at position, opened from the tile. */
	static <T extends Activity> T dealerEntry(int position, Class<T> screen) throws InterruptedException {
		// Every dealer test logs in afresh with the same account, so each one starts from the same
		// screens and data.
		MainActivity main = loggedIn("李老师", "000002");
		tile(main, 2, "商户查询");
		functions_card_dealersales menu = open(main, functions_card_dealersales.class);
		// position selects the menu row: 0 opens the top-up records, 1 the sales report and 2 the
		// dealer comparison, as the tests below use it.
		menu.getListView().performItemClick(null, position, position);
		T shown = open(menu, screen);
		// The idle lets the screen's own first query finish before the caller asserts on it.
		idleFor(1500);
		return shown;
	}

	static void click(Activity screen, int id) throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// After the two-second clock advance, setting PreQuerytime to minus twice MAxDelaytime
		// puts the last query time well before now, so this press counts as a new query.
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		screen.findViewById(id).performClick();
		// 1500 ms of idling lets the query's reply reach the list or raise the empty-reply toast.
		idleFor(1500);
	}

	static void layout(View view) {
		// An exact 720 by 2400 measure and layout makes the ListView build its row children, which
		// getChildCount, getChildAt and photo read.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 2400);
	}

	static Object cell(ListView list, int row, String key) {
		// A missing key gives null rather than an error, so a wrong column name shows up as an
		// assertion failure.
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get(key);
	}

	static ChartData<?> chart(ListView list, int row) throws Exception {
		// ChartItem keeps its data in a private field, so reflection reads it; a row that is not a
		// ChartItem makes data.get throw.
		Field data = ChartItem.class.getDeclaredField("mChartData");
		data.setAccessible(true);
		return (ChartData<?>) data.get(list.getAdapter().getItem(row));
	}

	static float value(ChartData<?> chart, int set, int entry) {
		// Gives the y value of entry number entry in data set number set; for example value(chart,
		// 0, 1) is the second point of the first set.
		return ((DataSet<?>) chart.getDataSets().get(set)).getYVals().get(entry).getVal();
	}

	@Test
	public void topUpRecordsOfAUserShowWithTheirTotals() throws Exception {
		functions_card_voucherrecord records = dealerEntry(0, functions_card_voucherrecord.class);
		// The screen's own first query runs for the logged-in account before any code is typed.
		assertEquals("数据为空或网络不通", ShadowToast.getTextOfLatestToast());//李老师 has no top-ups
		((EditText) records.findViewById(R.id.percode)).setText("201501010101");
		click(records, R.id.bntquery);

		ListView list = records.findViewById(R.id.listview1);
		// The list holds the five top-up records of that code plus three more rows, so the checks
		// below read fixed positions up to row 7.
		assertEquals(5 + 3, list.getAdapter().getCount());
		assertEquals("3", cell(list, 1, "name1"));
		assertEquals("赵同学", cell(list, 1, "name3"));
		assertEquals("450.00", cell(list, 3, "name1"));
		assertEquals("银行圈存", cell(list, 5, "name4"));
		assertEquals("150.00", cell(list, 7, "name3"));
	}

	@Test
	public void anEmptyCodeSendsNothingAndACodeWithoutTopUpsEmptiesTheList() throws Exception {
		functions_card_voucherrecord records = dealerEntry(0, functions_card_voucherrecord.class);
		EditText percode = records.findViewById(R.id.percode);
		percode.setText("201501010101");
		click(records, R.id.bntquery);
		ListView list = records.findViewById(R.id.listview1);
		// Laying out now builds row views from this first reply, so the later zero-children check
		// shows the rows were removed, not merely never built.
		layout(list);

		percode.setText("");
		click(records, R.id.bntquery);
		// An empty code must not leave the waiting dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());//no waiting left open

		// This code belongs to an account with no top-ups, so the reply is empty.
		percode.setText("000002");
		click(records, R.id.bntquery);
		assertEquals("数据为空或网络不通", ShadowToast.getTextOfLatestToast());
		layout(list);
		assertEquals(0, list.getChildCount());
		// Saving after the empty reply writes the csv, and the file must not carry rows from the
		// earlier reply.
		shadowOf(records).clickMenuItem(R.id.data_save);
		assertFalse(FilePathHelper.ReadStringInfo(MainActivity.temppath + "/历史充值记录.csv").contains("银行圈存"));//no old rows saved
	}

	@Test
	public void aDealersSalesByTerminalShowWithTheirCharts() throws Exception {
		functions_card_dealersales_report report = dealerEntry(1, functions_card_dealersales_report.class);
		((Spinner) report.findViewById(R.id.spinner)).setSelection(0);//第一食堂:1001
		((CheckBox) report.findViewById(R.id.checkBox3)).setChecked(true);//按终端
		((CheckBox) report.findViewById(R.id.checkBox5)).setChecked(true);//含合计
		click(report, R.id.bntquery);

		ListView list = report.findViewById(R.id.listview1);
		assertEquals(1 + 3, list.getAdapter().getCount());
		assertEquals("40.00", cell(list, 1, "总金额"));
		assertEquals("*-T01-*", cell(list, 2, "站-终-钱"));
		assertEquals("2", cell(list, 3, "人次"));

		click(report, R.id.bntchart);
		// After the chart button the list holds two chart items in place of the table rows.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0) instanceof BarChartItem);
		assertEquals(3, chart(list, 0).getXValCount());//the total row is charted too
		// With the total row charted it takes x index 0, so T01's 3 moves to entry 1 and T02's
		// 18.5 to entry 2; the next test reads the same values at entries 0 and 1 without it.
		assertEquals(3f, value(chart(list, 0), 0, 1), 0f);
		assertEquals(18.5f, value(chart(list, 1), 0, 2), 0.001f);
	}

	@Test
	public void theChartsHoldEveryRecordAndAnEmptyReplyLeavesNoOldRecords() throws Exception {
		functions_card_dealersales_report report = dealerEntry(1, functions_card_dealersales_report.class);
		((Spinner) report.findViewById(R.id.spinner)).setSelection(0);//第一食堂:1001
		((CheckBox) report.findViewById(R.id.checkBox3)).setChecked(true);//按终端, no total
		click(report, R.id.bntquery);
		click(report, R.id.bntchart);
		ListView list = report.findViewById(R.id.listview1);
		assertEquals(2, chart(list, 0).getXValCount());
		assertEquals(3f, value(chart(list, 0), 0, 0), 0f);//T01
		assertEquals(18.5f, value(chart(list, 1), 0, 1), 0.001f);//T02

		((EditText) report.findViewById(R.id.startdate)).setText("2000-01-01");
		((EditText) report.findViewById(R.id.enddate)).setText("2000-01-02");
		// The new two-day range has no sales, so the reply is empty.
		click(report, R.id.bntquery);
		assertEquals("数据为空或网络不通", ShadowToast.getTextOfLatestToast());
		click(report, R.id.bntchart);
		// Charting after the empty reply gives no chart items at all, so nothing from the first
		// query is charted again.
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(report).clickMenuItem(R.id.data_save);
		assertEquals("数据为空或网络不通", ShadowToast.getTextOfLatestToast());//nothing saved
	}

	@Test
	public void severalDealersAreComparedByDay() throws Exception {
		functions_card_dealersales_compare compare = dealerEntry(2, functions_card_dealersales_compare.class);
		Spinner spinner = compare.findViewById(R.id.spinner);
		spinner.setSelection(0);
		// Each press adds the dealer selected in the spinner, so the two presses add positions 0
		// and 1.
		click(compare, R.id.bntadddealer);
		spinner.setSelection(1);
		click(compare, R.id.bntadddealer);
		((CheckBox) compare.findViewById(R.id.checkBox2)).setChecked(true);//显示交易笔数
		click(compare, R.id.bntquerydealergroup);

		ListView list = compare.findViewById(R.id.listview1);
		assertEquals(1 + 2, list.getAdapter().getCount());//titles, yesterday, today
		// Row 0 holds the titles, so each dealer's column there holds its own name.
		assertEquals("第二食堂", cell(list, 0, "第二食堂"));
		// With 显示交易笔数 checked each cell reads amount, a slash and the count of sales, as in
		// 8.00/1.
		assertEquals("8.00/1", cell(list, 1, "第一食堂"));
		assertEquals("19.00/2", cell(list, 1, "第二食堂"));
		assertEquals("15.00/1", cell(list, 2, "第二食堂"));

		click(compare, R.id.bntchart);
		assertEquals(2, list.getAdapter().getCount());
		// Each chart holds one data set per added dealer.
		assertEquals(2, chart(list, 0).getDataSets().size());
		assertEquals(32f, value(chart(list, 0), 0, 1), 0.001f);
		// The second chart plots the counts: set 1, entry 0 is 2, matching the 19.00/2 cell of the
		// second dealer in the first day's row.
		assertEquals(2f, value(chart(list, 1), 1, 0), 0f);
	}

	@Test
	public void todaysBirthdaysShowWithPhotosAndTheContextMenuSendsTheGreeting() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		tile(main, 3, "生日卡片");
		functions_card_birth birth = open(main, functions_card_birth.class);
		idleFor(1500);
		ListView list = birth.findViewById(R.id.listview1);
		// The list holds two rows for today's birthdays.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李老师", cell(list, 1, "name2"));
		assertEquals("13800000002", cell(list, 1, "name4"));
		layout(list);
		// The idle gives the row photos time to be loaded into the laid-out rows before their
		// pixels are read.
		idleFor(2000);
		// Each row must show its own picture, so the two rows give different pixel colours.
		assertEquals(0xFF3366CC, photo(list, 0));
		assertEquals(0xFFCC6633, photo(list, 1));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		// The same clock advance and PreQuerytime reset as in click come right before this long
		// press.
		list.getChildAt(1).performLongClick();
		idleFor(1200);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		items.performItemClick(null, 0, 0);//发送短信
		SendSMS sms = open(birth, SendSMS.class);
		// Picking the SMS item marks that row as notified in its name5 column.
		assertEquals("已短信通知", cell(list, 1, "name5"));
		assertEquals("13800000002", ((EditText) sms.findViewById(R.id.txtPhoneNo)).getText().toString());
		assertTrue(((EditText) sms.findViewById(R.id.txtMessage)).getText().toString().startsWith("亲爱的李老师老师,"));
		sms.findViewById(R.id.btnSendSMS).performClick();
		// ShadowSmsManager records the last message sent, so its address shows where the greeting
		// actually went.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000002", sent.getDestinationAddress());
	}

	@Test
	public void aShortPhoneIsMaskedForAViewerWithoutTheGrant() throws Exception {
		// This changes one holder's phone in CwisServer's database, and the finally block puts the
		// number back so later tests see the usual data.
		CwisServer.db.createStatement().executeUpdate("UPDATE card_holders SET phonenum = '5678' WHERE percode = '000001'");
		try {
			MainActivity main = loggedIn("钱同学", "201501010102");//no grants
			tile(main, 3, "生日卡片");
			functions_card_birth birth = open(main, functions_card_birth.class);
			idleFor(1500);
			ListView list = birth.findViewById(R.id.listview1);
			assertEquals(2, list.getAdapter().getCount());
			// A viewer without the grant sees a masked number: the four-digit 5678 shows as
			// ***8***, while the eleven-digit number of row 1 shows as ***00000***.
			assertEquals("***8***", cell(list, 0, "name4"));
			assertEquals("***00000***", cell(list, 1, "name4"));
		} finally {
			CwisServer.db.createStatement().executeUpdate("UPDATE card_holders SET phonenum = '13800000001' WHERE percode = '000001'");
		}
	}

	static int photo(ListView list, int row) {
		// getChildAt needs the list laid out first, or it returns null.
		ImageView pic = list.getChildAt(row).findViewById(R.id.grid_pic);
		// The drawable must be a BitmapDrawable; pixel (1, 1) samples the loaded picture.
		return ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void aNewPeriodOrGroupReplacesTheListEvenWhenNobodyMatches() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		tile(main, 3, "生日卡片");
		functions_card_birth birth = open(main, functions_card_birth.class);
		idleFor(1500);
		ListView list = birth.findViewById(R.id.listview1);
		// Each menu item gets its own clock advance and PreQuerytime reset, so no pick is dropped
		// as too soon after the last.
		for (int item : new int[] { R.id.per_all, R.id.per_student, R.id.birth_today }) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
			shadowOf(birth).clickMenuItem(item);
			idleFor(1200);
		}
		assertEquals(0, list.getAdapter().getCount());//no student has a birthday today

		shadowOf(birth).clickMenuItem(R.id.birth_month);
		// The month range holds birthdays, so this query must refill the list the empty reply
		// cleared.
		idleFor(1500);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("钱同学", cell(list, 1, "name2"));
	}
}
