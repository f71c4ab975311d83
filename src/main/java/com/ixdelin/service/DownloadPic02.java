/*
 * Refreshes the files in the app's private "02" folder. Each start empties the folder, then a
 * worker thread fetches a "--"-separated list of names from the getpic endpoint and messages the
 * handler, which starts one asynchronous download per name. The worker sets SUM_PICRESOURCE and
 * the download callbacks count successes in COUNT; when the two meet, GetVerTimer.new_pic02ver is
 * committed as "pic02ver" in the "vermsg" preferences. This class only ever sets the static
 * isDownloadPic02 flag to false: on completion, on a failed download and on a rejected name.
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

public class DownloadPic02 extends Service {

	private String GETPIC02URL = "http://www.media-portal.example/cn/main/stb/?cmd=getpic&hotel_id=";
	private String DOWNLOADPIC02URL = "http://www.media-portal.example/dbase/";
	private Toast toast;
	private int SUM_PICRESOURCE;
	private int COUNT;
	private String pic02_array[];
	public static HttpHandler down_pic02;
	public static boolean isDownloadPic02 = false;
	
	private SharedPreferences sp;
	
    /**
     * Built with no Looper while the service is constructed on the main thread, so the loop and
     * every downloadFile call run there, not on the worker thread.
     */
    Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			if (msg.what == 291) {

				for (int i = 0; i < pic02_array.length; i++) {

					File file = new File(getFilesDir().getPath() + "/02");
					if (!file.exists()) {
						file.mkdir();
					}

					// A name that resolves outside /02, such as "../x.jpg", is skipped and never
					// counted, so COUNT cannot reach SUM_PICRESOURCE and the version is not saved
					// in this run.
					if (!isInsideFolder(file, new File(file, pic02_array[i]))) {
						isDownloadPic02 = false;
						continue;
					}

					downloadFile(DOWNLOADPIC02URL + pic02_array[i],
							getFilesDir().getPath() + "/02/" + pic02_array[i]);

				}

			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		
		// onCreate runs once per instance, so these suffixes are appended once; the id is split
		// after its fourth character, giving ".../dbase/2017/0901002/02/".
		DOWNLOADPIC02URL += "20170901002".substring(0, 4)+"/"+"20170901002".substring(4) +"/02/";
		GETPIC02URL += "20170901002" + "&classify_id=2";
		
		sp = getSharedPreferences("vermsg",MODE_PRIVATE);
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		COUNT = 0;
		SUM_PICRESOURCE = 0;
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				// The folder itself is kept; only its contents go, so old files are gone even when
				// the new list holds no "jpg" or "mp3" name.
				myDeleteFile(new File(
						getFilesDir().getPath() + "/02"));
				String pic02_result = GetVerTimer.downloadText(GETPIC02URL);
				pic02_result = GetVerTimer.getText(pic02_result);
				if (pic02_result.contains("jpg")
						|| pic02_result.contains("mp3")) {
					pic02_array = pic02_result.split("--");
					SUM_PICRESOURCE = pic02_array.length;

					handler.sendEmptyMessage(291);

				}
			}
		}).start();
		
		
		return START_NOT_STICKY;
	}
	private void downloadFile(String url, final String filepath) {

		FinalHttp fh = new FinalHttp();

		// A one-element array lets the callback, which is built before download returns, reach the
		// handler that download returns.
		final HttpHandler[] handle = new HttpHandler[1];
		System.out.println(url + "   下载路径");

		handle[0] = down_pic02 = fh.download(url, filepath, new AjaxCallBack<File>() {
			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				GlobalData global = (GlobalData) getApplicationContext();
				// The division is done in long arithmetic before widening to double, so 50 of 200
				// bytes gives 25 and shows as "25.0%".
				double percent = current * 100 / count;

				if (toast == null) {
					toast = Toast.makeText(global.GetCurrentContext(),
							new File(filepath).getName() + "下载中:"
									+ percent + "%", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (70 * HomeActivity.SCALE));
					toast.show();
				} else {

					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (70 * HomeActivity.SCALE));
					toast.setText(new File(filepath).getName()
							+ "下载中:" + percent + "%");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();

				}
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				System.out.println("onSuccess" + filepath);
				COUNT++;
				// With 3 listed names, only the third onSuccess commits; a failure or a skipped
				// name leaves the stored version as it was.
				if (COUNT == SUM_PICRESOURCE) {
								isDownloadPic02 = false;
								SharedPreferences.Editor ed = sp.edit();
								ed.putString("pic02ver", GetVerTimer.new_pic02ver);
								ed.commit();
								
							}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Stops this file's own download; down_pic02 holds only the latest one started.
				handle[0].stop();
				isDownloadPic02 = false;
				System.out.println("onFailure /02 " + strMsg);
				super.onFailure(t, errorNo, strMsg);
			}

		});

	}
	private boolean isInsideFolder(File folder, File target) {
		try {
			// The trailing separator keeps a sibling such as "/02x" from matching "/02"; a path
			// that cannot be resolved counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes everything under root, but not root itself; listFiles returns null for a missing
	 * folder or a plain file, which ends the recursion.
	 */
	private void myDeleteFile(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹

					myDeleteFile(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else { // 如果是文件，删除

					if (f.exists()) {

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
