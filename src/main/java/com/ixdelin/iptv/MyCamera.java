/*
 * Runs as a started service that floats a 250 by 250 camera preview in the top-right corner over
 * other apps, using a system alert window. onStartCommand builds the overlay once and starts a
 * thread that checks for video device nodes every second. That thread posts to a Handler, which
 * shows or hides the overlay on the main thread. SurfaceCallback opens camera 0 when the preview
 * surface appears and releases it when the surface goes away. HomeActivity.flag is set true on
 * camera failure, on hiding, on surface loss and on destroy.
 */
package com.ixdelin.iptv;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;

public class MyCamera extends Service {
	WindowManager wm;
	WindowManager.LayoutParams wmParams;
	RelativeLayout mFloatLayout;
	SurfaceView camera;
	Camera mycamera;
	int sW;
	int sH;
	/**
	 * Kept so onDestroy can interrupt the polling loop.
	 */
	Thread poller;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through start requests.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start keeps the overlay and the polling that the first one made.
		if (mFloatLayout != null) {
			return super.onStartCommand(intent, flags, startId);
		}
		createFloatView();
		// Polls the video device nodes once a second until the service is destroyed, posting
		// 0x123 when both are absent and 0x124 otherwise.
		poller = new Thread(new Runnable(){
			@Override
			public void run() {
				while(true){
				
			
				String file0="/dev/video0";
				String file1="/dev/video1";
				File usb0=new File(file0);
				File usb1=new File(file1);
				if (!usb0.exists()&&!usb1.exists()) {
					handler.sendEmptyMessage(0x123);
				}else{
					handler.sendEmptyMessage(0x124);
				}	
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				}
			}
			
		});
		poller.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void createFloatView() {
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		sW = wm.getDefaultDisplay().getWidth();
		sH = wm.getDefaultDisplay().getHeight();
		mFloatLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.camera_layout, null);
		camera = (SurfaceView) mFloatLayout.findViewById(R.id.camera);
		initWindowParams();
		// wm and wmParams must be ready before this call; attaching the view lets the SurfaceView
		// create its surface, which starts SurfaceCallback.
		wm.addView(mFloatLayout, wmParams);
		start();

	}
	
	private void initWindowParams() {
		wmParams = new LayoutParams();
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示类型，重要
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the app underneath.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
		wmParams.x=0;
		wmParams.y=0;
		// The size is in pixels and is fixed regardless of sW and sH.
		wmParams.height =250;
		wmParams.width = 250;
		
		WindowManager.LayoutParams eatParams = new WindowManager.LayoutParams();
		eatParams.type = LayoutParams.TYPE_SYSTEM_ALERT;// 系统提示类型,重要
		eatParams.format = PixelFormat.RGBA_8888;
		eatParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		eatParams.gravity = Gravity.TOP | Gravity.RIGHT; 
		eatParams.x = 0;
		eatParams.y = 0;
		eatParams.width = LayoutParams.MATCH_PARENT;
		eatParams.height = LayoutParams.WRAP_CONTENT;
	
	}
	
	public void start() {
		camera.setVisibility(View.VISIBLE);
		// The buffer stays 800 by 480 and is scaled into the 250-pixel window.
		camera.getHolder().setFixedSize(800, 480);// 设置Surface分辨率
		camera.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
	}

	/**
	 * Created on the main thread together with the service, so handleMessage runs there and can
	 * change views that the polling thread must not touch.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x123){
				// The visibility checks stop the once-a-second messages from reapplying the same
				// state.
				if(mFloatLayout.getVisibility()!=RelativeLayout.GONE){
					mFloatLayout.setVisibility(RelativeLayout.GONE);
					// The service and the polling thread keep running.
					HomeActivity.flag = true;
				}
			}else if(msg.what==0x124){
				if(mFloatLayout.getVisibility()!=RelativeLayout.VISIBLE){
					mFloatLayout.setVisibility(RelativeLayout.VISIBLE);
				}
			}
		}
	};
	
	// Camera
	class SurfaceCallback implements SurfaceHolder.Callback {
		int counter=0;

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Any failure from here through startPreview, including the rethrown IOException,
				// lands in the outer catch.
				mycamera = Camera.open(0);// 获取编号为0的摄像头
				Display currentDisplay = wm.getDefaultDisplay();
				Camera.Parameters parameters = mycamera.getParameters();// 获取摄像头参数
				mycamera.setParameters(parameters);
				try {
					// 给Camera对象设置一个surface。
					mycamera.setPreviewDisplay(camera.getHolder());

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
				// 开始预览
				mycamera.startPreview();
			} catch (Exception e) {
				System.out.println("启动摄像头失败");
				HomeActivity.flag = true;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			HomeActivity.flag = true;
			// mycamera is still null if opening failed, so there may be nothing to release.
			if (mycamera != null) {
				mycamera.stopPreview();
				mycamera.release();
				mycamera = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		HomeActivity.flag = true;
		if (poller != null) {
			// The interrupt ends the sleep with InterruptedException, so the loop returns; an
			// interrupt that arrives during the file checks is caught by the next sleep.
			poller.interrupt();
		}
		if (mFloatLayout != null) {
			// Skipped when onStartCommand never built the overlay.
			wm.removeView(mFloatLayout);
		}
		super.onDestroy();
	}
}
