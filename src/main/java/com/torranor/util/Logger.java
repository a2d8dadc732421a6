/*
 * Wraps android.util.Log with a switch: each method first asks Config.getInstance().isOpenLog()
 * and does nothing when it is false. A null or empty message is never passed to Log; instead an
 * error line "msg is empty" is written under the OpenSns tag, even from the debug, info and warn
 * methods. Methods without a TAG argument log under OpenSns.
 */
package com.torranor.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
	/**
	 * Fallback tag for the one-argument methods and for the empty-message notice.
	 */
	public final static String OpenSns = "YueMaCar";

	/**
	 * The Throwable is logged with its stack trace only when msg is non-empty; with an empty msg
	 * it is dropped.
	 */
	public static void error(String TAG, String msg, Throwable e) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(msg)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.e(TAG, msg, e);
			}
		}
	}

	public static void error(String TAG, String msg) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(msg)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.e(TAG, msg);
			}
		}
	}
	
	public static void error(String msg){
		if(Config.getInstance().isOpenLog()){
			if(TextUtils.isEmpty(msg)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.e(OpenSns, msg);
			}
		}
	}

	public static void debug(String TAG, String msg) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(msg)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.d(TAG ,msg );
			}
		}
	}
	
	public static void debug(String msg){
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(msg)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.d(OpenSns ,msg );
			}
		}
	}
	
	public static void logD(String TAG, String str) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(str)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.d(TAG, str);
			}
		}
	}
	
	public static void i(String TAG, String str) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(str)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.i(TAG, str);
			}
		}
	}
	
	public static void d(String TAG, String str) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(str)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.d(TAG, str);
			}
		}
	}
	
	public static void w(String TAG, String str) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(str)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.w(TAG, str);
			}
		}
	}
	
	public static void e(String TAG, String str) {
		if (Config.getInstance().isOpenLog()) {
			if(TextUtils.isEmpty(str)){
				Log.e(OpenSns, "msg is empty");
			}else{
				Log.e(TAG, str);
			}
		}
	}
	
	/**
	 * Prints to standard error rather than through Log, and still only while logging is on.
	 */
	public static void p(Throwable e){
		if (Config.getInstance().isOpenLog()) {
			e.printStackTrace();
		}
	}
}
