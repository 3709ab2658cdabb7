package lvz.cwisclient;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(CwisServer.HTTP_PORT));
		new File(MainActivity.workpath, "userinfo.dat").delete();
		new File(MainActivity.propertyfile).delete();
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
