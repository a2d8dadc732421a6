/*
 * Shows a phone-number and password login form, checks both fields locally, and posts them to a
 * login endpoint. onCreate wires the clicks and puts focus and the keyboard on the phone field.
 * loginAction checks connectivity and input, opens a non-cancelable progress dialog and calls
 * refreshTask. Its response listener reports failure, offers a version upgrade, or saves the
 * returned profile to the "app_share" preferences and finishes with result code 0. The back key
 * finishes with result code 1 instead, so the caller can tell a successful login from a dismissal.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面.
 */
public class LoginView extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Both input fields are read again in loginAction and refreshTask, each time trimmed and with
	 * every whitespace run removed.
	 */
	private EditText username;		//手机号
	private EditText password;		//密码
	/**
	 * Used by onCreate, onClick, loginAction and onKeyDown to show or hide the soft keyboard.
	 */
	private InputMethodManager imm;
	//弹出的进度条
	private ProgressDialog progressDialog;
	//提交登录
	private AbHttpUtil mAbHttpUtil = null;
	//共享参数
	public SharedPreferences mSharedPreferences = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginview);
        
        // The same "app_share" file is read by MyDikouquanView, which takes its "userid" from the
        // value this screen stores after a successful login.
        mSharedPreferences = getSharedPreferences("app_share", Activity.MODE_PRIVATE);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
        
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        ImageView menuImg = (ImageView)findViewById(R.id.backbtn);
        menuImg.setOnClickListener(this);
        
        TextView registerbtn01 = (TextView)findViewById(R.id.registerbtn01);
        registerbtn01.setOnClickListener(this);
        
        TextView registerbtn02 = (TextView)findViewById(R.id.registerbtn02);
        registerbtn02.setOnClickListener(this);
        
        TextView findpasswordbtn = (TextView)findViewById(R.id.findpasswordbtn);
        findpasswordbtn.setOnClickListener(this);

        //获取手机号和密码
		username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        
        //默认获取焦点
        username.requestFocus();
        
	    //显示键盘
	    imm.showSoftInputFromInputMethod(username.getWindowToken(), 0);	
	    //延时打开键盘
	    Timer timer = new Timer(); 
	    // Asks for the keyboard on the phone field again 100 ms later, on the timer's own thread;
	    // the timer runs this task once and is not kept.
	    timer.schedule(new TimerTask() {     
	    	public void run() {     
	    		imm.showSoftInput(username,0);     
	    	}      
	        },100);   
         
    }
    
	/**
	 * 返回按钮响应.
	 */
	public void backbtn(View view) {
		
		// Finishes without calling setResult, unlike the back-key path, which sets result code 1.
		this.finish();
	}
	
	public void addMyCartAction(View v) {
		
	}
	
	/**
	 * 触发响应.
	 */
	@Override
	public void onClick(View v) {
		
		// Hides the keyboard before any branch runs, using the window token of whichever view
		// currently has focus.
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		
		switch (v.getId()) {
		case R.id.backbtn:
			this.finish();
		    break;
		// Both register entries open the same RegisterView screen with no extras.
		case R.id.registerbtn01:		//跳转到注册
			openActivity(RegisterView.class, null);
		    break;
		case R.id.registerbtn02:		//跳转到注册
			openActivity(RegisterView.class, null);
		    break;
		case R.id.findpasswordbtn:		//跳转到忘记密码
			openActivity(FindPasswordController.class, null);
		    break;
		default:
		    break;
		}
	}
	
	/**
	 * 登录按钮响应.
	 */
	public void loginAction(View view) {
		
		 //检测网络
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();//启用网络时候不为空，且连接上时候  
		 // Only a non-null, connected active network lets validation and the request go ahead;
		 // otherwise only the long toast is shown.
		 if(info!=null&&info.isConnected()){

				//输入内容
				String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
				//输入内容
				String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
				
				// Checks run in order: empty phone, phone rejected by Tools.isMobileNum, then
				// password. For example, input " 138 0013 8000 " is cleaned to "13800138000"
				// before the checks.
				if(textField01_t.equals("")){
					
					//获取焦点
					username.requestFocus();
					imm.showSoftInput(username,0);
					
				}else if(!Tools.isMobileNum(textField01_t)){
					
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					username.requestFocus();
					
					//弹出键盘
					imm.showSoftInput(username,0);
				}else if(textField02_t.equals("") || textField02_t.length() < 6){
					//获取焦点
					password.requestFocus();
					
					// The password must have at least 6 characters after whitespace removal: "ab
					// c12" becomes "abc12", length 5, so focus moves to the password field and the
					// toast is shown.
					imm.showSoftInput(password,0);
					
					Toast.makeText(this, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
					
				}else {
					
					//隐藏键盘
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
					//登录
			
					progressDialog = ProgressDialog.show(this, null, "正在登录", true,false);
			        // The dialog is created non-cancelable, so it stays up until onFailure,
			        // onFinish or a parse-error branch dismisses it.
			        progressDialog.show();
			
			        // refreshTask reads the two fields again itself instead of receiving the
			        // cleaned values from this method.
			        refreshTask();
				}
		 }else{
			//没网络
	       	 Toast ts = Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_LONG);
	   	     ts.show();
		 }
	}
	
	/************************************************************/
	/****                       提交登录                       ****/
	/************************************************************/
	/**
	 * 登录提交.
	 */
	public void refreshTask(){
		//输入内容
		String textField01_t = username.getText().toString().trim().replaceAll("\\s+", "");
		//输入内容
		String textField02_t = password.getText().toString().trim().replaceAll("\\s+", "");
		
		String url = "http://api.shop.example/app2/app.php/login";
		//设备唯一识别号
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		// The same device id value is sent twice, as "phoneid" and as "uuid".
		String imei = tm.getDeviceId();
		//请求参数
		AbRequestParams params = new AbRequestParams();
		// The single "data" parameter is a JSON text built by string concatenation. It holds the
		// cleaned phone number, the Tools.MD5 of the cleaned password, the OS release, the model
		// and the brand.
		params.put("data",
				"{\"username\":\""+textField01_t+"\""+",\"password\":\""+Tools.MD5(textField02_t)+"\""
				+",\"loginSystem\":\""+android.os.Build.VERSION.RELEASE+"\""
				+",\"device\":\""+android.os.Build.MODEL+"\""
				+",\"phoneid\":\""+imei+"\""
				+",\"phoneinfo\":\""+android.os.Build.BRAND+"\""
				+",\"uuid\":\""+imei+"\""
                +"}"
		);
		
		//获取数据
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
				
			//获取数据成功会调用这里
			public void onSuccess(int statusCode, String content) {
				
				try {
		             JSONObject jsonObject = new JSONObject(content);
		             
		             // Status "0" means rejected credentials and "2" means an upgrade prompt. Any
		             // other status value goes to the success branch.
		             if(jsonObject.getString("status").equals("0")){
		            	 
		            	 Toast.makeText(LoginView.this, "登录失败！请检查用户名或密码是否正确！", Toast.LENGTH_LONG).show();
		             }else if(jsonObject.getString("status").equals("2")){
		            	 
		            	 AlertDialog.Builder normalDia = new AlertDialog.Builder(LoginView.this);
		     			 normalDia.setTitle("版本更新提示");
		     			 // The message comes from the key "reson" as spelled. The "android"
		     			 // download URL is read only when the upgrade button is pressed.
		     			 normalDia.setMessage(jsonObject.getString("reson"));
		     			 normalDia.setNegativeButton("升级版本", new DialogInterface.OnClickListener() {
		     						public void onClick(DialogInterface dialog, int which) {
		     							try {
		     								
		     								//获取下载地址
		     								Uri uri = Uri.parse(jsonObject.getString("android")); 
		     								Intent it = new Intent(Intent.ACTION_VIEW, uri); 
		     								startActivity(it); 
		     								
		     							} catch (JSONException e) {
		     								e.printStackTrace();
		     							}
		     						}
		     					});

		     			 normalDia.create().show();
		     			 
		            	 
		             }else{
		            	 
		            	 // If any expected key is missing, getString throws before commit is
		            	 // reached, so none of the staged preference values are written.
		            	 try{
		            		 
		            		 //赋值变量
			            	String iusername    = jsonObject.getString("username");
			            	String iuserid      = jsonObject.getString("userid");
			        		String ipassword    = Tools.MD5(textField02_t);
			        		String mcid      = jsonObject.getString("mcid");
			            	
			        		SharedPreferences.Editor editor = mSharedPreferences.edit();
			        		editor.putString("username",iusername);
			        		// Stores the cleaned password text. The MD5 value in ipassword goes
			        		// only into the result intent.
			        		editor.putString("password",textField02_t);
			        		editor.putString("userid",iuserid);
			        		editor.putString("avatar",jsonObject.getString("avatar"));
			        		editor.putString("sex",jsonObject.getString("sex"));
			        		editor.putString("alias",jsonObject.getString("alias"));
			        		editor.putString("addtime",jsonObject.getString("addtime"));
			        		editor.putString("address",jsonObject.getString("address"));
			        		editor.putString("mobile",jsonObject.getString("mobile"));
			        		editor.putString("email",jsonObject.getString("email"));
			        		editor.putString("province",jsonObject.getString("province"));
			        		editor.putString("city",jsonObject.getString("city"));
			        		editor.putString("qq",jsonObject.getString("qq"));
			        		editor.putString("mcid",mcid);
			        		editor.putString("company",jsonObject.getString("company"));
				            // commit writes synchronously, so the profile is on disk before the
				            // toast and finish.
				            editor.commit();
				               
				    		Toast.makeText(LoginView.this, "登录成功", Toast.LENGTH_LONG).show();
				    		
				    		
				    		
				            //向父级传参
				            Intent intent = new Intent();
				            // The caller receives the server's username and, under the extra name
				            // "userid", the MD5 value held in ipassword, with result code 0.
				            intent.putExtra("username", iusername);
				            intent.putExtra("userid", ipassword);
				            LoginView.this.setResult(0, intent);
							//关闭
							LoginView.this.finish();
			        		
		            	 }catch(Exception e){
		            		
		            	     progressDialog.dismiss();
		            	     //失败
					         Toast.makeText(LoginView.this, "登录失败！请检查用户名或密码是否正确", Toast.LENGTH_LONG).show();
					         e.printStackTrace();
		            	 }		            	 
		             }
				} catch (JSONException e1) {
					
			         // Reached when the body is not JSON or has no "status" key.
			         progressDialog.dismiss();
					//失败
				     Toast.makeText(LoginView.this, "登录失败！请检查用户名或密码是否正确", Toast.LENGTH_LONG).show();
			         e1.printStackTrace();
				}
			}
			
			public void onStart() {
				
			}
			
			public void onFailure(int statusCode, String content, Throwable error) {
	    		// onFinish also dismisses the dialog, so both paths end with it closed.
	    		progressDialog.dismiss();
				Toast.makeText(LoginView.this, "登录失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
			}

			public void onFinish() {
				
				progressDialog.dismiss();
			}

		});
	}
	
	//返回按钮监听
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Hides the keyboard, returns result code 1 with an empty intent, and closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	         Intent intent = new Intent();
	         setResult(1, intent);
	         this.finish();
    }
		// Returns true for every key code, so no key event reaches the default handling.
		return true;
	}
    
}
