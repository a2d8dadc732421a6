/*
 * Shows a single image across the whole screen. onCreate takes the "imageurl" extra, loads it into
 * an ImageView sized to the display, wraps that in a ZoomView and adds it to the content layout,
 * and tapping the image closes the activity. onResume and onPause pass the lifecycle on to JPush,
 * and onResume also records this activity as MainApp's current context.
 */
package com.torranor.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.ab.image.AbImageLoader;
import com.torranor.elaijiu.R;
import com.torranor.global.MainApp;

import java.io.IOException;
import java.io.InputStream;

import pl.polidea.view.ZoomView;

public class imageView extends Activity {

	RelativeLayout content;
	private ImageView imageView;
	
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);

		
		intent = getIntent();
		
		content = (RelativeLayout)findViewById(R.id.content);
		
		imageView = new ImageView(this);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		// The image view takes the full display size in pixels, read when the activity is created.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		
		imageView.setLayoutParams(params);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The outer class name is needed because the field imageView shadows it inside the
				// listener.
				imageView.this.finish();
			}
		});
		
		
		AbImageLoader mAbImage = new AbImageLoader(this);
		mAbImage.display(imageView, intent.getStringExtra("imageurl"));
		
		
		ZoomView zoomView = new ZoomView(this);
        zoomView.addView(imageView);
        
        content.addView(zoomView);
        
		
	}
	
	/**
	 * Opens the asset at the given relative path and decodes it into a Drawable; on IOException
	 * the trace is printed and the stream stays null.
	 */
	private Drawable getImageDrawable(String path){
		InputStream ims = null;
		try {
			ims = getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(ims, null);
		return d;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//JPush
		JPushInterface.onResume(this);
		// Other code that reads MainApp's context will see this viewer while it is in front.
		MainApp.getInstance().context = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//JPush
		JPushInterface.onPause(this);	
	}
	
}
