/*
 * Gate screen shown while no one is logged in. Login opens LoginView for a result and register
 * opens RegisterView. Back broadcasts a close action and finishes with result 1.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

/**
 * 登录引导界面：未登录时打开，登录成功后回到首页.
 */
public class LoginIntroView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginintroview);
	}

	/**
	 * 登录按钮响应.
	 */
	public void loginAction(View view) {
		startActivityForResult(new Intent(this, LoginView.class), 0);
	}

	/**
	 * 注册按钮响应.
	 */
	public void registerAction(View view) {
		openActivity(RegisterView.class, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//已登录：通知首页载入数据并关闭
		if(getSharedPreferences("app_share", Activity.MODE_PRIVATE).getString("userid", null) != null){
			setResult(0);
			finish();
		}
	}

	//返回键退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Broadcasts the close action so any receiver registered for it can react before this
			// screen finishes.
			sendBroadcast(new Intent("com.torranor.xuanzhuansiwei.close.action"));
			//0 会让首页载入数据
			setResult(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
