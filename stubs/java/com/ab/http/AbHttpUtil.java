// Stand-in for the andbase library's HTTP client: a form-encoded UTF-8 POST on a background thread
// through java.net.HttpURLConnection (so the JVM proxy settings apply), answered on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AbHttpUtil {
	private static final int TIME_OUT = 12000;
	private static AbHttpUtil instance;

	/**
	 * The context is ignored in this stub; andbase's getInstance keeps it for its HTTP client.
	 */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	/** onStart, then onSuccess (HTTP 200) or onFailure, then onFinish, all on the main thread. */
	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onStart();
		} else {
			main.post(listener::onStart);
		}
		new Thread(() -> {
			int code = 0;
			String content = null;
			Throwable error = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.encode().getBytes(StandardCharsets.UTF_8));
				}
				code = connection.getResponseCode();
				InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
				if (in != null) {
					try (InputStream body = in) {
						content = new String(body.readAllBytes(), StandardCharsets.UTF_8);
					}
				}
				connection.disconnect();
				if (code != 200) {
					error = new IOException("HTTP " + code);
				}
			} catch (Exception e) {
				error = e;
			}
			final int statusCode = code;
			final String text = content;
			final Throwable failure = error;
			main.post(() -> {
				if (failure == null) {
					listener.onSuccess(statusCode, text);
				} else {
					listener.onFailure(statusCode, text, failure);
				}
				listener.onFinish();
			});
		}).start();
	}
}
