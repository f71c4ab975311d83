/*
 * Fetches a list of file names from a server and downloads each listed file into the "01" folder
 * under the files directory. The version is recorded once the success count matches the list
 * length. onStartCommand resets the counters, then a background thread empties the folder, fetches
 * and parses the list through GetVerTimer, fills pic01_array and SUM_PICRESOURCE, and posts
 * message 291. The handler receives that message on the main thread and starts one download per
 * entry that resolves inside the folder. Each success increments COUNT, and when COUNT equals
 * SUM_PICRESOURCE, new_pic01ver is saved under "pic01ver".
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

public class DownloadPic01 extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private SharedPreferences sp;
    private Toast toast;  
    
	/**
	 * onCreate appends the id and classify_id=1 to form the list query.
	 */
	private String GETPIC01URL="http://iptv-server.example/cn/main/stb/?cmd=getpic&hotel_id=";
	private String DOWNLOADPIC01URL="http://iptv-server.example/dbase/";
	private String[] pic01_array;
	/**
	 * Static handle that always holds the most recently started transfer.
	 */
	public static HttpHandler down_pic01;  
    public static boolean isDownloadPic01 = false; 
    /**
     * COUNT counts completed downloads; SUM_PICRESOURCE is the number of entries in the fetched
     * list.
     */
    private int COUNT,SUM_PICRESOURCE;
    @Override
    public void onCreate() {
    	System.out.println("下载图片创建-----------");
    	sp = this.getSharedPreferences("vermsg", 0);
    	String str="20170901002";
    	DOWNLOADPIC01URL +=str.substring(0,4) + "/" + str.substring(4)+"/01/";
    	GETPIC01URL += "20170901002" + "&classify_id=1";
	    super.onCreate();
    }
    
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reset on each start so a second start counts from zero.
		COUNT=0;
		SUM_PICRESOURCE=0;
		new Thread(new Runnable(){
			public void run() {
					myDeleteFile(new File(getFilesDir().getPath()+"/01"));
				String pic01_result=GetVerTimer.downloadText(GETPIC01URL);
				pic01_result=GetVerTimer.getText(pic01_result);
				// A response containing neither "jpg" nor "mp3" posts no message, so nothing is
				// downloaded and the version is not stored.
				if(pic01_result.contains("jpg")||pic01_result.contains("mp3")){
					// For "a.jpg--b.mp3" the split gives ["a.jpg","b.mp3"], so SUM_PICRESOURCE
					// becomes 2.
					pic01_array=pic01_result.split("--");
					SUM_PICRESOURCE=pic01_array.length;
					handler.sendEmptyMessage(291);
				}
			}
		}).start();

		return START_NOT_STICKY;
	}	
	/**
	 * A Handler made without a Looper binds to the creating thread's looper, which is the
	 * service's main thread, so downloads start there.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 291:
				for(int i=0;i<pic01_array.length;i++){
					// Created if missing so the downloader has a folder to write into.
					File file=new File(getFilesDir().getPath()+"/01");
					if (!file.exists()) {
					    file.mkdir(); 
					}
					// An entry whose canonical path leaves the folder, such as "../x.jpg", is
					// skipped and not downloaded.
					if (!isInsideFolder(file, new File(file, pic01_array[i]))) {
						isDownloadPic01 = false;
						continue;
					}
					downloadFile(DOWNLOADPIC01URL+pic01_array[i],getFilesDir().getPath()+"/01/"+pic01_array[i]);
				}
				break;
			}
		}
	};
	private void downloadFile(String from,final String to){
		FinalHttp fh=new FinalHttp();
		// The one-element array lets the callback reach its own handle, which is assigned only
		// after download returns.
		final HttpHandler[] handle = new HttpHandler[1];
		handle[0] = down_pic01=fh.download(from, to, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			 public void onLoading(long count, long current) {
				double percent=(100*current/count);
				if (toast == null) {  
	                toast = Toast.makeText(GlobalData.GetCurrentContext(), new File(to).getName()+"下载中:"+percent+"%",  
	                        Toast.LENGTH_SHORT);  
	                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, (int) (HomeActivity.SCALE * 70.0F));  
	                toast.show();  
	            } else {  
	                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, (int) (HomeActivity.SCALE * 70.0F));  
	                toast.setText(new File(to).getName()+"下载中:"+percent+"%");  
	                toast.setDuration(Toast.LENGTH_SHORT);  
	                toast.show();  
				}
				super.onLoading(count, current);
			 }
			@Override
            public void onSuccess(File t) {
              System.out.println("onSuccess"+to);
              COUNT ++;
              // With three entries, the third success stores the version.
              if(COUNT==SUM_PICRESOURCE){
            	  isDownloadPic01 = false;
	              SharedPreferences.Editor ed = sp.edit();
	              ed.putString("pic01ver",GetVerTimer.new_pic01ver);
	              ed.commit();
              }
              super.onSuccess(t);  
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            		// Stops only this file's transfer; downloads for other entries continue.
            		handle[0].stop();
            		isDownloadPic01 = false;
	          	  	System.out.println("onFailure /01 "+strMsg);
	            	super.onFailure(t, errorNo, strMsg);
            }
		});
	}
	private boolean isInsideFolder(File folder, File target) {
		try {
			// The separator is appended so that a sibling such as "01x" does not pass the prefix
			// test; the folder itself also fails the test.
			return target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Empties the folder recursively but keeps the folder; child directories are emptied before
	 * their own delete.
	 */
	private void myDeleteFile(File root) {
	    File files[] = root.listFiles();  
	    if (files != null) {  
	        for (File f : files) { 
	            if (f.isDirectory()) {  
	                myDeleteFile(f);  
	                try {  
	                    f.delete();  
	                }  
	                catch (Exception e) {  
	                }  
	            }  
	            else {  
	                if (f.exists()) {  
	                     
	                    myDeleteFile(f);  
	                    try {  
	                        f.delete(); 
	                    }  
	                    catch (Exception e) {  
	                    }  
	                }  
	            }  
	        }  
	    }  
	}

	
}
