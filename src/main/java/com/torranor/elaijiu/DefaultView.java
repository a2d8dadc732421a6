/*
 * Splash screen that shows the defaultview layout, then, through post with 2000 as its delay
 * argument, opens MainActivity.
 */
package com.torranor.elaijiu;

import android.os.Bundle;

import com.torranor.global.BaseActivity;

public class DefaultView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultview);
		post(new Runnable() {

			@Override
			public void run() {
				openActivity(MainActivity.class, null);
				// Finishing removes this screen from the back stack.
				finish();
			}
		}, 2000);

	}

}
