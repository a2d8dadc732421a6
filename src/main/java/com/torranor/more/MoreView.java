/*
 * Shows a menu screen with the app's version and five buttons: two open bundled HTML pages in
 * webViewController, one opens ContactUsView, one checks the server for a newer version and one
 * logs out. The update check posts the installed versionCode to ROOTURL plus appCheckUpdate
 * through AbHttpUtil. It stores the outcome in MainApp's shared isLastNewVersion and
 * isUpdateChecked flags, so a later tap can skip the request. Leaving by back ends with result
 * code 1002; a confirmed logout clears the stored preferences, opens LoginIntroView and ends with
 * 1001.
 */
package com.torranor.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.accountinfo.LoginIntroView;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.global.UpdataService;
import com.torranor.global.constant;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreView extends BaseActivity implements View.OnClickListener{

	private Button menu01,menu02,menu03,menu04,menu05;
    /**
     * Created when an update check starts and dismissed in that request's onFinish callback.
     */
    private ProgressDialog progressDialog;
    TextView versionname;
    private AbHttpUtil mAbHttpUtil = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreview);
		ImageView menuImg = (ImageView) findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		versionname = (TextView) findViewById(R.id.versionname);
		
		menu01 = (Button) findViewById(R.id.menuclick01);
		menu01.setOnClickListener(this);
		
		menu02 = (Button) findViewById(R.id.menuclick02);
		menu02.setOnClickListener(this);
		
		menu03 = (Button) findViewById(R.id.menuclick03);
		menu03.setOnClickListener(this);
		
		menu04 = (Button) findViewById(R.id.menuclick04);
		menu04.setOnClickListener(this);
		
		menu05 = (Button) findViewById(R.id.menuclick05);
		menu05.setOnClickListener(this);
		
		initDataView();
	}
	
	/**
	 * Shows the version as its name followed by its code in parentheses, so 2.1 and 21 give
	 * "2.1(21)". If the package lookup fails, the label is hidden but keeps its space.
	 */
	public void initDataView(){
		PackageManager pm = getApplicationContext().getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getApplicationContext().getPackageName(),0);
			String versionName = pi.versionName;
			int versioncode = pi.versionCode;
			versionname.setText(versionName+"("+versioncode+")");
		} catch (PackageManager.NameNotFoundException e) {
			versionname.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			Intent resultIntent = new Intent();
            // Result code 1002 marks a plain back navigation; onKeyDown sets the same value.
            setResult(1002, resultIntent);
			finish();
			break;
		case R.id.menuclick01:
			Intent intent = new Intent(this,webViewController.class);
			intent.putExtra("urlpath","file:///android_asset/aboutus.html");
			intent.putExtra("viewTitle","关于我们");
			startActivity(intent);
			break;
		case R.id.menuclick02:
			Intent intent2 = new Intent(this,webViewController.class);
			intent2.putExtra("urlpath","file:///android_asset/member.html");
			intent2.putExtra("viewTitle","会员等级说明");
			startActivity(intent2);
			break;
		case R.id.menuclick03:
			Intent intent3 = new Intent(this,ContactUsView.class);
			startActivity(intent3);
			break;
		case R.id.menuclick05:
			// While MainApp's isLastNewVersion is true, the toast is shown and no request is sent.
			if(MainApp.getInstance().isLastNewVersion){
				 Toast.makeText(MoreView.this,"已是最新版本", Toast.LENGTH_LONG).show();
				 return;
			}
			// The dialog is indeterminate and cannot be cancelled, so it stays up until onFinish
			// dismisses it.
			progressDialog = ProgressDialog.show(this, null, 
                      "正在检查更新", true, false); 
			progressDialog.show();
			PackageManager pm = getApplicationContext().getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(getApplicationContext().getPackageName(),0);
				String versionName = pi.versionName;
				int versioncode = pi.versionCode;
				// The request is sent only when versionName is non-empty, though only versioncode
				// is posted.
				if(versionName!=null && versionName.length()>0){
					String url = constant.ROOTURL + "appCheckUpdate";
		            AbRequestParams params = new AbRequestParams();
		            params.put("versioncode", versioncode);
		            mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
		                @Override
		                public void onStart() {
		                   
		                }
		                @Override
		                public void onFinish() {
		                	// Marks the check as done for the whole app and closes the progress
		                	// dialog.
		                	MainApp.getInstance().isUpdateChecked = true;
		    				progressDialog.dismiss();
		                }
		                @Override
		                public void onSuccess(int statusCode, String content) {
		                    try {
		                        JSONObject jsonObject = new JSONObject(content);
								// An update is offered only when status equals "1" and both
								// "reson" and "url" are present; any other reply counts as up to
								// date. A missing status makes getString throw, and the catch
								// below also treats that as up to date.
								if(jsonObject.getString("status").equals("1") && jsonObject.has("reson") && jsonObject.has("url")){
									MainApp.getInstance().isLastNewVersion = false;

									AlertDialog.Builder alert = new AlertDialog.Builder(MoreView.this);
									alert.setTitle("版本更新提示");
									alert.setMessage(jsonObject.getString("reson"));
									alert.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											 try {
												// Passes the download URL to UpdataService as its
												// "url" extra.
												Intent iten = new Intent(MoreView.this,UpdataService.class);
												iten.putExtra("url", jsonObject.getString("url"));
												MoreView.this.startService(iten);
											} catch (JSONException e) {
												e.printStackTrace();
											} 
										}
									});
									// With a null listener, the button only dismisses the dialog.
									alert.setNegativeButton("返回",null);
									alert.show();
								}else{
									MainApp.getInstance().isLastNewVersion = true;
									Toast.makeText(MoreView.this, "已是最新版本", Toast.LENGTH_LONG).show();
								} 
		                    } catch (JSONException e) {
		                    	MainApp.getInstance().isLastNewVersion = true;
		                        e.printStackTrace();
		                    }
		                }
		                @Override
		                public void onFailure(int statusCode, String content, Throwable error) {
		                }
		            });
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break; 
		case R.id.menuclick04:
			 AlertDialog.Builder alert = new AlertDialog.Builder(this);
			 alert.create();
			 alert.setTitle("提示");
			 alert.setMessage("确定要退出当前的账号吗？");
			 alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				 
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
				  }
			  });
			  alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which){
					    // Passes an empty alias and null tags to JPushInterface with the
					    // application context before the local data is wiped.
					    JPushInterface.setAliasAndTags(MainApp.getInstance(), "", null);
					  
						SharedPreferences preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// clear removes every entry in "app_share", and commit writes
						// synchronously, so the login screen started next sees them empty.
						editor.clear();
						editor.commit();
								
						Intent intent2 = new Intent(MoreView.this,LoginIntroView.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginIntroView in the task is
						// brought forward and the activities above it are finished.
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						
						Intent resultIntent = new Intent();
			            // Result code 1001 reports a logout to the caller, unlike the 1002 set on
			            // back.
			            setResult(1001, resultIntent);
						finish();
					  
				  }
			    }); 
			   alert.show();
			break; 
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the back icon, setting result 1002 and finishing. The method
		// returns false for every key and never calls super, so it reports each key as not handled
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			setResult(1002, resultIntent);
			finish();
		}
		return false;
	}
}
