package com.torranor.database;

import android.content.Context;

/**
 * Push messages are stored through DBUtils; the home screen only creates this.
 */
public class messageDao {

	public messageDao(Context context) {
	}
}
