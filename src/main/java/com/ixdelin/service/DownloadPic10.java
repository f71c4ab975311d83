/*
 * Mirrors the "09" downloader for folder "10": a worker thread empties the private "10" folder and
 * reads a "--"-separated name list from the portal, then posts message 291 to a Handler that
 * starts one FinalHttp download per name. Downloads share one progress toast and the COUNT and
 * SUM_PICRESOURCE counters. When every counted file succeeds, "pic10ver" is written to the
 * "vermsg" preferences and isDownloadPic10 is cleared. A failure stops that download and clears
 * the flag but leaves the stored version unchanged.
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

public class DownloadPic10 extends Service {

	//网络资源文件数组
	private String[] pic10_array;

	//网络资源文件总数
	private int SUM_PICRESOURCE;

	//已下载完成的文件数
	private int COUNT;
	/**
	 * Static, so shared by all instances; set to false here both on full completion and on any
	 * failure.
	 */
	public static boolean isDownloadPic10 =false;


	//网络资源文件夹10

	private String GETPIC10URL="http://www.stb-portal.example/cn/main/stb/?cmd=getpic&hotel_id=";
	private String DOWNLOADPIC10URL="http://www.stb-portal.example/dbase/";
	private Toast toast;
	private SharedPreferences sp;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		//下载的图片10路径
		DOWNLOADPIC10URL+="20170901002".substring(0,4)+"/"+"20170901002".substring(4)+"/10/";
		//获取图片10文件列表的URL
		GETPIC10URL+="20170901002"+"&classify_id=10";

		sp=getSharedPreferences("vermsg", Context.MODE_PRIVATE);

		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Each start begins counting from zero, so an earlier run's tally cannot trigger
		// completion.
		COUNT=0;
		SUM_PICRESOURCE=0;

		//递归删除路径下所有文件
		new Thread(new Runnable(){
			@Override
			public void run() {
				//递归循环删除文件
				myDeleteFile(new File(getFilesDir().getPath()+"/10"));

				String pic10_result=GetVerTimer.downloadText(GETPIC10URL);
				pic10_result=GetVerTimer.getText(pic10_result);
				if (pic10_result.contains("jpg")||pic10_result.contains("mp3")) {

					// "x.jpg--y.jpg--z.mp3" gives three names and a total of 3; if neither jpg nor
					// mp3 appears anywhere in the text, no message is sent.
					pic10_array = pic10_result.split("--");
					SUM_PICRESOURCE=pic10_array.length;
					//如果不为0，则下载以下信息
					handler.sendEmptyMessage(291);
				}
			}
			
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the service, so downloads
	 * start there, not on the worker thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				//下载文件
				for(int i=0;i<pic10_array.length;i++){
					File file=new File(getFilesDir().getPath()+"/10");
					if(!file.exists())
						file.mkdir();
					// Names resolving outside the folder are dropped and the expected total
					// shrinks by one, keeping COUNT able to reach it.
					if(!isInFolder(file, pic10_array[i])){
						SUM_PICRESOURCE--;
						continue;
					}
					//下载图片文件:DOWNLOADPIC10URL为URL，getFilesDir().getPath()+"/10/"+pic10_array[i]为目的文件路径
					downloadFile(DOWNLOADPIC10URL+pic10_array[i], getFilesDir().getPath()+"/10/"+pic10_array[i]);					
				}
				break;	

			}
		}
	};

	//下载文件方法
	private void downloadFile(String url,final String to) {
		FinalHttp fh = new FinalHttp();
		// The callback is created before download returns its handler, so the handler is stored in
		// this array for onFailure to stop; down_pic10 is overwritten by each new download.
		final HttpHandler[] handle = new HttpHandler[1];
		handle[0] = down_pic10 = fh.download(url, to, new AjaxCallBack<File>() {
			// 开始下载
			public void onStart() {
				super.onStart();
			}
			double percent=0;
			//进度
			public void onLoading(long count, long current) {
				GlobalData globalVariable = (GlobalData) getApplicationContext();
				 // The percentage is a whole number because 100 * current / count divides longs,
				 // e.g. 300 of 1200 bytes gives 25.0.
				 percent = Double.valueOf(100 * current / count);
				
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
				COUNT++;					
				// Six names with two skipped make the total 4, so the fourth success stores the
				// new version.
				if(COUNT==SUM_PICRESOURCE){
					isDownloadPic10=false;
					SharedPreferences.Editor ed = sp.edit();    
					ed.putString("pic10ver",GetVerTimer.new_pic10ver);    
					ed.commit();
				}
				super.onSuccess(t);
			}
			
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				handle[0].stop();
				isDownloadPic10=false;
				System.out.println("onFailure /10 " + strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}


	public static HttpHandler down_pic10;

	/**
	 * Canonical paths resolve "." and ".." before the prefix test, and the trailing separator
	 * stops a sibling like "10b" from matching.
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
        // Clears root's contents recursively, deepest first, leaving root itself; a null listing,
        // as for a missing folder, does nothing.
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
