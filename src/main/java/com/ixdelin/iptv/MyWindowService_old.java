/*
 * Runs a background service that fetches a notice list over HTTP, filters it by Tools.ROOM_NUMBER
 * and scrolls each matching notice as a single-line marquee in a floating window at the top of the
 * screen. The response is split on "#" into records and each record on "--" into seven fields;
 * records whose send time has passed become maps in noticelist. Per-notice timers created by
 * excute push copies of a notice into the shared Danmuka list at its interval until its end time,
 * and Check_Danmuka passes the head of that list to the static handler whenever no marquee is
 * running. An hourly MyTask refetches the list, schedules timers for new contents, and cancels
 * timers and queued entries for contents that are gone.
 */
package com.ixdelin.iptv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixdelin.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWindowService_old extends Service {

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, the period of the MyTask refetch.
	 */
	private final int GET_TIME = 60 * 60 * 1000;// 定时时间
	private String GETOSDURL = "http://osd.example/cn/main/stb/?cmd=getosd&hotel_id=";// 请求API链接
	private List<Object> endtime = new ArrayList<Object>();
	/**
	 * The window fields are static because the static handler builds and attaches the marquee
	 * through them.
	 */
	private static WindowManager.LayoutParams wmParams;// 布局参数
	private static MarqueeText mFloatView;
	static WindowManager mWindowManager;
	/**
	 * Set in onCreate; the handler needs it to construct each new MarqueeText.
	 */
	private static Context context;
	private static LinearLayout mFloatLayout;
	/**
	 * ARGB value: alpha 0xf0 (240 of 255) over black, so the strip is nearly opaque.
	 */
	private static int DANMUKA_BG = 0xf0000000;// 弹幕背景颜色
	private String sumnotice;// 请求返回整个链接字符串
	private String[] detailurl;
	private Map<String, Object> updateMap;
	/**
	 * Parsed notices; a notice's index here is stored as "what" and used by excute to look up its
	 * interval.
	 */
	private static List<Map<String, Object>> noticelist;
	private List<Map<String, Object>> notice_updateList;
	/**
	 * Pending scroll requests, appended by the per-notice timer threads; Check_Danmuka only reads
	 * entry 0.
	 */
	static List<Map<String, Object>> Danmuka;
	private Timer send_danmuka_timer;
	private Timer check_danmuka_timer;// 弹幕检测定时器
	/**
	 * Keyed by notice content so MyTask can cancel a removed notice's timer and onDestroy can
	 * cancel them all.
	 */
	protected Map<String, Timer> mTimer;// 用来存储，然后管理timer
	private static String danmuka;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding yields no binder, so the service is only usable when started.
		return null;
	}

	public class MyBinder extends Binder {

		MyWindowService_old getService() {
			return MyWindowService_old.this;
		}
	}

	public void excute() {
		System.out.println("通过Binder得到Service的引用来调用Service内部的方法");
	}

	protected static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 291 shows the marquee, 292 hides it and detaches the window, 293
			// clears the text, 294 builds and starts a new marquee.
			if (msg.what == 291) {
				mFloatView.setVisibility(View.VISIBLE);
			} else if (msg.what == 292) {
				mFloatView.setVisibility(View.GONE);
				mFloatLayout.removeAllViews();
				mWindowManager.removeView(mFloatLayout);
			} else if (msg.what == 293) {// 清空文本
				mFloatView.setText("");
			} else if (msg.what == 294) {
				// Set first so Check_Danmuka, which posts only while isRun is false, stops posting
				// further 294 messages while this one plays.
				MarqueeText.isRun = true;
				mFloatView = new MarqueeText(context);
				mFloatView.setBackgroundColor(DANMUKA_BG);
				mFloatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * HomeActivity.SCALE);
				mFloatView.setSingleLine();
				mFloatView.setGravity(Gravity.TOP);
				mFloatLayout.removeAllViews();
				mFloatLayout.addView(mFloatView);
				DisplayMetrics metric = new DisplayMetrics();
				mWindowManager.getDefaultDisplay().getMetrics(metric);
				try {
					// removeView throws when the layout is not attached, as on the first scroll,
					// so the failure is swallowed and addView follows.
					mWindowManager.removeView(mFloatLayout);
				} catch (Exception e) {
					System.out.println("第一次滚动");
				}
				try {
					MarqueeText.flag = true;
					mWindowManager.addView(mFloatLayout, wmParams);
					// "content" and "times" come from the Bundle built in Check_Danmuka; "times"
					// must parse as an integer for Tools.times.
					danmuka = (String) msg.getData().get("content");
					mFloatView.setText(danmuka);
					MarqueeText.m = 0;
					Tools.times = Integer.valueOf(msg.getData().getString("times"));
				} catch (Exception e) {
					System.out.println("移除滚动字幕");
				}
				mFloatView.init(mWindowManager);
				mFloatView.startScroll();
				handler.sendEmptyMessage(291);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("滚动字幕服务开启--------------onStartCommand" + !MarqueeText.isRun);
		mTimer = new HashMap<String, Timer>();
		Danmuka = new ArrayList<Map<String, Object>>();
		check_danmuka_timer = new Timer();
		context = this;
		// Both tasks share this one Timer, whose single thread runs them one after another; the
		// first refetch comes 5 s after start, then hourly.
		check_danmuka_timer.schedule(new MyTask(), 5000, GET_TIME);
		noticelist = new ArrayList<Map<String, Object>>();
		createFloatView();
		check_danmuka_timer.schedule(new Check_Danmuka(), 2000, 1000);// 一秒检测一次列表里有没有新数据生成
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	private void createFloatView() {
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		initWindowParams();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.layout_float_window, null);
		// The download and parsing run off the main thread because they block on the network.
		new Thread() {
			@Override
			public void run() {
				sumnotice = downloadText(GETOSDURL + "20170901002").trim();
				sumnotice = getText(sumnotice);
				String[] sum = null;
				if (!sumnotice.equals("")) {
					sum = sumnotice.split("#");
				}
				try {
					for (int i = 0; i < sum.length; i++) {
						String[] b = sum[i].split("--");
						// Field 6 is the send time in epoch seconds, compared with
						// currentTimeMillis() / 1000.
						int send_t = Integer.parseInt(b[6]);
						if (System.currentTimeMillis() / 1000 >= send_t) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("start", b[0]);
							map.put("end", b[1]);
							map.put("content", b[2]);
							map.put("roll_times", b[3]);
							map.put("send_days", b[4]);
							map.put("latency_mimute", b[5]);
							map.put("send_time", b[6]);
							// End time = send time + 86400 × send_days; e.g. send time 1,000,000
							// with 2 days gives 1,172,800.
							map.put("end_time", Integer.valueOf(b[6].trim()) + 3600 * 24 * Integer.valueOf(b[4]));
							noticelist.add(map);
						}
					}
					// A second thread walks the list with sleeps, so timer creation is staggered
					// by 2.5 s per matching notice.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < noticelist.size(); i++) {
								flag = i;
								try {
									int start = Integer.parseInt((String) noticelist.get(i).get("start"));
									int end = Integer.parseInt((String) noticelist.get(i).get("end"));
									int room = Integer.parseInt(Tools.ROOM_NUMBER);
									// Room rule: start 0 targets every room; end 0 targets only
									// room start; otherwise the range is inclusive, so start 101,
									// end 110 matches room 105.
									if ((room == start && end == 0) || (start == 0) || (room >= start && room <= end)) {
										Thread.sleep(500);
										Tools.NOTICE_FLAG = false;
										excute(flag, noticelist.get(i).get("send_time"), noticelist.get(i).get("content"), noticelist.get(i).get("roll_times"), (int) noticelist.get(i).get("end_time"));
										Thread.sleep(2000);
									}
								} catch (Exception e) {
									System.out.println("休眠异常");
								}
							}
						}
					}).start();
				} catch (Exception e) {
					System.out.println("获取滚动字幕异常");
				}
			}
		}.start();
	}

	/**
	 * TYPE_PHONE lets the strip overlay other apps, and FLAG_NOT_FOCUSABLE leaves key input with
	 * the window underneath.
	 */
	private void initWindowParams() {
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Throws IOException only for a non-HTTP URL or a failure opening it; a non-200 reply or any
	 * later error returns null.
	 */
	public InputStream openHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("It is not an HTTP connection");
		}
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception e) {
		}
		return in;
	}

	/**
	 * Returns "" on any failure: a null stream makes the InputStreamReader constructor throw,
	 * which the catch below turns into an empty string.
	 */
	public String downloadText(String url) {
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		try {
			in = openHttpConnection(url);
		} catch (IOException e1) {
			return "";
		}
		String str = "";
		try {
			InputStreamReader isr = new InputStreamReader(in);
			int charRead;
			char[] inputBuffer = new char[BUFFER_SIZE];
			// Reads up to 2000 chars per call and appends them until read returns -1.
			while ((charRead = isr.read(inputBuffer)) > 0) {
				String readString = String.copyValueOf(inputBuffer, 0, charRead);
				str += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return str;
	}

	@Override
	public void onDestroy() {
		System.out.println("滚动字幕Service销毁");
		// Cancelling the shared Timer stops both MyTask and Check_Danmuka.
		if (check_danmuka_timer != null) {
			check_danmuka_timer.cancel();
		}
		// Cleared so a later start of the service can post 294 messages again.
		MarqueeText.isRun = false;
		try {
			mWindowManager.removeView(mFloatLayout);
		} catch (Exception e) {

		}
		// Stops every per-notice timer so no more entries are pushed to Danmuka.
		for (Map.Entry<String, Timer> entry : mTimer.entrySet()) {
			entry.getValue().cancel();
		}
		super.onDestroy();
	}

	/**
	 * Schedules a repeating push of this notice into Danmuka, starting immediately; index must
	 * still be the notice's position in noticelist, since the period is read from there.
	 */
	private void excute(final int index, final Object send_time, final Object content, final Object times, final int end_time) {
		send_danmuka_timer = new Timer();
		send_danmuka_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// After the notice's end time the task cancels itself instead of pushing.
				if(System.currentTimeMillis() / 1000<=end_time){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("send_time", send_time);
				map.put("what", index);
				map.put("content", content);
				map.put("times", times);
				map.put("end_time", end_time);
				Danmuka.add(map);
			}else{
				cancel();
			}
			}
		}, 0, Integer.valueOf((String) noticelist.get(index).get("latency_mimute")).intValue() * 60 * 1000);
		mTimer.put((String) content, send_danmuka_timer);
	}

	/**
	 * Runs every second from 2 s after start; it reads entry 0 without removing it and posts a 294
	 * message only when no marquee is running.
	 */
	class Check_Danmuka extends TimerTask {
		@Override
		public void run() {
			if (Danmuka.size() > 0 && !MarqueeText.isRun) {
				Message me = Message.obtain();
				me.what = 294;
				Bundle bun = new Bundle();
				bun.putString("send_time", (String)Danmuka.get(0).get("send_time"));
				bun.putInt("what", (Integer) Danmuka.get(0).get("what"));
				bun.putString("content", (String) Danmuka.get(0).get("content"));
				bun.putString("times", (String) Danmuka.get(0).get("times"));
				me.setData(bun);
				handler.sendMessage(me);
			}
		}
	}

	private int flag;// 当前处理的通知下标

	@SuppressWarnings("unchecked")
	private void addToTimerList() {
		int start = Integer.parseInt((String) noticelist.get(noticelist.size() - 1).get("start"));
		int end = Integer.parseInt((String) noticelist.get(noticelist.size() - 1).get("end"));
		int room = Integer.parseInt(Tools.ROOM_NUMBER);
		if ((room == start && end == 0) || (start == 0) || (room >= start && room <= end)) {
			Tools.NOTICE_FLAG = false;
			excute(noticelist.size() - 1, noticelist.get(noticelist.size() - 1).get("send_time"), noticelist.get(noticelist.size() - 1).get("content"), noticelist.get(noticelist.size() - 1).get("roll_times"),(int) noticelist.get(noticelist.size() - 1).get("end_time"));
		}
	}

	/**
	 * Rebuilds notice_updateList from a fresh download, then compares it with noticelist by
	 * content in both directions.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			if (notice_updateList == null) {
				notice_updateList = new ArrayList<Map<String, Object>>();
			} else {
				notice_updateList.clear();
			}
			try {
				sumnotice = downloadText(GETOSDURL + "20170901002").trim();
				sumnotice = getText(sumnotice);
				String[] sum = null;
				if (!sumnotice.equals("")) {
					sum = sumnotice.split("#");
					for (int i = 0; i < sum.length; i++) {
						String[] b = sum[i].split("--");
						int send_t = Integer.parseInt(b[6]);
						if (System.currentTimeMillis() / 1000 >= send_t) {
							updateMap = new HashMap<String, Object>();
							updateMap.put("start", b[0]);
							updateMap.put("end", b[1]);
							updateMap.put("content", b[2]);
							updateMap.put("roll_times", b[3]);
							updateMap.put("send_days", b[4]);
							updateMap.put("latency_mimute", b[5]);
							updateMap.put("send_time", b[6]);
							updateMap.put("end_time", Integer.valueOf(b[6].trim()) + 3600 * 24 *Integer.valueOf(b[4]));
							notice_updateList.add(updateMap);
						}
					}
				}
				for (int i = 0; i < notice_updateList.size(); i++) {
					int m = 0;
					String send = (String) notice_updateList.get(i).get("content");
					for (int j = 0; j < noticelist.size(); j++) {
						// containsValue checks every field of the map, not only "content", for the
						// new notice's content string.
						if (noticelist.get(j).containsValue(send)) {
							m = 1;
							break;
						}
					}
					if (m == 0) {// 如果有新数据出现
						System.out.println("有新的数据发出");
						noticelist.add(notice_updateList.get(i));
						addToTimerList();
					}
				}
				for (int i = 0; i < noticelist.size(); i++) {
					int n = 0;
					String send = (String) noticelist.get(i).get("content");
					for (int j = 0; j < notice_updateList.size(); j++) {
						if (notice_updateList.get(j).containsValue(send)) {
							n = 1;
							break;
						}
					}
					if (n == 0) {// 如果有数据被删除
						System.out.println("有数据被删除");
						// 不在本房间范围内的通知没有定时器
						Timer sendTimer = mTimer.get(send);
						if (sendTimer != null) {
							sendTimer.cancel();// 根据content取消发送弹幕
						}
						noticelist.remove(i);
						// Steps back so the element shifted into slot i after the removal is not
						// skipped.
						i--;
						for (int j = 0; j < Danmuka.size(); j++) {
							// Entry 0 is never removed here; it is the one Check_Danmuka passes to
							// the handler.
							if (Danmuka.get(j).get("content").equals(send) && j != 0) {
								Danmuka.remove(j);
								j--;
							}
						}
					}

				}
			} catch (Exception e) {
				System.out.println("获取滚动字幕失败");
			}

		}
	}

	/**
	 * Removes whitespace anywhere in the string, not only at the ends, so "a b" becomes "ab"; the
	 * empty check avoids substring on an empty string.
	 */
	public static String getText(String str) {// 去掉空白字符和开头的BOM
		String t = "";
		if (!str.equals("")) {
			Pattern p = Pattern.compile("\\s*");
			Matcher m = p.matcher(str);
			t = m.replaceAll("");
			char[] ch = t.substring(0, 1).toCharArray();
			// After whitespace removal, a leading U+FEFF character is dropped.
			if (ch[0] == 65279) {
				t = t.substring(1);
			}
		}
		return t;
	}
}
