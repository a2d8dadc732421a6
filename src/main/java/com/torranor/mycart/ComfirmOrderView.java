/*
 * Gathers the delivery contact and address for the items currently in the cart, then passes them,
 * once valid, to payView. onCreate reads the cart rows from appDao, binds the views and fills them
 * from shared preferences through loadDefaultData. Child activities for location, region and saved
 * addresses reply through onActivityResult. The fields street, province, city, disName, lat and
 * lon are shared state: both of those methods write them, and submitDataAction reads them.
 * countPrice totals the cart rows and subtracts any promotion.
 */
package com.torranor.mycart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.torranor.accountinfo.AddressListView;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/**
 * Serves as its own click listener, but onClick only handles the back button; the other rows use
 * anonymous listeners or layout-bound methods such as importAddress and submitDataAction.
 */
public class ComfirmOrderView extends BaseActivity implements View.OnClickListener {

	private InputMethodManager imm;
	private AbHttpUtil mAbHttpUtil = null;
	public SharedPreferences mSharedPreferences = null;
	private ProgressDialog progressDialog;
	private TextView nameview,address, mobile,mobile2,totalprice,shengshiquView;
	private RelativeLayout  priceViewButton;
	private LinearLayout selectview1,selectview2,selectview3;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private EditText sexview,reginview;
	/**
	 * Source of the cart rows copied into list once in onCreate, so countPrice reflects the cart
	 * as it was when the screen opened.
	 */
	private appDao dao = null;
	private List<Map<String, Object>> list = null;
	/**
	 * Location parts that loadDefaultData and onActivityResult overwrite and submitDataAction
	 * sends on; lat and lon start as "0" when no position has been picked.
	 */
	private String street,province,city,disName,lat,lon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comfirmorderview);
		// Seeds the shared fields before loadDefaultData so the later equals("") checks in
		// onActivityResult and submitDataAction start from non-null values when no address is
		// stored.
		province = "";city = "";street = "";disName = "";lat = "0";lon = "0";
		dao = new appDao(this);
		list = new ArrayList<Map<String, Object>>();
		list.addAll(dao.getCartRecord());
		
		totalprice = (TextView) findViewById(R.id.totalprice);
		mSharedPreferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		//回退
        ImageView menuImg = (ImageView)findViewById(R.id.backbtn);
        menuImg.setOnClickListener(this);
        
        sexview = (EditText)findViewById(R.id.sexview);
        selectview1 = (LinearLayout)findViewById(R.id.selectview1);
        selectview1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picks one entry from the string array R.array.item and writes it into sexview;
				// the same dialog reappears from submitDataAction when that field is empty.
				final String  items[] = getResources().getStringArray(R.array.item);
				new AlertDialog.Builder(ComfirmOrderView.this).setTitle("请点击选择")
				.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sexview.setText(items[which]);
				}
				}).show();
			}
		});
        reginview = (EditText)findViewById(R.id.reginview);
        selectview2 = (LinearLayout)findViewById(R.id.selectview2);
        selectview2.setOnClickListener(new View.OnClickListener() { //地图获取位置
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComfirmOrderView.this,LocationDemo.class);
				startActivityForResult(intent,1);
			}
		});
        priceViewButton = (RelativeLayout) findViewById(R.id.priceViewButton);
		priceViewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectview3 = (LinearLayout)findViewById(R.id.selectview3);
		selectview3.setOnClickListener(new View.OnClickListener() {  //选择配送区域
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard through the currently focused view's window token before
				// opening the region picker.
				imm.hideSoftInputFromWindow(ComfirmOrderView.this.getCurrentFocus().getWindowToken(), 0);
				Intent intent = new Intent(ComfirmOrderView.this,SelectCityView.class);
				startActivityForResult(intent,2);
			}
		});
		nameview = (TextView)findViewById(R.id.nameview);
		address = (TextView)findViewById(R.id.address);
		mobile = (TextView)findViewById(R.id.mobile);
		mobile2 = (TextView)findViewById(R.id.mobile2);
		shengshiquView = (TextView)findViewById(R.id.shengshiquView);
		
		// Must run after every findViewById above, because it writes into those views and also
		// sets the total price label.
		loadDefaultData();
	}
      
	/**
	 * Fills the form from one of two preference key sets: the "r_" keys when "defaultid" exists,
	 * otherwise the "record_" keys. If "defaultid" exists but "r_name" or "r_address" is missing,
	 * nothing is filled, even when the "record_" keys are present.
	 */
	private void loadDefaultData (){
		totalprice.setText("总价：￥"+String.format("%.2f",countPrice()));
		if(mSharedPreferences.contains("defaultid")){
			if(mSharedPreferences.contains("r_name") && mSharedPreferences.contains("r_address")){
				String record_name = mSharedPreferences.getString("r_name",null);
				String record_sex;
				String sex = mSharedPreferences.getString("r_sex",null);
				// A stored "0" maps to the first title and any other value to the second, matching
				// the mapping used for result code 3.
				if(sex.equals("0")){
					record_sex = "先生";
				}else{
					record_sex = "小姐";
				}
				mSharedPreferences.getString("r_company",null);
				String record_address = mSharedPreferences.getString("r_address",null);
				String record_mobile = mSharedPreferences.getString("r_mobile", null);
				String record_mobile21 = mSharedPreferences.getString("r_mobile2", null);
				street = mSharedPreferences.getString("r_street", null);
				province = mSharedPreferences.getString("r_province", null);
				city = mSharedPreferences.getString("r_city", null);
				disName = mSharedPreferences.getString("r_disName", null);
				lat = mSharedPreferences.getString("r_lat",null);
				lon = mSharedPreferences.getString("r_lon",null);
				sexview.setText(record_sex);
				nameview.setText(record_name);
				address.setText(record_address);
				mobile.setText(record_mobile);
				mobile2.setText(record_mobile21);
				shengshiquView.setText(province+" "+city+" "+disName);
				reginview.setText(street);
			}
		}
		else if(mSharedPreferences.contains("record_name") && mSharedPreferences.contains("record_address")){
			String record_name = mSharedPreferences.getString("record_name",null);
			String record_sex = mSharedPreferences.getString("record_sex",null);
			String record_regin = mSharedPreferences.getString("record_regin",null);
			String record_address = mSharedPreferences.getString("record_address",null);
			String record_mobile = mSharedPreferences.getString("record_mobile", null);
			String record_mobile21 = mSharedPreferences.getString("record_mobile21", null);
			street = "";
			province = mSharedPreferences.getString("record_province", null);
			city = mSharedPreferences.getString("record_city", null);
			disName = mSharedPreferences.getString("record_disName", null);
			lat = mSharedPreferences.getString("record_lat",null);
			lon = mSharedPreferences.getString("record_lon",null);
			sexview.setText(record_sex);
			shengshiquView.setText(province+" "+city+" "+disName);
			nameview.setText(record_name);
			address.setText(record_address);
			mobile.setText(record_mobile);
	        mobile2.setText(record_mobile21);
			reginview.setText(record_regin);
		}
	}
	 /**
	  * Dispatches on the result code alone, never on requestCode, so which child activity was
	  * started does not change how its reply is handled.
	  */
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	// Map-picked location: street and coordinates come from the reply, and the street view
	    	// finally shows the street after the region label has been set.
	    	if(resultCode == 1){
	    		street = data.getStringExtra("regin");
    			lat = data.getStringExtra("latitude");
    			lon = data.getStringExtra("longitude");
    			province = data.getStringExtra("province");
	    		city = data.getStringExtra("city");
	    		disName = data.getStringExtra("disName");
	    		shengshiquView.setText(province+city+disName);
	    		reginview.setText(province + city + disName);
	    		shengshiquView.setText(province+" "+city+" "+disName);
	    		reginview.setText(street);
    		}
	    	else if(resultCode == 3){
	    		sexview.setText(data.getStringExtra("sex").equals("0") ? "先生" : "小姐");
	    		nameview.setText(data.getStringExtra("name"));
	    		address.setText(data.getStringExtra("address"));
	    		mobile.setText(data.getStringExtra("mobile"));
	    		mobile2.setText(data.getStringExtra("mobile2"));
	    		province = data.getStringExtra("province");
	    		city = data.getStringExtra("city");
	    		disName = data.getStringExtra("disName");
	    		street = data.getStringExtra("street");
	    		reginview.setText(street);
	    		lat = data.getStringExtra("lat");
	    		lon = data.getStringExtra("lon");
	    		shengshiquView.setText(province + " "+city + " "+disName);
	    	}else if(resultCode == 2){
	    		lat = "0";
    			lon = "0";
    			// Clears the street only when a city and district were already set and both new
    			// values differ; for example, moving from city A, district X to city B, district Y
    			// clears it, but a change of district within city A keeps it. The coordinates are
    			// always reset to "0".
    			if(!city.equals("") && !disName.equals("") &&
    					!data.getStringExtra("disName").equals(disName) && !data.getStringExtra("city").equals(city)){
    				street = "";
            		reginview.setText(street);
    			}
    			
	    		province = data.getStringExtra("province");
	    		city = data.getStringExtra("city");
	    		disName = data.getStringExtra("disName");
	    		shengshiquView.setText(province+" "+city+" "+disName);
	    	}else if(resultCode == 5){  //返回address选中列表
				Intent intent=new Intent();
				setResult(5, intent);
				finish();
			}else if(resultCode == 6){  //返回address 新增地址列表
				Intent intent=new Intent();
				setResult(6, intent);
				finish();
			}else if(resultCode == 8){  //返回address 修改地址列表
				Intent intent=new Intent();
				setResult(8, intent);
				finish();
			}
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	 /**
	  * Opens the address list in selection mode; the choice comes back as result code 3.
	  */
	 public void importAddress(View v){
		 Intent intent=new Intent(ComfirmOrderView.this,AddressListView.class);
		 intent.putExtra("seleteable", "true");
		 startActivityForResult(intent, 3);
	 }
	@Override
	public void onClick(View v) {
		// Hides the keyboard before any view-specific handling, so it runs for every click routed
		// here.
		imm.hideSoftInputFromWindow(ComfirmOrderView.this.getCurrentFocus().getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.backbtn:
	    	this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Validates the fields in a fixed order: name, title, region label, address, mobile, then
	 * mobile format. Only the first failure is acted on, by focusing the field, opening a picker
	 * or showing a toast.
	 */
	public void submitDataAction(View v){
		// Removes all whitespace, not only leading and trailing, so "Li Ming" is both checked and
		// sent as "LiMing".
		String nameview1 = nameview.getText().toString().trim().replaceAll("\\s+", "");
		String sexview1 = sexview.getText().toString().trim().replaceAll("\\s+", "");
		String reginview1 = reginview.getText().toString().trim().replaceAll("\\s+", "");
		String address1 = address.getText().toString().trim().replaceAll("\\s+", "");
		String mobile1 = mobile.getText().toString().trim().replaceAll("\\s+", "");
		String mobile21 = mobile2.getText().toString().trim().replaceAll("\\s+", "");
		String shengshiquText = shengshiquView.getText().toString().trim().replaceAll("\\s+", "");
		if(nameview1.equals("")){
			nameview.requestFocus();
			imm.showSoftInput(nameview, 0);
		}else if(sexview1.equals("")){
			imm.hideSoftInputFromWindow(ComfirmOrderView.this.getCurrentFocus().getWindowToken(), 0);
			final String  items[] = getResources().getStringArray(R.array.item);
			new AlertDialog.Builder(ComfirmOrderView.this).setTitle("请点击选择")
			.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sexview.setText(items[which]);
			}
			}).show();
		}else if(shengshiquText.equals("")){
			imm.hideSoftInputFromWindow(ComfirmOrderView.this.getCurrentFocus().getWindowToken(), 0);
			Intent intent = new Intent(ComfirmOrderView.this,SelectCityView.class);
			// Uses request code 1 here but 2 at selectview3; the reply goes through the same
			// result-code branches either way.
			startActivityForResult(intent,1);
			Toast.makeText(ComfirmOrderView.this, "请选择省市区或通过地图选择街道", Toast.LENGTH_SHORT).show();
		}
		else if(address1.equals("")){
			address.requestFocus();
			imm.showSoftInput(address, 0);
		}else if(mobile1.equals("")){
			mobile.requestFocus();
			imm.showSoftInput(mobile, 0);
		}
		else if(!Tools.isMobileNum(mobile1)){
			Toast.makeText(ComfirmOrderView.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			mobile.requestFocus();
			imm.showSoftInput(mobile, 0);
		}
		else{
			String addressString;
			// The street from the map or a saved address becomes a prefix; for example, street
			// "Main St" and address "No. 5" give "Main StNo. 5".
			if(!street.equals("") && !street.isEmpty()){
				addressString = street+address1;
			}else{
				 addressString =address1;
			}
			Intent intent = new Intent(ComfirmOrderView.this,payView.class);
			intent.putExtra("name", nameview1);
			intent.putExtra("lat",lat);
			intent.putExtra("lon",lon);
			// The street view's text travels under the "company" key, while the typed name is sent
			// as both "name" and "consignee".
			intent.putExtra("company", reginview1);
			intent.putExtra("consignee", nameview1);
			intent.putExtra("address",addressString);
			intent.putExtra("mobile", mobile1);
			intent.putExtra("mobile2", mobile21);
			intent.putExtra("sex",sexview1);
			intent.putExtra("province", province);
			intent.putExtra("city",city);
			intent.putExtra("disName", disName);
	        intent.putExtra("viewType", 1);
			startActivityForResult(intent, 1);
			}
	}
	
	/**
	 * Sums bprice times amount over the cart rows; for example, two rows at 12.5 x 2 and 3.0 x 1
	 * give 28.0.
	 */
	public float countPrice(){
		float money = 0;
		for(int i=0;i<list.size();i++){
			Map<String, Object> dataSet = list.get(i);
			float dp = Float.parseFloat(dataSet.get("bprice").toString());
			int count = Integer.parseInt(dataSet.get("amount").toString());
			float pl = (float)dp*count;
			money = money + pl;
		}
		// The promotion string is expected as "threshold|discount", and anything that does not
		// split into exactly two parts is ignored.
		String typepromo = MainApp.getInstance().promoData.get("typepromo").toString();
		if(!typepromo.equals("")){   //有促銷
    		String[] stringArr = typepromo.split("\\|");
			if(stringArr.length ==2
					){
				int lp = Integer.parseInt(stringArr[0]);
				int rp = Integer.parseInt(stringArr[1]);
				// The discount applies only when the total reaches the threshold and the threshold
				// exceeds the discount; for example, "100|20" turns 120.0 into 100.0 but leaves
				// 80.0 unchanged.
				if(money >= lp && lp > rp){
					money = money -rp;
				}
			}
		}
		return money;
	}
}
