/*
 * Shows a slideshow of the jpg images found in a subdirectory of the app's files directory, named
 * by the intent extra "flag", and loops the first mp3 found there as background music. onCreate
 * fills mList and mMp3List through listSortedFiles, starts the player, and schedules a Timer that
 * raises flag every 3 seconds and posts a slide message to handler, which draws mList at that
 * index. Enter or DPAD center toggles MODE_FLAG between automatic play (1) and manual paging with
 * left and right (2), and swaps the hint text through the same handler. Back and onStop cancel the
 * timer and release the player.
 */
package com.ixdelin.iptv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.tools.FileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {
	ImageView hotel_intro;
	private TextView intro_tips1,intro_tips2,intro_tips3,intro_tips4,intro_tips5,intro_tips6;
	MediaPlayer player ;
	Context context;  
	String path;  
	File fHotelIntroDir;
	File[] fjpg;
	Timer timer;
	private int MODE_FLAG = 1;
	 LinearLayout tip_linear;
	 /**
	  * Index of the image to show. It starts at -1 because the first timer tick in onCreate
	  * increments it before posting, so index 0 is drawn first.
	  */
	 int flag = -1;
	 String INTRO_PATH = "hotel_intro";
	List<String> mList;
	List<String> mMp3List;
	Intent it;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_intro);
		it = getIntent();
		// The extra names the subdirectory to read: with "hotel_intro" the images come from <files
		// dir>/hotel_intro.
		INTRO_PATH = it.getStringExtra("flag");
		timer = new Timer();
		player = new MediaPlayer();
		findId();
		
		InitData();
		intro_tips1.setText("    按 ");
		intro_tips2.setText("\"确定\"");
		intro_tips3.setText("键退出幻灯片播放");
		intro_tips4.setText("");
		intro_tips5.setText("");
		intro_tips6.setText("");
		context=  this;  
        File file = context.getFilesDir();  
		path = file.getAbsolutePath();  
		        
		mList  = new ArrayList<String>(); 
		mMp3List  = new ArrayList<String>();
        
		fHotelIntroDir = new File(path+"/"+INTRO_PATH);
        
        // Fills mList and mMp3List in sorted order; the returned array is ignored here.
        listSortedFiles(fHotelIntroDir);
        System.out.println(mList+"    文件列表");
        // Only the first mp3 in sorted order plays, looping; a failure to open or prepare it is
        // printed and the slideshow still runs.
        if(mMp3List.size()!=0){
	        try {
	        	player.setDataSource(mMp3List.get(0));
				player.prepare();
				player.setLooping(true);
		        player.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
        // With no images no task is scheduled and nothing is drawn. 291 equals 0x123, the
        // handler's slide message; the task first runs at once and then every 3000 ms.
        if(mList.size()!=0)
        	timer.schedule(new TimerTask(){
     			public void run() {
     				flag++;
     				handler.sendEmptyMessage(291);
     		    }
     		},0,3000);
	}
	private void InitJpgFiles()
    {   
       
            if (fHotelIntroDir != null)
            {
            	fjpg = fHotelIntroDir.listFiles();
                if (fjpg != null && fjpg.length > 0)
                {
                    for (int i = 0; i < fjpg.length; i++)
                    {
                        if (!fjpg[i].isDirectory())
                        {
                            String name = fjpg[i].getName();
                            String filePath = fjpg[i].getPath();
                            if (name.length() > 4){
                            	if(name.substring(name.length() - 3, name.length()).equalsIgnoreCase("jpg"))                            
                            		mList.add(filePath);  
                            	if(name.substring(name.length() - 3, name.length()).equalsIgnoreCase("mp3"))                            
                            		mMp3List.add(filePath);  
                            } 
                                
                        }
                    }
                }
            }
        }
   

	/**
	 * Lists dir once, sorts the entries by FileWrapper's natural order, and appends each path
	 * whose last three characters are jpg or mp3 in any case (e.g. /x/1.JPG) to mList or mMp3List.
	 * Returns the sorted files, or null when listFiles gives null, leaving the lists empty.
	 */
	@SuppressLint("Assert")
	public File[] listSortedFiles(File dir){
    	assert dir.isDirectory();
    	
 
        File[] files = dir.listFiles();
        if (files != null) {
	        FileWrapper[] wrappedFiles = new FileWrapper[files.length];
	        for (int i = 0; i < wrappedFiles.length; i++){ 
	            wrappedFiles[i] = new FileWrapper(files[i]);
	        }        
	        Arrays.sort(wrappedFiles);
	        
	        File[] sortedFiles = new File[files.length];
	        for (int i = 0; i < wrappedFiles.length; i++) {
	            sortedFiles[i] = wrappedFiles[i].getFile();
	            
	            String name = sortedFiles[i].toString();
	            // The length check keeps substring from running on a path too short to hold the
	            // three-letter suffix.
	            if(sortedFiles[i].toString().length()>4){
	            	if(name.substring(name.length() - 3, name.length()).equalsIgnoreCase("jpg"))                            
	            		mList.add(name);  
	            	if(name.substring(name.length() - 3, name.length()).equalsIgnoreCase("mp3")){                     
	            		mMp3List.add(name); 
	            	}
	            } 
	                
	        }
	        
	        return sortedFiles;
        } else 	
        	return null;
    }  
	/**
	 * Created on the main thread, so Timer threads touch views only by posting here: 0x123 draws
	 * the image at flag, 0x111 shows the manual-mode hint, 0x222 the automatic-mode hint.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				try {
					// Wraps flag at both ends: with 3 images, RIGHT from 2 gives 3, which becomes
					// 0, and LEFT from 0 gives -1, which becomes 2. With no images the modulo by
					// zero throws and the catch prints a message instead.
					if (flag>= mList.size()) {  flag = 0;
					}else if(flag<0){ flag = (mList.size()-1);	}
					Drawable draw = Drawable.createFromPath(mList.get(flag % mList.size()));
					hotel_intro.setImageDrawable(draw);
				} catch (Exception ex) {
					System.out.println("*****周边无图片*****");
				}
			}else if(msg.what == 0x111){
				intro_tips1.setText("    按 ");
				intro_tips2.setText("\"左右\"");
				intro_tips3.setText("键切换图片");
				intro_tips4.setText(",按");
				intro_tips5.setText("\"确定\"");
				intro_tips6.setText("键进入幻灯片播放");
			}else if(msg.what == 0x222){
				intro_tips1.setText("    按 ");
				intro_tips2.setText("\"确定\"");
				intro_tips3.setText("键退出幻灯片播放");
				intro_tips4.setText("");
				intro_tips5.setText("");
				intro_tips6.setText("");
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			if(MODE_FLAG ==1){
				// flag keeps its value, so manual paging continues from the image on screen.
				timer.cancel();
				MODE_FLAG ++;
				handler.sendEmptyMessage(0x111);
			}else if(MODE_FLAG ==2){
				// A cancelled java.util.Timer rejects new tasks, so resuming the slideshow needs a
				// fresh Timer.
				timer = new Timer();
				timer.schedule(new TimerTask(){
	    			public void run() {
	                    // This task posts before incrementing, so its first tick redraws the
	                    // current image.
	                    handler.sendEmptyMessage(0x123);
	                    flag++;
	    		    }
	    		},0,3000);
				MODE_FLAG -=1;
				handler.sendEmptyMessage(0x222);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(MODE_FLAG ==2){
				flag++;
				handler.sendEmptyMessage(0x123);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if(MODE_FLAG ==2){
				flag --;
				handler.sendEmptyMessage(0x123);
			}
		}
		// The player is stopped only while it plays. onStop then asks a released player isPlaying,
		// which throws IllegalStateException; both catches absorb it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			try{
			timer.cancel();
			if(player.isPlaying())
				player.stop();
			player.release();
			}catch(Exception ex){
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void findId() {
		hotel_intro = (ImageView) findViewById(R.id.hotel_intro);
		intro_tips1 = (TextView) findViewById(R.id.intro_tips1);
		intro_tips2 = (TextView) findViewById(R.id.intro_tips2);
		intro_tips3 = (TextView) findViewById(R.id.intro_tips3);
		intro_tips4 = (TextView) findViewById(R.id.intro_tips4);
		intro_tips5 = (TextView) findViewById(R.id.intro_tips5);
		intro_tips6 = (TextView) findViewById(R.id.intro_tips6);
		tip_linear = (LinearLayout) findViewById(R.id.tip_linear);
	}
	/**
	 * Scales the hint bar to 60 px and its text to 36 px, each times HomeActivity.SCALE; with
	 * SCALE 1.5 that is 90 px and 54 px. findId must run first, since the views are read here.
	 */
	private void InitData(){
		ViewGroup.LayoutParams lp = tip_linear.getLayoutParams();  
		lp.height = (int) (HomeActivity.SCALE * 60);  
		tip_linear.setLayoutParams(lp);
		
		this.intro_tips1.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE * 36);  
		this.intro_tips2.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE * 36);  
		this.intro_tips3.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE * 36);  
		this.intro_tips4.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE * 36);  
		this.intro_tips5.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE * 36);  
		this.intro_tips6.setTextSize(TypedValue.COMPLEX_UNIT_PX,HomeActivity.SCALE * 36);  
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		GlobalData.SetCurrentContext(this);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		try{
			timer.cancel();
			if(player.isPlaying())
				player.stop();
			player.release();
			// The activity ends here because the timer and player are not rebuilt when it
			// restarts.
			finish();
		}catch(Exception ex){
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


}
