/*
 * Wraps one ProgressDialog that is built in the constructor and reused by every StartForLoading
 * and StopForLoading pair. Optional settings such as size and auto-cancel time are stored and
 * applied at each start. Auto-cancel posts a delayed StopForLoading on the main looper, and every
 * stop removes it, so an old timer cannot close a later showing. ShowDialogTips is a separate
 * static helper for a one-button message.
 */
package lvz.cwisclient.funcpublics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * 等待进程：模态的"正在加载"对话框。StartForLoading显示，StopForLoading关闭。
 * StopForLoading可以多次调用（未显示时调用无作用），不会抛出异常。
 */
@SuppressWarnings("deprecation")
public class ProcessWaiting {
	private ProgressDialog waitDialog = null;
	private Context mContext = null;
	private int dlgWidth = 0;
	private int dlgHeight = 0;
	private int autoCancelableTime = 0; // 秒，0表示不自动取消

	/**
	 * Bound to the main looper, so the auto-cancel runs on the UI thread whichever thread created
	 * this object.
	 */
	private Handler autoHandler = new Handler(Looper.getMainLooper());
	private Runnable autoCancelRunnable = new Runnable() {
		@Override
		public void run() {
			StopForLoading();
		}
	};

	/**
	 * @param context
	 *            显示对话框的Activity
	 * @param alpha
	 *            对话框窗口的透明度
	 * @param dimAmount
	 *            对话框后面的变暗程度
	 */
	public ProcessWaiting(Context context, float alpha, float dimAmount) {
		mContext = context;
		waitDialog = new ProgressDialog(context);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setIndeterminate(true);
		// Alpha and dim are set on the dialog window's attributes before it is shown.
		// FLAG_DIM_BEHIND makes dimAmount take effect; for example, 0.1 darkens the screen behind
		// only slightly.
		Window window = waitDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		lp.dimAmount = dimAmount;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void SetsetCancelable(boolean cancelable) {
		// Applies to both the back key and taps outside the dialog.
		waitDialog.setCancelable(cancelable);
		waitDialog.setCanceledOnTouchOutside(cancelable);
	}

	public void SetNotifyMessage(String message) {
		waitDialog.setMessage(message);
	}

	// 对话框的宽和高（像素），显示时生效
	public void SetDlgWidthHeight(int width, int height) {
		dlgWidth = width;
		dlgHeight = height;
	}

	// 如果设置时间的话，每次StartForLoading后经过seconds秒会自动取消等待进程
	public void SetAutoCancelableTime(int seconds) {
		autoCancelableTime = seconds;
	}

	// 显示等待对话框，须在UI线程调用
	public void StartForLoading() {
		// A finishing Activity is skipped, because showing a dialog on it can fail with a bad
		// window token.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
			return;
		if (!waitDialog.isShowing()) {
			waitDialog.show();
			// Size is applied after show, and only when both sides are positive; otherwise the
			// default size stays.
			if (dlgWidth > 0 && dlgHeight > 0)
				waitDialog.getWindow().setLayout(dlgWidth, dlgHeight);
		}
		if (autoCancelableTime > 0) {
			// Removing and re-posting restarts the countdown on each call. For example, with 5
			// seconds set, a second start 3 seconds in moves the close to 5 seconds after that
			// second start.
			autoHandler.removeCallbacks(autoCancelRunnable);
			autoHandler.postDelayed(autoCancelRunnable, autoCancelableTime * 1000L);
		}
	}

	// 关闭等待对话框，未显示时不做任何事
	public void StopForLoading() {
		// The pending auto-cancel is removed first, so it cannot fire after a manual stop.
		autoHandler.removeCallbacks(autoCancelRunnable);
		// dismiss can throw once the owning window is gone; the error is logged and dropped.
		try {
			if (waitDialog.isShowing())
				waitDialog.dismiss();
		} catch (Exception e) {
			Log.e("ProcessWaiting", "关闭等待进程出错:" + e.getMessage());
		}
	}

	/**
	 * 显示一个带"确定"按钮的提示对话框
	 */
	public static void ShowDialogTips(Context context, String title, String message) {
		if (context == null)
			return;
		// This is the same finishing check as in StartForLoading; a null or finishing context
		// shows nothing.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			Log.e("ProcessWaiting", "显示提示出错:" + e.getMessage());
		}
	}
}
