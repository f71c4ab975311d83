/*
 * Empties the app's private "09" folder, fetches a "--"-separated list of file names from the
 * portal, and downloads each listed file into that folder. onStartCommand starts a worker thread
 * that deletes the old files and reads the list, then posts message 291 to a Handler, which starts
 * one FinalHttp download per name. Each download callback shares one toast for progress, and
 * success callbacks raise COUNT; once COUNT equals SUM_PICRESOURCE, the new "pic09ver" value is
 * written to the "vermsg" preferences. A failure stops that download and clears isDownloadPic09
 * without writing the version.
 */
package com.ixdelin.service;

import android.app.Service;
import android.content.Context;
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

public class DownloadPic09 extends Service {

	//网络资源文件数组
	private String[] pic09_array;

	//网络资源文件总数
	private int SUM_PICRESOURCE;

	//已下载完成的文件数
	private int COUNT;
	/**
	 * Public and static, so every instance shares it; this class clears it when the last download
	 * succeeds or when any download fails.
	 */
	public static boolean isDownloadPic09 =false;


	//网络资源文件夹09

	private String GETPIC09URL="http://www.stb-portal.example/cn/main/stb/?cmd=getpic&hotel_id=";
	private String DOWNLOADPIC09URL="http://www.stb-portal.example/dbase/";
	private Toast toast;
	private SharedPreferences sp;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		//下载的图片09路径
		DOWNLOADPIC09URL+="20170901002".substring(0,4)+"/"+"20170901002".substring(4)+"/09/";
		//获取图片09文件列表的URL
		GETPIC09URL+="20170901002"+"&classify_id=9";

		// The "vermsg" preferences receive the version string once every counted download has
		// succeeded.
		sp=getSharedPreferences("vermsg", Context.MODE_PRIVATE);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Reset on each start so counts from an earlier run cannot reach the completion check.
		COUNT=0;
		SUM_PICRESOURCE=0;

		//递归删除路径下所有文件
		new Thread(new Runnable(){
			@Override
			public void run() {
				//递归循环删除文件
				myDeleteFile(new File(getFilesDir().getPath()+"/09"));

				String pic09_result=GetVerTimer.downloadText(GETPIC09URL);
				pic09_result=GetVerTimer.getText(pic09_result);
				if (pic09_result.contains("jpg")||pic09_result.contains("mp3")) {

					// For example "a.jpg--b.mp3" yields two names and an expected total of 2; text
					// that mentions neither jpg nor mp3 posts nothing, so no download starts.
					pic09_array = pic09_result.split("--");
					SUM_PICRESOURCE=pic09_array.length;
					//如果不为0，则下载以下信息
					handler.sendEmptyMessage(291);
				}
			}
			
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Built when the service object is constructed, so messages run on that thread's looper rather
	 * than on the worker thread that posts them.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				//下载文件
				for(int i=0;i<pic09_array.length;i++){
					File file=new File(getFilesDir().getPath()+"/09");
					if(!file.exists())
						file.mkdir();
					// A name whose canonical path leaves the folder, such as one with "..", is
					// skipped and removed from the expected total so the completion check can
					// still match.
					if(!isInFolder(file, pic09_array[i])){
						SUM_PICRESOURCE--;
						continue;
					}
					//下载图片文件:DOWNLOADPIC09URL为URL，getFilesDir().getPath()+"/09/"+pic09_array[i]为目的文件路径
					downloadFile(DOWNLOADPIC09URL+pic09_array[i], getFilesDir().getPath()+"/09/"+pic09_array[i]);					
				}
				break;	

			}
		}
	};
	
	//下载文件方法
	private void downloadFile(String url,final String to) {
		FinalHttp fh = new FinalHttp();
		// The one-slot array lets the callback reach the handler that download returns, which
		// exists only after the callback is built; down_pic09 keeps only the latest file's
		// handler.
		final HttpHandler[] handle = new HttpHandler[1];
		handle[0] = down_pic09 = fh.download(url, to, new AjaxCallBack<File>() {
			// 开始下载
			public void onStart() {
				super.onStart();
			}
			double percent=0;
			//进度
			public void onLoading(long count, long current) {
				GlobalData globalVariable = (GlobalData) getApplicationContext();
				 // The long division happens before widening, so 512 of 2048 bytes gives 25, shown
				 // as "25.0%".
				 percent = Double.valueOf(100 * current / count);
				
				// One toast is reused across all downloads, so each update replaces its text
				// instead of queuing new toasts.
				if (toast == null) {
					toast = Toast.makeText(GlobalData.GetCurrentContext(), new File(to).getName() + "下载中:" + percent + "%", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, (int)(70*HomeActivity.SCALE));
					toast.show();  
				}else{
					toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, (int)(70*HomeActivity.SCALE));
					toast.setText(new File(to).getName() + "下载中:" + percent + "%");  
					toast.setDuration(Toast.LENGTH_SHORT);  
					toast.show();  
				}
				
				super.onLoading(count, current);
			}
			
			//下载成功
			public void onSuccess(File t) {
				System.out.println("onSuccess" + to);
				COUNT+=1;			
				//如果下载的图片的数量与要下载的图片数量相同的话，说明下载结束
				if(COUNT==SUM_PICRESOURCE){
					isDownloadPic09=false;				
					SharedPreferences.Editor ed = sp.edit();    
					ed.putString("pic09ver",GetVerTimer.new_pic09ver);    
					ed.commit();			
				}
				super.onSuccess(t);
			}
			
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				handle[0].stop();
				isDownloadPic09=false;
				System.out.println("onFailure /09 " + strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}


	public static HttpHandler down_pic09;

	/**
	 * The base gets a trailing separator so a sibling such as "09x" fails the prefix test; an
	 * IOException counts as outside.
	 */
	private static boolean isInFolder(File folder, String name) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return new File(folder, name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	//递归删除文件夹下面的所有文件
		private void myDeleteFile(File root) {
	        // Deletes everything below root depth-first, children before their directory, while
	        // root itself stays; a missing root lists as null and nothing happens.
	        File files[] = root.listFiles();
	        if(files != null)
	            for (File f : files) {
	                if (f.isDirectory()) { // 判断是否为文件夹
	                    myDeleteFile(f);
	                    try {
	                        f.delete();
	                    } catch (Exception e) {
	                    }
	                } else {
	                    if (f.exists()) { // 判断是否存在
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
