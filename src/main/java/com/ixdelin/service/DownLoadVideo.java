/*
 * Refreshes the startup video kept in the private "video" directory. onStartCommand first empties
 * that directory, then reads GetVerTimer.new_videover. If the value is present and not "0", it
 * downloads intro.mp4; otherwise it stores the value at once as the current version. The download
 * callbacks keep the static isDownloadVideo flag, show progress in one reused toast and store the
 * version only on success.
 */
package com.ixdelin.service;

import android.app.Service;
import android.content.Context;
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

public class DownLoadVideo extends Service{

	private SharedPreferences sp;
    /**
     * Package-private toast reused for every progress update of this instance.
     */
    Toast toast;  
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String DownloadVideo="http://iptv-server.example/dbase/";

	private File local_file;
    /**
     * Handle returned by the downloader for the current transfer.
     */
    public HttpHandler down_video;  
    public static boolean isDownloadVideo = false; 
 
    @Override
    public void onCreate() {
    	System.out.println("下载开机视频创建");
    	// getDir creates the private "video" directory if needed; it is both emptied and written
    	// to.
    	local_file = this.getDir("video", Context.MODE_PRIVATE); 
        sp = this.getSharedPreferences("vermsg", 0);
    	String str="20170901002";
        DownloadVideo +=str.substring(0,4)+"/"+str.substring(4)+"/intro.mp4";

	    super.onCreate();
    }
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The directory is emptied on every start, so the old video is gone even when no download
		// follows.
		myDeleteFile(new File(local_file.toString()));
		System.out.println(GetVerTimer.new_videover+"    视频下载");
		// Null or "0" selects the else branch; for "0", the string "0" is saved as "videover"
		// without any transfer.
		if((GetVerTimer.new_videover != null)&&(!GetVerTimer.new_videover.equals("0"))){
			System.out.println(DownloadVideo+"   视频下载 ");
			downloadVideo(DownloadVideo,local_file.toString()+"/intro.mp4");   
		}
		else{
			// Cleared here because no download callback will run to clear it.
			isDownloadVideo = false;  
            SharedPreferences.Editor ed = sp.edit();
			// If new_videover is null, putString with null removes the "videover" key.
			ed.putString("videover", GetVerTimer.new_videover);
			ed.commit();
		}
		return START_NOT_STICKY;
	}
	private void downloadVideo(String from,final String to){
		FinalHttp fh=new FinalHttp();
		down_video=fh.download(from, to, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				isDownloadVideo = true;
				super.onStart();
			}

			@Override
			 public void onLoading(long count, long current) {
				// Long arithmetic before widening gives whole percentages only.
				double percent=(100*current/count);
				if (toast == null) {
	                toast = Toast.makeText(GlobalData.GetCurrentContext(), new File(to).getName()+"下载中:"+percent+"%",
	                        Toast.LENGTH_SHORT);  
	                toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, (int) (HomeActivity.SCALE * 70.0F));  
	                toast.show();  
	            } else {  
	                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (HomeActivity.SCALE * 70.0F));  
	                toast.setText(new File(to).getName()+"下载中:"+percent+"%");  
	                toast.setDuration(Toast.LENGTH_SHORT);  
	                toast.show();  
				}
				super.onLoading(count, current);
			 }
			@Override
            public void onSuccess(File t) {
              System.out.println("onSuccess"+to);
              isDownloadVideo = false;
              SharedPreferences.Editor ed = sp.edit();
			  // Reached only after the file is complete, so the stored version always matches a
			  // finished download.
			  ed.putString("videover", GetVerTimer.new_videover);
			  ed.commit();//更新成功,直接提交
              
              super.onSuccess(t);  
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
              // On failure the version is left as it was and the emptied directory stays empty.
              isDownloadVideo = false;
              System.out.println("onFailure"+strMsg);
            super.onFailure(t, errorNo, strMsg);
            }
		});
	}
	/**删除文件夹里面的文件和子文件夹**/
	private void myDeleteFile(File root)  
	{  
	    File files[] = root.listFiles();  
	    if (files != null) {  
	        for (File f : files)  
	        {  
	            if (f.isDirectory()) {  
	                // Child directories are emptied first because File.delete does not remove a
	                // non-empty directory.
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
