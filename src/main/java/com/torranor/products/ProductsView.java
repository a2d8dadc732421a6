/*
 * Displays the productsview layout and adds no behaviour beyond BaseActivity.
 */
package com.torranor.products;

import android.os.Bundle;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

public class ProductsView extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsview);
		
	}
}
