// Stand-in for the Ping++ payment screen that the app opens as <package>.wxapi.WXPayEntryActivity:
// no payment channel exists here, so it shows the charge and answers RESULT_OK with pay_result
// "cancel", whether left by its 返回 button or the Back key.
package com.torranor.elaijiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WXPayEntryActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		data.putExtra("error_msg", "");
		data.putExtra("extra_msg", "user_cancelled");
		setResult(RESULT_OK, data);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView chargeText = new TextView(this);
		chargeText.setText("没有可用的支付渠道\n\n" + getIntent().getStringExtra(EXTRA_CHARGE));
		layout.addView(chargeText);
		Button backButton = new Button(this);
		backButton.setText("返回");
		backButton.setOnClickListener(v -> finish());
		layout.addView(backButton);
		setContentView(layout);
	}
}
