/*
 * Lets a user fill in a delivery address, either a new one or one being edited from data in the
 * launching Intent, and posts it to a shop server. onCreate wires the widgets and, in edit mode,
 * preloads them from Intent extras. Two picker screens return province, city and district, and the
 * map picker also returns street and coordinates, through onActivityResult into the shared fields
 * province, city, disName, street, lat and lon. submitDataAction checks the visible fields in a
 * fixed order, builds a JSON string from them and those shared fields, and posts it with
 * AbHttpUtil. The response callbacks report the outcome and, on success, close the screen with
 * result code 1.
 */
package com.torranor.accountinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.mycart.LocationDemo;
import com.torranor.mycart.SelectCityView;
import com.torranor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressView extends BaseActivity implements OnClickListener {
	/**
	 * Holds the launching Intent. Its "editable" extra, compared with "true", selects edit mode
	 * here, in onActivityResult and in the response callbacks, so it must be present whenever the
	 * screen is started.
	 */
	private  Intent intent = null;
	/*----------------- 网络 ---------------------*/
	private AbHttpUtil mAbHttpUtil = null;
	public SharedPreferences mSharedPreferences = null;
	/*----------------- 软键盘 ---------------------*/
	private InputMethodManager imm;
	private TextView nameview;
	private LinearLayout selectview1, selectview2, selectview3;
	private EditText sexview, reginview;
	private TextView address, mobile, mobile2,shengshiquView;
	private ProgressDialog progressDialog = null;
	/**
	 * Location state filled by the pickers or the edit extras and sent with the form; lat and lon
	 * stay "0" unless the map picker returns coordinates.
	 */
	private String lat,lon,province,city,disName,street;
	/*------------------ 数据库 ---------------------------*/
	private appDao dao = null;
	/*------------- 标题 -------------------*/
	private TextView title_bar_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddressview);
		// These defaults let a new address that never visits a picker still submit empty region
		// strings and zero coordinates instead of null.
		province="";city="";street="";disName="";
		lat="0";lon="0";
		
		intent = getIntent();
		mSharedPreferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		// 创建http对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法管理类
		
		// 控件关联
		ImageView menuImg = (ImageView) findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		sexview = (EditText) findViewById(R.id.sexview);
		selectview1 = (LinearLayout) findViewById(R.id.selectview1);
		// Gender picker: it lists the R.array.item strings and copies the chosen one into sexview.
		selectview1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = getResources().getStringArray(R.array.item);
				new AlertDialog.Builder(AddAddressView.this)
						.setTitle("请点击选择")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sexview.setText(items[which]);
							}
						}).show();

			}
		});
		reginview = (EditText) findViewById(R.id.reginview);
		
		selectview2 = (LinearLayout) findViewById(R.id.selectview2);
		// Map picker with request code 1; its answer is recognised below by result code 1, not by
		// the request code.
		selectview2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(AddAddressView.this, LocationDemo.class);  
	             startActivityForResult(intent, 1);  
			}
		});
		selectview3 = (LinearLayout) findViewById(R.id.selectview3);
		// City picker; the keyboard is hidden first so it does not stay over the next screen.
		selectview3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
				Intent intent = new Intent(AddAddressView.this, SelectCityView.class);  
	            startActivityForResult(intent, 2); 
			}
		});

		nameview = (TextView) findViewById(R.id.nameview);
		address = (TextView) findViewById(R.id.address);
		mobile = (TextView) findViewById(R.id.mobile);
		mobile2 = (TextView) findViewById(R.id.mobile2);
		shengshiquView = (TextView) findViewById(R.id.shengshiquView);
		title_bar_name = (TextView) findViewById((R.id.title_bar_name));

		// Edit mode preloads every field from extras. A sex extra of "0" shows 先生 and any other
		// value shows 小姐, matching the 0/1 mapping at submission. The street value is stored in
		// the field as well as shown, so it is sent again even if no picker is used.
		if (intent.getStringExtra("editable").equals("true")) {
			nameview.setText(intent.getStringExtra("name"));
			sexview.setText(intent.getStringExtra("sex").equals("0") ? "先生"
					: "小姐");
			address.setText(intent.getStringExtra("address"));
			shengshiquView.setText(intent.getStringExtra("province")+" "+intent.getStringExtra("city")+" "+intent.getStringExtra("disName"));
			reginview.setText(intent.getStringExtra("street"));
			street=intent.getStringExtra("street");
			mobile.setText(intent.getStringExtra("mobile"));
			mobile2.setText(intent.getStringExtra("mobile2"));
			title_bar_name.setText("修改收货地址");
			province=intent.getStringExtra("province");
			city=intent.getStringExtra("city");
			disName=intent.getStringExtra("disName");
		}
	}

	public void onClick(View v) {
		// 隐藏虚拟键盘
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Branches on resultCode, not requestCode. Code 1 carries a map pick with street and
		// coordinates, and code 2 carries a city pick with only province, city and district. Any
		// other code, such as a cancelled picker, leaves state untouched.
		if(resultCode==1){
			street=data.getStringExtra("regin");
			lat=data.getStringExtra("latitude");
			lon=data.getStringExtra("longitude");
			province=data.getStringExtra("province");
			city=data.getStringExtra("city");
			disName=data.getStringExtra("disName");
			shengshiquView.setText(province+" "+city+" "+disName);
			reginview.setText(street);
		}else if(resultCode==2){
			// A city pick has no coordinates, so earlier map coordinates are reset to "0" rather
			// than left paired with a different region.
			lat="0";lon="0";
			if(intent.getStringExtra("editable").equals("true")){
				// In edit mode the old street is cleared only when both the district and the city
				// change. For example, moving from city A district X to city B district Y clears
				// it, while a new district in the same city keeps it. The comparison must run
				// before the fields are overwritten below.
				if(!disName.equals(data.getStringExtra("disName"))&&!city.equals(data.getStringExtra("city"))){
					street="";
					reginview.setText(street);
				}
			}
		
			province=data.getStringExtra("province");
			city=data.getStringExtra("city");
			disName=data.getStringExtra("disName");
			shengshiquView.setText(province+" "+city+" "+disName);
		}
        super.onActivityResult(requestCode, resultCode, data);  
        
    }  

	/**
	 * 提交数据
	 * 
	 * @param v
	 */
	public void submitDataAction(View v) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Without an active, connected network nothing is checked or sent; only a toast appears.
		if ((info != null) && (info.isConnected())) {

			// Each field has all whitespace removed, not just trimmed. So "138 0000 0000" becomes
			// "13800000000" before the phone check, and a region text of only spaces counts as
			// empty.
			final String nameview1 = nameview.getText().toString().trim()
					.replaceAll("\\s+", "");
			final String sexview1 = sexview.getText().toString().trim()
					.replaceAll("\\s+", "");
			final String reginview1 = reginview.getText().toString().trim()
					.replaceAll("\\s+", "");
			final String address1 = address.getText().toString().trim()
					.replaceAll("\\s+", "");
			final String mobile1 = mobile.getText().toString().trim()
					.replaceAll("\\s+", "");
			final String mobile21 = mobile2.getText().toString().trim()
					.replaceAll("\\s+", "");
			final String shengshiquText = shengshiquView.getText().toString().trim()
					.replaceAll("\\s+", "");

			// Checking stops at the first missing or bad field, in this order: name, gender,
			// region, address, mobile, mobile format. Each branch points the user at that field
			// and returns without sending.
			if (nameview1.equals("")) {
				nameview.requestFocus();
				imm.showSoftInput(nameview, 0);
			} else if (sexview1.equals("")) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
				final String[] items = getResources().getStringArray(
						R.array.item);
				new AlertDialog.Builder(this).setTitle("请点击选择").setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sexview.setText(items[which]);
							}
						}).show();
			} else if (shengshiquText.equals("")) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				Intent intent = new Intent(AddAddressView.this, SelectCityView.class);  
	            // Opens the city picker with request code 1; its reply still arrives with result
	            // code 2 and is handled as a city pick.
	            startActivityForResult(intent, 1); 
	            Toast.makeText(this, "请选择省市区或通过地图选择街道", Toast.LENGTH_SHORT).show();
			} else if (address1.equals("")) {
				address.requestFocus();
				imm.showSoftInput(address, 0);
			} else if (mobile1.equals("")) {
				mobile.requestFocus();
				imm.showSoftInput(mobile, 0);
			} else if (!Tools.isMobileNum(mobile1)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				mobile.requestFocus();
				imm.showSoftInput(mobile, 0);
			} else {
				// The dialog is not cancelable, so it stays open until a response callback
				// dismisses it.
				progressDialog = ProgressDialog.show(this, null,
						"正在提交信息", true, false);
				progressDialog.show();

				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
				// Edit mode posts to the update endpoint and adds the rid extra to the payload;
				// otherwise the add endpoint is used.
				String url = "http://www.shop.example/app2/app.php/addAddress";

				if (intent.getStringExtra("editable").equals("true")) {
					url = "http://www.shop.example/app2/app.php/updateAddress";
				}

				AbRequestParams params = new AbRequestParams();

				String sdata = "";

				// Gender is sent as 0 for 先生 and 1 for any other choice.
				int sex = (sexview1.equals("先生") || sexview1.equals("")) ? 0 : 1;
				// The JSON is built by string concatenation, with user text passed through
				// escapeJson so quotes and backslashes do not end a string value early. "company"
				// carries the edited street text from reginview, while the separate "street"
				// parameter below carries the street field from the picker or extras.
				sdata = "{\"name\":\"" + escapeJson(nameview1) + "\",\"lat\":\"" + escapeJson(String.valueOf(lat))
						+ "\",\"lon\":\"" + escapeJson(String.valueOf(lon)) + "\",\"city\":\"" + escapeJson(String.valueOf(city))
						+ "\",\"province\":\"" + escapeJson(String.valueOf(province))
						+ "\",\"disName\":\"" + escapeJson(String.valueOf(disName))+ "\",\"sex\":\"" + sex
						+ "\",\"company\":\"" + escapeJson(reginview1) + "\",\"address\":\""
						+ escapeJson(address1) + "\",\"mobile\":\"" + escapeJson(mobile1)
						+ "\",\"mobile2\":\"" + escapeJson(mobile21) + "\",\"userid\":\""
						+ mSharedPreferences.getString("userid", null) + "\"}";

				if (intent.getStringExtra("editable").equals("true")) {
					sdata = "{\"name\":\"" + escapeJson(nameview1) + "\",\"lat\":\"" + escapeJson(String.valueOf(lat))
							+ "\",\"lon\":\"" + escapeJson(String.valueOf(lon)) + "\",\"city\":\"" + escapeJson(String.valueOf(city))
							+ "\",\"province\":\"" + escapeJson(String.valueOf(province))
							+ "\",\"disName\":\"" + escapeJson(String.valueOf(disName))+ "\",\"sex\":\"" + sex
							+ "\",\"company\":\"" + escapeJson(reginview1) + "\",\"address\":\""
							+ escapeJson(address1) + "\",\"mobile\":\"" + escapeJson(mobile1)
							+ "\",\"mobile2\":\"" + escapeJson(mobile21) + "\",\"userid\":\""
							+ mSharedPreferences.getString("userid", null)
							+ "\",\"rid\":\"" + escapeJson(String.valueOf(intent.getStringExtra("rid")))
							+ "\"}";
				}

				// The server receives two form fields: the JSON text under "data" and the street
				// string on its own.
				params.put("data", sdata);
				params.put("street", street);
				mAbHttpUtil.post(url, params,
						new AbStringHttpResponseListener() {

							public void onSuccess(int statusCode, String content) {
								try {
									// A "status" of "0" means the server rejected the address, and
									// any other value counts as success. A body that is not JSON
									// or lacks "status" throws JSONException and is reported as a
									// failure.
									JSONObject res = new JSONObject(content);
									String response = res.getString("status");
									if (response.equals("0")) {
										if (intent.getStringExtra("editable")
												.equals("true")) {
											Toast.makeText(AddAddressView.this,
													"地址修改失败！请重试", Toast.LENGTH_LONG)
													.show();
										} else {
											Toast.makeText(AddAddressView.this,
													"地址添加失败！请重试", Toast.LENGTH_LONG)
													.show();
										}
									} else {
										try {
											if (intent
													.getStringExtra("editable")
													.equals("true")) {
												Toast.makeText(
														AddAddressView.this,
														"地址修改成功", Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														AddAddressView.this,
														"地址添加成功", Toast.LENGTH_LONG)
														.show();
											}
											// Returns result code 1 with an empty Intent to the
											// caller and closes. This local Intent shadows the
											// field only inside this block.
											Intent intent = new Intent();
											setResult(1, intent);
											finish();
										} catch (Exception e) {
											progressDialog.dismiss();
											if (intent
													.getStringExtra("editable")
													.equals("true")) {
												Toast.makeText(
														AddAddressView.this,
														"地址修改失败！请重试", Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														AddAddressView.this,
														"地址添加失败！请重试", Toast.LENGTH_LONG)
														.show();
											}
											e.printStackTrace();
										}
									}

								} catch (JSONException e) {
									progressDialog.dismiss();
									if (intent.getStringExtra("editable")
											.equals("true")) {
										Toast.makeText(AddAddressView.this,
												"地址修改失败！请重试", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(AddAddressView.this,
												"地址添加失败！请重试", Toast.LENGTH_LONG)
												.show();
									}
									e.printStackTrace();
								}
							}

							public void onStart() {
							}

							// Network or HTTP errors get a message that mentions the connection,
							// unlike the retry message used when the server answers with a failure
							// status.
							public void onFailure(int statusCode,
									String content, Throwable error) {
								progressDialog.dismiss();
								if (intent.getStringExtra("editable").equals(
										"true")) {
									Toast.makeText(AddAddressView.this,
											"地址修改失败！请检查网络或稍后重试", Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(AddAddressView.this,
											"地址添加失败！请检查网络或稍后重试", Toast.LENGTH_LONG)
											.show();
								}
							}

							// Dismisses the dialog after the request ends, in addition to the
							// dismissals in the failure paths.
							public void onFinish() {
								progressDialog.dismiss();
							};
						});
			}
		} else {
			Toast ts = Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_LONG);
			ts.show();
		}
	}

	/**
	 * 转义用户输入，使其可安全放入JSON字符串值中
	 */
	private static String escapeJson(String value) {
		// JSONObject.quote returns the value escaped and wrapped in double quotes, and the
		// substring drops the first and last character, which are the added quotes. For example,
		// a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

}
