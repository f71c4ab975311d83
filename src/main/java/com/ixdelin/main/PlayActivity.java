package com.ixdelin.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdelin.iptv.GlobalData;
import com.ixdelin.iptv.R;
import com.ixdelin.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class PlayActivity extends Activity {
	/**
	 * Current position and total duration in milliseconds, held as doubles so curTime / sumTime
	 * gives a fraction; sumTime stays 0 until onPrepared sets it.
	 */
	double curTime, sumTime;
	TextView start, end, tip;
	SeekBar seek;
	VideoView player;
	Timer timer;
	Timer play_timer;
	Intent it;
	LinearLayout seek_linear;
	ProgressBar progressBar;
	/**
	 * 1 while the user has moved the bar with the panel shown and not yet committed the move; it
	 * stops the poll from overwriting the time labels and turns the next tap or centre key into a
	 * seek. It is cleared by that seek or when the panel hides.
	 */
	private int seek_flag = 0;
	int save_progress;
	/**
	 * Set to 1 when the user accepts resuming, so the next poll moves the bar to the resumed
	 * position even if the panel is visible, then reset to 0.
	 */
	private int REPLAY = 0;
	Uri uri;
	String[] playarrays;
	String playName;
	int number;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play1);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		timer = new Timer();
		play_timer = new Timer();
		it = getIntent();
		playName = it.getStringExtra("playname");
		number = it.getIntExtra("number", -1);
		// Milliseconds saved under the key playName + number, for example "Film" with episode 2
		// gives "Film2"; -1 means nothing was saved.
		save_progress = sp.getInt(playName + number, -1);
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.end);
		seek = (SeekBar) findViewById(R.id.seek);
		player = (VideoView) findViewById(R.id.player);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		seek_linear = (LinearLayout) findViewById(R.id.seek_linear);
		tip = (TextView) findViewById(R.id.tips);
		seek.setMax(100);
		seek.setKeyProgressIncrement(2);
		seek.setOnSeekBarChangeListener(new seekChange());
		seek.requestFocus();
		playarrays = (String[]) Tools.FilmMessage.get(playName).get("play_url");
		uri = Uri.parse("http://"
				+ Tools.IPList.get("vod") + "/iptv/" 
				+ playarrays[number] + "/play.m3u8");
		System.out.println("http://"+ Tools.IPList.get("vod") + "/iptv/" + 
				playarrays[number] + "/play.m3u8  dizhi");
		player.setVideoURI(uri);
		// The dialog cannot be cancelled, so playback only begins once one of its buttons calls
		// start; a saved 0 still counts as a saved position.
		if (save_progress != -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否回到上次播放位置？");
			builder.setTitle("提示");
			builder.setCancelable(false);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					REPLAY = 1;
					player.start();
					player.seekTo(save_progress);
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					player.start();
				}
			});
			builder.create().show();
		} else {
			player.start();
		}
		//连接超时处理
		new Timer().schedule(new TimerTask() {
			// Runs once after 8000 ms; the progress bar is hidden only in onPrepared, so if it is
			// still showing, the stream never got ready and message 291 ends the activity.
			public void run() {
				if (progressBar.getVisibility() != View.GONE) {
					handler.sendEmptyMessage(291);
				}
			}
		}, 8000);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				sumTime = player.getDuration();
				progressBar.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
				// Started only after preparation, once sumTime is known, so the progress ratio has
				// a real duration to divide by; each tick stores the position and posts 290.
				play_timer.schedule(new TimerTask() {
					public void run() {
						try {
							curTime = player.getCurrentPosition();
							handler.sendEmptyMessage(290);
						} catch (Exception e) {
							Log.i("TAG", "GET Position Error");
						}
					}
				}, 0, 1000);
				StartHideCancel();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The next entry of playarrays plays in the same activity with the same listeners;
				// after the last entry the activity closes. Because number advances, the position
				// saved on destroy goes under the new episode's key.
				if (number + 1 < playarrays.length) {
					number++;
					uri = Uri.parse("http://" 
							+ Tools.IPList.get("vod")
							+ "/iptv/" + playarrays[number] + "/play.m3u8");
					player.setVideoURI(uri);
					player.start();
					player.requestFocus();
				} else {
					finish();
				}
			}
		});
	}
	// 触摸事件处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With the panel shown, a tap commits a pending seek, pauses or resumes; with it hidden, a
		// tap only shows it and restarts the hide countdown. Pausing cancels the hide timer so the
		// panel stays up while paused.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (seek_linear.getVisibility() != View.GONE
					&& seek_linear.getVisibility() != View.INVISIBLE) {
				System.out.println(seek_flag + "          seekflag");
				if (seek_flag == 1) {
					Message mess = Message.obtain();
					mess.obj = seek.getProgress();
					mess.what = 292;
					handler.sendMessage(mess);
				} else if (player.isPlaying()) {
					player.pause();
					timer.cancel();
				} else {
					player.start();
					StartHideCancel();
				}

			} else {
				seek_linear.setVisibility(View.VISIBLE);
				StartHideCancel();
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println(keyCode + "           keycode");
		// The centre and Enter keys follow the same rules as a tap.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			if (seek_linear.getVisibility() != View.GONE
					&& seek_linear.getVisibility() != View.INVISIBLE) {
				if (seek_flag == 1) {
					Message mess = Message.obtain();
					mess.obj = seek.getProgress();
					mess.what = 292;
					handler.sendMessage(mess);
				} else if (player.isPlaying()) {
					player.pause();
					timer.cancel();
				} else {
					player.start();
					StartHideCancel();
				}
			} else {
				seek_linear.setVisibility(View.VISIBLE);
				StartHideCancel();
			}
		}
		// Left and right show the panel. The seek bar itself moves 2 of 100 steps, which is 2% of
		// the duration.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			seek_linear.setVisibility(View.VISIBLE);
			seek_linear.requestFocus();
			StartHideCancel();
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			seek_linear.setVisibility(View.VISIBLE);
			seek_linear.requestFocus();
			StartHideCancel();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every change, whether from keys or code, restarts the hide countdown; only user changes show
	 * the panel and preview the target time.
	 */
	class seekChange implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			StartHideCancel();
			if (fromUser) {
				handler.sendEmptyMessage(546);
			}
			// The show request posted just above is handled later, so a change is only previewed
			// and marked pending when the panel was already visible; the preview changes the start
			// label but does not seek.
			if (fromUser && seek_linear.getVisibility() == View.VISIBLE) {
				seek_flag = 1;
				Message mess = Message.obtain();
				mess.obj = progress;
				mess.what = 293;
				handler.sendMessage(mess);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Cancels any pending hide and schedules a fresh one 5000 ms out, so the panel hides five
	 * seconds after the latest interaction. A cancelled Timer cannot take new tasks, which is why
	 * a new one is created each time.
	 */
	private void StartHideCancel() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new hideSeekbar(), 5000);
		} else {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new hideSeekbar(), 5000);
		}
	}

	class hideSeekbar extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(819);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				tip.setText("网络连接超时");
				finish();
			} else if (msg.what == 290) {
				// Labels are frozen while a seek is pending so the previewed target time stays on
				// screen.
				if (seek_flag == 0) {
					start.setText(trans((int) curTime));
					end.setText(trans((int) sumTime));
				}
				// The bar follows playback only while the panel is hidden, so it does not jump
				// under the user's keys; for example 30000 of 120000 ms gives 25.
				if (seek_linear.getVisibility() == View.GONE
						|| seek_linear.getVisibility() == View.INVISIBLE
						|| REPLAY == 1) {
					seek.setProgress((int) (curTime / sumTime * 100));
					REPLAY = 0;
				}
			} else if (msg.what == 292) {
				// Maps bar progress 0 to 100 back to milliseconds: 25 of a 120000 ms video seeks
				// to 30000.
				int pro = (Integer) msg.obj;
				double ratio = pro * 0.01;
				player.seekTo((int) (sumTime * ratio));
				player.start();
				seek_flag = 0;
			} else if (msg.what == 293) {
				int pro = (Integer) msg.obj;
				long position = (long) (pro * 0.01 * sumTime);
				start.setText(trans(position));
			} else if (msg.what == 546) {
				seek_linear.setVisibility(View.VISIBLE);
				seek_linear.requestFocus();
			} else if (msg.what == 819) {
				seek_linear.setVisibility(View.INVISIBLE);
				seek_flag = 0;
			}

		}
	};

	protected void onPause() {
		// Only kept in the field here; onDestroy writes it to preferences.
		save_progress = player.getCurrentPosition();
		super.onPause();
	}

	protected void onResume() {
		GlobalData.SetCurrentContext(this);
		super.onResume();
	}

	protected void onDestroy() {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(playName + number, save_progress);
		ed.commit();
		timer.cancel();
		play_timer.cancel();
		player.stopPlayback();
		System.gc();
		super.onDestroy();
	}

	public static String trans(long millis) {
		// Shifts back eight hours before formatting the duration as a clock time, so with a
		// default time zone of UTC+8 the output reads as elapsed time: 3725000 ms becomes 3725 -
		// 28800 seconds and shows as 01:02:05. A day or more wraps, since only HH:mm:ss is shown.
		long time = (millis / 1000) - 8 * 60 * 60;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(time * 1000);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(gc.getTime());
	}
}
