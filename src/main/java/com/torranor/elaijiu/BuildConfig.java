package com.torranor.elaijiu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
