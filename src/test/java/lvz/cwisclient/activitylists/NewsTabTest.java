/*
 * Checks the news tab (pager page 0) and the news page it opens. The helpers read the grid
 * adapter's rows as maps: column collects one key across all rows, and titles keeps the first line
 * of each grid_name, which holds the title and the date separated by CRLF. The first test covers
 * the first page, a pull adding the next page, the class tiles below switching the list, and late
 * picture downloads never landing on the wrong row. The second test opens an item and checks the
 * HTML handed to the WebView.
 */
package lvz.cwisclient.activitylists;

import lvz.cwisclient.funcglobals.StaticClickDelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.ixreria.pulltorefresh.library.PullToRefreshGridView;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcactivitys.functions_news_show;

/** Tab 浙海动态 (fragment_first) and the news page it opens. */
public class NewsTabTest extends AppTestBase {

	static View newsTab(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
	}

	static List<Object> column(GridView grid, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			values.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get(key));
		return values;
	}

	static List<Object> titles(GridView grid) {
		List<Object> titles = new ArrayList<Object>();
		for (Object name : column(grid, "grid_name"))
			titles.add(name.toString().split("\r\n")[0]);
		return titles;
	}

	@Test
	public void eachClassTileListsItsNewsWithPicturesAndAPullAddsTheNextPage() throws Exception {
		File pic = new File(MainActivity.temppath, "news_pic1.jpg");
		// Deleting the cached picture first makes the isFile check below prove that the tab
		// downloaded it during this test.
		pic.delete();
		View tab = newsTab(loggedIn("张老师", "000001"));
		PullToRefreshGridView pull = tab.findViewById(R.id.pull_refresh_grid);
		GridView news = pull.getRefreshableView();
		assertEquals(Arrays.asList("学校举行新学期开学典礼", "海洋科学学院举办学术报告会", "校运动会圆满落幕",
				"图书馆开放时间调整", "新生军训开营"), titles(news));
		assertEquals("学校举行新学期开学典礼\r\n2015-09-07", column(news, "grid_name").get(0));
		assertTrue(pic.isFile());
		assertEquals(pic.getPath(), column(news, "grid_pic").get(0));

		// The first page holds 5 rows; the pull appends the second page, bringing the count to 7,
		// and the refreshing indicator must end after the load.
		pull.setRefreshing();
		idleFor(2000);
		assertEquals(7, news.getAdapter().getCount());
		assertEquals("校园一卡通系统升级完成", titles(news).get(6));
		assertFalse(pull.isRefreshing());
		pull.setRefreshing();//no third page: the list stays as it is
		idleFor(2000);
		assertEquals(7, news.getAdapter().getCount());

		GridView classes = tab.findViewById(R.id.bottomgrid);
		String[][] expected = { { "张老师: 课表已更新", "张老师: 工资已发放" }, { "第三周选课安排", "期中考试时间通知" },
				{ "国庆节放假通知", "校园停电检修通知" } };
		// Tile positions 0, 2 and 3, each paired with the expected title list of the same index.
		int[] tiles = { 0, 2, 3 };
		for (int i = 0; i < tiles.length; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			// Together with the 2 s clock advance, setting PreQuerytime to minus twice
			// MAxDelaytime makes the tile click not count as coming too soon after the previous
			// query.
			StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
			classes.performItemClick(null, tiles[i], tiles[i]);
			idleFor(2000);
			assertEquals(Arrays.asList((Object[]) expected[i]), titles(news));
		}

		// 浙海新闻, then 教务消息 before the pictures of 浙海新闻 arrive: each row only ever shows its own picture
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		// The two clicks go back to back with no idling, so the replies and picture downloads of
		// the first tile are still pending when the second tile's list arrives.
		classes.performItemClick(null, 1, 1);
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		classes.performItemClick(null, 2, 2);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time for up to 2 s, sleeping 20 ms between rounds so
		// background downloads can post. After every task, each row's picture must be empty or the
		// jpg in temppath named by that row's own pic_code.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20))
			while (!looper.isIdle()) {
				looper.runOneTask();
				List<Object> pics = column(news, "grid_pic"), codes = column(news, "pic_code");
				for (int i = 0; i < pics.size(); i++)
					assertTrue(pics.get(i).equals("") || pics.get(i).equals(MainActivity.temppath + "/" + codes.get(i) + ".jpg"));
			}
		// Once the loop ends, every row must have received its picture.
		assertFalse(column(news, "grid_pic").contains(""));
	}

	@Test
	public void tappingANewsItemShowsItsTitleTextAndPictures() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		GridView news = ((PullToRefreshGridView) newsTab(main).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		news.performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(functions_news_show.class.getName(), next.getComponent().getClassName());

		functions_news_show show = Robolectric.buildActivity(functions_news_show.class, next).setup().get();
		idleFor(3000);
		String page = shadowOf((WebView) show.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<strong>学校举行新学期开学典礼</strong>"));
		assertTrue(page.contains("党委宣传部  2015-09-07"));
		assertTrue(page.contains("全体新生参加了典礼"));
		assertTrue(page.contains("<img src=\"file://" + MainActivity.temppath + "/news_pic2.jpg\""));
		assertFalse(page.contains("{image:"));
		assertTrue(new File(MainActivity.temppath, "news_pic2.jpg").isFile());
	}
}
