/*
 * Robolectric tests for the campus-service screens behind tiles 13 to 15 of page 2: the six-page
 * repair wizard, the rules list and the feedback box. Wizard tests move between pages only through
 * the wizard's previous and next buttons, and call settle after each press, because the pager's
 * page change finishes only when its scroll ends. summary reads page 5, where the choices from the
 * other pages are listed and the submit button is enabled. The feedback tests check that a
 * designer account can read stored feedback back and that a student's text that is too short is
 * refused.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import com.ixreria.pulltorefresh.library.PullToRefreshListView;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;

public class XiaoneiTest extends LibraryScreensTestBase {

	/** Robolectric draws no frames: ends the pager's page scroll as the next frames would. */
	static void settle(ViewPager pager) {
		// Advancing the clock a second puts the scroll past its duration. The first computeScroll
		// then jumps to the final offset and marks the scroller finished, and the second finds it
		// finished and completes the page change; idling runs whatever that posts.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		ShadowLooper.idleMainLooper();
	}

	static void press(Button button, ViewPager pager) {
		button.performClick();
		settle(pager);
	}

	static ListView list(ViewPager pager, int page) {
		// This relies on getItem returning the fragment already shown, whose view exists; each
		// page holds a ListView with the platform list id.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(android.R.id.list);
	}

	static String summary(ViewPager pager) {
		// Concatenates each summary row's detail followed by a newline, so the expected strings
		// end with one.
		ListView rows = list(pager, 5);
		String text = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			text += ((java.util.Map<?, ?>) rows.getAdapter().getItem(i)).get("detail") + "\n";
		return text;
	}

	@Test
	public void theRepairWizardSummarisesTheChoicesAndSubmitShowsTheSummary() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		functions_xiaonei_baoxiu wizard = openTile(main, 2, 13, functions_xiaonei_baoxiu.class);
		ViewPager pager = wizard.findViewById(R.id.pager);
		Button pre = wizard.findViewById(R.id.prepager);
		Button next = wizard.findViewById(R.id.nextpager);
		Button post = wizard.findViewById(R.id.postpager);
		// Submit is enabled only on the summary page, and the wizard opens on page 0.
		assertFalse(post.isEnabled());
		((EditText) wizard.findViewById(R.id.roomaddress)).setText("7号楼305");

		// back from the first page wraps to the summary: the defaults of pages never shown
		press(pre, pager);
		assertEquals(5, pager.getCurrentItem());
		assertTrue(post.isEnabled());
		assertEquals("申报人员:赵同学～201501010101～13900000101～7号楼305\n校区名称:定海校区\n故障区域:学生宿舍生活区\n"
				+ "故障类别:宿舍热水刷卡计费故障\n故障说明:故障情况简单说明\n", summary(pager));
		// Next from the summary wraps back to page 0, where submit is disabled again.
		press(next, pager);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(post.isEnabled());

		// Page 1 is the campus list, where row 1 picks 长峙校区; page 2 keeps its default area; row 5
		// of page 3 picks 网络线路故障; page 4 takes the free-text description.
		press(next, pager);
		list(pager, 1).performItemClick(null, 1, 1);
		press(next, pager);
		press(next, pager);
		list(pager, 3).performItemClick(null, 5, 5);
		press(next, pager);
		((EditText) wizard.findViewById(R.id.edit)).setText("网口无信号");
		press(next, pager);
		assertTrue(post.isEnabled());
		String expected = "申报人员:赵同学～201501010101～13900000101～7号楼305\n校区名称:长峙校区\n故障区域:学生宿舍生活区\n"
				+ "故障类别:网络线路故障\n故障说明:网口无信号\n";
		assertEquals(expected, summary(pager));

		post.performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast repeats the summary with each newline turned into \r\n and ends with a fixed
		// note about the full repair service.
		assertTrue(toast, toast.startsWith(expected.replace("\n", "\r\n")));
		assertTrue(toast, toast.endsWith("\r\n报修生成，完整功能需配套服务器、数据库及管理模式等。"));

		// the choice is kept when its page comes back
		press(pre, pager);
		press(pre, pager);
		press(pre, pager);
		press(pre, pager);
		// Four steps back from page 5 land on page 1, whose list still shows row 1 checked.
		assertEquals(1, list(pager, 1).getCheckedItemPosition());
	}

	@Test
	public void theRepairWizardStillSummarisesAfterTheScreenIsRecreated() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		functions_xiaonei_baoxiu first = openTile(main, 2, 13, functions_xiaonei_baoxiu.class);
		// A second instance, built from the first screen's intent, is recreated as on a
		// configuration change before any input; the summary must still reach the recreated page
		// fragments.
		ActivityController<functions_xiaonei_baoxiu> screen = Robolectric
				.buildActivity(functions_xiaonei_baoxiu.class, first.getIntent()).setup();
		screen.recreate();
		functions_xiaonei_baoxiu wizard = screen.get();
		ViewPager pager = wizard.findViewById(R.id.pager);
		((EditText) wizard.findViewById(R.id.roomaddress)).setText("7号楼305");
		// Previous from page 0 wraps to the summary, which must show the same defaults as on a
		// fresh screen.
		press(wizard.findViewById(R.id.prepager), pager);
		String expected = "申报人员:赵同学～201501010101～13900000101～7号楼305\n校区名称:定海校区\n故障区域:学生宿舍生活区\n"
				+ "故障类别:宿舍热水刷卡计费故障\n故障说明:故障情况简单说明\n";
		assertEquals(expected, summary(pager));
		wizard.findViewById(R.id.postpager).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(expected.replace("\n", "\r\n")));
	}

	@Test
	public void theRulesShowTheFourHandbooksAndAPullEndsItsRefreshing() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		functions_xiaonei_zhidu screen = openTile(main, 2, 14, functions_xiaonei_zhidu.class);
		GridView grid = screen.findViewById(R.id.gridview1);
		// Both the grid and screen.ListAdapter hold the four handbooks, with row 3 being 校卡手册.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(4, screen.ListAdapter.getCount());
		assertEquals("校卡手册", ((java.util.Map<?, ?>) screen.ListAdapter.getItem(3)).get("名称"));

		PullToRefreshListView pull = screen.findViewById(R.id.pull_refresh_list);
		pull.setRefreshing();
		// setRefreshing takes effect at once; the screen ends the refresh by itself within half a
		// second, and the list must keep four rows rather than gain copies.
		assertTrue(pull.isRefreshing());
		idleFor(500);
		assertFalse(pull.isRefreshing());
		assertEquals(4, screen.ListAdapter.getCount());
	}

	@Test
	public void feedbackIsStoredAndADesignerReadsItBack() throws Exception {
		// Logged in as the designer account 00000099; idling after opening lets the screen's
		// start-up work finish before typing.
		MainActivity main = loggedIn("王设计", "00000099");
		functions_yijianfankui screen = openTile(main, 2, 15, functions_yijianfankui.class);
		idleFor(1000);
		EditText box = screen.findViewById(R.id.yijian);
		box.setText("图书馆自习室的空调温度太低了");
		click(screen.findViewById(R.id.bntpostyijian));
		idleFor(1500);
		// A successful upload is confirmed in a dialog, and the box is emptied.
		assertEquals("感谢您的意见，意见上传成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", box.getText().toString());

		// Pressed again with the box empty, the screen fills the box with stored feedback, where
		// the text just sent appears after the sender number, joined by ～.
		click(screen.findViewById(R.id.bntpostyijian));
		idleFor(1500);
		assertTrue(box.getText().toString(), box.getText().toString().contains("～00000099～图书馆自习室的空调温度太低了"));
	}

	@Test
	public void aStudentGetsNoWarningOnOpeningAndShortTextIsRefused() throws Exception {
		MainActivity main = loggedIn("钱同学", "201501010102");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		functions_yijianfankui screen = openTile(main, 2, 15, functions_yijianfankui.class);
		// The same dialog object before and after opening proves that no dialog was shown for a
		// student.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		((EditText) screen.findViewById(R.id.yijian)).setText("十个字的意见刚好十个");
		click(screen.findViewById(R.id.bntpostyijian));
		assertEquals("意见长度不能小于10个字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
