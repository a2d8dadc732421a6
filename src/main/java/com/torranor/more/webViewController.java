/*
 * Shows one web page. The title bar shows the "viewTitle" extra and the web view loads the
 * "urlpath" extra; both are read once in onCreate. Back simply finishes the screen.
 */
package com.torranor.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

/**
 * 网页界面：显示 urlpath 指向的页面，标题为 viewTitle.
 */
public class webViewController extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewcontroller);
		TextView title = (TextView)findViewById(R.id.title_bar_name);
		title.setText(getIntent().getStringExtra("viewTitle"));
		WebView webview = (WebView)findViewById(R.id.webview);
		webview.loadUrl(getIntent().getStringExtra("urlpath"));
	}

	/**
	 * 返回按钮响应.
	 */
	public void backbtn(View view) {
		finish();
	}
}
