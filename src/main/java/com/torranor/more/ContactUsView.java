/*
 * Contact screen. The bottom button shows PHONENUMBER and, when tapped, starts an ACTION_CALL
 * intent for that number; the back icon only finishes the activity.
 */
package com.torranor.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.constant;

public class ContactUsView extends BaseActivity implements View.OnClickListener{
	
	private Button bottombtn;
	private TextView titleView;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactusview);
		
		intent = getIntent();
		
		
		ImageView menuImg = (ImageView) findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		
		bottombtn = (Button) findViewById(R.id.bottombtn);
		bottombtn.setText("拨打电话："+constant.PHONENUMBER);
		bottombtn.setOnClickListener(this);
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.bottombtn:
			// ACTION_CALL places the call directly instead of opening the dialer, so startActivity
			// succeeds only if the app holds the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+constant.PHONENUMBER));
			startActivity(intent);
			break;	
		
		default:
			break;
		}
	}

}
