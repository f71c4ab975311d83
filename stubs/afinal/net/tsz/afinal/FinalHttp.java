package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Stand-in for the afinal library's HTTP client (no registry serves afinal), written from this
 * app's callers: download() fetches a URL into a file on a thread of its own and reports to the
 * callback on the main thread.
 */
public class FinalHttp {

	public HttpHandler download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final HttpHandler handler = new HttpHandler();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!handler.isStop()) {
							callBack.onStart();
						}
					}
				});
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status + " for " + url);
					}
					final long total = conn.getContentLengthLong();
					final File file = new File(target);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buffer)) > 0;) {
							if (handler.isStop()) {
								return;
							}
							out.write(buffer, 0, n);
							done += n;
							final long current = done;
							if (total > 0) {
								main.post(new Runnable() {
									@Override
									public void run() {
										if (!handler.isStop()) {
											callBack.onLoading(total, current);
										}
									}
								});
							}
						}
					} finally {
						out.close();
						in.close();
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!handler.isStop()) {
								callBack.onSuccess(file);
							}
						}
					});
				} catch (final IOException e) {
					final int errorNo = status;
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!handler.isStop()) {
								callBack.onFailure(e, errorNo, e.getMessage());
							}
						}
					});
				}
			}
		}).start();
		return handler;
	}
}
