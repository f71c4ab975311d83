/*
 * Periodic task that polls the hotel's version endpoint and compares the returned versions with
 * those stored in the "vermsg" preferences. For changed items it starts a download service or
 * fetches the data on a background thread. Each run shows a status toast, then parses a
 * "--"-separated version list of at least 17 fields into the static old_/new_ pairs before acting.
 * Wifi settings, server addresses and the program list are fetched on their own threads and saved
 * to the "msg" preferences. The handler shows the toast, shows the upgrade dialog and applies wifi
 * changes on the thread that built this task.
 */
package com.ixdelin.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.ixdelin.service.DownLoadApk;
import com.ixdelin.service.DownLoadBackImage;
import com.ixdelin.service.DownLoadVideo;
import com.ixdelin.service.DownloadPic01;
import com.ixdelin.service.DownloadPic02;
import com.ixdelin.service.DownloadPic03;
import com.ixdelin.service.DownloadPic04;
import com.ixdelin.service.DownloadPic05;
import com.ixdelin.service.DownloadPic06;
import com.ixdelin.service.DownloadPic07;
import com.ixdelin.service.DownloadPic08;
import com.ixdelin.service.DownloadPic09;
import com.ixdelin.service.DownloadPic10;
import com.ixdelin.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class GetVerTimer extends TimerTask {

	// 下载广告版本信息(更新图片)
	
	// 图片下载版本号
	public static String old_osdver, new_osdver;
	/**
	 * Versions for ten image slots, filled from fields 7 to 16 of the version list.
	 */
	public static String old_pic01ver, old_pic02ver, old_pic03ver, old_pic04ver, old_pic05ver, old_pic06ver, old_pic07ver, old_pic08ver, old_pic09ver, old_pic10ver;
	public static String new_pic01ver, new_pic02ver, new_pic03ver, new_pic04ver, new_pic05ver, new_pic06ver, new_pic07ver, new_pic08ver, new_pic09ver, new_pic10ver;
	// 视频下载版本号
	public static String old_videover, new_videover;
	// 应用程序更新版本号
	public static String old_apkver, new_apkver;
	// 服务器IP地址更新版本号
	public static String old_server_ipver, new_server_ipver;
	// 节目单更新版本号
	public static String old_prgver, new_prgver;
	// 默认背景图更新版本号
	public static String old_backver, new_backver;
	public static String old_wifiver, new_wifiver;
	
	/**
	 * versp ("vermsg") holds the last applied version of each item. msgsp ("msg") holds fetched
	 * content such as wifi credentials, server addresses and the raw program list.
	 */
	private SharedPreferences versp, msgsp;

	/**
	 * Each base URL has the hotel id appended once, in the constructor.
	 */
	private String GETVERSIONURL = "http://tvservice.example/cn/main/stb/?cmd=getver&hotel_id="; 
	private String GETIPURL = "http://tvservice.example/cn/main/stb/?cmd=getserviceip&hotel_id="; 
	private String GETPRGURL = "http://tvservice.example/cn/main/stb/?cmd=getprogram&hotel_id="; 
	private String GETWIFI = "http://tvservice.example/cn/main/stb/?cmd=getwifi&hotel_id=";
	private Context context;
	public static HttpHandler down_handler;

	// 节目单传如list集合
	public static List<Map<String, String>> PRG = new ArrayList<Map<String, String>>();
	/**
	 * Per instance: once this task has requested the upgrade dialog, later runs of the same task
	 * do not request it again.
	 */
	private boolean isShowUpdate = true;

	/**
	 * The handler field is created during construction with no Looper argument, so it binds to the
	 * constructing thread, which must have a Looper. run casts context to Activity, so an Activity
	 * must be passed.
	 */
	public GetVerTimer(Context context, String HOTEL_ID) {
		this.context = context;
		versp = context.getSharedPreferences("vermsg", Context.MODE_PRIVATE);
		msgsp = context.getSharedPreferences("msg", Context.MODE_PRIVATE);
		this.GETVERSIONURL += HOTEL_ID;
		this.GETIPURL += HOTEL_ID;
		this.GETPRGURL += HOTEL_ID;
		this.GETWIFI += HOTEL_ID;
	}

	@Override
	public void run() {
		// 每当定时时间一到,就会调用run方法
		// 下载版本信息(升级图片,视频,应用程序等)
		handler.sendEmptyMessage(0x125);//提示后台下载  Service is running
		// downloadText returns "" on any network failure. That fails the "--" check below and ends
		// the run with nothing changed.
		String result = downloadText(GETVERSIONURL);
		// At least 17 fields are needed because indexes 0 to 16 are read below. getText strips
		// whitespace and a leading BOM before the split.
		if (result.contains("--") && getText(result).split("--").length >= 17) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posted through runOnUiThread because run executes on the Timer thread.
					WelcomeVideoActivity.handler.sendEmptyMessage(0x123);
				}
			});

			// Field order: 0 background, 1 app version, 2 wifi, 3 video, 4 server addresses, 5
			// program list, 6 osd, 7 to 16 image slots 01 to 10.
			String[] ver_arrays = getText(result).split("--");

			// 默认关于我们背景图版本号
			old_backver = versp.getString("backver", "null");
			new_backver = ver_arrays[0];

			// 应用程序版本更新
			old_apkver = getVersionName();
			// The app version is compared with the installed versionName, not with a stored
			// preference.
			new_apkver = ver_arrays[1];

			// A missing stored version defaults to the text "null", so on the first run any other
			// server value counts as changed.
			old_wifiver = versp.getString("wifiver", "null");
			new_wifiver = ver_arrays[2];

			old_videover = versp.getString("videover", "null");
			new_videover = ver_arrays[3];

			// 服务器IP地址更新检查
			old_server_ipver = versp.getString("server_ipver", "null");
			new_server_ipver = ver_arrays[4];

			// 节目单版本更新
			old_prgver = versp.getString("prgver", "null");
			new_prgver = ver_arrays[5];

			old_osdver = versp.getString("osdver", "null");
			new_osdver = ver_arrays[6];

			old_pic01ver = versp.getString("pic01ver", "null");
			new_pic01ver = ver_arrays[7];

			old_pic02ver = versp.getString("pic02ver", "null");
			new_pic02ver = ver_arrays[8];

			old_pic03ver = versp.getString("pic03ver", "null");
			new_pic03ver = ver_arrays[9];

			old_pic04ver = versp.getString("pic04ver", "null");
			new_pic04ver = ver_arrays[10];

			old_pic05ver = versp.getString("pic05ver", "null");
			new_pic05ver = ver_arrays[11];

			old_pic06ver = versp.getString("pic06ver", "null");
			new_pic06ver = ver_arrays[12];

			old_pic07ver = versp.getString("pic07ver", "null");
			new_pic07ver = ver_arrays[13];

			old_pic08ver = versp.getString("pic08ver", "null");
			new_pic08ver = ver_arrays[14];

			old_pic09ver = versp.getString("pic09ver", "null");
			new_pic09ver = ver_arrays[15];

			old_pic10ver = versp.getString("pic10ver", "null");
			new_pic10ver = ver_arrays[16];

			if (!old_backver.equals(new_backver)) {
				// The service starts only when its flag is clear. Here the flag is only read, not
				// set.
				if (!DownLoadBackImage.isDownloadBack) {
					context.startService(new Intent(context, DownLoadBackImage.class));
				}
			}
			if (!old_wifiver.equals(new_wifiver)) {
				// The wifi fetch runs on its own thread. Its result returns through handler
				// message 0x124, where it is applied and wifiver is saved.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String Wifi_Result = downloadText(GETWIFI);
				
						Wifi_Result = getText(Wifi_Result);
						if (Wifi_Result.contains("--")) {
							String[] Wifi_Array = Wifi_Result.split("--");
							// Only an exact "name--password" pair is accepted. Any other shape is
							// ignored without saving wifiver, so the fetch is retried on the next
							// run.
							if (Wifi_Array.length == 2) {
								SharedPreferences.Editor ed = msgsp.edit();
								ed.putString("wifi_name", Wifi_Array[0]);
								ed.putString("wifi_password", Wifi_Array[1]);
								ed.commit();
								Message msg = Message.obtain();
								msg.what = 0x124;
								Bundle bun = new Bundle();
								bun.putString("name", Wifi_Array[0]);
								bun.putString("pwd", Wifi_Array[1]);
								// When both name and password are "0", show is set to "false",
								// otherwise "true". The credentials are saved in either case.
								if (Wifi_Array[0].equals("0") && Wifi_Array[1].equals("0")) {
									bun.putString("show", "false");
								} else {
									bun.putString("show", "true");
								}
								msg.setData(bun);
								handler.sendMessage(msg);
							}
						}
					}
				}).start();
			}
			// serverIPUpdate
			if (!old_server_ipver.equals(new_server_ipver)) {// 服务器版本更新提示
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String Ip_Result = downloadText(GETIPURL);
							Ip_Result = getText(Ip_Result);
							// The raw reply is saved before it is split, so it is stored even if
							// it turns out to have fewer than six fields.
							SharedPreferences.Editor ed = msgsp.edit();
							ed.putString("ip", Ip_Result);
							ed.commit();
							String[] Ip_Array = Ip_Result.split("--");

							// For "a--b--c--d--e--f" this maps hls=a through ot3=f. Fewer than six
							// fields throws before server_ipver is saved, so the update is retried
							// on the next run.
							Tools.IPList.put("hls", Ip_Array[0]);
							Tools.IPList.put("vod", Ip_Array[1]);
							Tools.IPList.put("ins", Ip_Array[2]);
							Tools.IPList.put("ot1", Ip_Array[3]);
							Tools.IPList.put("ot2", Ip_Array[4]);
							Tools.IPList.put("ot3", Ip_Array[5]);
							SharedPreferences.Editor ver = versp.edit();
							ver.putString("server_ipver", new_server_ipver);
							ver.commit();
						} catch (Exception e) {
							System.out.println("解析服务器地址Error" + e.getMessage().toString());
						}
					}
				}).start();

			}

			// program
			if (!old_prgver.equals(new_prgver)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// PRG is emptied before the download. Readers see an empty list until
							// parsing finishes, and it stays empty if the fetch fails.
							if (null == PRG) {
								PRG = new ArrayList<Map<String, String>>();
							} else {
								PRG.clear();
							}
							String Prg_Result = downloadText(GETPRGURL);
							Prg_Result = getText(Prg_Result);
							SharedPreferences.Editor ed = msgsp.edit();
							ed.putString("prg", Prg_Result);
							ed.commit();
							// Entries are split on "#" and fields on "--". Entries with fewer than
							// four fields are skipped and extra fields are ignored, so
							// "5--News--u--g#bad" yields one map {num=5, name=News, url=u,
							// group=g}. Spaces in names are already gone because of getText.
							String[] Prg_array = Prg_Result.split("#");
							for (int i = 0; i < Prg_array.length; i++) {
								String[] msg = Prg_array[i].split("--");
								if (msg.length < 4) {
									continue;
								}
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("num", msg[0]);
								map.put("name", msg[1]);
								map.put("url", msg[2]);
								map.put("group", msg[3]);
								PRG.add(map);
							}

							// prgver is saved only when the fetch and parse complete without an
							// exception.
							SharedPreferences.Editor ver = versp.edit();
							ver.putString("prgver", new_prgver);
							ver.commit();
						} catch (Exception e) {
							System.out.println("解析节目单Error" + e.getMessage().toString());
						}
					}
				}).start();
			}

			// pic01
			if (!old_pic01ver.equals(new_pic01ver)) {
				// The flag is set right after starting the service, so later runs skip this slot
				// while it stays set. The same pattern repeats for slots 02 to 10.
				if (!DownloadPic01.isDownloadPic01) {
					context.startService(new Intent(context, DownloadPic01.class));
					DownloadPic01.isDownloadPic01 = true;
				}
			}

			// videoUpdate
			if (!old_videover.equals(new_videover)) {
				// Unlike the image slots, this code reads the video flag but never sets it.
				if (!DownLoadVideo.isDownloadVideo) {
					System.out.println("开始下载视频----------");
					context.startService(new Intent(context, DownLoadVideo.class));
				}
			}

			// pic02
			if (!old_pic02ver.equals(new_pic02ver)) {
				if (!DownloadPic02.isDownloadPic02) {
					context.startService(new Intent(context, DownloadPic02.class));
					DownloadPic02.isDownloadPic02 = true;
				}
			}

			// pic03
			if (!old_pic03ver.equals(new_pic03ver)) {
				if (!DownloadPic03.isDownloadPic03) {
					context.startService(new Intent(context, DownloadPic03.class));
					DownloadPic03.isDownloadPic03 = true;
				}
			}

			// pic04
			if (!old_pic04ver.equals(new_pic04ver)) {
				if (!DownloadPic04.isDownloadPic04) {
					context.startService(new Intent(context, DownloadPic04.class));
					DownloadPic04.isDownloadPic04 = true;
				}
			}

			// pic05
			if (!old_pic05ver.equals(new_pic05ver)) {
				if (!DownloadPic05.isDownloadPic05) {
					context.startService(new Intent(context, DownloadPic05.class));
					DownloadPic05.isDownloadPic05 = true;
				}
			}

			// pic06
			if (!old_pic06ver.equals(new_pic06ver)) {
				if (!DownloadPic06.isDownloadPic06) {
					context.startService(new Intent(context, DownloadPic06.class));
					DownloadPic06.isDownloadPic06 = true;
				}
			}

			// pic07
			if (!old_pic07ver.equals(new_pic07ver)) {
				if (!DownloadPic07.isDownloadPic07) {
					context.startService(new Intent(context, DownloadPic07.class));
					DownloadPic07.isDownloadPic07 = true;
				}
			}

			// pic08
			if (!old_pic08ver.equals(new_pic08ver)) {
				if (!DownloadPic08.isDownloadPic08) {
					context.startService(new Intent(context, DownloadPic08.class));
					DownloadPic08.isDownloadPic08 = true;
				}
			}

			// pic09
			if (!old_pic09ver.equals(new_pic09ver)) {
				if (!DownloadPic09.isDownloadPic09) {
					context.startService(new Intent(context, DownloadPic09.class));
					DownloadPic09.isDownloadPic09 = true;
				}
			}

			// pic10
			if (!old_pic10ver.equals(new_pic10ver)) {
				if (!DownloadPic10.isDownloadPic10) {
					context.startService(new Intent(context, DownloadPic10.class));
					DownloadPic10.isDownloadPic10 = true;
				}
			}

			// apkUpdate
			if (!old_apkver.equals(new_apkver)) {// 应用程序版本更新提示
				// The stored app version isn't updated here. Only isShowUpdate stops repeat
				// prompts from this instance.
				if (isShowUpdate) {
					isShowUpdate = false;
					handler.sendEmptyMessage(0x123);
				}
			}
		}
	}

	private void downloadFile(String from, final String to) {
		FinalHttp fh = new FinalHttp();
		down_handler = fh.download(from, "", new AjaxCallBack<File>() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {

				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				System.out.println("onFailure" + to);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void myDeleteFile(File root) {
		File[] files = root.listFiles();
		if (null != files) {
			for (File f : files) {
				if (f.isDirectory()) {
					myDeleteFile(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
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

	/**
	 * Reads the whole body as text in 2000-character chunks, using the platform default charset.
	 * If the connection fails, the null stream makes the reader constructor throw, and the empty
	 * catch returns "". A read error partway returns the text read so far, trimmed.
	 */
	public static String downloadText(String url) {
		String str = "";
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		try {
			in = openHttpConnection(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			InputStreamReader isr = new InputStreamReader(in);

			int charRead;

			char[] inputBuffer = new char[BUFFER_SIZE];
			while ((charRead = isr.read(inputBuffer)) > 0) {
				String readString = String.copyValueOf(inputBuffer, 0, charRead);
				str += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
		} catch (Exception e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return str.trim();
	}

	/**
	 * Applies 3-second connect and read timeouts. Returns the body stream only on HTTP 200, and
	 * null for any other status or a failure while connecting. It throws only when the URL is
	 * malformed or not HTTP.
	 */
	public static InputStream openHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection))

			throw new IOException("It is not an HTTP connection");

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setConnectTimeout(3000);
			httpConn.setReadTimeout(3000);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			System.out.println("Error connecting   " + urlString);
		}
		return in;
	}

	// 去掉所有空白字符和开头的BOM
	public static String getText(String str) {
		String s = "";
		if (!str.equals("")) {
			// The pattern removes whitespace anywhere in the text, so " 1 -- 2\n" becomes "1--2".
			// An empty input returns "".
			s = str.replaceAll("\\s*", "");
			char[] ch = s.substring(0, 1).toCharArray();
			if (ch[0] == 65279)
				s = s.substring(1);
		}
		return s;
	}
	
	/**
	 * Returns "" if the package lookup fails, which makes any server app version count as new.
	 */
	private String getVersionName() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Handles three message codes: 0x123 shows the upgrade dialog, 0x124 applies wifi settings,
	 * and 0x125 shows the running toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				GlobalData application = (GlobalData) context.getApplicationContext();
				// Versions are parsed as numbers and divided by 100, so "205" shows as 2.05. If
				// parsing new_apkver fails, old_apkver is not parsed, and both stay 0.
				double new_ver = 0, old_ver = 0;
				try {
					new_ver = Double.parseDouble(new_apkver) / 100d;
					old_ver = Double.parseDouble(old_apkver) / 100d;
				} catch (Exception e) {
				}
				DecimalFormat df = new DecimalFormat("#.00");
				String v = df.format(new_ver);
				// DecimalFormat "#.00" renders zero as ".00", so a zero new version is replaced
				// with "0.00".
				if (new_ver == 0)
					v = "0.00";
				// The dialog uses the context an activity last registered with GlobalData rather
				// than this task's context. It can't be cancelled. The positive button starts
				// DownLoadApk and the negative button does nothing.
				new AlertDialog.Builder(GlobalData.GetCurrentContext()).setTitle("提示")
						.setMessage("有新版本:" + v + ",升级?当前版本号:" + df.format(old_ver)).setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startService(new Intent(context, DownLoadApk.class));
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			if (msg.what == 0x124) {
				//切换wifi
				HomeActivity.SetWifi(msg.getData().getString("name"),msg.getData().getString("pwd"),msg.getData().getString("show"));
				// wifiver is saved only after SetWifi returns, on the handler's thread.
				SharedPreferences.Editor ver = versp.edit();
				ver.putString("wifiver", new_wifiver);
				ver.commit();
			}
			if(msg.what == 0x125){
				//提示后台已经在下载
				Toast toast=Toast.makeText(context, "Download Service is running......", Toast.LENGTH_SHORT);
				// Places the toast 70 units above the bottom, scaled by HomeActivity.SCALE.
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (70 * HomeActivity.SCALE));
				toast.show();
			}
		}
	};
}
