/*
 * Holds app-wide constants: server roots, a contact phone number, preference keys, a default city,
 * network timeouts in milliseconds and menu labels.
 */
package com.torranor.global;

public class constant {
	
	/**
	 * 设置debug
	 */
	public final static boolean DEBUG = true;

	public final static String ROOTURL = "http://www.appserver.example/app2/app.php/";
	public final static String ROOTIMAGE = "http://www.appserver.example/";
	
	public final static String PHONENUMBER = "10000000000";

    public static final String MESSAGECOUNT = "message_count";

    /**
     * Key strings for a city's name, id, latitude and longitude; each DEFAULTCITY constant below
     * gives a value for one of them, with coordinates kept as strings.
     */
    public static final String INCITYNAME = "default_city_name";
	public static final String INCITYID = "default_city_id";
	public static final String INCITYLAT = "default_city_lat";
	public static final String INCITYLON = "default_city_lon";
	
	public static final String DEFAULTCITYNAME = "温岭";//默认城市名称
	public static final String DEFAULTCITYID = "1001";//默认城市ID
	public static final String DEFAULTCITYLAT = "28.35651";//默认城市纬度
	public static final String DEFAULTCITYLON = "121.376766";//默认城市经度

	/**
	 * 请求网络链接超时时间
	 */
	public final static int timeOut = 12000;
	/**
	 * 连接超时
	 */
	
	public final static int connectOut = 12000;
	/**
	 * 获取数据超时
	 */
	
	public final static int getOut = 60000;
	
	/**
	 * Five labels, indexed 0 to 4.
	 */
	public final static String[] MORE_MENUS = {"我的消息","检查新版本","分享App","意见反馈","关于我们"};

}
