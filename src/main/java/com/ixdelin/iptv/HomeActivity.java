/*
 * Runs the home screen of a set-top launcher: it scales a six-button menu to the display, shows a
 * clock, the day's weather and a guest greeting, and opens the other screens, the submenus and the
 * service requests. java.util.Timer threads read cached settings, tick the clock and poll the
 * weather, then hand results to the main thread through the Handler's numbered messages or
 * runOnUiThread, while Volley callbacks, already on the main thread, update views directly. Shared
 * state lives in fields such as langflag, the dialog strings, week, date1, Wea_Map, name and
 * isBirthday. onCreate must find the views before scaling them, and must create msgsp and mQueue
 * before the timers that read them fire.
 */
package com.ixdelin.iptv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixdelin.bill.Bill;
import com.ixdelin.bill.mStringRequest;
import com.ixdelin.control.Main_Control;
import com.ixdelin.main.FilmActivity;
import com.ixdelin.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onCreate wires the views and starts the timers and services, onResume reloads the background and
 * registers with GlobalData, and onDestroy cancels the four named timers and tears down the
 * services and web content.
 */
public class HomeActivity extends Activity {

	// 添加酒店ID
	public static final String HOTEL_ID = "YOUR_HOTEL_ID";
	public static String HOTEL_NAME = "示例酒店";
	public static boolean flag = true;
	/**
	 * True while the Chinese labels are showing; message 291 flips it on each language switch.
	 */
	public static boolean langflag = true;
	private TextView btn_info, btn_live, btn_vod, tips1, tips2, tips3,
			hotel_service, control, my_service;
	private TextView welcome, time;
	/**
	 * Static, like context, resources and hotel_main, so the static SetWifi and InitLogo can reach
	 * the views of the most recently created instance.
	 */
	private static TextView WIFI;
	private String week;
	private ListView ser_list, vod_list;
	private List<String> ser_sort, vod_sort, con_sort;
	private List<Integer> ser_imag, vod_imag, con_imag;
	private WebView web, guest_web;
	private static Context context;
	private Intent window, camera;
	private ImageView weather_icon;
	private LinearLayout wifi, bt_bkground, wel_linear;
	private EditText wifi_name, wifi_pwd;
	private Button wifi_btn;
	private SharedPreferences wifi_share;
	private Menu_Adapter ser_adapter, vod_adapter, con_adapter;
	private TextView weather;
	private RequestQueue mQueue;
	private Timer Time_timer, Weather_timer, GetGuestMsg, GetAllMsg;
	private SharedPreferences msgsp; // msg为缓存文件，
	/**
	 * Real display width divided by 1920, set in InitPx; every pixel size there is a value sized
	 * for a 1920-wide screen, multiplied by this factor.
	 */
	public static float SCALE = 1.0f;
	static Resources resources;
	private Toast test;
	/**
	 * Written by the clock timer thread and read by message 1929 to format the displayed time.
	 */
	public static Date date1;
	private final String Eng = "        Welcome to Example hotel , we would like to offer you the comfortable room, delic- ious food , entertainment service like tea house, chess and card room. We will serve for you  with all sincerity. Wish you have a pleasant stay.";

	/**
	 * Rebuilt on each switch to English; it names the guest only when the guest interface is on
	 * and a non-empty sex was received.
	 */
	private String Eng_Msg;

	private String Chi = "        您好，欢迎入住示例酒店，我们将竭诚为您服务！酒店为您提供温馨舒适的客房、 美味可口的特色餐饮及茶坊、棋牌等娱乐设施。 祝您入住愉快。";

	/**
	 * The language handler overwrites the dialog strings in place, so any dialog built later uses
	 * whichever language is current when it is shown.
	 */
	private String TITLE = "提示", MESSAGECL = "是否发送打扫房间请求?", MESSAGELE = "是否发送退房请求?",
			POSBTN = "发送", NEGBTN = "取消", SUCCESS_CL = "清洁房间请求成功,请耐心等待",
			FAIL_CL = "清洁房间请求发送失败,请稍后再试", SUCCESS_LE = "退房请求成功",
			FAIL_LE = "退房请求失败,请稍后再试", OK = "确定", C_HOTEL_INTRO = "酒店介绍",
			C_TV = "电视节目", C_VOD = "点播节目", C_HOTEL_SER = "酒店服务", C_HOTEL_CON = "客房控制",
			C_HOTEL_INFO = "我的信息", E_HOTEL_INTRO = "Introduction",
			E_TV = "Live TV", E_VOD = "VOD", E_HOTEL_SER = "Hotel Service",
			E_HOTEL_CON = "Room Control", E_HOTEL_INFO = "My information";
	private String Chi_bir = "        祝您生日快乐，欢迎入住示例酒店，我们将竭诚为您服务！酒店为您提供温馨舒适的客房、美味可口的特色餐饮及茶坊、棋牌等娱乐设施。祝您入住愉快。";

	private String TIME_URL = "http://hoteltv.example/time.php";
	private String GET_WEATHER = "http://weather.example/main/weather/?cmd=getweather&city=";
	/**
	 * Polled with type=13 after a cleaning or checkout request to read its result; REQUEST_URI is
	 * the path the request itself goes to.
	 */
	private String SEND_URI = "/jgxt/lvyun/stb/?roomno=";

	private String AREA = "成都", WIFI_NAME = "chengdu", WIFI_PWD = "YOUR_WIFI_PASSWORD";
	/**
	 * Progress through the remote sequence UP, DOWN, LEFT, RIGHT: 1 after UP, 3 after DOWN, 7
	 * after LEFT, and RIGHT at 7 triggers the refresh.
	 */
	private int netset_mask = 0;

