package com.torranor.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's screens: opens screens and runs delayed work on the main thread. The screen in
 * front is kept as MainApp's context.
 */
public class BaseActivity extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onResume() {
		super.onResume();
		MainApp.getInstance().context = this;
	}

	/** Starts the screen with the bundle's extras; the bundle may be null. */
	public void openActivity(Class<?> screen, Bundle extras) {
		Intent intent = new Intent(this, screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/** Runs the action on the main thread after the delay (milliseconds). */
	public void post(Runnable action, long delay) {
		handler.postDelayed(action, delay);
	}
}
