/*
 * Keeps a single SQLite database for the app and reads and writes its key-value configuration
 * table and its message table. getInstance builds one DBUtils from the first Context passed and
 * calls open, which creates the inner DataBaseHelper and keeps the writable database in
 * mSQLiteDatabase. Every query and insert method then runs on that shared handle. Messages are
 * written by saveMessage and read back as MessageVO objects, either all at once or by notification
 * id.
 */
package com.torranor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torranor.model.MessageVO;

import java.util.ArrayList;
import java.util.Locale;

public class DBUtils {
	/**
	 * 数据库相关定义
	 */
	public static final String DATABASE_NAME = "YueMa_DB";// 数据库名称
	/**
	 * Raising this above the version stored on the device makes the helper call onUpgrade when the
	 * database is next opened.
	 */
	public static final int DATABASE_VERSION = 1;// 数据库版本号
	
	public static final String CONFIG_TABLE = "cfg_table";// 配置项表名称
	public static final String CONFIG_KEY = "cfg_key";//配置参数键值
	public static final String CONFIG_VALUE ="cfg_value";// 配置参数数值
	public static final String USER_TABLE="user_info_table";//用户信息表
	public static final String BUSINESS_INFO="business_info";//商家信息表
	//用户信息-------------------------------
	public static final String USER_NAME="username";
	public static final String PASSWORD="password";
	public static final String IS_PASSWORD="isPassword";
	public static final String LASLON="lasLon";
	public static final String LASTLAT="lastLat";
	public static final String LOGIN_SYSTEM="loginSystem";
	public static final String DEVICE="device";
	public static final String PHONE_ID="phoneid";
	public static final String PHONE_INFO="phoneinfo";
	public static final String IS_SHOW="isshow";
	public static final String IS_CARACCOUNT="isCarAccount";
	//----------------------------------------
	public static final String MESSAGE_TABLE="message_table";
	public static final String MESSAGE_TITLE="message_title";
	public static final String MESSAGE_CONTENT="message_content";
	public static final String MESSAGE_TIME="message_time";
	public static final String MESSAGE_EXTRAS="message_extras";
	public static final String MESSAGE_EXTRA_NOTIFICATION_ID="message_extra_notification_id";
	public static final String USER_RESP_INFO="user_resp_info";
	/**
	 * Set by the first getInstance call; later calls return it and ignore their Context argument.
	 */
	private static DBUtils instance = null;
	/**
	 * 数据库帮助类
	 */
	public class DataBaseHelper extends SQLiteOpenHelper {
		
		public DataBaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// CREATE TABLE IF NOT EXISTS lets onCreate run again after dropAll without failing on
			// the config table, which dropAll leaves in place, so configuration rows survive an
			// upgrade.
			String sql = "CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CONFIG_KEY + " text, "
					+ CONFIG_VALUE + " text)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS " + BUSINESS_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CONFIG_KEY + " text, "
					+ CONFIG_VALUE + " text)";
			db.execSQL(sql);
			sql="CREATE TABLE IF NOT EXISTS "+USER_TABLE+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					USER_NAME+" text, "+PASSWORD+" text, "+IS_CARACCOUNT+" INTEGER, "+IS_PASSWORD+" INTEGER, "+LASLON+" text, "+LASTLAT+
					" text, "+LOGIN_SYSTEM+" text, "+DEVICE+" text, "+PHONE_ID+" text, "+PHONE_INFO+" text, "+IS_SHOW+" INTEGER)";
			db.execSQL(sql);
			
