/*
 * Plays intro.mp4 from the app's private "video" directory, then moves on to CheckConnect. The
 * move happens when playback completes, when the player reports an error, at once when the file is
 * missing, or when the static handler gets 0x123 while a screen is open. The static running field
 * lets that handler reach the live instance. goNext returns once the activity is finishing, so a
 * second trigger does not start CheckConnect again.
 */
package com.ixdelin.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.VideoView;

import java.io.File;

/**
 * The first screen: plays the welcome video that DownLoadVideo saved, then opens CheckConnect.
 */
public class WelcomeVideoActivity extends Activity {

	private static WelcomeVideoActivity running;
	private VideoView play_logo;

	// 0x123 from GetVerTimer: the hotel server answered, so a welcome screen still open moves on
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x123 && running != null) {
				running.goNext();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		running = this;
		play_logo = (VideoView) findViewById(R.id.play_logo);
		File video = new File(getDir("video", Context.MODE_PRIVATE), "intro.mp4");
		if (!video.exists()) {
			goNext();
			return;
		}
		play_logo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				goNext();
			}
		});
		play_logo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				goNext();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		play_logo.setVideoPath(video.getAbsolutePath());
		play_logo.start();
	}

	private void goNext() {
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, CheckConnect.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only while it still points to this instance, so a newer welcome
		// screen that has already set it keeps it.
		if (running == this) {
			running = null;
		}
		super.onDestroy();
	}
}
