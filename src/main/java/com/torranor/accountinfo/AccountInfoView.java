/*
 * Shows the signed-in account's profile from the "app_share" preferences, lets the user edit name,
 * sex, company and address, and posts the edits to the server. onCreate binds the views and calls
 * reloadData, which fills them from the stored keys. submitDataAction checks the network and
 * fields, sends one JSON string, and on a reported success writes the same values back to
 * preferences before calling reloadData again, so the screen always shows what was saved. The
 * progressDialog field is shared between submitDataAction and its response callbacks.
 */
package com.torranor.accountinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoView extends BaseActivity implements View.OnClickListener {
	private RelativeLayout menu01;
	private RelativeLayout menu02;
	private TextView nameview;
	private TextView subinfo;
	private EditText realname;
	private EditText sex;
	private EditText companyname;
	private EditText address;
	private ProgressDialog progressDialog;// 处理进度条
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Shared preference store read by reloadData and rewritten after a successful update, so its
	 * keys must match the ones the server values are saved under.
	 */
	public SharedPreferences mSharedPreferences = null;
	private appDao dao = null;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.accountinfoview);
		dao = new appDao(this);
		mSharedPreferences = this.getSharedPreferences("app_share", Context.MODE_PRIVATE);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  

		ImageView menuImg = (ImageView) this.findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		
		menu01 = (RelativeLayout) this.findViewById(R.id.changepasswordbtn);
		menu01.setOnClickListener(this);
		
		menu02 = (RelativeLayout) this.findViewById(R.id.addressadminbtn);
		menu02.setOnClickListener(this);
		
		nameview = (TextView) this.findViewById(R.id.nameview);
		subinfo = (TextView) this.findViewById(R.id.subinfo);
		realname = (EditText) this.findViewById(R.id.realname);
		sex = (EditText) this.findViewById(R.id.sex);
		companyname = (EditText) this.findViewById(R.id.company);
		address = (EditText) this.findViewById(R.id.address2);
	
		reloadData();
		
	}
	/**
	 * Builds the header from alias and username. A non-empty alias gives "alias username",
	 * otherwise the username alone. The mcid level then picks the suffix: "1" and any unknown
	 * value give the plain member tag, "2" gold and "3" diamond. An empty mcid leaves the name
	 * view unchanged.
	 */
	public void reloadData()
	{
		
		String name = this.mSharedPreferences.getString("alias", null);
		String nameinfo;
		if(!name.equals("")) {
			nameinfo = name + " " + this.mSharedPreferences.getString("username", null);
		}
		else {
			nameinfo = this.mSharedPreferences.getString("username", null);
		}
		
		String company = this.mSharedPreferences.getString("company", null);
		if(!company.equals("")) {
			subinfo.setText(company);
		}
		else{
			subinfo.setText("单位名称或地址未设置");
		}
		
		String mcid = this.mSharedPreferences.getString("mcid", null);
		if(!mcid.equals("")) {
			if(mcid.equals("1")) {
				nameview.setText(nameinfo+"（会员）");
			}
			else if(mcid.equals("2")) {
				nameview.setText(nameinfo+"（金卡会员）");
			}
			else if(mcid.equals("3")) {
				nameview.setText(nameinfo+"（钻石会员）");
			}
			else {
				nameview.setText(nameinfo+"（会员）");
			}
		}
		
		// Each edit field is filled only when its stored value is non-empty, so empty keys keep
		// whatever text the field already holds.
		if(!this.mSharedPreferences.getString("alias", null).equals("")) {
			realname.setText(this.mSharedPreferences.getString("alias", null));
		}
		
		if(!this.mSharedPreferences.getString("sex", null).equals("")) {
			// Stored sex "0" shows 先生 and any other non-empty value shows 小姐. This mirrors the
			// mapping submitDataAction uses when it sends the value.
			sex.setText(this.mSharedPreferences.getString("sex", null).equals("0")?"先生":"小姐");
		}
		
		if(!this.mSharedPreferences.getString("company", null).equals("")) {
			companyname.setText(this.mSharedPreferences.getString("company", null));
		}
		
		if(!this.mSharedPreferences.getString("address", null).equals("")) {
			address.setText(this.mSharedPreferences.getString("address", null));
		}
		
	}
	//性别选择
    public void  selectSexAction(View v) {
		// The option labels come from the item string array; the chosen label is written straight
		// into the sex field.
		final String[] items = getResources().getStringArray(R.array.item);
		new AlertDialog.Builder(this)
		.setTitle("请点击选择")
		.setItems(items, new  DialogInterface.OnClickListener() {
		
		public void  onClick(DialogInterface dialog,  int  item) {
			      sex.setText(items[item]);
		}
		}).show();
	}
	@Override
	public void onClick(View v) {
		
		// The keyboard is hidden before any of the three buttons acts, including back.
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.changepasswordbtn:
			this.openActivity(FindPasswordController.class, null);
			break;
		case R.id.addressadminbtn:
			this.openActivity(AddressListView.class, null);
			break;
		case R.id.backbtn:
			this.finish();
			break;
		}
	}
	//提交个人资料
	public void submitDataAction(View v) {
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// The request is refused up front when there is no active connected network, so no
		// progress dialog is left open.
		if((info == null || !info.isConnected())) {
			Toast ts = Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_LONG);
			ts.show();
			return;
		}
		// All whitespace is stripped, not just the ends. For example " Zhang San " becomes
		// "ZhangSan", and the same applies to the company and address.
		final String realname_str = realname.getText().toString().trim().replaceAll("\\s+","");
		final String sex_str = sex.getText().toString().trim().replaceAll("\\s+","");
		final String companyname_str = companyname.getText().toString().trim().replaceAll("\\s+","");
		final String address_str = address.getText().toString().trim().replaceAll("\\s+","");
		// Fields are checked in screen order and only the first empty one is handled, by focusing
		// it and raising the keyboard.
		if (realname_str.equals("")) {
			realname.requestFocus();
			imm.showSoftInput(realname, 0);
			return;
		}
		// An empty sex opens the same chooser as selectSexAction instead of focusing the field;
		// the user must submit again afterwards.
		if (sex_str.equals("")) {

			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

			final String[] items = getResources().getStringArray(R.array.item);
			new AlertDialog.Builder(this)
			.setTitle("请点击选择")
			.setItems(items, new  DialogInterface.OnClickListener() {
			
			public void  onClick(DialogInterface dialog,  int  item) {
				      sex.setText(items[item]);
			}
			}).show();			
			return;
		}	
		if (companyname_str.equals("")) {
			companyname.requestFocus();
			imm.showSoftInput(companyname, 0);
			return;
		}
		if (address_str.equals("")) {
			address.requestFocus();
			imm.showSoftInput(address, 0);
			return;
		}
		
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		
		//请求网络开始
		progressDialog = ProgressDialog.show(this, null, "正在更新", true, false);
		progressDialog.show();

		String url = "http://www.shop.example/app2/app.php/changeMyInfo";

		AbRequestParams params = new AbRequestParams();
		String sex2;
		// Only the exact label 先生 maps to "0". Every other text, including 小姐, maps to "1".
		if (sex_str.equals("先生")) {
			sex2 = "0";
		}
		else {
			sex2 = "1";
		}
		// The JSON is built by hand. JSONObject.quote escapes and quotes each free-text value,
		// while sex is inserted as the literal "0" or "1". String.valueOf turns a missing userid
		// into the text "null".
		params.put("data", "{\"name\":"+JSONObject.quote(realname_str)+",\"sex\":\""+sex2+"\",\"company\":"+JSONObject.quote(companyname_str)+",\"address\":"+JSONObject.quote(address_str)+",\"userid\":"+JSONObject.quote(String.valueOf(this.mSharedPreferences.getString("userid", null)))+"}");
		// Final copy of the mapped sex so the response callback can store it.
		final String sexValue = sex2;
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {


			}

			@Override
			public void onSuccess(int statusCode, String content) {


				
				try {
					JSONObject jsonObj = new JSONObject(content);
					String status = jsonObj.getString("status");
					// A status of "0" means the server rejected the update, and preferences are
					// left untouched.
					if (status.equals("0")) {
						progressDialog.dismiss();
						Toast.makeText(AccountInfoView.this, "资料修改失败！请重试", Toast.LENGTH_LONG).show();
						return;
					}
					try {
						progressDialog.dismiss();
						Toast.makeText(AccountInfoView.this, "资料修改成功", Toast.LENGTH_LONG).show();
						// Preferences are updated only after the server accepts the change; commit
						// writes them synchronously, and then reloadData redraws the header and
						// fields from the new values.
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						
						editor.putString("alias", realname_str);
						editor.putString("sex", sexValue);
						editor.putString("company", companyname_str);
						editor.putString("address", address_str);
						editor.commit();
						reloadData();
						
					}
					catch (Exception e) {
						progressDialog.dismiss();
						Toast.makeText(AccountInfoView.this, "资料修改失败！请重试", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					Toast.makeText(AccountInfoView.this, "资料修改失败！请重试", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				progressDialog.dismiss();
				Toast.makeText(AccountInfoView.this, "资料修改失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinish() {

				// Dismisses the dialog once the request ends, whether or not onSuccess or
				// onFailure already dismissed it.
				progressDialog.dismiss();

			}

		});
	}
}
