/*
 * Three linked lists choose a province, a city and a district from region.json in assets. onCreate
 * reads the whole asset into a JSONObject and fills the province list. Choosing a province refills
 * the cities and selects the first one, which in turn refills the districts and selects the first.
 * So a choice at any level resets the levels below it to their first entries. comfirmAction
 * returns the three names under result code 2.
 */
package com.torranor.mycart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省市区：assets/region.json 为 {省: {市: [区, ...]}}.
 */
public class SelectCityView extends BaseActivity implements AdapterView.OnItemClickListener {

	private JSONObject regions;
	private ListView provinceList, cityList, districtList;
	private String province, city, disName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcityview);
		provinceList = (ListView)findViewById(R.id.provincelist);
		cityList = (ListView)findViewById(R.id.citylist);
		districtList = (ListView)findViewById(R.id.districtlist);
		provinceList.setOnItemClickListener(this);
		cityList.setOnItemClickListener(this);
		districtList.setOnItemClickListener(this);
		try {
			// The "\\A" delimiter makes next() return the whole stream as a single token.
			regions = new JSONObject(new Scanner(getAssets().open("region.json"), "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException e) {
			// A missing or unreadable asset stops the screen at once, because nothing can be shown
			// without it.
			throw new IllegalStateException(e);
		}
		List<String> provinces = names(regions.keys());
		fill(provinceList, provinces);
		// The asset must have at least one province, each province at least one city and each city
		// at least one district, or get(0) throws.
		selectProvince(provinces.get(0));
	}

	private List<String> names(Iterator<String> keys) {
		List<String> names = new ArrayList<>();
		while(keys.hasNext()){
			names.add(keys.next());
		}
		return names;
	}

	//填充列表并选中第一项
	private void fill(ListView list, List<String> names) {
		// Single-choice rows with the first one checked, matching the first entry that
		// selectProvince and selectCity store.
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setItemChecked(0, true);
	}

	private void selectProvince(String name) {
		province = name;
		// The names come from regions itself, so the lookup finds a matching object.
		List<String> cities = names(regions.optJSONObject(name).keys());
		fill(cityList, cities);
		selectCity(cities.get(0));
	}

	private void selectCity(String name) {
		city = name;
		// Reads through the stored province, so selectProvince must set province before it calls
		// this.
		JSONArray array = regions.optJSONObject(province).optJSONArray(name);
		List<String> districts = new ArrayList<>();
		for(int i = 0; i < array.length(); i++){
			districts.add(array.optString(i));
		}
		fill(districtList, districts);
		disName = districts.get(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapters hold plain names, so the item is the key string itself.
		String name = (String)parent.getItemAtPosition(position);
		if(parent == provinceList){
			selectProvince(name);
		}else if(parent == cityList){
			selectCity(name);
		}else{
			// Any other list is the district list, which has no level below it.
			disName = name;
		}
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
		Intent intent = new Intent();
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("disName", disName);
		setResult(2, intent);
		finish();
	}
}
