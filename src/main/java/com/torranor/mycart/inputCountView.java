/*
 * Lets the user type a quantity, starting from the "count" extra, with the soft keyboard opened on
 * entry. comfirmAction strips all whitespace, accepts a whole number from 1 to 9999 and returns it
 * as the "count" string extra with result code 1. Any other entry keeps the screen open with a
 * toast. The back button closes the screen without setting a result.
 */
package com.torranor.mycart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class inputCountView extends BaseActivity implements OnClickListener{
	private EditText username;
	private InputMethodManager imm=null;
	private Intent intent=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext);
		intent=this.getIntent();
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		username=(EditText)this.findViewById(R.id.countview);
		username.setText(intent.getStringExtra("count"));
		
		ImageView menuImg= (ImageView)this.findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		username.requestFocus();
		imm.showSoftInputFromInputMethod(username.getWindowToken(), 0);
		// The immediate request runs before the view has a window. The 100 ms timer asks for the
		// keyboard again once the field is attached, then ends the timer's thread.
		Timer timer = new Timer(); 
		timer.schedule(new TimerTask() { 
		 public void run() { 
		     imm. showSoftInput(username, 0); 
		     timer.cancel();
		} 
		}, 100); 
		
	}
	/**输入框输入完毕**/
	public void comfirmAction(View v){
		// The keyboard is hidden first and opened again on each rejected entry, so the user can
		// retype at once.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		// Whitespace is removed anywhere in the text, so " 1 2 " becomes "12".
		String textField01_t=username.getText().toString().trim().replaceAll("\\s+","");
		if(textField01_t.equals("")) { 
			username.requestFocus();
			imm.showSoftInput(username, 0);
			Toast.makeText(this,"请输入购买数量",Toast.LENGTH_LONG).show();
		}else if(Integer.parseInt(textField01_t)>9999) {
			username.requestFocus();
			imm.showSoftInput(username, 0);
			Toast.makeText(this,"订购数量超过上限",Toast.LENGTH_LONG).show();
		}else if(Integer.parseInt(textField01_t)>0) {
			
			intent=new Intent();
			this.setResult(1,intent);
			intent.putExtra("count", textField01_t);
			this.finish();
		}else{
			username.requestFocus();
			imm.showSoftInput(username, 0);
			Toast.makeText(this,"数字输入错误",Toast.LENGTH_LONG).show();
		}
	}
	/**返回按钮**/
	public void onClick(View v) {
		// Closing this way sets no result, so the caller gets no count and keeps the old quantity.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		switch(v.getId()){
			case R.id.backbtn:
				this.finish();
				break;
			default:
				break;
		}
	}
}