	private String name = "", sex = "";
	private boolean isBirthday = false;

	/**
	 * A clock reading in milliseconds at or below this value counts as not yet set: the time label
	 * is blanked and no week or weather is computed.
	 */
	private long ABS_TIME = 1490920913000L;
	/**
	 * Lets the first valid clock tick start the self-rescheduling weather task exactly once.
	 */
	private boolean getWeatherFlag = true;

	private long ld = 0, local = 0, TIME = 60 * 60 * 24L;
	/**
	 * COUNT counts weather-task runs since the last request, and a new request goes out when it
	 * equals index; index is 25 after a failure and 18000 after a success.
	 */
	private int COUNT = 0, index = 25;
	private final int DELAY = 1000;
	private String REQUEST_URI = "/jgxt/lvyun/stb/?roomno=";
	private final int Msg_Length = 3;
	private String NAME;

	/**
	 * Weather rows keyed by the weekday name sent by the server; each value holds the row's first
	 * four fields in order, and the handler reads index 0 as the description and index 1 as the
	 * text shown before ℃.
	 */
	private Map<String, List<String>> Wea_Map;

	OsdService myService;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Stored statically before FindId and the timers, so static helpers, adapters and timer
		// callbacks can all use it.
		context = this;
		FindId();

		// getLocalMsg reads this at once on its own thread, so it has to be assigned before that
		// zero-delay task is scheduled below.
		msgsp = getSharedPreferences("msg", Context.MODE_PRIVATE);

		// Shared by the guest and weather requests; check_vod_connect builds its own queue.
		mQueue = Volley.newRequestQueue(context);// 新建请求序列

		// 缓存 IP 、PRG等本地信息
		new Timer().schedule(new getLocalMsg(), 0);

		resources = this.getResources();

		// Needs the views assigned by FindId; scales the text sizes, the weather icon and two
		// bottom margins.
		InitPx();

		Wea_Map = new HashMap<String, List<String>>();

		Time_timer = new Timer();
		Weather_timer = new Timer();
		GetGuestMsg = new Timer();
		GetAllMsg = new Timer();
		// Ticks every second after 200 ms; each tick posts the time or blanks it, and the first
		// valid tick also starts the weather task.
		Time_timer.schedule(new getTime_New(), 200, 1000);// 计时器

		// Default greeting until the guest request replaces it.
		welcome.setText("尊敬的宾客:" + "\n" + Chi);
		window = new Intent(this, OsdService.class);

		// Once the service binds, the connection callback calls excute on it; BIND_AUTO_CREATE
		// creates the service if it is not running.
		bindService(window, connection, Context.BIND_AUTO_CREATE);
		camera = new Intent(this, MyCamera.class);
		startService(camera);

		// Guest details are requested once after DELAY (one second); the cached-setting refresh
		// follows at 1.5 seconds.
		GetGuestMsg.schedule(new getGuestMessage(), DELAY);
		GetAllMsg.schedule(new GetVerTimer(context, HOTEL_ID), 1500);
		ser_list.setOnItemClickListener(new ser_list_Click());
		vod_list.setOnItemClickListener(new vod_list_click());
		// Must run before any UP press, because the language switch rewrites the lists created
		// here.
		_getData();
		btn_info.setText(C_HOTEL_INTRO);
		btn_live.setText(C_TV);
		btn_vod.setText(C_VOD);
		hotel_service.setText(C_HOTEL_SER);
		control.setText(C_HOTEL_CON);
		my_service.setText(C_HOTEL_INFO);
		langflag = true;
		// The hint is in the language that UP would switch to, so the Chinese labels come with an
		// English hint.
		tips1.setText("    Press ");
		tips2.setText("\"UP\"");
		tips3.setText(" Key  to  Switch  Language");

