// Stand-in for the xUtils HttpUtils: not the real library; downloads a URL to a file over HttpURLConnection
// on a background thread, resuming a partial file, with the callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	// autoRename (naming the file after the server's Content-Disposition) is ignored: the target is kept.
	public void download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		// xUtils returns an HttpHandler that can cancel the download; this returns nothing, so a
		// started download cannot be stopped.
		new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				HttpURLConnection conn = null;
				try {
					final File file = new File(target);
					long done = autoResume && file.isFile() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (done > 0)
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, code, code + " " + conn.getResponseMessage());
						return;
					}
					if (code != HttpURLConnection.HTTP_PARTIAL)
						done = 0; // the whole file comes: start over
					long length = conn.getContentLengthLong();
					final long total = length < 0 ? -1 : done + length;
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					try {
						byte[] buf = new byte[8192];
						long last = 0;
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							done += n;
							long now = System.currentTimeMillis();
							if (now - last >= 200 || done == total) { // as often as a notification can follow
								last = now;
								final long current = done;
								handler.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(total, current, false);
									}
								});
							}
						}
					} finally {
						out.close();
						in.close();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (IOException e) {
					fail(callBack, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	private void fail(final RequestCallBack<File> callBack, final int code, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(code, msg), msg);
			}
		});
	}
}
