/*
 * Downloads an application package into the app's private "apk" directory while a progress dialog
 * is shown. The installer is offered only if the package's signing certificates match those of the
 * running app. onCreate resolves the directory and builds the download URL, and onStartCommand
 * calls showDownloadDialog. That method builds the dialog, starts downloadApk and shows the
 * dialog. On success the download callback closes the dialog and calls installApk, which checks
 * hasOwnSignature before launching the system installer, while the static down_apk handle lets the
 * Cancel button stop the transfer.
 */
package com.ixdelin.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ixdelin.iptv.GlobalData;
import com.ixdelin.iptv.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownLoadApk extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
	private GlobalData glo;
	private String DownloadApk="http://iptv-server.example/dbase/";
	private final String DOWN_LOAD_NAME = "IptvHotel.apk";
    private boolean isDownloadApk = false;
    private ProgressBar mProgress;
    private Dialog downloadDialog;
    private final String LOCAL_APK_NAME="ixdelin.apk";
    /**
     * Static handle to the running transfer; downloadApk sets it and the Cancel button stops it.
     */
    public static HttpHandler down_apk;
    private File local_file;
    
    @Override
    public void onCreate() {
        // getDir creates the private "apk" directory if needed; installApk reads from the same
        // path.
        local_file = this.getDir("apk", Context.MODE_PRIVATE); 
    	String str="20170901002";
	    // Appends the first four characters of str, a slash, the remaining characters, a slash and
	    // the file name, so each new instance builds the full URL once.
	    DownloadApk +=str.substring(0,4) + "/" + str.substring(4)+"/"+DOWN_LOAD_NAME;
	    super.onCreate();
    }
	public int onStartCommand(Intent intent, int flags, int startId) {
		showDownloadDialog();
		// START_NOT_STICKY keeps the system from restarting the service after it is killed, so an
		// interrupted download is not retried on its own.
		return START_NOT_STICKY;
	}	
	private void downloadApk(String from,final String to){
		FinalHttp fh=new FinalHttp();
		down_apk=fh.download(from, to, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			 public void onLoading(long count, long current) {
				// The product and quotient are computed as long before widening, so the fraction
				// is dropped: current 1 of count 3 gives 33.0.
				double percent=(100*current/count);
				System.out.println("下载apk进度  " + percent);
				// mProgress is assigned in showDownloadDialog before downloadApk is called, so
				// that order must be kept.
				mProgress.setProgress((int)percent);
				super.onLoading(count, current);
			 }
			@Override
            public void onSuccess(File t) {
            	downloadDialog.cancel();
            	installApk();
              super.onSuccess(t);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
              // A failure is only logged; the dialog stays up until Cancel dismisses it.
              System.out.println("onFailure"+to); 
            super.onFailure(t, errorNo, strMsg);
            }
		});
	}
	/** 
     * 显示软件下载对话框 
     */  
    private void showDownloadDialog() {  
        glo=(GlobalData)getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(glo.GetCurrentContext());  
        builder.setTitle("下载中");  
            // 给下载对话框增加进度条  
        View v = LayoutInflater.from(glo.GetCurrentContext()).inflate(R.layout.progress_bar, null);  
        mProgress = (ProgressBar) v.findViewById(R.id.progress);  
        builder.setView(v);  
        builder.setCancelable(false);
        // The target is the "apk" directory plus LOCAL_APK_NAME, the same path installApk checks.
        downloadApk(DownloadApk,local_file.toString()+"/"+LOCAL_APK_NAME);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
              @Override  
              public void onClick(DialogInterface dialog, int which) {  
            	  dialog.dismiss();
            	  // Stops the transfer through the static handle; the partial file is left as it
            	  // is.
            	  down_apk.stop();
              }  
        });
        downloadDialog = builder.create();
        downloadDialog.show();  
    }
    public void installApk(){

		File apkfile = new File(local_file + "/"+LOCAL_APK_NAME);
		if (!apkfile.exists()) {  
		    return;  
		}
		// A file whose certificates do not match is deleted so a later call cannot install it.
		if (!hasOwnSignature(apkfile)) {
		    apkfile.delete();
		    return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (Build.VERSION.SDK_INT >= 24) {

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(this, "com.ixdelin.iptv.fileProvider", apkfile);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

		} else {
			try {
			            // On older releases the installer opens the file path directly, so the
			            // private file is made world-readable first; a failure is only printed.
			            Runtime.getRuntime().exec(new String[] { "chmod", "644", apkfile.getCanonicalPath() });
			        } catch (IOException e) {
			           e.printStackTrace();
			        }

			intent.setDataAndType(Uri.fromFile(apkfile),   
			                "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		}


		startActivity(intent); 
    }

    private boolean hasOwnSignature(File apkfile) {
        PackageManager pm = getPackageManager();
        // Reads the archive's certificates without installing it; null is returned when the
        // archive cannot be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates are ignored: archive {A} against own {A}
            // is true, while {A,B} against {A} is false.
            return new HashSet<Object>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Object>(Arrays.asList(own.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be resolved, the result is treated as a mismatch.
            return false;
        }
    }
}
