// Stand-in for the andbase library's image loader: fetches a picture with java.net.HttpURLConnection
// and decodes it off the main thread, then sets it on the main thread; a failed load changes nothing.
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbImageLoader {
	private static final int TIME_OUT = 12000;

	public AbImageLoader(Context context) {
	}

	public void display(final ImageView imageView, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);
				final Bitmap bitmap;
				try (InputStream in = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
				connection.disconnect();
				if (bitmap != null) {
					main.post(() -> imageView.setImageBitmap(bitmap));
				}
			} catch (Exception e) {
				// no picture: the view keeps what it shows
			}
		}).start();
	}
}
