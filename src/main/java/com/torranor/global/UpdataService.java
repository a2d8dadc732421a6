/*
 * Downloads the file at the "url" extra on a new thread and saves it as update.apk, in the app's
 * external files folder or else its cache folder. It then, on the main thread, opens the file with
 * the package-archive type in a new task and stops. An IOException only stops the service.
 * START_NOT_STICKY means the system does not restart the service after killing it.
 */
package com.torranor.global;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package named by the extra "url" off the main thread, then opens it for
 * install and stops.
 */
public class UpdataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		final Handler main = new Handler(Looper.getMainLooper());
		// Network and file work run on this thread; the main-thread handler brings the result
		// back.
		new Thread(() -> {
			try {
				File file = download(url);
				main.post(() -> {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
					stopSelf();
				});
			} catch (IOException e) {
				e.printStackTrace();
				main.post(this::stopSelf);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private File download(String url) throws IOException {
		File dir = getExternalFilesDir(null);
		// The name is fixed, so each download overwrites the previous file.
		File file = new File(dir != null ? dir : getCacheDir(), "update.apk");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			// Copies up to 8192 bytes at a time until read returns -1 at the end of the stream.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Runs after the streams close, whether the copy succeeded or threw.
			connection.disconnect();
		}
		return file;
	}
}
