/*
 * Downloads one file over HTTP into MainActivity.temppath, naming it after the last path segment
 * of the URL, and can open it as an APK afterwards. The flow is showNoticeDialog, then
 * showDownloadDialog, which inflates the progress bar before starting a background thread. The
 * thread streams the body in 1 KB chunks and reports through mHandler with DOWN_UPDATE, DOWN_OVER
 * or DOWN_FAIL. The cancel button sets interceptFlag, which the loop checks after each chunk. The
 * shared progress field is written by the download thread and read on the handler's thread.
 */
package lvz.cwisclient.funcpublics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.R;

public class GetHttpUrlFile {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	/**
	 * Read once when the class loads, so MainActivity.temppath must be set before this class is
	 * first used.
	 */
	private static final String savePath = MainActivity.temppath;

	private String updateMsg = "下载文件";
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private String mUrlString = "http://download.example/BackStage/CwisClient.apk";
	private boolean isInstallApk = false;
	private String saveFileName = savePath + "/CwisClient.apk";
	private Context mContext;

	private ProgressBar mProgress;
	private int progress;
	private Thread downLoadThread;
	private boolean interceptFlag = false;

	/**
	 * If isInstall is true, installApk() is called after the download finishes
	 * 
	 * @param context
	 *            Context
	 * @param urlString
	 *            String
	 * @param isInstall
	 *            boolean
	 */
	public GetHttpUrlFile(Context context, String urlString, boolean isInstall) {
		mContext = context;
		mUrlString = urlString;
		isInstallApk = isInstall;
		saveFileName = GetSaveFilename(urlString);
	}

	private String GetSaveFilename(String urlString) {
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdir();
		}
		String[] tmps = mUrlString.split("/");
		return ((tmps.length <= 0) ? "" : (savePath + "/" + tmps[tmps.length - 1]));
	}

	// if saveFileName is empty "",maybe mUrlstring is wrong
	public String GetFilename() {
		return saveFileName;
	}

	/**
	 * show a dialog for download urlfile
	 */
	public void showNoticeDialog() {
		if (saveFileName.equals(""))
			Toast.makeText(mContext, mUrlString + "\r\n不正确请确认!",
					Toast.LENGTH_LONG).show();
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("下载文件");
			builder.setMessage(updateMsg + ":\r\n" + mUrlString);
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog();
				}
			});
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			noticeDialog = builder.create();
			noticeDialog.show();
		}
	}

	/**
	 * show a dialog for displaying downnload process
	 */
	public void showDownloadDialog() {
		if (saveFileName.equals(""))
			Toast.makeText(mContext, mUrlString + "\r\n不正确请确认!",
					Toast.LENGTH_LONG).show();
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("下载文件");
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			// mProgress must exist before downloadUrlfile starts, because the first DOWN_UPDATE
			// message touches it.
			View v = inflater.inflate(R.layout.progress, null);
			mProgress = (ProgressBar) v.findViewById(R.id.progress);
			builder.setView(v);
			// 取消下载
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					interceptFlag = true;
				}
			});
			downloadDialog = builder.create();
			downloadDialog.show();
			downloadUrlfile();
		}
	}

	private void downloadUrlfile() {
		downLoadThread = new Thread(mdownUrlfileRunnable);
		downLoadThread.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so instances must be
	 * built on the UI thread for the dialog and Toast calls to work.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				Toast.makeText(mContext, GetFilename(), Toast.LENGTH_LONG)
						.show();
				if (isInstallApk)
					installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, mUrlString + "\r\n下载失败!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private Runnable mdownUrlfileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(mUrlString);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File saveFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(saveFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += Math.max(numread, 0);
					// Progress is a percentage of the Content-Length header, e.g. 512 of 2048
					// bytes gives 25.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// A read of 0 or -1 is treated as end of stream: DOWN_OVER is posted and the
					// loop stops without writing.
					if (numread <= 0) {
						// 下载完成通知
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	private void installApk() {
		File apkfile = new File(saveFileName);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}
}
