/*
 * Full-screen slideshow that scans the "around" folder under the app's private files directory,
 * loops the first mp3 it finds, and shows a new jpg every three seconds. A Timer thread posts
 * message 0x123 to the handler, which runs on the main thread and picks the image from the shared
 * counter flag. onDestroy cancels the timer and releases the player, and onResume registers this
 * activity as GlobalData's current context.
 */
package com.ixdelin.iptv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AroundActivity extends Activity {

	List<String> mList;
	Context context;
	File fHotelIntroDir;
	String path;
	/**
	 * Tick counter written by the timer thread. The handler reads it modulo the image count, so it
	 * never needs resetting.
	 */
	int flag = 0;
	ImageView around;
	MediaPlayer player;
	Timer timer;
	List<String> mMp3List;

	String INTRO_PATH = "around";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_around);
		timer = new Timer();
		player = new MediaPlayer();
		around = (ImageView) findViewById(R.id.around);
		context = AroundActivity.this;
		File file = context.getFilesDir();
		String path = file.getAbsolutePath();
		this.path = path;
		mList = new ArrayList<String>();
		mMp3List = new ArrayList<String>();
		// InitJpgFiles builds the folder path from this.path, so path must be assigned before this
		// call.
		InitJpgFiles();
		// Only the first mp3 is played, and it loops. Any setup error is printed and the slideshow
		// still starts.
		if (mMp3List.size() != 0) {
			try {
				player.setDataSource(mMp3List.get(0));
				player.prepare();
				player.setLooping(true);// 循环
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no images the timer is never scheduled, so the handler never takes a modulo of zero
		// or indexes an empty list.
		if (mList.size() != 0) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0x123);
					flag++;
				}
			}, 0, 3000);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				// With three images and flag at 4, the index is 4 % 3 = 1, which is the second
				// file in scan order.
				Drawable draw = Drawable.createFromPath(mList.get(flag
						% mList.size()));
				around.setImageDrawable(draw);
			}
		}
	};

	private void InitJpgFiles() {

		fHotelIntroDir = new File(path + "/" + INTRO_PATH);
		if (null != fHotelIntroDir) {
			File[] fjpg = fHotelIntroDir.listFiles();
			if (null != fjpg && fjpg.length > 0) {

				for (int i = 0; i < fjpg.length; i++) {
					if (!fjpg[i].isDirectory()) {
						String name = fjpg[i].getName();
						String filePath = fjpg[i].getPath();
						// Names of four characters or fewer are skipped. The type check looks only
						// at the last three characters and ignores case, so "a.JPG" counts as an
						// image.
						if (name.length() > 4) {
							String sub = name.substring(name.length() - 3,
									name.length());

							if (sub.equalsIgnoreCase("jpg")) {
								mList.add(filePath);
							}
							if (sub.equalsIgnoreCase("mp3")) {
								mMp3List.add(filePath);
							}
						}
					}
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		player.stop();
		player.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		GlobalData.SetCurrentContext(AroundActivity.this);

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
