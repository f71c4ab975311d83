/*
 * Shows scrolling notice text in an overlay window across the top of the screen, using notices
 * fetched over HTTP. A timer task fetches and parses the notice list every 30 minutes, keeps the
 * entries that match this room, and schedules per-notice timers that append them to the shared
 * saveOsd queue at their allowed times. A second task checks the queue every 2 seconds and, when
 * no marquee is running, posts a message to the static handler, which rebuilds the MarqueeText
 * view and starts it scrolling with the head entry. The overlay objects are static so the handler
 * can reach them, so createFloatView in onCreate must run before any message is handled.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class OsdService extends Service{

	static WindowManager mWindowManager;
	private static LinearLayout mFloatLayout;
	private static WindowManager.LayoutParams wmParams;
	private static MarqueeText mFloatView;
	private static Context context;
	/**
	 * Queue of notices waiting to be shown; index 0 is the entry passed to the marquee, and code
	 * here inserts and removes from index 1 onward so the head stays in place.
	 */
	public static List<Osd> saveOsd;
	private static int DANMUKA_BG = 0xf0000000;//能见度 f--f
	private Timer getOsdTimer;//定时获取滚动字幕
	private Timer checkOsdTimer;
	/**
	 * Keyed by the id string from the feed; an entry stays here, with its flag set once its timers
	 * are scheduled, until a later fetch no longer lists it.
	 */
	private Map<String,Osd> allOsd;//存储所有滚动字幕
	private Map<String,Osd> newAllOsd;
	/**
	 * Repeating per-notice timers by id, kept so they can be cancelled when the notice disappears
	 * from the feed or the service is destroyed.
	 */
	private Map<String, Timer> timerManager;//定时器管理
	private final int GET_TIME = 3600000;//获取间隔时间
	protected static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 291 shows the view, 292 hides it and detaches the overlay, 293 clears the text, and
			// 294 builds a fresh marquee for the text and repeat count in the message bundle.
			if(msg.what ==291) mFloatView.setVisibility(View.VISIBLE);
			else if(msg.what==292) {
				mFloatView.setVisibility(View.GONE);
				mFloatLayout.removeAllViews();
				mWindowManager.removeView(mFloatLayout);
			}
			else if(msg.what==293){
				mFloatView.setText("");
			}
			else if(msg.what==294){
				// Set first so that Check_Danmuka, which only posts 294 while isRun is false, does
				// not post again while this marquee is running.
				MarqueeText.isRun = true;
				mFloatView = new MarqueeText(context);
				mFloatView.setBackgroundColor(DANMUKA_BG);
				mFloatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50.0F * HomeActivity.SCALE);
				mFloatView.setSingleLine();
				mFloatView.setGravity(Gravity.TOP);
				mFloatLayout.removeAllViews();
				mFloatLayout.addView(mFloatView);
                DisplayMetrics metric = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(metric);
                // The layout may not be attached yet, for example on the first message, so a
                // failed removeView is caught and ignored before it is added again.
                try{
                	mWindowManager.removeView(mFloatLayout);
                }catch(Exception e){
                	 System.out.println("Delete osd error");
                }
                try{
                	MarqueeText.flag = true;
                	mWindowManager.addView(mFloatLayout, wmParams);
                	mFloatView.setText(msg.getData().getString("content"));
                	MarqueeText.m=0;
                	Tools.times = msg.getData().getInt("times");
                }catch(Exception e){
                	System.out.println("delete osd");
                }
				mFloatView.init(mWindowManager);
				mFloatView.startScroll();
				// The new view is made visible only after scrolling has been set up.
				handler.sendEmptyMessage(291);
			}
		}
	};
	@Override
	public IBinder onBind(Intent arg0) {
		// MyBinder hands in-process clients this service instance.
		return new MyBinder();
	}
	//外部通过Binder得到Service的引用来调用Service内部的方法
		public class MyBinder extends Binder{
			OsdService getService(){
				return OsdService.this;
			}
		}
		
		public void excute() {
			System.out.println("通过Binder得到Service的引用来调用Service内部的方法");
		}
		
	/**
	 * Order matters: the overlay window and layout must exist before the check task, first run
	 * after 5 seconds, can trigger message 294.
	 */
	public void onCreate() {
	    super.onCreate();
	    System.out.println("滚动字幕服务开启--------------onStartCommand"+!MarqueeText.isRun);
	    context =this;
	  
	    createFloatView();
	    getOsdTimer = new Timer();
	    checkOsdTimer = new Timer();
	    allOsd = new HashMap<String,Osd>();
	    newAllOsd = new HashMap<String,Osd>();
	    // Synchronized because timer threads add to it while Check_Danmuka and GetOsd read and
	    // remove from it.
	    saveOsd = Collections.synchronizedList(new ArrayList<Osd>());
	    timerManager = new ConcurrentHashMap<String, Timer>();
	    // First fetch after 1 second, then every 1,800,000 ms, which is 30 minutes.
	    getOsdTimer.schedule(new GetOsd(),1000,1800000);
	    checkOsdTimer.schedule(new Check_Danmuka(),5000,2000);
		   }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// unless it gets a new start request.
		return START_NOT_STICKY;
	}
	
	private void createFloatView() {
	    mWindowManager =(WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);  
		wmParams = new WindowManager.LayoutParams();
		// An overlay that is not focusable, so key input keeps going to the activity underneath;
		// it is pinned to the top at full width and sized to the text height.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;		
	    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
	    mFloatLayout =(LinearLayout)inflater.inflate(R.layout.layout_float_window, null);
		
	}
	
	/**
	 * Returns the response stream only for HTTP 200; any other status, or an exception while
	 * connecting, gives null. A malformed URL or a non-HTTP scheme throws IOException instead.
	 */
	public InputStream openHttpConnection(String urlString) throws IOException{
		InputStream in = null;
		int response = -1;
		
		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();
			
		if (!(conn instanceof HttpURLConnection)) 
			throw new IOException("It is not an HTTP connection");
			
		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
				response = httpConn.getResponseCode();                 
				if (response == HttpURLConnection.HTTP_OK)
					in = httpConn.getInputStream();                                 
		}
		catch (Exception ex)
		{
			
		}
		return in;     
	}
	
	public String downloadText(String url)
	{
		// Reads in 2000-char chunks and appends each to str. If openHttpConnection returned null,
		// constructing the reader throws, the catch sets str to "", and the caller gets an empty
		// string.
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		try {
			in = openHttpConnection(url);
		} catch (IOException e) {
         return "";
		}

		int charRead;
		String str = "";
		char[] inputBuffer = new char[BUFFER_SIZE];                

		try 
		{
			InputStreamReader isr = new InputStreamReader(in);
			while ((charRead = isr.read(inputBuffer))>0)                    
			{
				//---convert the chars to a String---
				String readString = 
				String.copyValueOf(inputBuffer, 0, charRead);
				str += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
		} 
		catch (Exception e) 
		{
			str = "";
		}  
		finally
		{
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		return str;   
	}
	
	@Override
	public void onDestroy() {
		System.out.println("滚动字幕Service销毁");
		// Clearing isRun lets a later instance of this service start a marquee again.
		MarqueeText.isRun = false;
		try{
			mWindowManager.removeView(mFloatLayout);
		}catch(Exception e){
			
		}
		// Only the repeating timers registered in timerManager are cancelled here, along with the
		// two service timers below.
		for(String key:timerManager.keySet())try{
			timerManager.get(key).cancel();
		}catch(Exception e){
			System.out.println("*********滚动字幕定时器取消异常**********");
		}
		if(checkOsdTimer!=null){
			checkOsdTimer.cancel();
			checkOsdTimer = null;
		}
		if(getOsdTimer!=null){
			getOsdTimer.cancel();
			getOsdTimer = null;
		}
		super.onDestroy(); 
	}
	
	private String GETOSDURL = "http://osd-server.example/cn/main/stb/?cmd=getosd&hotel_id=";
	class GetOsd extends TimerTask{
		@Override
		public void run() {
			String result = downloadText(GETOSDURL+"YOUR_HOTEL_ID");
			// getText strips every whitespace character, including spaces inside notice text, and
			// a leading byte order mark.
			result = getText(result);
			newAllOsd.clear();
			if(result.contains("--")){
				// Records are separated by "#" and fields by "--": start room, end room, content,
				// times, loop flag ("0" means no loop), interval in minutes, start time, end time
				// in epoch seconds, and id.
				String [] tempOsd = result.split("#");
				for(int i=0;i<tempOsd.length;++i){
					Osd info_ = new Osd();
					String [] info  = tempOsd[i].split("--");
					// A record with fewer than 9 fields is skipped and never reaches newAllOsd, so
					// a notice it used to describe is cancelled in the cleanup below.
					if(info.length<9) continue;
					// An id already known is not parsed again, so its existing timers keep
					// running; newAllOsd only needs the key to mark it still present.
					if(!allOsd.containsKey(info[8]))
					{
						try{
							info_.setStartid(Integer.parseInt(info[0]));
							info_.setEndid(Integer.parseInt(info[1]));
							info_.setContent(info[2]);
							info_.setTimes(Integer.parseInt(info[3]));
							info_.setLoop(info[4].equals("0")?false:true);
							info_.setInterval(Integer.parseInt(info[5]));
							info_.setStarttime(Long.parseLong(info[6]));
							info_.setEndtime(Long.parseLong(info[7]));
							info_.setId(Integer.parseInt(info[8]));
						}catch(NumberFormatException e){
							continue;
						}
						allOsd.put(info[8], info_);
					}
					newAllOsd.put(info[8], info_);
				}
			}
				for(final String key:allOsd.keySet()){
					final Osd current = allOsd.get(key);
					boolean isRoom=false;
					// A room number that is not a number gets only the notices for every room.
					int roomNo = -1;
					try {
						roomNo = Integer.parseInt(Tools.ROOM_NUMBER);
					} catch (NumberFormatException e) {
					}
					// Both room bounds 0 means every room; otherwise the range is inclusive, e.g.
					// start 101, end 120 and room 105 matches.
					if (current.getStartid()==0&&current.getEndid()==0||roomNo>=current.getStartid()&&roomNo<=current.getEndid()) {
						isRoom=true;
					}
					if(isRoom&&!allOsd.get(key).getFlag()){
						if(current.getStarttime()==0&&current.getEndtime()==0){//永久播放
							// A permanent notice goes at index 1 when the queue is not empty, so
							// it queues behind the entry currently in use.
							if(saveOsd.size()>0) saveOsd.add(1,current);
							else saveOsd.add(current);
							allOsd.get(key).setFlag(true);
						}
						else if(current.isLoop()){//循环
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									// Times are reduced to seconds of the day counted from epoch
									// midnight. One of the three branches always holds, so this
									// 1.5 second task cancels itself on its first run and only
									// decides which adding timer to start.
									long start_=current.getStarttime()%86400;
									long end_=current.getEndtime()%86400;
									System.out.println(start_+"  time "+end_);
									if(end_==start_){
										this.cancel();
										// Interval 0 adds the notice once after 100 ms; otherwise
										// it is re-added every interval minutes, e.g. 5 gives
										// 5*60*1000 = 300,000 ms.
										if(current.getInterval()==0){
											new Timer().schedule(new TimerTask() {
												@Override
												public void run() {
													saveOsd.add(current);
												}
											},100);
										}
										else{
											Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													saveOsd.add(current);
												}
											}, 100,current.getInterval()*60*1000);
											timerManager.put(key, timer);
										}
									}
									else if(end_>start_){
										this.cancel();
										if(current.getInterval()==0){
											new Timer().schedule(new TimerTask() {
												@Override
												public void run() {
													long curtime = System.currentTimeMillis()/1000;
													long start_=current.getStarttime()%86400;
													long end_=current.getEndtime()%86400;
													long cur_ = curtime%86400;
													// Added only when the current second of the day is
													// strictly between start and end, e.g. start 28800,
													// end 64800 and now 36000 adds it.
													if(cur_>start_&&cur_<end_)
													saveOsd.add(current);
												}
											},100);
										}
										else{
											Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													long curtime = System.currentTimeMillis()/1000;
													long start_=current.getStarttime()%86400;
													long end_=current.getEndtime()%86400;
													long cur_ = curtime%86400;
													if(cur_>start_&&cur_<end_)
													saveOsd.add(current);
												}
											}, 100,current.getInterval()*60*1000);
											timerManager.put(key, timer);
										}
									}
									else if(start_>end_){
										this.cancel();
										if(current.getInterval()==0){
											new Timer().schedule(new TimerTask() {
												@Override
												public void run() {
													long curtime = System.currentTimeMillis()/1000;
													long start_=current.getStarttime()%86400;
													long end_=current.getEndtime()%86400;
													long cur_ = curtime%86400;
													System.out.println(cur_+"  "+start_+"  "+end_+"   time");
													// This branch adds the notice when the current
													// second of the day is before start or after end.
													if(cur_<start_||cur_>end_)
													saveOsd.add(current);
												}
											},100);
										}
										else{
											Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													long curtime = System.currentTimeMillis()/1000;
													long start_=current.getStarttime()%86400;
													long end_=current.getEndtime()%86400;
													long cur_ = curtime%86400;
													System.out.println(cur_+"  "+start_+"  "+end_+"   time");
													if(cur_<start_||cur_>end_)
													saveOsd.add(current);
												}
											}, 100,current.getInterval()*60*1000);
											timerManager.put(key, timer);
										}
									}
								}
							}, 0, 1500);
							
						}
						else{//非循环
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {			
								@Override
								public void run() {
									long curtime = System.currentTimeMillis()/1000;
									boolean time=false;
									// Polls every 1.5 seconds until now lies within the inclusive
									// start to end range, then starts the adding timer and stops
									// polling; once the end has passed, polling stops without
									// adding anything.
									if(curtime>=current.getStarttime()&&curtime<=current.getEndtime()) {
										time=true;
									}
									if(time){
										this.cancel();
										if(current.getInterval()==0){
											new Timer().schedule(new TimerTask() {
												@Override
												public void run() {
													long curtime = System.currentTimeMillis()/1000;							
													// The repeating adder stops re-adding once the end
													// time has passed, but its timer stays in
													// timerManager until the id drops out of the feed or
													// the service is destroyed.
													if(curtime>current.getEndtime())this.cancel();
													else saveOsd.add(current);
												}
											},100);
										}
										else{
											Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												@Override
												public void run() {
													long curtime = System.currentTimeMillis()/1000;							
													if(curtime>current.getEndtime())this.cancel();
													else saveOsd.add(current);
												}
											}, 100,current.getInterval()*60*1000);
											timerManager.put(key, timer);
										}
									}
									else{
										if(curtime>current.getEndtime()){
											this.cancel();
										}
									}
								}
							}, 0, 1500);
							
						}
						// Marking the entry ensures later fetches do not schedule a second set of
						// timers for the same id.
						allOsd.get(key).setFlag(true);
					}
					
					
				}
			
			// Keys are collected first and removed after the loop, because removing from allOsd
			// while iterating its keySet would throw ConcurrentModificationException.
			List<String> remove = new ArrayList<String>();
			for(String key:allOsd.keySet()){
				if(!newAllOsd.containsKey(key)){
					System.out.println("取消线程:"+key);
					if(timerManager.containsKey(key))timerManager.get(key).cancel();
					remove.add(key);
					for(int i=1;i<saveOsd.size();i++){
						// i-- after remove re-checks the index the next element shifted into; keys
						// are safe to parse because only ids that parsed as int were stored.
						if(saveOsd.get(i).getId()==Integer.parseInt(key))saveOsd.remove(i--);
					}
				}
			}
			for(int i=0;i<remove.size();i++) allOsd.remove(remove.get(i));
		}
	}
	
	class Check_Danmuka extends TimerTask{
		public void run(){
			for(int i=0;i<saveOsd.size();i++){//run for test
				System.out.print(saveOsd.get(i).getContent()+" ++ ");
			}
			System.out.println();
			// The head entry is only read here, not removed, so it is sent again each time the
			// marquee stops while the queue is non-empty.
			if(saveOsd.size()>0){
				if(!MarqueeText.isRun){
					Message message=Message.obtain();
					message.what=294;
					Bundle bundle =new Bundle();
					bundle.putString("content", saveOsd.get(0).getContent());
					bundle.putInt("times", saveOsd.get(0).getTimes());
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		}
		
	}
	public static String getText(String text){
		String tempStr="";
		// Blank or empty input returns "", which makes the contains("--") check in GetOsd fail and
		// leaves no record parsed.
		if(!text.trim().equals("")){
			tempStr= text.replaceAll("\\s*", "");
			char[] l1 = tempStr.substring(0,1).toCharArray();
			// 65279 is U+FEFF, the byte order mark some servers put before the text.
			if(l1[0]==65279){
				tempStr = tempStr.substring(1);
			}
		}
		return tempStr;
	}
}
