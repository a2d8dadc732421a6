/*
 * Checked exception for failed network requests that can carry an extra text beside its message.
 */
package com.torranor.http;

/**
 * 网络数据请求异常，错误内容包含在message中，附加的文本数据可通过getExtra获取
 */
public class SodaoHttpException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null unless the two-argument constructor is used.
	 */
	private String mExtra;
	
	public SodaoHttpException(String message) {
		super(message);
	}
	
	public SodaoHttpException(String message, String extra) {
		super(message);
		mExtra = extra;
	}
	
	public String getExtra() {
		return mExtra;
	}
}
