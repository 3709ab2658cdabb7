/*
 * Base for the app tests: it runs CwisServer once per test class. Before each test it points every
 * ServerIP host and the HTTP proxy at that server and deletes the saved login and property files,
 * so each test starts as a first launch. The helpers drive the app as a user would. Because the
 * app's network work runs off the main thread, they poll the main looper over real time instead of
 * idling it once.
 */
package lvz.cwisclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import lvz.cwisclient.funcglobals.StaticClickDelay;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.standin.CwisServer;

/** Starts the server stand-in once, points the app's settings at it and clears the saved files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		CwisServer.start();
	}

	@Before
	public void pointAtStandin() {
		String host = CwisServer.HOST;
		// Both the public and the lan field of each server are set, so whichever one the app
		// picks, it reaches CwisServer.HOST.
		ServerIP.pub_ServerIP = ServerIP.lan_pub_ServerIP = host;
		ServerIP.card_ServerIP = ServerIP.lan_card_ServerIP = host;
		ServerIP.tycw_ServerIP = ServerIP.lan_tycw_ServerIP = host;
		ServerIP.zfjw_ServerIP = ServerIP.lan_zfjw_ServerIP = host;
		ServerIP.tsg_ServerIP = ServerIP.lan_tsg_ServerIP = host;
		ServerIP.djtqd_ServerIP = ServerIP.lan_djtqd_ServerIP = host;
		ServerIP.kcqd_ServerIP = ServerIP.lan_kcqd_ServerIP = host;
		ServerIP.news_ServerIP = ServerIP.lan_news_ServerIP = host;
		ServerIP.send_ServerIP = ServerIP.lan_send_ServerIP = host;
		ServerIP.check_LanIP = host;
		// HTTP requests such as the package download go through CwisServer's HTTP port as a proxy,
		// so their own host names need not resolve.
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(CwisServer.HTTP_PORT));
		// Deleting userinfo.dat and the property file removes the saved login, so MainActivity
		// opens LoginActivity as on a first start.
		new File(MainActivity.workpath, "userinfo.dat").delete();
		new File(MainActivity.propertyfile).delete();
	}

	/** Starts the app as a user does and returns the login screen that MainActivity opens. */
	protected static LoginActivity openLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails if something left behind made the app skip the login screen.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Types a login, ticks "save" and presses the validation button. */
	protected static void validate(LoginActivity login, String accname, String percode, String passwd)
			throws InterruptedException {
		((EditText) login.findViewById(R.id.accname)).setText(accname);
		((EditText) login.findViewById(R.id.percode)).setText(percode);
		((EditText) login.findViewById(R.id.passwd)).setText(passwd);
		((CheckBox) login.findViewById(R.id.cbsavevalidate)).setChecked(true);
		click(login.findViewById(R.id.bntvalidation));
		// Three seconds of real time give the validation round trip time to post its result.
		idleFor(3000);
	}

	/** A user's click, far enough from the last one for StaticClickDelay (it reads the real clock). */
	protected static void click(View view) {
		// With PreQuerytime at minus twice MAxDelaytime, the gap from PreQuerytime to any
		// non-negative clock reading exceeds the delay, so the press is never taken as too quick.
		StaticClickDelay.PreQuerytime = -2 * StaticClickDelay.MAxDelaytime;
		view.performClick();
	}

	/** Logs in with a saved login, then launches the app again: the tabs are built. */
	protected static MainActivity loggedIn(String accname, String percode) throws InterruptedException {
		validate(openLogin(), accname, percode, "123456");
		return restart();
	}

	/** Launches the app again and lets it validate the saved login. */
	protected static MainActivity restart() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(3000);
		return main;
	}

	/** Runs the main looper until done holds, for at most 60 s. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before every pass. A timeout doesn't fail here; the caller's
		// next assert does.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// A last idle runs whatever was posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	/** Whether a dialog whose message holds part has been shown. */
	protected static boolean dialogShown(String part) {
		// getShownDialogs keeps every dialog shown so far, so this is also true for a dialog that
		// has already closed.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(part))
				return true;
		return false;
	}

	/** Runs the main looper until the background work has posted its results. */
	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}
}
