package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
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
		assertTrue(version, version.startsWith("Version～") && version.contains("\r\n\r\n") && version.contains("\r\nCwisClient:"));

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
		assertTrue(gzip, gzip.matches("[0-9]+" + java.util.regex.Pattern.quote(about)));

		assertEquals("2～校园网维护通知～本周六凌晨校园网停机维护两小时.\r\n1～图书馆开放时间调整～暑假期间图书馆每日开放至下午五点.",
				toastAfter(screen, R.id.bntreadnewssimple));

		click(screen.findViewById(R.id.bntdroplist));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(DropListMain.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(DropListMain.class, intent).setup();
		idleFor(200);
		assertEquals("选项1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStringFileAndNewsButtonsAnswerAfterTheClickHasReturned() throws Exception {
		MainActivity main = loggedIn("王设计", "00000099");
		test_tcpcommon_sendfile screen = openTile(main, 3, 10, test_tcpcommon_sendfile.class);
		for (int button : new int[] { R.id.bntreceivestring, R.id.bntreceivefile, R.id.bntreadnewssimple }) {
			ShadowToast.reset();
			click(screen.findViewById(button));
			assertEquals(0, ShadowToast.shownToastCount());
			idleUntil(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void aStudentIsTurnedAwayFromTheTestScreen() throws Exception {
		MainActivity main = loggedIn("赵同学", "201501010101");
		test_tcpcommon_sendfile screen = openTile(main, 3, 10, test_tcpcommon_sendfile.class);
		assertTrue(ShadowToast.showedToast("您不是开发人员，不能测试该功能"));
		assertTrue(screen.isFinishing());
	}
}
