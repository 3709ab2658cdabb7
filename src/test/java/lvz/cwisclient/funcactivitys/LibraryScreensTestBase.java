/*
 * Opens a screen the way a user does: shows the given pager page without animation, runs the main
 * looper so the page's fragment has a view, taps the grid child at the given position, checks that
 * the started intent names the expected class and builds that screen through create, start and
 * resume. The tap uses the on-screen child, so the position must already be laid out in the grid.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;

/** Opens a screen from its tile in the main tabs, as a user taps it. */
abstract class LibraryScreensTestBase extends AppTestBase {

	/** Shows tab page (2 常用查询, 3 校内应用), taps the tile at position and builds the screen it starts. */
	static <T extends Activity> T openTile(MainActivity main, int page, int position, Class<T> screen) {
		ViewPager pager = main.findViewById(R.id.pager);
		pager.setCurrentItem(page, false);
		ShadowLooper.idleMainLooper();
		View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		GridView grid = tab.findViewById(R.id.gridview1);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
