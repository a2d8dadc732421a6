package com.torranor.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

	/** Lowercase hex MD5 of the text's UTF-8 bytes. */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	public static boolean isMobileNum(String text) {
		return text.matches("^1[3-9]\\d{9}$");
	}

	/** dp to pixels by the view's screen density. */
	public static int getDpValue(View view, int dp) {
		return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Unix seconds to a date (yyyy-MM-dd). */
	public static String convertTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/** Unix seconds to a date and time (yyyy-MM-dd HH:mm). */
	public static String convertTime2(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** The same for seconds given as text; text that is empty or not a number comes back as it is. */
	public static String convertTime2(String seconds) {
		try {
			return convertTime2(Long.parseLong(seconds));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/** Two decimals. */
	public static String getMoneyFormat(float money) {
		return String.format("%.2f", money);
	}

	/** The device id, or null when the device gives none. */
	public static String getPhoneImei(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