		// 左侧单机事件
		btn_info.setOnClickListener(new click());
		btn_live.setOnClickListener(new click());
		// Buttons without a case in click, such as this one and the service button, do nothing
		// when clicked; their submenus open through focusChange.
		btn_vod.setOnClickListener(new click());
		my_service.setOnClickListener(new click());
		hotel_service.setOnClickListener(new click());
		control.setOnClickListener(new click());
		wifi_btn.setOnClickListener(new click());
	}
	
	
	/**
	 * Changes the view directly, so it must be called on the main thread; "true" fills and shows
	 * the label, "false" hides it, and any other value leaves it unchanged.
	 */
	public static void SetWifi(String name , String password , String show){
		if(show.equals("true")){
			WIFI.setVisibility(View.VISIBLE);
			WIFI.setText("WIFI：" + name + "  密码：" + password);
		}
		else if(show.equals("false")){
			WIFI.setVisibility(View.GONE);
		}
		
	}
	
	static RelativeLayout hotel_main ;

	/**
	 * Prefers hotel_main.jpg in the app's files directory and falls back to the bundled drawable
	 * when that file is missing or cannot be decoded; any exception leaves the current background
	 * in place.
	 */
	public static void InitLogo(){
		try{
			File file = 
		            context.getFilesDir();
		    String path = file.getAbsolutePath();
		    Drawable dr_main ;
		    dr_main = Drawable.createFromPath(path + "/" + "hotel_main.jpg") ;
		    if(dr_main==null) dr_main = resources.getDrawable(R.drawable.hotel_main) ;
		    hotel_main.setBackgroundDrawable(dr_main);
		}
		catch(Exception e){
			
		}
		
	}
	
	

	/**
	 * Keeps myService set while OsdService is bound and starts its work as soon as the binder
	 * arrives.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myService = ((OsdService.MyBinder) service).getService();
			System.out.println("Service连接成功");
			myService.excute();
		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there.
	 * 291 switches the language, 1929 shows the time, 0x1234 clears it, 9 shows the weather, 0x124
	 * fills the WiFi line and 0x125 hides it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if ( msg.what==291) {
				// langflag true means Chinese is showing, so this branch switches to English and
				// the else branch switches back.
				if (langflag) {
					TITLE = "Tip";
					MESSAGECL = "Send cleaning room requests?";
					MESSAGELE = "Send out request?";
					POSBTN = "Ok";
					NEGBTN = "Cancel";
					OK = "OK";
					SUCCESS_CL = "Clean the room for success,Please be patient";
					SUCCESS_LE = "The checkout is successful";
					FAIL_CL = "The clean room request failed, please try again later";
					FAIL_LE = "The check-out request failed, please try again later";
					tips1.setText("    按 ");
					tips2.setText("\"上\"");
					tips3.setText(" 键切换语言");
					btn_info.setText(E_HOTEL_INTRO);
					btn_live.setText(E_TV);
					btn_vod.setText(E_VOD);
					hotel_service.setText(E_HOTEL_SER);
					control.setText(E_HOTEL_CON);
					my_service.setText(E_HOTEL_INFO);
					if (Tools.needIterface) {
						if (sex.equals("")) {
							Eng_Msg = Eng;
						} else {
							if (isBirthday) {
								Eng_Msg = "Dear " + NAME
										+ ":\n        Happy Birthday!\n"
										+ Eng;
							} else {
								Eng_Msg = "Dear " + NAME + ":\n" + Eng;
							}
						}
					} else {
						Eng_Msg = Eng;
					}
					welcome.setText(Eng_Msg);
					langflag = false;
					// The lists are cleared and refilled with the same counts, four and three, so
					// each label stays paired by position with its unchanged icon.
					ser_sort.clear();
					ser_sort.add("Around");
					ser_sort.add("Billing");
					ser_sort.add("Cleaning");
					ser_sort.add("Vacate");
					ser_adapter.notifyDataSetChanged();
					vod_sort.clear();
					vod_sort.add("Film");
					vod_sort.add("Sitcom");
					vod_sort.add("Tencent");
					vod_adapter.notifyDataSetChanged();
				} else {
					TITLE = "提示";
					MESSAGECL = "是否发送打扫房间请求?";
					MESSAGELE = "是否发送退房请求?";
					POSBTN = "发送";
					NEGBTN = "取消";
					OK = "确定";
					SUCCESS_CL = "清洁房间请求成功,请耐心等待";
					SUCCESS_LE = "退房请求成功";
					FAIL_CL = "清洁房间请求失败,请稍后再试";
					FAIL_LE = "退房请求失败,请稍后再试";
					tips1.setText("    Press ");
					tips2.setText("\"UP\"");
					tips3.setText(" Key  to  Switch  Language");
					btn_info.setText(C_HOTEL_INTRO);
					btn_live.setText(C_TV);
					btn_vod.setText(C_VOD);
					hotel_service.setText(C_HOTEL_SER);
					control.setText(C_HOTEL_CON);
					my_service.setText(C_HOTEL_INFO);
					// Only the birthday text reuses name; otherwise the generic Chinese greeting
					// is restored.
					if (isBirthday) {
						welcome.setText(name + Chi_bir);
					} else {
						welcome.setText("尊敬的宾客:" + "\n" + Chi);
					}
					langflag = true;
					ser_sort.clear();
					ser_sort.add(" 酒店周边");
					ser_sort.add(" 账单查询");
					ser_sort.add(" 清洁服务");
					ser_sort.add(" 快速退房");
					ser_adapter.notifyDataSetChanged();
					vod_sort.clear();
					vod_sort.add(" 电        影");
					vod_sort.add(" 电  视  剧");
					vod_sort.add(" 腾讯视频");
					vod_adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 1929) {
				try {
					time.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
					String dateText = sdf.format(date1);
					// A date of 1970-01-01 means the clock was never set, so the label is cleared
					// instead of showing it.
					if (dateText.contains("1970-01-01")) {
						handler.sendEmptyMessage(0x1234);
					} else {
						time.setText(dateText + "  " + week);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0x1234);
				}
			} else if (msg.what == 0x1234) {
				time.setText("");
			} else if (msg.what == 9) {
				try {
					// Today's row is looked up by week; a missing row throws inside the try and
					// ends in the toast and an empty label.
					weather.setText(AREA + "  "
							+ Wea_Map.get(week).get(1) + "℃"
							+ "  "
							+ Wea_Map.get(week).get(0) + " ");
					// Only the part before 转 picks the icon. For example, 多云转晴 gives 多云, getIcon
					// returns 1 and field a1 of R.drawable is used. An unlisted description gives
					// the bare name a, and if no such field exists the catch runs.
					Class mCla = Class.forName("com.ixdelin.iptv.R$drawable");
					Field fi = mCla.getField("a"
							+ getIcon(Wea_Map.get(week).get(0)
									.split("转")[0]));
					weather_icon.setBackgroundResource(fi.getInt(fi));
				} catch (Exception e) {
					Toast.makeText(context, "天气显示出错" + week, Toast.LENGTH_SHORT)
							.show();
					weather.setText("");
				}
			} else if (msg.what == 0x124) {
				String name = msg.getData().getString("name");
				String pwd = msg.getData().getString("pwd");
				WIFI.setText("WIFI：" + name + " 密码：" + pwd);
			} else if (msg.what == 0x125) {
				WIFI.setVisibility(View.GONE);
				
			}
		}
	};

	/**
	 * Restores the settings cached by earlier runs, on a timer thread, and posts the WiFi result
	 * to the handler because views cannot be changed from here. The string "null" marks a missing
	 * key.
	 */
	class getLocalMsg extends TimerTask {
		public void run() {
			// A stored room number replaces Tools.ROOM_NUMBER; without one, the current value is
			// kept.
			Tools.ROOM_NUMBER = getSharedPreferences("ROOMNUM", MODE_PRIVATE).getString("num", Tools.ROOM_NUMBER);
			String ip = msgsp.getString("ip", "null");
			if (!ip.equals("null")) {
				try {
					// Expects six addresses joined by --, e.g. a--b--c--d--e--f; with fewer parts,
					// the puts made before the missing index stay and the rest are skipped by the
					// catch.
					String[] Ip_Array = ip.split("--");
					Tools.IPList.put("hls", Ip_Array[0]);
					Tools.IPList.put("vod", Ip_Array[1]);
					Tools.IPList.put("ins", Ip_Array[2]);
					Tools.IPList.put("ot1", Ip_Array[3]);
					Tools.IPList.put("ot2", Ip_Array[4]);
					Tools.IPList.put("ot3", Ip_Array[5]);
				} catch (Exception e) {
					System.out.println("IP ERROR...........");
				}
			}
			String msg = msgsp.getString("prg", "null");
			if (!msg.equals("null")) {
				// GetVerTimer.PRG is a shared static list, so it is cleared and reused rather than
				// replaced.
				if (GetVerTimer.PRG == null)
					GetVerTimer.PRG = new ArrayList<Map<String, String>>();
				else
					GetVerTimer.PRG.clear();
				// Each #-separated entry is num--name--url--group; an entry with fewer fields is
				// still added, holding only the keys that parsed.
				String[] Prg_array = msg.split("#");
				for (int i = 0; i < Prg_array.length; i++) {
					String[] mmsg = Prg_array[i].split("--");
					Map<String, String> map = new HashMap<String, String>();
					try {
						map.put("num", mmsg[0]);
						map.put("name", mmsg[1]);
						map.put("url", mmsg[2]);
						map.put("group", mmsg[3]);
					} catch (Exception e) {
						System.out.println("PRG Error.........");
					}
					GetVerTimer.PRG.add(map);
				}
			}
			String name = msgsp.getString("wifi_name", "null");
			String pwd = msgsp.getString("wifi_password", "null");
			// Both values 0 hide the WiFi line and two present values show it; any other mix
			// leaves it unchanged.
			if (name.equals("0") && pwd.equals("0")) {
				handler.sendEmptyMessage(0x125);
			} else if(!name.equals("null")&&!pwd.equals("null")){
				Message m = Message.obtain();
				m.what = 0x124;
				Bundle bun = new Bundle();
				bun.putString("name", name);
				bun.putString("pwd", pwd);
				m.setData(bun);
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Runs once and sends nothing unless Tools.needIterface is on. Volley delivers both callbacks
	 * on the main thread, so they set the greeting directly.
	 */
	class getGuestMessage extends TimerTask {
		public void run() {
			if (Tools.needIterface) {
				mStringRequest stringRequest = new mStringRequest("http://"
						+ Tools.JGIP + "/jgxt/lvyun/stb/?roomno="
						+ Tools.ROOM_NUMBER + "&type=1",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// 返回格式: 姓名--性别--证件号
								String s = response.replaceAll("(?:\u00ef|\u00bb|\u00bf)", "").trim();
								// A reply without exactly three parts only resets name, and the
								// greeting already on screen stays.
								if (s.split("--").length != 3) {
									name = "尊敬的宾客:\n";
								} else {
									String[] msg = s.split("--");
									name = msg[0];
									sex = msg[1];
									String id = msg[2];
									// 18位证件号中的生日(月日)与今天比较
									if (id.length() == 18) {
										// Characters 10 to 13 are read as MMDD and compared with
										// today's zero-padded date. On March 5, bir is 0305, so an
										// id whose characters 10 to 13 are 0305 sets isBirthday.
										String Bir = id.substring(10, 14);
										Calendar c = Calendar.getInstance();
										int month = c.get(Calendar.MONTH) + 1;
										int day = c.get(Calendar.DAY_OF_MONTH);
										String bir = String.format("%02d", month)
												+ String.format("%02d", day);
										if (bir.equals(Bir)) {
											isBirthday = true;
										}
									}
									// NAME keeps the bare name for the English greeting before
									// name is rewritten into the Chinese salutation.
									NAME = name;
									// 男 becomes 先生, any other non-empty value becomes 女士, and an
									// empty value stays empty.
									sex = sex.equals("") ? "" : sex.equals("男") ? "先生" : "女士";
									name = name.equals("") ? "尊敬的宾客:\n"
											: "尊敬的" + name + sex + ":\n";
									if (isBirthday) {
										welcome.setText(name + Chi_bir);
									} else {
										welcome.setText(name + Chi);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure the generic salutation is used, keeping the birthday
								// text if a birthday was already detected.
								name = "尊敬的宾客:\n";
								if (isBirthday) {
									welcome.setText(name + Chi_bir);
								} else {
									welcome.setText(name + Chi);
								}
							}
						});
				mQueue.add(stringRequest);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println(keyCode + "   keycode");
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is swallowed unless Tools.ISQUIT is set; when it is set, the activity finishes
			// and the key still reaches super.
			if (!Tools.ISQUIT)
				return true;
			else
				finish();
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// The language switch works only while both submenus are hidden, which focusChange
			// arranges whenever another menu button has focus.
			if (ser_list.getVisibility() == View.GONE
					&& vod_list.getVisibility() == View.GONE) {
				handler.sendEmptyMessage(291);
			}
		}
		// UP always restarts the sequence at 1, an out-of-order arrow leaves the mask as it was,
		// and only non-arrow keys reset it. So UP, DOWN, DOWN, LEFT, RIGHT also triggers the
		// refresh.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			netset_mask = 1;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (netset_mask == 1) {
				netset_mask = 3;
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (netset_mask == 3) {
				netset_mask = 7;
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (netset_mask == 7) {
				if (GetAllMsg != null) {
					// Reuses the GetAllMsg timer to run a fresh GetVerTimer at once.
					GetAllMsg.schedule(new GetVerTimer(context, HOTEL_ID), 0);
				}
				netset_mask = 0;
			}
		} else {
			netset_mask = 0;
		}

		// Holding DOWN until its repeat count is exactly 25 opens the WiFi entry panel.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getRepeatCount() == 25) {
			wifi.setVisibility(View.VISIBLE);
		}
		return super.onKeyDown(keyCode, event);
	}

	class getTime_New extends TimerTask {
		public void run() {
			local = System.currentTimeMillis();
			if (local > ABS_TIME) {
				// Seconds into the week: epoch seconds shifted by 28800, then taken modulo 604800.
				// Epoch second 0 fell on a Thursday, so bucket 0 is 星期四. For example, local
				// 86400000 gives 86400 + 28800 = 115200, which getWeek maps to 星期五.
				long time = ((local / 1000) + 28800) % (60 * 60 * 24 * 7);
				getWeek(time);
				if (getWeatherFlag) {
					Weather_timer.schedule(new getWeather(), 200);
					getWeatherFlag = false;
				}
				date1 = new Date(local);
				handler.sendEmptyMessage(1929);
			} else {
				handler.sendEmptyMessage(0x1234);
			}
		}
	}

	/**
	 * Reschedules itself 100 ms after each run and sends a request only when COUNT is 0 or equals
	 * index. One request goes out, then COUNT climbs from 1 to 25 before the next, so the gap is
	 * about 2.5 s after a failure and 18000 runs, about 30 minutes, after a success.
	 */
	class getWeather extends TimerTask {

		@SuppressWarnings("deprecation")
		public void run() {
			if (COUNT == 0 || COUNT == index) {
				try {
					mStringRequest stringRequest = new mStringRequest(
							GET_WEATHER
									+ URLEncoder.encode(AREA,"utf-8")
									+ "&apkver="
									+ getVersionName()
									+ "&hotelid=" + HOTEL_ID,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// Lengthens the interval as soon as any reply arrives, even if
									// the parse below stops early.
									index = 18000;
									// 每条以"#"分隔、字段以","分隔，按第四个字段(星期)存入
									String[] re = getText(response).split("#");
									for (int i = 0; i < re.length; i++) {
										String[] th = re[i].split(",");
										if (th.length < 4)
											return;
										List<String> list = new ArrayList<String>();
										list.add(th[0]);
										list.add(th[1]);
										list.add(th[2]);
										list.add(th[3]);
										Wea_Map.put(th[3], list);
									}
									handler.sendEmptyMessage(9);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									index = 25;
								}
							});
					mQueue.add(stringRequest);
				} catch (Exception e) {

				}
				// Resetting to 0 here and incrementing just below leaves COUNT at 1 on the run
				// after a request.
				if (COUNT != 0)
					COUNT = 0;
			}
			COUNT++;
			if (Weather_timer != null) {
				Weather_timer.schedule(new getWeather(), 100);
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a newly saved hotel_main.jpg appears when the user returns to
		// this screen.
		InitLogo();
		System.out.println("Resume");
		// The request-result dialogs are built on GlobalData.GetCurrentContext(), so they attach
		// to whichever activity is registered there.
		gd = (GlobalData) getApplication();
		GlobalData.SetCurrentContext(this);
		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	private GlobalData gd;

	@Override
	protected void onDestroy() {
		// unbindService throws if the connection is not registered, so the service teardown is
		// wrapped to let the rest of onDestroy run.
		try {
			unbindService(connection);
			stopService(window);
			stopService(camera);
		} catch (Exception e) {

		}
		// Each timer is cancelled and nulled; the weather task and the key handler check for null
		// before scheduling on them.
		if (Weather_timer != null) {
			Weather_timer.cancel();
			Weather_timer = null;
		}
		if (Time_timer != null) {
			Time_timer.cancel();
			Time_timer = null;
		}
		if (GetGuestMsg != null) {
			GetGuestMsg.cancel();
			GetGuestMsg = null;
		}
		if (GetAllMsg != null) {
			GetAllMsg.cancel();
			GetAllMsg = null;
		}
		if (web != null) {
			web.clearHistory();
			web.clearCache(true);
			web.loadUrl("about:blank");
			web.freeMemory();
			web.pauseTimers();
			web = null;
		}
		// Empties the config preferences, then deletes the app's webview directory recursively;
		// getDir creates that directory first if it is missing.
		clearData();
		deleteFile(this.getDir("webview", Context.MODE_PRIVATE));
		System.out.println("Main Destroy");
		super.onDestroy();
	}

	/**
	 * Blocks on the network, so here it is called only from timer threads. It reads the body in
	 * 2000-char chunks with the default charset; a null stream from a non-200 reply or any read
	 * error is caught, and the result is the trimmed text read so far, often empty.
	 */
	public String downloadText(String URL) {
		String str = "";
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		try {
			in = openHttpConnection(URL);
			InputStreamReader isr = new InputStreamReader(in);
			int charRead;
			char[] inputBuffer = new char[BUFFER_SIZE];
			while ((charRead = isr.read(inputBuffer)) > 0) {
				String readString = String
						.copyValueOf(inputBuffer, 0, charRead);
				str += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
		} catch (Exception e) {

			System.out.println("获取天气解析出错");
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
	 * Returns the body stream only for HTTP 200; other status codes and connection errors inside
	 * the try give null. A non-HTTP URL throws IOException.
	 */
	public InputStream openHttpConnection(String urlString) throws IOException {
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
			// Three-second connect and read limits stop a dead server from holding a timer thread
			// for long.
			httpConn.setConnectTimeout(3000);
			httpConn.setReadTimeout(3000);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			System.out.println("Error connecting");
		}
		return in;
	}

	class focusChange implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus on the service button shows its list and moves focus into it, and the VOD
			// button does the same for its list; every other button hides both.
			if (v.getId() == R.id.hotel_service && hasFocus) {
				ser_list.setVisibility(View.VISIBLE);
				ser_list.requestFocus();
				vod_list.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.my_service && hasFocus) {
				ser_list.setVisibility(View.GONE);
				vod_list.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.hotel_info && hasFocus) {
				ser_list.setVisibility(View.GONE);
				vod_list.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.hotel_live_tv && hasFocus) {
				ser_list.setVisibility(View.GONE);
				vod_list.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.hotel_vod && hasFocus) {
				ser_list.setVisibility(View.GONE);
				vod_list.setVisibility(View.VISIBLE);
				vod_list.requestFocus();
			}
			if (v.getId() == R.id.control && hasFocus) {
				ser_list.setVisibility(View.GONE);
				vod_list.setVisibility(View.GONE);
			}
		}
	}

	class click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hotel_info:
				Intent intend = new Intent();
				intend.setClass(context, IntroActivity.class);
				// The main button opens this screen with flag 01; position 0 of the service list
				// opens it with 02.
				intend.putExtra("flag", "01");
				startActivity(intend);
				break;
			case R.id.hotel_live_tv:
				Intent intent = new Intent();
				intent.setClass(context, Live.class);
				startActivity(intent);
				break;
			case R.id.control:
				startActivity(new Intent(context, Main_Control.class));
				break;
			case R.id.my_service:
				startActivity(new Intent(context, MessageActivity.class));
				break;
			case R.id.wifi_btn:
				// Shows the entered values, then saves them under the keys getLocalMsg reads at
				// the next start.
				SetWifi(wifi_name.getText().toString(), wifi_pwd.getText().toString(), "true");
				msgsp.edit().putString("wifi_name", wifi_name.getText().toString())
						.putString("wifi_password", wifi_pwd.getText().toString()).commit();
				wifi.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Must run first in onCreate, because every later step uses the views it assigns.
	 */
	private void FindId() {
		btn_info = (TextView) findViewById(R.id.hotel_info);
		btn_live = (TextView) findViewById(R.id.hotel_live_tv);
		btn_vod = (TextView) findViewById(R.id.hotel_vod);
		my_service = (TextView) findViewById(R.id.my_service);
		hotel_service = (TextView) findViewById(R.id.hotel_service);
		control = (TextView) findViewById(R.id.control);
		hotel_service.setOnFocusChangeListener(new focusChange());
		control.setOnFocusChangeListener(new focusChange());
		my_service.setOnFocusChangeListener(new focusChange());
		btn_vod.setOnFocusChangeListener(new focusChange());
		btn_live.setOnFocusChangeListener(new focusChange());
		btn_info.setOnFocusChangeListener(new focusChange());
		tips1 = (TextView) findViewById(R.id.tips1);
		tips2 = (TextView) findViewById(R.id.tips2);
		tips3 = (TextView) findViewById(R.id.tips3);
		welcome = (TextView) findViewById(R.id.welcome);
		time = (TextView) findViewById(R.id.time);
		ser_list = (ListView) findViewById(R.id.service_list);
		vod_list = (ListView) findViewById(R.id.vod_list);
		weather = (TextView) findViewById(R.id.weather);
		weather_icon = (ImageView) findViewById(R.id.weather_icon);
		WIFI = (TextView) findViewById(R.id.WIFI);
		wifi = (LinearLayout) findViewById(R.id.wifi);
		wifi_name = (EditText) findViewById(R.id.wifi_name);
		wifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
		wifi_btn = (Button) findViewById(R.id.wifi_btn);
		web = (WebView) findViewById(R.id.web);
		hotel_main = (RelativeLayout) findViewById(R.id.hotel_main);
		guest_web = (WebView) findViewById(R.id.guest_web);
		// Both WebViews return true for every link navigation, so links are not followed; web is
		// driven only by loadUrl for service requests.
		guest_web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		bt_bkground = (LinearLayout) findViewById(R.id.bt_bkground);
		wel_linear = (LinearLayout) findViewById(R.id.wel_linear);
	}

	/**
	 * Labels and icons are paired by index within each menu; the language switch later clears and
	 * refills these same label lists.
	 */
	private void _getData() {
		ser_sort = new ArrayList<String>();
		vod_sort = new ArrayList<String>();
		con_sort = new ArrayList<String>();
		ser_imag = new ArrayList<Integer>();
		vod_imag = new ArrayList<Integer>();
		con_imag = new ArrayList<Integer>();
		ser_sort.add(" 酒店周边");
		ser_sort.add(" 账单查询");
		ser_sort.add(" 清洁服务");
		ser_sort.add(" 快速退房");
		ser_imag.add(R.drawable.zhoubian);
		ser_imag.add(R.drawable.zhangdan);
		ser_imag.add(R.drawable.qingjie);
		ser_imag.add(R.drawable.tuifang);
		ser_adapter = new Menu_Adapter(context, ser_sort, ser_imag);
		ser_list.setAdapter(ser_adapter);
		vod_sort.add(" 电        影");
		vod_sort.add(" 连  续  剧");
		vod_sort.add(" 腾讯视频");
		vod_imag.add(R.drawable.dianying);
		vod_imag.add(R.drawable.lianxuju);
		vod_imag.add(R.drawable.tencent);
		vod_adapter = new Menu_Adapter(context, vod_sort, vod_imag);
		vod_list.setAdapter(vod_adapter);
	}

	/**
	 * Positions follow the order in _getData; positions 1 to 3 only show a not-available toast
	 * unless Tools.needIterface is on.
	 */
	class ser_list_Click implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i, j;
			switch (position) {
			case 0:
				i = new Intent(context, IntroActivity.class);
				i.putExtra("flag", "02");
				startActivity(i);
				break;
			case 1:
				if (Tools.needIterface) {
					j = new Intent(context, Bill.class);
					startActivity(j);
				}else{
					Toast.makeText(context, "暂未开通", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if(!Tools.needIterface){
					Toast.makeText(context, "暂未开通", Toast.LENGTH_SHORT).show();
					break;
				}
				new AlertDialog.Builder(context)
						.setTitle(TITLE)
						.setMessage(MESSAGECL)
						.setPositiveButton(POSBTN,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The request is fired through the hidden WebView with
										// op=2 for cleaning; checkout below uses op=1.
										web.loadUrl("http://" + Tools.JGIP
												+ REQUEST_URI
												+ Tools.ROOM_NUMBER
												+ "&type=11&op=2");
										// One second later, a new timer thread polls the status
										// with type=13. Any 0 anywhere in the reply counts as
										// success, and the empty result of a failed download
										// counts as failure.
										new Timer().schedule(new TimerTask() {
											@Override
											public void run() {
												if (downloadText(
														"http://" + Tools.JGIP + SEND_URI
																+ Tools.ROOM_NUMBER
																+ "&type=13")
														.contains("0")) {
													// Dialogs must be built on the main thread, and
													// TITLE and the message are read at that moment, so
													// a language switch made in between changes them.
													runOnUiThread(new Runnable() { public void run() {
													new AlertDialog.Builder(
															GlobalData
																	.GetCurrentContext())
															.setTitle(TITLE)
															.setMessage(
																	SUCCESS_CL)
															.setPositiveButton(
																	OK, null)
															.show();
													} });
												} else {
													runOnUiThread(new Runnable() { public void run() {
													new AlertDialog.Builder(
															GlobalData
																	.GetCurrentContext())
															.setTitle(TITLE)
															.setMessage(
																	FAIL_CL)
															.setPositiveButton(
																	OK, null)
															.show();
													} });
												}
											}
										}, DELAY);
									}
								}
								// 发送请求
								)
						.setNegativeButton(NEGBTN,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}
								// 取消发送请求
								).show();
				break;
			case 3:
				if(!Tools.needIterface){
					Toast.makeText(context, "暂未开通", Toast.LENGTH_SHORT).show();
					break;
				}
				new AlertDialog.Builder(context)
						.setTitle(TITLE)
						.setMessage(MESSAGELE)
						.setPositiveButton(POSBTN,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										web.loadUrl("http://" + Tools.JGIP
												+ REQUEST_URI
												+ Tools.ROOM_NUMBER
												+ "&type=11&op=1");
										new Timer().schedule(new TimerTask() {
											@Override
											public void run() {
												if (downloadText(
														"http://" + Tools.JGIP + SEND_URI
																+ Tools.ROOM_NUMBER
																+ "&type=13")
														.contains("0")) {
													runOnUiThread(new Runnable() { public void run() {
													new AlertDialog.Builder(
															GlobalData
																	.GetCurrentContext())
															.setTitle(TITLE)
															.setMessage(
																	SUCCESS_LE)
															.setPositiveButton(
																	OK, null)
															.show();
													} });
												} else {
													runOnUiThread(new Runnable() { public void run() {
													new AlertDialog.Builder(
															GlobalData
																	.GetCurrentContext())
															.setTitle(TITLE)
															.setMessage(
																	FAIL_LE)
															.setPositiveButton(
																	OK, null)
															.show();
													} });
												}
											}
										}, DELAY);
									}
								})
						.setNegativeButton(NEGBTN,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;

			}
		}
	}

	/**
	 * Probes the VOD server taken from Tools.IPList before opening the film screen: type 1 opens
	 * it with flag film and anything else with sitcom. Any successful reply opens it whatever the
	 * content, while an error only shows a toast. Each call builds a new request queue.
	 */
	private void check_vod_connect(final String type) {
		// 创建一个请求队列，相当与浏览器
		RequestQueue mQueue = Volley.newRequestQueue(this);
		mStringRequest stringRequest = new mStringRequest(
				"http://" + Tools.IPList.get("vod") + "/vod/stb/film/?query="
						+ "type&tv=" + type,
				// 监听服务器返回的数据
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (type.equals("1")) {
							Intent it = new Intent(context, FilmActivity.class);
							it.putExtra("flag", "film");
							startActivity(it);
						} else {
							Intent it = new Intent(context, FilmActivity.class);
							it.putExtra("flag", "sitcom");
							startActivity(it);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(context, "点播服务器连接失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(stringRequest);
	}

	class vod_list_click implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				check_vod_connect("1");
				break;
			case 1:
				check_vod_connect("2");
				break;
			case 2:
				// Launches the video app when its package has a launch entry; otherwise
				// UpdateManager offers to download the installer.
				Intent mIntent = getPackageManager()
						.getLaunchIntentForPackage("com.ktcp.video");
				
				if (mIntent != null) {
					startActivity(mIntent);
				} else {
					// 根据判断结果显示提示内容
					UpdateManager ud = new UpdateManager(context);
					String verComment = "腾讯视频不存在，下载？";
					ud.checkUpdateInfo("http://hoteltv.example/iptv/apk/tencent.apk",
							verComment, "腾讯视频下载");
				}
				break;
			}
		}

	}

	/**
	 * Maps seconds into the week to a weekday name in 86400-second buckets starting on Thursday;
	 * values outside 0 to 604799 leave week unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getWeek(long time) {
		if (time >= 0 && time < 86400) {
			week = "星期四";
		}
		if (time >= 86400 && time < 86400 * 2) {
			week = "星期五";
		}
		if (time >= 86400 * 2 && time < 86400 * 3) {
			week = "星期六";
		}
		if (time >= 86400 * 3 && time < 86400 * 4) {
			week = "星期日";
		}
		if (time >= 86400 * 4 && time < 86400 * 5) {
			week = "星期一";
		}
		if (time >= 86400 * 5 && time < 86400 * 6) {
			week = "星期二";
		}
		if (time >= 86400 * 6 && time < 86400 * 7) {
			week = "星期三";
		}
	}

	/**
	 * Removes all whitespace, then a leading U+FEFF byte order mark (65279); an empty input
	 * returns empty.
	 */
	private static String getText(String str) {
		String mstr;
		if (!str.equals("")) {
			mstr = str.replaceAll("\\s*", "");
			char[] ch = mstr.substring(0, 1).toCharArray();
			if (ch[0] == 65279)
				mstr = mstr.substring(1);
		} else {
			mstr = "";
		}
		return mstr;
	}

	/**
	 * Exact-match lookup from a weather description to the numeric suffix of an a-prefixed
	 * drawable name; unlisted descriptions return an empty string.
	 */
	private static String getIcon(String wea) {
		return wea.equals("晴") ? "0" : wea.equals("多云") ? "1" : wea
				.equals("阴") ? "2" : wea.equals("阵雨") ? "3" : wea
				.equals("雷阵雨") ? "4" : wea.equals("雷阵雨伴有冰雹") ? "5" : wea
				.equals("雨夹雪") ? "6" : wea.equals("小雨") ? "7" : wea
				.equals("中雨") ? "8" : wea.equals("大雨") ? "9" : wea
				.equals("暴雨") ? "10" : wea.equals("大暴雨") ? "11" : wea
				.equals("特大暴雨") ? "12" : wea.equals("阵雪") ? "13" : wea
				.equals("小雪") ? "14" : wea.equals("中雪") ? "15" : wea
				.equals("大雪") ? "16" : wea.equals("暴雪") ? "17" : wea
				.equals("雾") ? "18" : wea.equals("冻雨") ? "19" : wea
				.equals("沙城暴") ? "20" : wea.equals("小雨-中雨") ? "21" : wea
				.equals("中雨-大雨") ? "22" : wea.equals("大雨-暴雨") ? "23" : wea
				.equals("暴雨-大暴雨") ? "24" : wea.equals("大暴雨-特大暴雨") ? "25"
				: wea.equals("小雪-中雪") ? "26" : wea.equals("中雪-大雪") ? "27" : wea
						.equals("大雪-暴雪") ? "28"
						: wea.equals("浮尘") ? "29" : wea.equals("扬沙") ? "30"
								: wea.equals("强沙尘暴") ? "31"
										: wea.equals("霾") ? "53" : "";
	}

	/**
	 * Sent as apkver in the weather URL; an empty string if the package lookup fails.
	 */
	private String getVersionName()

	{
		PackageManager packageManager = this.getPackageManager();

		String versionName = "";

		try

		{
			PackageInfo packageInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);

			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e)

		{
			e.printStackTrace();
		}

		return versionName;
	}

	private void clearData() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);

		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		ed.commit();

	}

	/**
	 * Deletes depth first, so a directory's contents go before the directory itself, since
	 * File.delete fails on a non-empty directory; a missing path is ignored.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * getRealSize includes the areas used by system bars, so SCALE follows the full display width;
	 * the call needs API 17, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi")
	private int[] getScreenSizeOfDevice() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(point);
		return new int[] { point.x, point.y };
	}

	private void InitPx() {
		// For example, a 1280-wide display gives 0.6667, which turns 36 px text into 24 px and the
		// 60 by 52 icon into 40 by 34 after truncation.
		SCALE = (float) (getScreenSizeOfDevice()[0] / 1920.0);

		WIFI.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * SCALE));
		weather.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * SCALE));
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * SCALE));

		ViewGroup.LayoutParams params = weather_icon.getLayoutParams();
		params.height = (int) (52 * SCALE);
		params.width = (int) (60 * SCALE);
		weather_icon.setLayoutParams(params);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wel_linear
				.getLayoutParams();
		// The bottom offsets of wel_linear and bt_bkground scale from 390 and 180 px, set on their
		// existing params objects.
		layoutParams.setMargins(0, 0, 0, (int) (390 * SCALE));

		welcome.setTextSize(TypedValue.COMPLEX_UNIT_PX, (60 * SCALE));

		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bt_bkground
				.getLayoutParams();
		layoutParams1.setMargins(0, 0, 0, (int) (180 * SCALE));

		btn_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, (51 * SCALE));
		btn_live.setTextSize(TypedValue.COMPLEX_UNIT_PX, (51 * SCALE));
		btn_vod.setTextSize(TypedValue.COMPLEX_UNIT_PX, (51 * SCALE));

		control.setTextSize(TypedValue.COMPLEX_UNIT_PX, (51 * SCALE));
		my_service.setTextSize(TypedValue.COMPLEX_UNIT_PX, (51 * SCALE));
		hotel_service.setTextSize(TypedValue.COMPLEX_UNIT_PX, (51 * SCALE));

		tips1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * SCALE));
		tips2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * SCALE));
		tips3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * SCALE));

	}

}
