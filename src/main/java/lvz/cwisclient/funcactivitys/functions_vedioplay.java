/*
 * Plays a video whose path arrives in the starting Intent, with play, pause and stop buttons and a
 * seek bar. The state field is shared between the UI thread and a polling thread: once the player
 * is prepared, that thread posts to handler every second so the seek bar follows the playback
 * position until state becomes STOPPED. Dragging the bar seeks the video, and a screen that fails
 * the permission check closes on resume.
 */
package lvz.cwisclient.funcactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import lvz.cwisclient.R;
import lvz.cwisclient.funcglobals.CheckPermission;
import lvz.cwisclient.funcglobals.StaticIntentHandleHelper;
import lvz.cwisclient.sharescreen.ShareScreenThread;

public class functions_vedioplay extends Activity implements View.OnClickListener {

	private VideoView video;
	private Button but, pauseBut, stopBut;
	private SeekBar seek;
	private int CurPosition = 0;
	public static final int STOPPED = 0;
	public static final int PLAYING = 1;
	public static final int PAUSED = 2;
	private String CurVedioHttplink = "";

	/**
	 * Created on the thread that builds the activity, so messages from the polling thread update
	 * the seek bar there rather than on the worker thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			seek.setProgress(video.getCurrentPosition());
		};

	};

	public int state = STOPPED;
	Context context;

	String GetExtrasData() {
		Intent intent = getIntent();
		String datestring = StaticIntentHandleHelper
				.GetStringFromIntent(intent);
		return datestring;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functions_vedioplay);
		context = this;
		video = (VideoView) findViewById(R.id.video);
		but = (Button) findViewById(R.id.play);
		pauseBut = (Button) findViewById(R.id.pause);
		stopBut = (Button) findViewById(R.id.stop);

		but.setOnClickListener(this);
		pauseBut.setOnClickListener(this);
		stopBut.setOnClickListener(this);

		seek = (SeekBar) findViewById(R.id.seek);

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; the handler's own setProgress calls also fire this
				// listener and must not cause a seek.
				if (fromUser) {
					video.seekTo(progress);
				}
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				// Duration and getCurrentPosition are both in milliseconds, so bar progress maps
				// directly to a playback position.
				seek.setMax(mp.getDuration());
				// Each prepare starts one polling thread.
				startTh();
				System.out.println("onPrepared");
			}
		});

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				System.out.println("onCompletion");
			}
		});

		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				System.out.println("onError");
				// Returning false reports the error as unhandled, so the default handling of the
				// player continues.
				return false;
			}
		});
		CurVedioHttplink = GetExtrasData();
		// Playback starts right away, before any button is pressed.
		play();
	}

	@Override
	protected void onResume() {
		ShareScreenThread.Constructor(this);
		if (!CheckValidationPass()) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Ends the polling thread of startTh, which runs until state is STOPPED.
		state = STOPPED;
		super.onDestroy();
	}

	boolean CheckValidationPass()
	{
		boolean result = true;
		// Designers pass regardless of the per-activity permission.
		if (CheckPermission.checkPermission.isDesigner(context)||CheckPermission.checkPermission.CheckPermissionByActivity(this))
		{
		}
		else
		{
			result=false;
			Toast.makeText(context, CheckPermission.Error_Permission, Toast.LENGTH_LONG).show();
		}
		return result;
	}
	
	public void pause() {
		// pause() runs before onClick flips state, so PAUSED here means the user is resuming:
		// playback restarts and jumps back to the saved position.
		if (state == PAUSED) {
			video.start();
			video.seekTo(CurPosition);
		} else {
			CurPosition = video.getCurrentPosition();
			video.pause();
		}
	}

	public void play() {
		// From any state other than PAUSED the path is set again, so pressing play while playing
		// or after stop starts the video over.
		if (state == PAUSED) {
			video.start();
		} else {
			video.setVideoPath(CurVedioHttplink);
			video.start();
		}
		state = PLAYING;
	}

	// 定时刷新进度条，直到停止播放
	public void startTh() {

		Thread th = new Thread() {

			public void run() {

				// Polls once a second until the stop button or onDestroy sets STOPPED.
				while (state != STOPPED) {
					handler.sendEmptyMessage(0);
					System.out.println("sendEmptyMessage");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		th.start();
	}

	public void onClick(View v) {
		// With no link, every button only shows a toast and playback is left untouched.
		if (CurVedioHttplink.equals("")) {
		    Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		} else {
			switch (v.getId()) {

			case R.id.play:
				play();
				break;

			case R.id.pause:
				pause();
				// The flip comes after pause() so the next press takes the other branch.
				state = (state == PAUSED) ? PLAYING : PAUSED;
				break;

			case R.id.stop:
				video.stopPlayback();
				// STOPPED ends the polling loop, and the saved position is cleared.
				state = STOPPED;
				CurPosition = 0;
				break;
			}
		}
	}
}
