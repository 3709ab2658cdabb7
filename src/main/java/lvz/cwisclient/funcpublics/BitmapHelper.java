/*
 * Scales bitmaps by width, by height or to both sizes, and compresses them to bytes. The one-side
 * versions derive the other side from the aspect ratio and then call the two-size version, which
 * enforces the minimum size.
 */
package lvz.cwisclient.funcpublics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片缩放与压缩；源图片为null时返回null
 */
public class BitmapHelper {

	// 按宽度等比例缩放
	public static Bitmap fitBitmap(Bitmap src, int newWidth) {
		if (src == null)
			return null;
		// Example: a 400x300 image at width 200 gets height (300*200)/400 = 150. Any fraction is
		// truncated.
		int newHeight = (int) ((1.0 * src.getHeight() * newWidth) / src.getWidth());
		return fitBitmap(src, newWidth, newHeight);
	}

	// 缩放到指定的宽和高
	public static Bitmap fitBitmap(Bitmap src, int newWidth, int newHeight) {
		if (src == null)
			return null;
		// Each side is raised to at least 1. For example, a 1000x1 image fitted to width 100 gives
		// height 0, which would otherwise be passed on as a zero size.
		return Bitmap.createScaledBitmap(src, Math.max(newWidth, 1), Math.max(newHeight, 1), true);
	}

	// 按高度等比例缩放
	public static Bitmap fitBitmapbyHeight(Bitmap src, int newHeight) {
		if (src == null)
			return null;
		// Example: a 400x300 image at height 150 gets width (400*150)/300 = 200. Any fraction is
		// truncated.
		int newWidth = (int) ((1.0 * src.getWidth() * newHeight) / src.getHeight());
		return fitBitmap(src, newWidth, newHeight);
	}

	// 把图片按指定格式压缩成字节数组
	public static byte[] GetBitmapBytes(Bitmap bmp, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality is fixed at 90, and bmp must not be null.
		bmp.compress(format, 90, out);
		return out.toByteArray();
	}
}
