/*
 * Shows the device's last known position as an address and returns it. onCreate takes the first
 * last-known location it finds from GPS, network and passive providers. It reverse-geocodes that
 * to one address and fills regin, province, city and disName. comfirmAction returns these, with
 * the coordinates as strings, under result code 1. regin stays null when any step fails, and both
 * methods treat a null regin as no location.
 */
package com.torranor.mycart;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * 当前位置：最近一次定位经地址解析后显示，确定后带回.
 */
public class LocationDemo extends BaseActivity {

	private Location location;
	private String regin, province, city, disName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationdemo);
		TextView addressview = (TextView)findViewById(R.id.addressview);
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		try {
			// Array order sets priority: once a provider returns a location, the null check skips
			// the later ones.
			for(String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}){
				if(location == null){
					location = locationManager.getLastKnownLocation(provider);
				}
			}
			if(location != null){
				List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if(list != null && !list.isEmpty()){
					Address address = list.get(0);
					// Street name, or the feature name when there is none; text turns null into
					// "", so regin is set whenever an address was found.
					regin = text(address.getThoroughfare() != null ? address.getThoroughfare() : address.getFeatureName());
					province = text(address.getAdminArea());
					city = text(address.getLocality());
					disName = text(address.getSubLocality());
				}
			}
		} catch (SecurityException | IOException e) {
			e.printStackTrace();
		}
		if(regin == null){
			addressview.setText("无法获取当前位置");
			Toast.makeText(this, "无法获取当前位置，请选择省市区", Toast.LENGTH_LONG).show();
		}else{
			// Empty parts show as "", so a missing sub-locality gives "P C  Street" with two
			// spaces.
			addressview.setText(province+" "+city+" "+disName+" "+regin);
		}
	}

	private String text(String value) {
		return value == null ? "" : value;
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
		if(regin == null){
			Toast.makeText(this, "无法获取当前位置，请选择省市区", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("regin", regin);
		// location is set here, because regin is only assigned after a location was found.
		intent.putExtra("latitude", String.valueOf(location.getLatitude()));
		intent.putExtra("longitude", String.valueOf(location.getLongitude()));
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("disName", disName);
		// Result code 1 marks this source; SelectCityView returns 2.
		setResult(1, intent);
		finish();
	}
}
