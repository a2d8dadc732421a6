/*
 * Handles only the push service's custom-message action and ignores every other intent. Each
 * message is saved through DBUtils with its title, content, extras and the receive time in
 * seconds. When MainActivity.isForeground is true, the text and any extras that are not blank are
 * rebroadcast to the home screen inside this package.
 */
package com.torranor.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torranor.elaijiu.MainActivity;
import com.torranor.model.MessageVO;
import com.torranor.util.DBUtils;

/** Receives the push service's custom messages: stores each one and, when the home screen is in front, passes it on to it. */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		MessageVO msg = new MessageVO();
		msg.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
		msg.setContent(message);
		msg.setExtras(extras);
		// Milliseconds divided by 1000, so 12345 ms is stored as "12".
		msg.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		DBUtils.getInstance(context.getApplicationContext()).saveMessage(msg);
		if (MainActivity.isForeground) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			// Limits delivery to receivers in this app's own package.
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
			if (!ExampleUtil.isEmpty(extras)) {
				msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
			}
			context.sendBroadcast(msgIntent);
		}
	}
}
