/*
 * Holds two permission names as string constants, grouped under the permission class.
 */
package com.torranor.elaijiu;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.torranor.elaijiu.permission.JPUSH_MESSAGE";
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
