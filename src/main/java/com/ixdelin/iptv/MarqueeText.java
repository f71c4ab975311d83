package com.ixdelin.iptv;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdelin.tools.Tools;

/**
 * The notice line in OsdService's top window. It scrolls its text from the right edge of the screen
 * to the left, Tools.times times; then the shown notice (index 0) leaves OsdService.saveOsd and
 * the window goes, so that the next notice can follow.
 */
public class MarqueeText extends TextView implements Runnable {
	// a notice is on screen
	public static boolean isRun = false;
	// scrolling may go on
	public static boolean flag = false;
	// passes scrolled so far
	public static int m = 0;
	private final int STEP = 3, DELAY = 20;
	private final Handler handler = new Handler();
	private float textWidth, screenWidth, x;

	public MarqueeText(Context context) {
		super(context);
	}

	public void init(WindowManager windowManager) {
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		textWidth = getPaint().measureText(getText().toString());
		x = screenWidth;
	}

	public void startScroll() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	@Override
	public void run() {
		if (!flag) {
			return;
		}
		x -= STEP;
		if (x + textWidth < 0) {
			m++;
			if (m >= Tools.times) {
				flag = false;
				if (!OsdService.saveOsd.isEmpty()) {
					OsdService.saveOsd.remove(0);
				}
				isRun = false;
				OsdService.handler.sendEmptyMessage(292);
				return;
			}
			x = screenWidth;
		}
		scrollTo((int) -x, 0);
		handler.postDelayed(this, DELAY);
	}
}
