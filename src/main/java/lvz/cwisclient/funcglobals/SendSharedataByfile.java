/*
 * Attaches a share chooser for one file to a menu item, optionally writing the file first. The
 * data and rows constructors write their content with "～" turned into ",", and every constructor
 * then calls SetShareIntent, so the item shares what was just written.
 */
package lvz.cwisclient.funcglobals;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import java.io.File;

import lvz.cwisclient.funcpublics.FilePathHelper;

/**
 * 通过菜单项以文件方式分享数据。
 * 给出data或rows时先把数据写入文件（"～"换成","，成为CSV），再设置分享的Intent。
 */
public class SendSharedataByfile {

	public SendSharedataByfile(MenuItem item, String fileName) {
		SetShareIntent(item, fileName);
	}

	public SendSharedataByfile(MenuItem item, String fileName, String data) {
		// A null data writes nothing, and any existing file at fileName is shared as it is.
		if (data != null)
			FilePathHelper.WriteString(fileName, data.replace("～", ","), false);
		SetShareIntent(item, fileName);
	}

	public SendSharedataByfile(MenuItem item, String fileName, String[] rows) {
		if (rows != null) {
			String[] lines = new String[rows.length];
			for (int i = 0; i < rows.length; i++)
				lines[i] = (rows[i] == null) ? "" : rows[i].replace("～", ",");
			FilePathHelper.WriteStringsToFile(lines, fileName);
		}
		SetShareIntent(item, fileName);
	}

	// 菜单项为空时不做处理；点击菜单项时打开分享选择
	private void SetShareIntent(MenuItem item, String fileName) {
		if (item == null)
			return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
		intent.setType("text/*");
		item.setIntent(Intent.createChooser(intent, item.getTitle()));
	}
}
