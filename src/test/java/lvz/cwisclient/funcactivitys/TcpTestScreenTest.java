/*
 * Tests the developer test screen at tile 10 of page 3, whose buttons each run one server exchange
 * and report its outcome in a toast. toastAfter presses a button, idles 1500 ms and returns the
 * latest toast. Failure cases repoint the static ServerIP port fields at a closed or dropping
 * socket and restore them in finally, since every later request reads those fields.
 * exchangeThreadsLeft scans all live thread stacks for frames of the exchange package to prove
 * that each exchange ends its threads.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.droplist.DropListMain;
import lvz.cwisclient.funcglobals.StaticUserBaseInfo;
import lvz.library_cwistcp.cwistcp.ServerIP;
import lvz.library_cwistcp.cwistcp.TcpOperator;
import lvz.library_cwistcp.cwistcpdelay.ReceiveTcpStringByCallBack;
import lvz.library_cwistcp.cwistcpdelay.SendTcpFile;
import lvz.library_cwistcp.cwistcpdelay.SendTcpString;
import lvz.library_cwistcp.packet.QuestMessage;
import lvz.library_cwistcp.packet.QuestTypeName;
import lvz.standin.CwisServer;

public class TcpTestScreenTest extends LibraryScreensTestBase {

	static String toastAfter(test_tcpcommon_sendfile screen, int button) throws InterruptedException {
		click(screen.findViewById(button));
		idleFor(1500);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theDesignersTestButtonsTalkToTheServers() throws Exception {
		MainActivity main = loggedIn("王设计", "00000099");
		test_tcpcommon_sendfile screen = openTile(main, 3, 10, test_tcpcommon_sendfile.class);

		String version = toastAfter(screen, R.id.bntreceivestring);
		// A successful version reply starts with the version marker and holds a blank line and the
		// client line.
		assertTrue(version, version.startsWith("Version～") && version.contains("\r\n\r\n") && version.contains("\r\nCwisClient:"));

		// The received file lands in the screen's cache directory under this name, and its path is
		// echoed in the toast.
		File baseInfo = new File(screen.GetDataCacheDir(), "BaseInfo.txt");
		assertEquals("信息保存到文件：" + baseInfo.getPath(), toastAfter(screen, R.id.bntreceivefile));
		String about = new String(Files.readAllBytes(baseInfo.toPath()), StandardCharsets.UTF_8);
		assertTrue(about.length() > 10);

		File picture = new File(MainActivity.workpath, "basepicture.png");
		Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(picture.getPath() + "\r\n文件发送成功", toastAfter(screen, R.id.bntsenderfile));
		File uploaded = new File(System.getProperty("standin.uploads", "target/standin-uploads"), "basepicture.png");
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(uploaded.toPath()));

		String gzip = toastAfter(screen, R.id.bntcompressstring);
		// The toast is a run of digits followed by exactly the text of the received file;
		// Pattern.quote keeps that text literal in the regex.
		assertTrue(gzip, gzip.matches("[0-9]+" + java.util.regex.Pattern.quote(about)));

		// Two news items, newest first, each shown as number, title and body joined by ～.
		assertEquals("2～校园网维护通知～本周六凌晨校园网停机维护两小时.\r\n1～图书馆开放时间调整～暑假期间图书馆每日开放至下午五点.",
				toastAfter(screen, R.id.bntreadnewssimple));

		click(screen.findViewById(R.id.bntdroplist));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(DropListMain.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(DropListMain.class, intent).setup();
		idleFor(200);
		// Building the drop-list screen alone shows the toast of its first option.
		assertEquals("选项1", ShadowToast.getTextOfLatestToast());
	}

	static boolean exchangeThreadsLeft() {
		// Any live thread with a frame in that package counts, whether it is working or only
		// waiting.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("lvz.library_cwistcp.cwistcpdelay."))
					return true;
		return false;
	}

	@Test
	public void eachExchangeEndsItsThreads() throws Exception {
		test_tcpcommon_sendfile screen = openTile(loggedIn("王设计", "00000099"), 3, 10, test_tcpcommon_sendfile.class);
		toastAfter(screen, R.id.bntreceivestring);
		toastAfter(screen, R.id.bntreceivefile);
		QuestMessage qMessage = StaticUserBaseInfo.qMessage;
		qMessage.m_questtype = QuestTypeName.SendString.name();
		qMessage.m_extend = QuestTypeName.ExtendPostYijian.name();
		// The start call returns a positive value once the exchange is started.
		assertTrue(SendTcpString.StartSendTcpString(7, qMessage, false, "", "测试页发来的一条意见") > 0);
		File picture = new File(MainActivity.workpath, "basepicture.png");
		Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		qMessage.m_questtype = QuestTypeName.SendFile.name();
		qMessage.m_extend = picture.getPath();
		assertTrue(SendTcpFile.StartSendTcpFile(7, qMessage, false, "", picture.getPath()) > 0);
		String[] reply = { null, null };
		// The reply goes into a separate array slot for each pass, and n is copied into a final
		// local, because the lambda may only capture effectively final values.
		for (int i = 0; i < 2; i++) {// twice: a pooled thread runs the second
			final int n = i;
			qMessage.m_questtype = QuestTypeName.Version.name();
			ReceiveTcpStringByCallBack.StartReceiveTcpString(0, qMessage, false, s -> reply[n] = s);
			idleUntil(() -> reply[n] != null);
			assertTrue(reply[n], TcpOperator.CheckReceiveTcpString(reply[n]));
		}
		// Waits for every exchange thread to finish instead of checking at once, since threads end
		// only after their replies have been handled.
		idleUntil(() -> !exchangeThreadsLeft());
		assertFalse(exchangeThreadsLeft());
	}

	@Test
	public void aServerThatIsDownOrDropsIsReportedAndLaterRequestsGoThrough() throws Exception {
		test_tcpcommon_sendfile screen = openTile(loggedIn("王设计", "00000099"), 3, 10, test_tcpcommon_sendfile.class);
		// The original ports are kept so the finally blocks can restore them for later tests.
		int pubPort = ServerIP.pub_ServerPort, sendPort = ServerIP.send_ServerPort;
		try {
			// Binding then closing an ephemeral port leaves nothing listening there, so the
			// connection is refused.
			try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName(CwisServer.HOST))) {
				ServerIP.pub_ServerPort = closed.getLocalPort();
			}
			long start = System.currentTimeMillis();
			// A failed string request still toasts, its text ending in a blank line, and the bound
			// of 10 seconds shows the failure is reported promptly.
			assertTrue(toastAfter(screen, R.id.bntreceivestring).endsWith("\r\n\r\n"));
			assertTrue(System.currentTimeMillis() - start < 10000);
		} finally {
			ServerIP.pub_ServerPort = pubPort;
		}

		File picture = new File(MainActivity.workpath, "basepicture.png");
		Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try (ServerSocket drops = new ServerSocket(0, 1, InetAddress.getByName(CwisServer.HOST))) {
			ServerIP.send_ServerPort = drops.getLocalPort();
			// Accepting one connection and closing it at once makes the file send fail after
			// connecting, not at connect.
			new Thread(() -> {
				try {
					drops.accept().close();
				} catch (Exception e) {
				}
			}).start();
			assertEquals(picture.getPath() + "\r\n文件发送失败，请确认网络连接", toastAfter(screen, R.id.bntsenderfile));
		} finally {
			ServerIP.send_ServerPort = sendPort;
		}
		// With the port restored the same send succeeds, so a failed exchange leaves nothing
		// behind that blocks the next.
		assertEquals(picture.getPath() + "\r\n文件发送成功", toastAfter(screen, R.id.bntsenderfile));
	}

	@Test
	public void theStringFileAndNewsButtonsAnswerAfterTheClickHasReturned() throws Exception {
		MainActivity main = loggedIn("王设计", "00000099");
		test_tcpcommon_sendfile screen = openTile(main, 3, 10, test_tcpcommon_sendfile.class);
		for (int button : new int[] { R.id.bntreceivestring, R.id.bntreceivefile, R.id.bntreadnewssimple }) {
			// Resetting the toast count makes each button's check start from zero.
			ShadowToast.reset();
			click(screen.findViewById(button));
			// No toast straight after the click shows the work runs off the click; exactly one
			// toast after idling shows it answers once.
			assertEquals(0, ShadowToast.shownToastCount());
			idleUntil(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void aStudentIsTurnedAwayFromTheTestScreen() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		test_tcpcommon_sendfile screen = openTile(main, 3, 10, test_tcpcommon_sendfile.class);
		// Students get a refusal toast and the screen finishes without offering its buttons.
		assertTrue(ShadowToast.showedToast("您不是开发人员，不能测试该功能"));
		assertTrue(screen.isFinishing());
	}
}
