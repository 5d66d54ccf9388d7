package com.telrivik.android;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String APPLICATION_ID = "com.telrivik.android.oriflameexecutive2015";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "OriflameExecutive2015";
	public static final int VERSION_CODE = 4;
	public static final String VERSION_NAME = "1.0";
}
