/*
 * Downloads a background image into the app's files directory, then refreshes the home screen logo
 * and records the new version. onCreate builds the image URL and opens the "vermsg" preferences,
 * and onStartCommand starts the download. The callbacks keep the static isDownloadBack flag true
 * while the transfer runs and show progress in one reused toast. On success they call
 * HomeActivity.InitLogo and store GetVerTimer.new_backver under "backver".
 */
package com.ixdelin.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.Toast;

import com.ixdelin.iptv.GetVerTimer;
import com.ixdelin.iptv.GlobalData;
import com.ixdelin.iptv.HomeActivity;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownLoadBackImage extends Service{
	private SharedPreferences sp;
    private Toast toast;  
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private String Downloadback="http://iptv-server.example/dbase/";
	private final String BACKNAME = "hotel_main.jpg";
    private HttpHandler down_back;  
    /**
     * True from onStart until onSuccess or onFailure, so other code can see that a transfer is
     * running.
     */
    public static boolean isDownloadBack = false; 
    
    @Override
    public void onCreate() {
    	String str="20170901002";
    	// Same URL building as the other download services: first four characters, slash, the
    	// rest, slash, then the file name.
    	Downloadback +=str.substring(0,4) + "/" + str.substring(4)+"/"+BACKNAME;
    	sp = this.getSharedPreferences("vermsg", 0);
	    super.onCreate();
    }
	public int onStartCommand(Intent intent, int flags, int startId) {
		myDeleteFile(new File(getFilesDir().getPath()+"/"+BACKNAME));
		downloadFile(Downloadback,getFilesDir().getPath()+"/"+BACKNAME);
		return START_NOT_STICKY;
	}
	private void downloadFile(String from,final String to){
		FinalHttp fh=new FinalHttp();
		down_back=fh.download(from, to, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				isDownloadBack = true;
				super.onStart();
			}
			@Override
			 public void onLoading(long count, long current) {
				// Long arithmetic before widening drops the fraction, so the toast shows whole
				// percentages such as 33.0.
				double percent=(100*current/count);
				// One toast is reused and its text updated on each progress step, so repeated
				// steps do not queue new toasts; the bottom offset is 70 scaled by
				// HomeActivity.SCALE.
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
              isDownloadBack = false;
             
              // The logo is refreshed only after the file is complete, and the version is stored
              // only on success, so a failure leaves "backver" unchanged.
              HomeActivity.InitLogo();
              SharedPreferences.Editor ed = sp.edit();
              ed.putString("backver",GetVerTimer.new_backver);
              // commit writes the preference synchronously before the callback returns.
              ed.commit();
              super.onSuccess(t);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
              isDownloadBack = false;
              System.out.println("onFailure"+strMsg);  
            super.onFailure(t, errorNo, strMsg);
            }
		});
	}
	/**
	 * Recursively empties a directory without deleting the directory itself. Subdirectories are
	 * emptied first because File.delete does not remove a non-empty directory. If listFiles
	 * returns null, as it does for a plain file, nothing is done, and exceptions from delete are
	 * ignored.
	 */
	private void myDeleteFile(File root)  
	{  
	    File files[] = root.listFiles();  
	    if (files != null) {  
	        for (File f : files)  
	        {  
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
	                     
	                    // Recursing on a plain file returns at once because listFiles gives null
	                    // for it.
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
