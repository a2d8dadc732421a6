/*
 * Registers an account by phone number and password, and holds the input check that the
 * password-reset screen also uses. registerAction runs inputChecked and shows a dialog that cannot
 * be cancelled. It posts the cleaned number and the Tools.MD5 of the password as a JSON text in
 * "data", and closes the screen only when the reply's status is "1". Unlike the reset screen, it
 * stores nothing locally.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面.
 */
public class RegisterView extends BaseActivity {

	private EditText username;		//手机号
	private EditText password;		//密码
	//弹出的进度条
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerview);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		username.requestFocus();
	}

	/**
	 * 返回按钮响应.
	 */
	public void backbtn(View view) {
		finish();
	}

	/**
	 * 注册按钮响应.
	 */
	public void registerAction(View view) {
		// Nothing is sent and no dialog appears unless the check passes; inputChecked has already
		// shown any message.
		if(inputChecked(this, username, password)){
			progressDialog = ProgressDialog.show(this, null, "正在注册", true, false);
			String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
			String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
			String url = "http://api.shop.example/app2/app.php/register";
			AbRequestParams params = new AbRequestParams();
			params.put("data", "{\"username\":\""+textField01_t+"\",\"password\":\""+Tools.MD5(textField02_t)+"\"}");
			AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// Malformed JSON, a missing "status" or any status other than "1" all end
						// in the same failure toast below.
						if(new JSONObject(content).getString("status").equals("1")){
							Toast.makeText(RegisterView.this, "注册成功", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(RegisterView.this, "注册失败", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Toast.makeText(RegisterView.this, "注册失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 按登录界面的规则检查网络、手机号和密码（找回密码界面同用）.
	 */
	static boolean inputChecked(Activity activity, EditText username, EditText password) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network at all.
		if(info == null || !info.isConnected()){
			Toast.makeText(activity, "当前网络不可用！", Toast.LENGTH_LONG).show();
			return false;
		}
		String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
		// Whitespace is removed before the length is counted, so "ab c d e f" becomes "abcdef",
		// has 6 characters and passes.
		String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
		if(textField01_t.equals("")){
			username.requestFocus();
			imm.showSoftInput(username, 0);
		}else if(!Tools.isMobileNum(textField01_t)){
			Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			username.requestFocus();
			imm.showSoftInput(username, 0);
		}else if(textField02_t.equals("") || textField02_t.length() < 6){
			password.requestFocus();
			imm.showSoftInput(password, 0);
			Toast.makeText(activity, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
		}else{
			// Uses the number field's window token, which serves for both fields because they are
			// in the same window.
			imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
