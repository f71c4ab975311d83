/*
 * Takes the user through installing an apk from a URL. checkUpdateInfo asks with a yes/no dialog,
 * and a yes calls showDownloadDialog. That method downloads the file with FinalHttp into the app's
 * private "apk" directory while a progress dialog that can't be dismissed tracks it. A finished
 * download goes to installApk. The download handle is kept in a field so that the dialog's cancel
 * button can stop the transfer.
 */
package com.ixdelin.iptv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Offers an apk: asks first, then downloads it behind a progress dialog and hands it to the
 * package installer.
 */
public class UpdateManager {
	private Context context;
	private ProgressBar mProgress;
	private Dialog downloadDialog;
	private HttpHandler down_handler;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * A "no" only closes the dialog, and nothing is downloaded.
	 */
	public void checkUpdateInfo(final String apkUrl, String comment, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(comment)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(apkUrl);
					}
				}).setNegativeButton("否", null).show();
	}

	private void showDownloadDialog(String apkUrl) {
		View v = LayoutInflater.from(context).inflate(R.layout.progress_bar, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(context).setTitle("下载中").setView(v).setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						down_handler.stop();
					}
				}).create();
		downloadDialog.show();
		// The file is named after the last path segment of the URL: ".../a/app.apk" gives
		// "app.apk", and a URL without '/' uses the whole string, since lastIndexOf gives -1 and
		// the substring starts at 0.
		final File apkfile = new File(context.getDir("apk", Context.MODE_PRIVATE),
				apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		down_handler = new FinalHttp().download(apkUrl, apkfile.getPath(), new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// Percent done: with count 2,000,000 and current 500,000 the bar is set to 25.
				mProgress.setProgress((int) (100 * current / count));
			}

			@Override
			public void onSuccess(File t) {
				downloadDialog.dismiss();
				installApk(apkfile);
			}
		});
	}

	private void installApk(File apkfile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.ixdelin.iptv.fileProvider", apkfile),
					"application/vnd.android.package-archive");
		} else {
			apkfile.setReadable(true, false);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}
}