			//消息
			sql="CREATE TABLE IF NOT EXISTS "+MESSAGE_TABLE+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					MESSAGE_TITLE+" text, "+MESSAGE_CONTENT+" text, "+MESSAGE_EXTRA_NOTIFICATION_ID+" INTEGER, "+
					MESSAGE_EXTRAS+" text, "+MESSAGE_TIME+" text)";
			db.execSQL(sql);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the user, business and message tables and rebuilds them empty; any exception
			// is printed and swallowed, leaving the schema as far as it got.
			try{
				dropAll(db);
				onCreate(db);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized DBUtils getInstance(Context context){
		if(instance == null){
			instance = new DBUtils(context);
			instance.open();
		}
		return instance;
	}
	
	public DBUtils(Context context){
		this.mContext = context;
	}
	
	private Context mContext;
	private SQLiteOpenHelper mSqlOpenHelper;
	private SQLiteDatabase mSQLiteDatabase = null;
	
	/**
	 * 打开数据库
	 */
	public void open(){
		try{
			// If opening fails the exception is only printed and mSQLiteDatabase stays null, so
			// the later query and insert methods would throw a NullPointerException.
			mSqlOpenHelper = new DataBaseHelper(this.mContext, DATABASE_NAME, null, DATABASE_VERSION);
			mSQLiteDatabase = mSqlOpenHelper.getWritableDatabase();
			mSQLiteDatabase.setLocale(Locale.CHINESE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public void close(){
		if(mSqlOpenHelper != null){
			// Only the helper is closed; the static instance keeps pointing at this object, and
			// open() must run again to get a usable database.
			mSqlOpenHelper.close();
		}
	}
	
	/**
	 * 根据key获取配置参数值
	 * @param key
	 * @return
	 */
	public String queryCfgValueByKey(String key){
		// Returns an empty string when no row has the key; a row holding a null value returns null
		// instead.
		String ret = "";
		Cursor c = mSQLiteDatabase.query(true, CONFIG_TABLE, new String[]{CONFIG_VALUE}, CONFIG_KEY + "=?", 
				new String[]{key}, 
				null, 
				null, 
				null, 
				null);
		// With duplicate keys only the first row the cursor returns is read.
		if(c.getCount() > 0){
			c.moveToFirst();
			ret = c.getString(c.getColumnIndex(CONFIG_VALUE));
		}
		c.close();
		return ret;
	}
	
	/**
	 * 插入key-value
	 * @param key
	 * @param value
	 */
	public void insertCfg(String key, String value){
		// An empty or null stored value is treated like a missing key, so in that case a further
		// row with the same key is inserted instead of the existing one being updated.
		String tmp = queryCfgValueByKey(key);
		if(TextUtils.isEmpty(tmp)){
			ContentValues cv = new ContentValues();
			cv.put(CONFIG_KEY, key);
			cv.put(CONFIG_VALUE, value);
			mSQLiteDatabase.insert(CONFIG_TABLE, null, cv);
		}else{
			updateCfg(key, value);
		}
	}
	
	/**
	 * 更新key-value
	 * @param key
	 * @param value
	 */
	public void updateCfg(String key, String value){
		ContentValues cv = new ContentValues();
		cv.put(CONFIG_KEY, key);
		cv.put(CONFIG_VALUE, value);
		// Rewrites every row with this key; if none exists nothing changes and no row is added.
		mSQLiteDatabase.update(CONFIG_TABLE, cv, CONFIG_KEY + "=?", new String[]{key});
	}
	
	
	
	/**
	 * 删除数据库
	 * @param db
	 */
	private void dropAll(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + USER_TABLE);// 删除用户信息表
		db.execSQL("drop table if exists " + BUSINESS_INFO);
		db.execSQL("drop table if exists "+MESSAGE_TABLE);
	}
	/**
	 * 保存消息
	 */
	public void saveMessage(MessageVO msg){
		ContentValues cv = new ContentValues();
		cv.put(MESSAGE_CONTENT, msg.getContent());
		cv.put(MESSAGE_TIME, msg.getTime());
		cv.put(MESSAGE_TITLE, msg.getTitle());
		cv.put(MESSAGE_EXTRAS, msg.getExtras());
		cv.put(MESSAGE_EXTRA_NOTIFICATION_ID, msg.getId());
		// Each call adds a new row; a message with the same notification id as an existing one is
		// not merged with it.
		mSQLiteDatabase.insert(MESSAGE_TABLE, null, cv);
	}
	
	public ArrayList<MessageVO> getMessages(){
		ArrayList<MessageVO> ret = new ArrayList<MessageVO>();
		// The distinct flag collapses rows whose five columns are all equal, and with no order
		// clause the row order is whatever SQLite returns.
		Cursor c = mSQLiteDatabase.query(true, MESSAGE_TABLE, new String[]{MESSAGE_CONTENT, 
				MESSAGE_EXTRA_NOTIFICATION_ID, 
				MESSAGE_TIME,
				MESSAGE_EXTRAS,
				MESSAGE_TITLE}, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		if(c.getCount() > 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				MessageVO vo = new MessageVO();
				vo.setContent(c.getString(c.getColumnIndex(MESSAGE_CONTENT)));
				vo.setTime(c.getString(c.getColumnIndex(MESSAGE_TIME)));
				vo.setTitle(c.getString(c.getColumnIndex(MESSAGE_TITLE)));
				vo.setExtras(c.getString(c.getColumnIndex(MESSAGE_EXTRAS)));
				vo.setId(c.getInt(c.getColumnIndex(MESSAGE_EXTRA_NOTIFICATION_ID)));
				ret.add(vo);
				c.moveToNext();
			}
		}
		c.close();
		return ret;
	}
	
	public MessageVO getMessageById(int id){
		MessageVO msg = null;
		Cursor c = mSQLiteDatabase.query(true, MESSAGE_TABLE, new String[]{MESSAGE_CONTENT, 
				MESSAGE_EXTRA_NOTIFICATION_ID, 
				MESSAGE_TIME,
				MESSAGE_EXTRAS,
				MESSAGE_TITLE}, 
				MESSAGE_EXTRA_NOTIFICATION_ID + " = " + id, 
				null, 
				null, 
				null, 
				null, 
				null);
		// Matches on the notification id column, not the _id row key; returns null when no message
		// has this id, and if several do only the first row is used.
		if(c.getCount() > 0){
			c.moveToFirst();
			msg = new MessageVO();
			msg.setContent(c.getString(c.getColumnIndex(MESSAGE_CONTENT)));
			msg.setExtras(c.getString(c.getColumnIndex(MESSAGE_EXTRAS)));
			msg.setId(c.getInt(c.getColumnIndex(MESSAGE_EXTRA_NOTIFICATION_ID)));
			msg.setTime(c.getString(c.getColumnIndex(MESSAGE_TIME)));
			msg.setTitle(c.getString(c.getColumnIndex(MESSAGE_TITLE)));
		}
		c.close();
		return msg;
	}
}
