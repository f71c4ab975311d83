/*
 * Plays live HLS channels full screen with MediaPlayer drawing into a SurfaceView. InitChannel
 * fills static tables of channel names, URLs and list labels from GetVerTimer.PRG; once the
 * surface exists channel 0 starts, and later switches set play_pos and go through onPlay or
 * onPlayPosition, each releasing the current player and building a new one. Number keys, channel
 * up and down, touches and a sliding channel list choose channels, and a reused Toast banner shows
 * number and name. Switches run on the daemon mTimer or a new Thread, and the start and stop
 * methods are synchronized on the activity so those calls run one at a time.
 */
package com.ixdelin.iptv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelin.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Live extends Activity
{
	private Timer  mTimer = null;
	private MyTimerTask mTimerTask = null;
	private MediaPlayer player = null;
	public boolean bPowerOff = false;
	
	private Toast toast=null;
    /**
     * True from the start of the show animation to the start of the hide; up and down change
     * channel only while it is false.
     */
    private boolean bShowChnList = false;
	private Handler  mHandler = new Handler();
	private String url="";
	/**
	 * Zero-based index of the current channel; banners and number keys use play_pos + 1.
	 */
	private int play_pos = 0;
	/**
	 * Digits typed so far; cleared by onPlay and when the number is out of range.
	 */
	private int key_num_tmp = 0;
	private ListView mListChn = null;
	private SurfaceView surfaceView = null; 
	private LinearLayout linear;
	SurfaceHolder mSurfaceHolder;
	SurfaceView mSurfaceView;
	
	
	public static  TextView notice_msg = null;
	public static final int MAX_CHANNEL = 10000;
	public static int total_channels = 0;
	/**
	 * Last Live created, returned by GetRunningActivity; set in onCreate and never cleared.
	 */
	static Activity runningLivePlay = null;

	static List<String> listChn = null;
	/**
	 * Indexed by channel position and shared by all instances; sized MAX_CHANNEL, so PRG may hold
	 * at most that many entries. channel_port is never assigned and stays 0.
	 */
	private static String[] channels = new String[MAX_CHANNEL];
	private static String[] channel_ip = new String[MAX_CHANNEL];
	private static int[] channel_port = new int[MAX_CHANNEL];
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live);
		
		notice_msg = (TextView) findViewById(R.id.notice_msg);
		
		surfaceView=(SurfaceView)findViewById(R.id.live); 

		mListChn = (ListView)findViewById(R.id.channel_list);
		linear = (LinearLayout) findViewById(R.id.linear);
		// Daemon timer, so its thread doesn't keep the process alive; MyTimerTask runs onPlay on
		// it.
		mTimer = new Timer(true);
		runningLivePlay = Live.this;
		//从GetVerTimer中获取表单中数据
		InitChannel(Live.this);	
		player = new MediaPlayer();
	

		// The adapter shows the labels InitChannel just put in listChn, one row per channel in
		// channel order.
		mListChn.setAdapter(new ArrayAdapter(Live.this, R.layout.live_list, listChn));
		mListChn.setOnItemClickListener(new Listclick());
		surfaceView.setBackgroundColor(Color.TRANSPARENT); 
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback()
 		{   
			// The player draws into mSurfaceHolder, so the first play waits for the surface and
			// starts channel 0 with its banner.
			public void surfaceCreated(SurfaceHolder holder) 
			{   
				IxdelinStartPlay(channel_ip[0], channel_port[0]);                
				sendMessage(1, channels[0]);
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
			{            
				System.out.println("######### surfaceChanged : width: "+width+ "height:" + height);
			} 
			public void surfaceDestroyed(SurfaceHolder holder) 
			{     
                System.out.println("######### surfaceDestroyed ####");        
			}    
  		});
  		
	}
    public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN) 
	    {
			// Each touch toggles the list; showing it also arms the 5 second auto-hide.
			if(bShowChnList)
				hideChnList();
			else
			{
				showChnList();
				mHandler.removeCallbacks(showChnListRunnable);
				mHandler.postDelayed(showChnListRunnable, 5000);
			}
		}
		
		return super.onTouchEvent(event); 
	}	
	public boolean onKeyDown(final int KeyCode, KeyEvent event)
	{
		if((KeyCode == KeyEvent.KEYCODE_ENTER) || (KeyCode == KeyEvent.KEYCODE_DPAD_CENTER))
		{
			// Enter only opens the list; choosing from it goes through Listclick.
			if(!bShowChnList)
	    	{				
				showChnList();
				linear.requestFocus();
	    	} 
		}
		
		if(KeyCode == KeyEvent.KEYCODE_BACK)
        {
			toast.cancel();
			IxdelinStop();
		}
		
		//键盘数字键处理
		if((KeyCode>=KeyEvent.KEYCODE_0)&&(KeyCode<=KeyEvent.KEYCODE_9))
		{
			// With 25 channels, pressing 1 then 2 builds 1, then 12; each valid value shows its
			// banner at once and reschedules a play 1 s later, so a quick second digit replaces
			// the first. Pressing 5 next gives 125, over 25, so it resets to 0 with a toast.
			int index = KeyCode-KeyEvent.KEYCODE_0;	
		    key_num_tmp = key_num_tmp*10;
	    	key_num_tmp = key_num_tmp+index;
	    	
	        if (key_num_tmp-1>=0 && key_num_tmp<=total_channels)
	        {
	        	sendMessage(key_num_tmp, channels[key_num_tmp-1]);	
	    	}
	        
	        if((key_num_tmp>total_channels) || (key_num_tmp==0))
	    	{
	    		key_num_tmp = 0;
	    		Toast.makeText(this, "无此频道!",Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	    		play_pos = key_num_tmp-1;
	    		
	    		if((play_pos<0)||(play_pos>=total_channels))
	    			play_pos = 0;

		    	if (mTimerTask != null) 
		    		mTimerTask.cancel();		
				mTimerTask = new MyTimerTask();
				mTimer.schedule(mTimerTask, 1000);
	    	}
		}
		
		//上下频道键
		if(!bShowChnList)
		{
			// Up from the last channel wraps to the first and down from the first to the last;
			// StartTimer plays at once on the timer thread.
			if((KeyCode == KeyEvent.KEYCODE_CHANNEL_UP) || (KeyCode == KeyEvent.KEYCODE_DPAD_UP))
	        {
				if(play_pos < (total_channels-1)) 
	            	play_pos++;
				else
	    			play_pos = 0;
				
	    		StartTimer();
				sendMessage(play_pos+1, channels[play_pos]);
	        }
			
			if((KeyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) || (KeyCode == KeyEvent.KEYCODE_DPAD_DOWN))
	        {
				if(play_pos > 0) 
	            	play_pos--;
	            else
	            	play_pos = total_channels-1;
	            
				StartTimer();
				sendMessage(play_pos+1, channels[play_pos]);
	        }
		}

        if(KeyCode == KeyEvent.KEYCODE_POWER)
		{
			// Only recorded here; isPowerOff reads it and cleanPowerOff clears it.
			bPowerOff = true;
		}
		
		return super.onKeyDown(KeyCode,event);
	}
	public boolean onKeyUp(final int keyCode, KeyEvent event)
	{
	    // Any key released while the list is shown restarts its 5 second auto-hide.
	    if(bShowChnList)
	    {
	    	mHandler.removeCallbacks(showChnListRunnable);
	    	mHandler.postDelayed(showChnListRunnable, 5000);
	    }
	    System.out.println("in Live play");
	    
	  return super.onKeyUp(keyCode, event);
	}
	
	public void RemoveChnListCallback() 
	{
		mHandler.removeCallbacks(showChnListRunnable);
	}
	
	public void SetChnListCallback() 
	{
    	if(bShowChnList)
    	{
    		mHandler.removeCallbacks(showChnListRunnable);
    		mHandler.postDelayed(showChnListRunnable, 5000);
    	}
	}
	
	private Runnable showChnListRunnable = new Runnable() 
	{
		public void run() 
		{
			hideChnList();
		}
	};
	
	public void showChnList()
	{
		// Slides the list in from its own width off the left edge over 1 s; fillAfter holds the
		// end position. Visibility becomes VISIBLE only in onAnimationEnd, so hideChnList does
		// nothing until the slide-in finishes.
		if((linear.getVisibility() == View.GONE) || (linear.getVisibility() == View.INVISIBLE))
		{
			bShowChnList = true;
			Animation mLoadAnimation = new TranslateAnimation(0-linear.getRight(),0,0,0);
			mLoadAnimation.setDuration(1000);
			mLoadAnimation.setFillAfter(true);
			mLoadAnimation.setInterpolator(new OvershootInterpolator(0.6f));
			linear.startAnimation(mLoadAnimation);
			mLoadAnimation.setAnimationListener(new AnimationListener() 
			{    

				public void onAnimationStart(Animation animation) 
				{
					System.out.println("show animation start ...");
					
					// Scrolls so the current channel sits half the list's height below the top.
					if((play_pos>=0)&&(play_pos<mListChn.getCount()))
						mListChn.setSelectionFromTop(play_pos, mListChn.getHeight()/2);	
				}

				public void onAnimationEnd(Animation animation) 
				{
					linear.setVisibility(View.VISIBLE);
					System.out.println("Set View  #### VISIBLE");
				}

				
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}
	
	public void hideChnList()
	{
		if(linear.getVisibility() == View.VISIBLE)
		{
			bShowChnList = false;
			// Reverse slide to the left; the view turns INVISIBLE at the end, which lets
			// showChnList run again.
			Animation mLoadAnimation = new TranslateAnimation(0,0-linear.getRight(),0,0);
			mLoadAnimation.setDuration(1000);
			mLoadAnimation.setFillAfter(true);
			mLoadAnimation.setInterpolator(new OvershootInterpolator(0.6f));
			linear.startAnimation(mLoadAnimation);
			mLoadAnimation.setAnimationListener(new AnimationListener() 
			{    

				public void onAnimationStart(Animation animation) 
				{
					System.out.println("hide animation start ...");
				}

				public void onAnimationEnd(Animation animation) 
				{
					linear.setVisibility(View.INVISIBLE);
					System.out.println("Set View  #### INVISIBLE");
				}

				
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}
	
	public void sendMessage(int index, String chn)
	{
		View toasview = getLayoutInflater().inflate(R.layout.toast_chn, null);	
		TextView chn_view = (TextView) toasview.findViewById(R.id.chn_show);
		// The banner shows the number above the name, e.g. "12\nNews".
		String msg = String.valueOf(index)+"\n"+chn;
		chn_view.setText(msg);
		// One Toast is reused so each channel banner replaces the previous one.
		if(toast==null){
			toast=new Toast(this);
		toast.setGravity(Gravity.RIGHT|Gravity.TOP, 30, 10);
		toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.setView(toasview); 
		toast.show();
	}
	
	public static boolean InitChannel(Context context)
	{	
		boolean bInit = true;
		int index = 0;
		listChn = new ArrayList<String>();
		
		// Each PRG entry's "name" becomes channels[i] and a label padded to two digits: index 0
		// gives "01    name", index 9 gives "10    name".
		for (int i = 0; i < GetVerTimer.PRG.size(); i++)
		{
			channels[i] = GetVerTimer.PRG.get(i).get("name");
			for (int j = 0; j < GetVerTimer.PRG.size(); j++)
			{
				channel_ip[i] = "http://203.0.113.1/live/cctv"+(i+1)+"/play.m3u8";
			}
			if(i<9)
				listChn.add("0"+(i+1)+"    "+channels[i]);
			else 
				listChn.add((i+1)+"    "+channels[i]);
			index++;
		}
		total_channels = index;
		
		// 无节目时使用一个测试频道
		if(total_channels == 0)
		{
			total_channels = 1;
			channels[0] = "test";
			// %03d turns 1 into 001, so the URL ends in iptv001.m3u8 on the host Tools.IPList
			// holds for "hls"; index is 0 here, the only slot filled.
			String index_padding = String.format("%03d", 1);
			channel_ip[index] = "http://"+Tools.IPList.get("hls")+"/live/iptv"+index_padding+".m3u8";
			listChn.add(channels[0]);
		}
		
		return bInit;
	}
	
	public void onPlay()
	{
		// Clearing the digits makes the next number key start a new number; this runs on the timer
		// thread through MyTimerTask.
		key_num_tmp = 0;
		IxdelinStop();
		url = channel_ip[play_pos];	
		IxdelinStartPlay(url, channel_port[play_pos]);
	}
	
	public void onResumePlay()
	{
		
		String url = channel_ip[play_pos];
		IxdelinStartPlay(url, channel_port[play_pos]);
		sendMessage(play_pos+1, channels[play_pos]);
	}
	
	/**
	 * Positions outside the channel range are ignored. Listclick passes the clicked row, which is
	 * the channel index because listChn is built in channel order.
	 */
	public void onPlayPosition(int pos)
	{
		if((pos>=0)&&(pos<total_channels))
		{
			play_pos = pos;
			IxdelinStop();
			sendMessage(play_pos+1, channels[play_pos]);	
			String url = channel_ip[play_pos];	
			IxdelinStartPlay(url, channel_port[play_pos]);
		}
	}
	
	public boolean isPowerOff()
	{
		return bPowerOff;
	}
	
	public void cleanPowerOff()
	{
		bPowerOff = false;
	}
	
	public static Activity GetRunningActivity()
	{
		return runningLivePlay;
	}
	
	protected void onResume() 
  	{
		GlobalData.SetCurrentContext(this);
		
		super.onResume();
	}
	
	 
    class MyTimerTask extends TimerTask 
    {
    	public void run() 
    	{
            onPlay();
        }
    }
    
    /**
     * Cancels a channel play not yet started and schedules onPlay with no delay, so a burst of up
     * and down keys plays the channel reached.
     */
    void StartTimer()
	{
		if (mTimer != null) 
		{
	    	if (mTimerTask != null) 
	    		mTimerTask.cancel();
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 0);
		}
	}
    
    /**
     * Builds a new player on every call, releasing the one before; only ip becomes the data
     * source, port is not used. Playback starts asynchronously in onPrepared. It needs
     * mSurfaceHolder, so the first call comes from surfaceCreated.
     */
    public synchronized void  IxdelinStartPlay( String ip,int port)
    {
    	try {
    		System.out.println("URL:"+ip);
            IxdelinStop();
             player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDisplay(mSurfaceHolder);         
            player.setDataSource(ip);
            player.prepareAsync();
            player.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            // When a stream ends, the channel at play_pos is opened again.
            player.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                    IxdelinStop();
                    url = channel_ip[play_pos];
                    IxdelinStartPlay(url, channel_port[play_pos]);
                }
            });
            player.setOnErrorListener(new OnErrorListener() {
                    // Returning false makes MediaPlayer call the completion listener, so an error
                    // also reopens the channel.
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
                    public void onVideoSizeChanged(MediaPlayer mp, int width,int height) {
                }
            });
    	} catch (Exception e) {
    		e.printStackTrace();
    		IxdelinStop();
    	}	
    }

    public void IxdelinSetSurface(Surface surface, int width, int height)
    {
    	;
    }

    
    public void  setPlayingState( boolean isPlaying)
    {
    	;
    }
    
	public synchronized void IxdelinStop()
	{
		// Stops only while playing, then releases and nulls player so later calls do nothing until
		// a new one is built; if a call throws, the error is printed and player keeps its old
		// reference.
		if(player!=null)
		{
			try
			{
				if(player.isPlaying())
				{
					player.stop();
				}
				player.release();
				player = null;
			}
			catch(Exception e)
			{
				System.out.println("Release Error");
			}
		}
	}
    
	protected void onStop()
	{
		IxdelinStop();
		super.onStop();
	}
	
	protected void onPause() 
	{
		super.onPause();
	}

	protected void onDestroy() 
	{  
		// Cancelling mTimer drops scheduled plays and ends its thread before the player is
		// released.
		mTimer.cancel();
		IxdelinStop(); 
		super.onDestroy(); 

	}

	class Listclick implements OnItemClickListener
	{

		public void onItemClick(AdapterView<?> parent, View view, 
				final int position, long id)
		{
			hideChnList();
			
			// The switch runs on a new thread, so the click handler returns at once.
			new Thread(new Runnable() 
			{      
		        public void run() 
		        {//可以在这里处理耗时操作
		        	onPlayPosition(position);
		        }   
		    }).start();
			
			SetChnListCallback();
		}
	
	}
	
}
