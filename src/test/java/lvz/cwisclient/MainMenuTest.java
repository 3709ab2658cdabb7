/*
 * Drives MainActivity's options menu after a saved login and checks each item's effect on the
 * screen, the property file, the file system, CwisServer and the services. clickMenu moves
 * Robolectric's clock forward, resets StaticClickDelay, fires the item and then idles briefly.
 * saved reads the property file back from disk, so each result is checked as a later start would
 * see it. Tests that change MainActivity's static fields or CwisServer.db rows put them back
 * afterwards, because those outlive a single test.
 */
package lvz.cwisclient;

import lvz.cwisclient.funcglobals.StaticClickDelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import lvz.cwisclient.funcactivitys.functions_aboutsoft;
import lvz.cwisclient.services.Service_CardIntradayExpenses;
import lvz.cwisclient.services.Service_TYIntradayExpenses;
import lvz.standin.CwisServer;
import lvz.standin.ScreenReceiver;

/** The main screen's menu, its notification and the services it starts. */
public class MainMenuTest extends AppTestBase {

	/**
	 * Moving the shadow clock 2 s forward serves code that reads Robolectric's clock. Resetting
	 * PreQuerytime serves StaticClickDelay, which reads the real clock. The item then goes through
	 * the window's options panel the way a menu tap does.
	 */
	static void clickMenu(MainActivity main, int id) throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idleFor(300);
	}

	/**
	 * Loads the property file with java.util.Properties; the file must already exist, so call this
	 * only after the app has saved it.
	 */
	static Properties saved() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(MainActivity.propertyfile);
		p.load(in);
		in.close();
		return p;
	}

	@Test
	public void aTappedColourRecoloursAndIsReadBackOnTheNextStart() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		LinearLayout colors = main.findViewById(R.id.colorsLayout);
		clickMenu(main, R.id.select_colors);
		assertEquals(View.VISIBLE, colors.getVisibility());
		// The fourth swatch (child 3) is tapped. The palette hides, and the colour reaches
		// CurrentColor, the file as #AARRGGBB text, the tabs' indicator and the action bar.
		colors.getChildAt(3).performClick();
		assertEquals(View.GONE, colors.getVisibility());
		assertEquals(0xFFC74B46, MainActivity.CurrentColor);
		assertEquals("#FFC74B46", saved().getProperty("CurrentColor"));
		assertEquals(0xFFC74B46, (int) ReflectionHelpers.getField(main.findViewById(R.id.tabs), "indicatorColor"));
		View bar = main.getWindow().getDecorView().findViewById(
				main.getResources().getIdentifier("action_bar_container", "id", "android"));
		// The action bar keeps its background as a TransitionDrawable whose layer 1 is the new
		// one; its first drawable holds the colour.
		TransitionDrawable fade = ReflectionHelpers.getField(bar, "mBackground");
		assertEquals(0xFFC74B46, ((ColorDrawable) ((LayerDrawable) fade.getDrawable(1)).getDrawable(0)).getColor());

		// CurrentColor is changed first, so the restart proves the saved colour is read back. The
		// last line leaves the default value for later tests.
		MainActivity.CurrentColor = 0xFFD5DDFD;
		restart();
		assertEquals(0xFFC74B46, MainActivity.CurrentColor);
		MainActivity.CurrentColor = 0xFFD5DDFD;
	}

	@Test
	public void theScreenSizeDialogSetsAndSavesTheType() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		clickMenu(main, R.id.set_screensize);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择终端屏幕尺寸", shadowOf(dialog).getTitle());
		// Item 2 is chosen, and that same index is stored both in ScreenSizeType and as text in
		// the file.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, MainActivity.ScreenSizeType);
		assertEquals("2", saved().getProperty("ScreenSizeType"));
		assertFalse(dialog.isShowing());

		// Set back to 1, so the restart must read 2 from the file.
		MainActivity.ScreenSizeType = 1;
		restart();
		assertEquals(2, MainActivity.ScreenSizeType);
	}

	@Test
	public void resetRewritesThePropertyFileWithTheDefaultsOnly() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		Properties before = saved();
		assertEquals("true", before.getProperty("isUsingSaveLoadInfos"));
		int times = Integer.parseInt(before.getProperty("ReLoginTimes"));
		clickMenu(main, R.id.init_settings);
		Properties after = saved();
		assertEquals("1", after.getProperty("ScreenSizeType"));
		assertEquals("#FFD5DDFD", after.getProperty("CurrentColor"));
		// ReLoginTimes grows by 2 across the reset (5 before gives 7 after), and with only three
		// keys left, isUsingSaveLoadInfos is gone.
		assertEquals(String.valueOf(times + 2), after.getProperty("ReLoginTimes"));
		assertEquals(3, after.size());
	}

	@Test
	public void clearCacheEmptiesTempAndPicturesButKeepsTheFolders() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		File temp = new File(MainActivity.temppath), pics = new File(MainActivity.picspath);
		// One file sits directly in temp and one in a subfolder of pics, so the clearing must
		// reach nested folders.
		new File(temp, "old.jpg").createNewFile();
		new File(pics, "sub").mkdirs();
		new File(pics, "sub/old.png").createNewFile();
		clickMenu(main, R.id.clearcache);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("所有文件删除成功！"));
		assertTrue(temp.isDirectory() && pics.isDirectory());
		assertEquals(0, temp.list().length);
		// An empty list for pics shows that sub was removed as well, while the two top folders
		// stay.
		assertEquals(0, pics.list().length);
	}

	@Test
	public void theShareItemOffersThePropertyFile() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		clickMenu(main, R.id.share_provider);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, whose stream is the property file's file URI.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(MainActivity.propertyfile)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void leavingTheForegroundShowsTheNotificationAndComingBackCancelsIt() throws Exception {
		validate(openLogin(), "张老师", "000001", "123456");
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(3000);
		NotificationManager nm = app.get().getSystemService(NotificationManager.class);
		// Pause and stop put the app in the background, where notification 0 must appear; restart
		// and resume must cancel it.
		app.pause().stop();
		Notification shown = shadowOf(nm).getNotification(0);
		assertNotNull(shown);
		assertEquals("CwisClient客户端", shown.tickerText);
		app.restart().resume();
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void theServicesShowTodaysRowsOfTheUser() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		// The logged-in start queues the TY service first and then the card service.
		Intent ty = shadowOf(main).getNextStartedService();
		Intent card = shadowOf(main).getNextStartedService();
		assertEquals(Service_TYIntradayExpenses.class.getName(), ty.getComponent().getClassName());
		assertEquals(Service_CardIntradayExpenses.class.getName(), card.getComponent().getClassName());
		assertNull(shadowOf(main).getNextStoppedService());
		// started a second time while it runs: still one poll
		ServiceController<Service_TYIntradayExpenses> tyService = Robolectric.buildService(Service_TYIntradayExpenses.class, ty).create().startCommand(0, 1).startCommand(0, 2);
		Robolectric.buildService(Service_CardIntradayExpenses.class, card).create().startCommand(0, 1);
		// Eleven seconds of real time let both services poll CwisServer and show their dialogs.
		idleFor(11000);
		tyService.destroy();
		String tyText = null, cardText = null;
		int tyShown = 0;
		// Dialogs are told apart by title: TY dialogs carry the percode and account name, card
		// dialogs only the percode. Counting the TY titles shows that the double start gives a
		// single dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!(d instanceof AlertDialog))
				continue;
			String title = String.valueOf(shadowOf((AlertDialog) d).getTitle());
			if (title.equals("000001,张老师的消息")) {
				tyText = String.valueOf(shadowOf((AlertDialog) d).getMessage());
				tyShown++;
			}
			if (title.equals("000001的消息"))
				cardText = String.valueOf(shadowOf((AlertDialog) d).getMessage());
		}
		// The TY text must hold 第2条记录 and the expected note but not 会议费, the row that is left out
		// as not today's.
		assertTrue(tyText, tyText.contains("第2条记录") && tyText.contains("报销说明：办公用品报销") && !tyText.contains("会议费"));
		assertEquals(1, tyShown);
		assertTrue(cardText, cardText.contains("第2条记录") && cardText.contains("消费商户：教工餐厅") && !cardText.contains("第五食堂"));
	}

	@Test
	public void aboutShowsTheStandinsVersionAndDownloadsThePackageOverHttp() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		File apk = new File(MainActivity.temppath, "CwisClient.apk");
		// Any package left from an earlier run is deleted, so the byte comparison below proves
		// this download wrote it.
		apk.delete();
		clickMenu(main, R.id.aboutsoft);
		functions_aboutsoft about = Robolectric.buildActivity(functions_aboutsoft.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idleFor(2000);
		String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
		// The text lists the server's CwisClient version 1.0 between CRLF breaks and ends with the
		// installed 1.0.
		assertTrue(version, version.contains("\r\nCwisClient:1.0\r\n") && version.endsWith("当前客户端版本:1.0"));
		assertTrue(((TextView) about.findViewById(R.id.introduction)).getText().toString().startsWith("校园信息客户端: 查询一卡通"));

		about.findViewById(R.id.bntcheckNewversion).performClick();
		// The confirm dialog's positive button starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(2000);
		Dialog download = ShadowDialog.getLatestDialog();
		// The file on disk must equal, byte for byte, the package file that CwisServer serves, and
		// the bar must stand at 100.
		assertArrayEquals(Files.readAllBytes(new File("stubs/lvz/standin/files/CwisClient.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		assertEquals(apk.getPath(), ShadowToast.getTextOfLatestToast());
		// The installer is then started with the package MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());

		// the server's 1.10 is newer than an installed 1.9, and its package is missing: the download dialog closes and says so
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9";
		// This statement changes every app_version row, so the finally block restores the seed
		// values for the tests that follow.
		CwisServer.db.createStatement().execute("UPDATE app_version SET version_name = '1.10', download_url = 'http://download.example/BackStage/Missing.apk'");
		try {
			clickMenu(main, R.id.aboutsoft);
			about = Robolectric.buildActivity(functions_aboutsoft.class, shadowOf(main).getNextStartedActivity()).setup().get();
			idleFor(2000);
			assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("已经有更新的客户端1.10,"));
			about.findViewById(R.id.bntcheckNewversion).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idleFor(2000);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The toast is the package URL, a CRLF, then the failure text.
			assertEquals("http://download.example/BackStage/Missing.apk\r\n下载失败!", ShadowToast.getTextOfLatestToast());
		} finally {
			CwisServer.db.createStatement().execute("UPDATE app_version SET version_name = '1.0', download_url = 'http://download.example/BackStage/CwisClient.apk'");
		}
	}

	@Test
	public void sharingTheScreenServesFramesUntilItIsTurnedOff() throws Exception {
		MainActivity main = loggedIn("张老师", "000001");
		// The first press starts sharing on port 23000; the second press at the end turns it off.
		clickMenu(main, R.id.sharescreen);
		assertTrue(ShadowToast.showedToast("需要Window端的接收配合"));
		idleFor(500);
		final File folder = new File("target/screen-frames");
		final List<File> frames = new ArrayList<File>();
		Thread receiver = new Thread(() -> {
			try {
				// The receive runs on its own thread, asking for 2 frames into
				// target/screen-frames, while this thread keeps idling the main looper.
				frames.addAll(ScreenReceiver.Receive(CwisServer.HOST, 23000, 2, folder));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		receiver.start();
		// At most 100 rounds of about 100 ms, so roughly 10 s, while the receiver works.
		for (int i = 0; i < 100 && receiver.isAlive(); i++)
			idleFor(100);
		assertEquals(2, frames.size());
		byte[] jpeg = Files.readAllBytes(frames.get(1).toPath());
		// A JPEG starts with the bytes FF D8.
		assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
		// a receiver that leaves without "exit": the device closes its end
		Socket quiet = new Socket(CwisServer.HOST, 23000);
		quiet.setSoTimeout(5000);
		quiet.shutdownOutput();
		// A read of -1 within the 5 s timeout shows that the device closed its side of the socket.
		assertEquals(-1, quiet.getInputStream().read());
		quiet.close();

		clickMenu(main, R.id.sharescreen);
		try {
			// After the second press connecting must fail; reaching the next line means the port
			// still accepts.
			new Socket(CwisServer.HOST, 23000).close();
			assertTrue("still listening", false);
		} catch (ConnectException e) {
		}
	}
}
