package com.torranor.util;

import com.torranor.global.constant;

public class Config {
	private static final Config instance = new Config();

	public static Config getInstance() {
		return instance;
	}

	/** Logging is on in debug builds. */
	public boolean isOpenLog() {
		return constant.DEBUG;
	}
}
