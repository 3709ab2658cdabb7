/*
 * Robolectric tests of the video tile. openList logs in as a teacher, taps tile 11 on pager page
 * 3, checks the started intent, builds functions_vedioslist from it and idles so that the first
 * page of videos and their pictures can load. The list tests drive its pull-to-refresh grid in
 * both directions and read rows back through column. The player tests tap a row, build
 * functions_vedioplay from the intent the list starts, and drive its VideoView and background
 * thread through Robolectric shadows.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import com.ixreria.pulltorefresh.library.PullToRefreshGridView;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.VideoView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;

/** Tile 视频点播 of 校内应用: the video list and the player it opens. */
public class VedioTest extends AppTestBase {

	static functions_vedioslist openList() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		ViewPager pager = main.findViewById(R.id.pager);
		// Setting page 3 and idling lets that page's fragment create its view before the tile grid
		// is looked up inside it.
		pager.setCurrentItem(3);
		idleFor(200);
		GridView tiles = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.gridview1);
		tiles.performItemClick(null, 11, 11);
		// The tap must start functions_vedioslist, and the list is then built from that same
		// intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(functions_vedioslist.class.getName(), next.getComponent().getClassName());
		functions_vedioslist list = Robolectric.buildActivity(functions_vedioslist.class, next).setup().get();
		// setup runs the lifecycle up to resumed; the two-second idle covers the list's first
		// fetch and its picture downloads.
		idleFor(2000);
		return list;
	}

	/**
	 * Gathers one key's value from every adapter row in adapter order, so a whole column can be
	 * compared against an expected list.
	 */
	static List<Object> column(GridView grid, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			values.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get(key));
		return values;
	}

	@Test
	public void theListShowsAPageOfVideosWithPicturesAndAPullLoadsMore() throws Exception {
		// Deleting the cached picture first means its presence afterwards proves that the list
		// downloaded it into MainActivity.temppath and stored that path in the row.
		new File(MainActivity.temppath, "vedio_pic1.jpg").delete();
		functions_vedioslist list = openList();
		PullToRefreshGridView pull = list.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		assertEquals(Arrays.asList("海洋讲堂  2015-09-10", "开学典礼  2015-09-07", "校园风光  2015-06-01"),
				column(grid, "grid_name"));
		assertEquals(MainActivity.temppath + "/vedio_pic1.jpg", column(grid, "grid_pic").get(0));
		assertTrue(new File(MainActivity.temppath, "vedio_pic1.jpg").isFile());

		// A pull-down refresh puts the newer video 校运动会 in front of the three already shown, which
		// keep their order.
		pull.setRefreshing();
		idleFor(2000);
		assertEquals(Arrays.asList("校运动会  2015-09-12", "海洋讲堂  2015-09-10", "开学典礼  2015-09-07",
				"校园风光  2015-06-01"), column(grid, "grid_name"));
	}

	@Test
	public void aPullUpFromTheEndOfTheGridAppendsTheNextPage() throws Exception {
		functions_vedioslist list = openList();
		PullToRefreshGridView pull = list.findViewById(R.id.pull_refresh_grid);
		// The events go straight to onTouchEvent: down at y 600, a small move to 560, then to 0
		// and release. That is a 600-pixel drag toward the top, which the view takes as a pull
		// from the end.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 600, 560, 0, 0 };
		for (int i = 0; i < actions.length; i++)
			pull.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 0, ys[i], 0));
		idleFor(2000);
		// The same newer video a pull-down brings, but appended after the existing rows instead of
		// put in front.
		assertEquals(Arrays.asList("海洋讲堂  2015-09-10", "开学典礼  2015-09-07", "校园风光  2015-06-01",
				"校运动会  2015-09-12"), column(pull.getRefreshableView(), "grid_name"));
	}

	@Test
	public void aTappedVideoIsHandedToThePlayerWithItsControls() throws Exception {
		functions_vedioslist list = openList();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Tapping row 1 must hand the player the second video's URL, ending in vedio_2.mp4.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(functions_vedioplay.class.getName(), next.getComponent().getClassName());

		functions_vedioplay play = Robolectric.buildActivity(functions_vedioplay.class, next).setup().get();
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.video));
		assertEquals("http://vedio.example/vedios/vedio_2.mp4", video.getVideoPath());
		// The player starts playback as soon as it is set up, before any button is pressed.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The same URL must also answer 200 over HttpURLConnection, so the path is one the test
		// environment actually serves.
		HttpURLConnection http = (HttpURLConnection) new URL(video.getVideoPath()).openConnection();
		assertEquals(200, http.getResponseCode());

		// Each button maps to one VideoView call, seen as the state the shadow last recorded.
		play.findViewById(R.id.pause).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		play.findViewById(R.id.play).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		play.findViewById(R.id.stop).performClick();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
	}

	@Test
	public void leavingThePlayerWhilePlayingEndsItsPositionPolling() throws Exception {
		functions_vedioslist list = openList();
		((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView().performItemClick(null, 1, 1);
		ActivityController<functions_vedioplay> player = Robolectric.buildActivity(functions_vedioplay.class,
				shadowOf(list).getNextStartedActivity()).setup();
		VideoView video = player.get().findViewById(R.id.video);
		DataSource source = DataSource.toDataSource(shadowOf(video).getVideoPath());
		// ShadowMediaPlayer can prepare only sources it has media info for, so a 60-second
		// duration and zero preparation delay are registered for the video's path.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(shadowOf(video).getVideoPath());
		media.prepare();
		// The prepared listener is invoked directly with a prepared player; that is what starts
		// the position polling thread.
		shadowOf(video).getOnPreparedListener().onPrepared(media);
		Thread polling = null;
		// The polling thread is found as any thread whose class is nested in functions_vedioplay;
		// if there is none, polling stays null and the assertion fails with a
		// NullPointerException.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == functions_vedioplay.class)
				polling = t;
		assertTrue(polling.isAlive());

		player.pause().stop().destroy();
		// Destroying the activity must make the thread finish by itself within three seconds; join
		// returns early once it ends.
		polling.join(3000);
		assertFalse(polling.isAlive());
	}
}
