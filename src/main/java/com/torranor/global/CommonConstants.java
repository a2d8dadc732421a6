/*
 * Holds the string keys and integer codes that the app shares, so every place that stores or reads
 * a value uses one spelling. Readers match the strings by their exact value. Renaming a constant
 * changes nothing at run time, but editing its value changes what every user of it matches. The
 * integer codes at the end come in pairs that must stay distinct from each other.
 */
package com.torranor.global;

public class CommonConstants {

	/** 百度地图定位信息 */
	public static final String BUNDLE_LOCATION_INFO = "bundle_location_info";

	/**
	 * Previous coordinates have their own keys, separate from LAT and LON, so an old and a current
	 * position can sit side by side in one map without overwriting each other.
	 */
	public static final String LASTLAT = "lastLat";
	public static final String LASTLON = "lastLon";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String DESCRIPTION = "description";

	/** 当前登录的用户日志 */
	public static final String USER_INFO = "user_info";

	/** 提交车辆的日志 */
	public static final String CAR_INFO = "carInfo";
	/** 提交注册的日志 */
	public static final String REGISTER_INFO = "register_info";
	/** 提交车辆的日志 -- 车主信息 */
	public static final String CAR_NUM = "carNum";
	/**
	 * The car fields below share one naming style, with the key equal to the field name in camel
	 * case.
	 */
	public static final String CAR_BRAND = "carBrand";
	public static final String CAR_COLOR = "carColor";
	public static final String CAR_DESC = "carDesc";
	public static final String PAYMENT = "payment";
	public static final String RANGE = "range";
	public static final String PIC = "pic";

	/** 提交注册的日志 -- 用户信息 */
	public static final String REAL_NAME = "realName";
	public static final String ADDRESS = "address";
	public static final String CONTACT = "contact";
	public static final String MOBILE = "mobile";
	/**
	 * Unlike the camel case car keys, some user keys are all lower case, so keep the exact
	 * spelling when adding a reader.
	 */
	public static final String BUSINESS_TIME = "businesstime";
	public static final String SEX = "sex";
	public static final String AVATAR = "avatar";
	public static final String STATUS = "status";
	public static final String IS_SHOW = "isshow";
	public static final String TITLE = "title";
	public static final String PASSWORD = "password";
	public static final String OLD_PASSWORD = "oldPassword";
	public static final String NEW_PASSWORD = "newPassword";
	public static final String USER_NAME = "username";
	public static final String USER_ID = "userid";
	public static final String PHONE_ID = "phoneid";

	/** 服务地址 */
	public static final String SHOW_API_SERVICE = "show_api_service";
	/**
	 * The base address ends in a slash, so a relative image path can be appended directly without
	 * adding a separator.
	 */
	public static final String IMAGE_URL = "http://img.example/";

	public static final String DID = "did";// 车辆id

	public static final String IS_CARACCOUNT = "isCarAccount";
	public static final String IS_PASSWORD = "isPassword";

	public static final String DA_CHE = "dache";
	public static final String CHENG_CHE = "chengche";
	public static final String DEVICE = "device";
	public static final String LOGIN_SYSTEM = "loginSystem";

	public static final String DATA = "data";
	public static final String ADD_TIME = "addtime";
	public static final String TSN = "tsn";
	public static final String LASLON = "lasLon";
	public static final String MY_STATUS = "mystatus";
	public static final String RESON = "reson";
	public static final String PHONE_INFO = "phoneinfo";
	public static final String IS_TEMP_CAR = "istempcar";
	public static final String WORK = "work";
	public static final String BUSINESS = "business";
	public static final String CAR_LICENSE = "car_license";
	/**
	 * USER_CHECKED is 1 and BUSINESS_CHECKED is 0. The two values must stay different, or a check
	 * on the value cannot tell which one was selected.
	 */
	public static final int USER_CHECKED = 1;
	public static final int BUSINESS_CHECKED = 0;

	/**
	 * Request codes start at 101. Each one pairs with the result code exactly 100 higher, so the
	 * license request 101 goes with 201.
	 */
	public static final int CAR_LICENSE_REQUEST_CODE = 101;
	public static final int CAR_BRAND_REQUEST_CODE = 102;

	/**
	 * Each result code keeps the last digit of its request code: 1 for license and 2 for brand.
	 * This keeps the two sets aligned when a new pair is added.
	 */
	public static final int CAR_LICENSE_RESULT_CODE = 201;
	public static final int CAR_BRAND_RESULT_CODE = 202;

}
