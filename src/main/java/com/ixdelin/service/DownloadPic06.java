/*
 * Refreshes the local copy of the class 06 files: every start clears files/06, loads a name list
 * on a background thread, and passes it to a Handler that starts one download per accepted name
 * into files/06. Each successful download increments COUNT. Once COUNT reaches SUM_PICRESOURCE,
 * GetVerTimer.new_pic06ver is saved as "pic06ver" in the "vermsg" preferences. A failed download
 * is stopped and isDownloadPic06 cleared, and the version stays unsaved. onCreate prepares both
 * URLs and the preferences and must come before onStartCommand.
 */
package com.ixdelin.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.ixdelin.iptv.GetVerTimer;
import com.ixdelin.iptv.GlobalData;
import com.ixdelin.iptv.HomeActivity;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadPic06 extends Service {
	private SharedPreferences sp;
	private String GETPIC06URL = "http://media.example/cn/main/stb/?cmd=getpic&hotel_id=";
	private String DOWNLOADPIC06URL = "http://media.example/dbase/";
	/**
	 * Overwritten by every downloadFile call, so it refers only to the last download started.
	 */
	static public HttpHandler down_pic06;
	private int COUNT, SUM_PICRESOURCE;
	private String[] pic06_array;
	public static boolean isDownloadPic06 = false;
	private Toast toast;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The id is cut after four characters, giving .../dbase/2017/0901002/06/ as the base; the
		// list URL uses the full id and classify_id=6.
		DOWNLOADPIC06URL = DOWNLOADPIC06URL+"20170901002".substring(0, 4)+"/"+"20170901002".substring(4)+"/06/";
		GETPIC06URL = GETPIC06URL+"20170901002"+"&classify_id=6";
		
		sp = this.getSharedPreferences("vermsg", MODE_PRIVATE);
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Cleared on each start so counts from an earlier run do not carry over.
		COUNT = 0;
		SUM_PICRESOURCE = 0;
		new Thread(new Runnable() {
			public void run() {
				myDeleteFile(new File(getFilesDir().getPath() + "/06")); // 删除目录下的所有下载文件类似video,pic这样的文件

				String pic06_result = GetVerTimer.downloadText(GETPIC06URL);
				pic06_result = GetVerTimer.getText(pic06_result);

				// Without jpg or mp3 in the reply, no download starts and the saved version is
				// left alone.
				if (pic06_result.contains("jpg") || pic06_result.contains("mp3")) {

					// For example "a.jpg--b.jpg--c.mp3" yields three names and an expected total
					// of 3.
					pic06_array = pic06_result.split("--");
					SUM_PICRESOURCE = pic06_array.length;

					handler.sendEmptyMessage(291);
				}

			};
		}).start();

		return START_NOT_STICKY;
	}

	private void downloadFile(String url, final String path) {

		FinalHttp fh = new FinalHttp();

		// Holder that lets the callback reach the handle that download returns after the callback
		// is built.
		final HttpHandler[] handle = new HttpHandler[1];

		handle[0] = down_pic06 = fh.download(url, path, new AjaxCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				// integer percentage, widened to double
				double percent = 100 * current / count;
				// A single Toast is reused for all progress. For example, 50 of 200 bytes gives
				// 100*50/200 = 25, shown as 25.0%.
				if(toast == null)
				{
					toast = Toast.makeText(GlobalData.GetCurrentContext(), new File(path).getName()
							+ "下载中:" + percent + "%", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(HomeActivity.SCALE*70));
					toast.show();
					
				}else
				{
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)(HomeActivity.SCALE*70));
					toast.setText(new File(path).getName()
							+ "下载中:" + percent + "%");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				}
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				System.out.println("onSuccess" + path);// 下载成功
				// Successes are counted across all files of this run; with two names both must
				// succeed before the version is written.
				COUNT++;
				if (COUNT == SUM_PICRESOURCE) {
					isDownloadPic06 = false;
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("pic06ver", GetVerTimer.new_pic06ver);
					ed.commit();
				}

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Stops just this download; because it never counts as a success, the total is not
				// reached and the version is not written.
				handle[0].stop();
				isDownloadPic06 = false;
				System.out.println("onFailure /06 " + strMsg); // 下载失败
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	/**
	 * Created during construction of the service, so it runs on that thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 291:

				for (int i = 0; i < pic06_array.length; i++) {

					File file = new File(getFilesDir().getPath() + "/06");
					if (!file.exists()) {
						file.mkdir();
					}

					// Names resolving outside files/06 are skipped and removed from the expected
					// total, so the remaining files can still complete it.
					if (!isInsideFolder(file, new File(file, pic06_array[i]))) {
						SUM_PICRESOURCE--;
						continue;
					}

					downloadFile(DOWNLOADPIC06URL + pic06_array[i], getFilesDir().getPath() + "/06/"
							+ pic06_array[i]);
				}
				break;
			default:
				break;

			}
		};
	};

	/**
	 * The separator appended to the base keeps a path like files/06x from matching. Canonical form
	 * resolves "..", and an IOException returns false.
	 */
	private boolean isInsideFolder(File folder, File target) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Children are deleted before their folder; root itself remains. A null listing ends the
	 * recursion, and delete failures are swallowed.
	 */
	private void myDeleteFile(File root) {
		
		File files[] = root.listFiles();
		if(files != null)
		{
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					myDeleteFile(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						// For a plain file listFiles returns null, so this call does nothing
						// before the delete.
						myDeleteFile(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

}
