/*
 * Resets the password of a phone-number account. comfirmAction checks the two fields with
 * RegisterView.inputChecked and shows a progress dialog that cannot be cancelled. It then posts
 * the cleaned number and the Tools.MD5 of the new password, as one JSON text under the parameter
 * "data". The screen closes only when the reply's status is "1"; on that path the password is also
 * stored locally if the number matches the saved "username" in the "app_share" preferences. The
 * dialog is dismissed only in onFinish.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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
 * 找回（修改）密码界面.
 */
public class FindPasswordController extends BaseActivity {

	private EditText username;		//手机号
	private EditText password;		//新密码
	//弹出的进度条
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpasswordview);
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
	 * 确定按钮响应.
	 */
	public void comfirmAction(View view) {
		if(RegisterView.inputChecked(this, username, password)){
			progressDialog = ProgressDialog.show(this, null, "正在提交", true, false);
			// Removes every whitespace run, not just the ends, so "12 34" becomes "1234";
			// inputChecked cleans the text the same way, so what is sent is what passed the
			// checks.
			String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
			String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
			String url = "http://api.shop.example/app2/app.php/findPassword";
			AbRequestParams params = new AbRequestParams();
			params.put("data", "{\"username\":\""+textField01_t+"\",\"password\":\""+Tools.MD5(textField02_t)+"\"}");
			AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// A reply that is not JSON or lacks "status" throws and falls through to
						// the failure toast below; any status other than "1" ends there too.
						if(new JSONObject(content).getString("status").equals("1")){
							//已登录的帐号：保存新密码，自动登录才能通过
							SharedPreferences preferences = getSharedPreferences("app_share", Activity.MODE_PRIVATE);
							// The stored value is the cleaned text as typed, while the server was
							// sent its MD5.
							if(textField01_t.equals(preferences.getString("username", null))){
								preferences.edit().putString("password", textField02_t).commit();
							}
							Toast.makeText(FindPasswordController.this, "密码修改成功", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(FindPasswordController.this, "密码修改失败", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// Shown for a failed request, kept apart from the toast for a refusal by the
					// server.
					Toast.makeText(FindPasswordController.this, "密码修改失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish() {
					// progressDialog is assigned before the post starts, so it is set by the time
					// this runs.
					progressDialog.dismiss();
				}
			});
		}
	}
}
