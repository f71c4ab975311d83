/*
 * Splash screen that shows hotel_main.jpg from the app's files directory, or the bundled
 * hotel_main drawable when that file can't be loaded. After DELAY milliseconds it opens
 * HomeActivity and finishes itself. onStop cancels the timer and onRestart schedules a fresh one,
 * so the hand-off happens only while the screen is visible.
 */
package com.ixdelin.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class CheckConnect extends Activity {

	private Context context;
	private RelativeLayout check_image;
	private Timer timer;
	private WebView web;
	/**
	 * Splash duration in milliseconds, used both on first start and after a restart.
	 */
	private final int DELAY = 5000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_connect);
		context = this;
		timer = new Timer();
		check_image = (RelativeLayout) findViewById(R.id.check_image);
		web = (WebView) findViewById(R.id.web);
		context = CheckConnect.this;
		File file = context.getFilesDir();
		String path = file.getAbsolutePath();
		Drawable dr_main = Drawable.createFromPath(path + "/"
				+ "hotel_main.jpg");
		if (null == dr_main) {
			dr_main = getResources().getDrawable(R.drawable.hotel_main);
		}
		
		check_image.setBackgroundDrawable(dr_main);
		timer.schedule(new startGo(), DELAY);
	}

	/**
	 * Consumes every key, so the user cannot leave the splash before the timer fires.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return true;
	}

	class startGo extends TimerTask {
		@Override
		public void run() {
			Intent it = new Intent(CheckConnect.this, HomeActivity.class);
			startActivity(it);
			finish();
		}
	}

	@Override
	protected void onStop() {
		if (null != web) {
			web.clearHistory();
			web.clearCache(true);
			web.loadUrl("about:blank");
			web.freeMemory();
			web.onPause();
			web = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A cancelled Timer rejects new tasks, so a new one is created before rescheduling.
		timer = new Timer();
		timer.schedule(new startGo(), DELAY);
	}
}
