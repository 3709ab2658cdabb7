/*
 * Checks that the download screen, started through StaticIntentHandleHelper with a package
 * address, fetches the package into MainActivity.temppath. The test writes a stale file of the
 * same name first, so that the byte-for-byte comparison with the copy under stubs shows the
 * download overwrote it. After the download the button text reports the size.
 */
package lvz.cwisclient.funcactivitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import lvz.cwisclient.AppTestBase;
import lvz.cwisclient.LoginActivity;
import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;

public class DownNewVersionTest extends AppTestBase {

	@Test
	public void theNewVersionArrivesOverTcpIntoTheTempFolderShowingItsSize() throws Exception {
		LoginActivity login = openLogin();
		validate(login, "张老师", "000001", "123456");
		String url = "http://download.example/BackStage/CwisClient.apk";
		Intent intent = StaticIntentHandleHelper.CreateIntent(login, functions_downnewversion.class, url);
		functions_downnewversion down = Robolectric.buildActivity(functions_downnewversion.class, intent).setup().get();
		assertTrue(((TextView) down.findViewById(R.id.version)).getText().toString().endsWith(url));
		File apk = new File(MainActivity.temppath, "CwisClient.apk");
		// Writing a short stale file first means the byte comparison can only pass if the download
		// replaced it.
		Files.write(apk.toPath(), "an older package".getBytes());

		Button fromNet = down.findViewById(R.id.bntDownFromNet);
		fromNet.performClick();
		assertTrue(ShadowToast.showedToast("后台下载CwisClient.apk"));
		idleFor(2000);
		assertArrayEquals(Files.readAllBytes(new File("stubs/lvz/standin/files/CwisClient.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// The button text must become 校外网下载更新, a CR LF pair, and then the byte count followed by
		// 字节; the actual text is the failure message.
		assertTrue(fromNet.getText().toString(), fromNet.getText().toString().matches("校外网下载更新\r\n\\d+字节"));
	}
}
