/*
 * Sends messages to Android's log under one tag. Debug output is dropped unless debugLogging is
 * true, while info and warn always log.
 */
package com.dorletec.system.android;

public class Log {

    final static String DEFAULT_TAG = "DS";
    
    public static boolean debugLogging = false;


	public static void debug(String msg) {
		if(debugLogging)
			android.util.Log.d(DEFAULT_TAG, msg);
	}
	
	public static void info(String msg) {
		android.util.Log.i(DEFAULT_TAG, msg);
	}

	public static void warn(String msg) {
		android.util.Log.w(DEFAULT_TAG, msg);
	}
	
	public static void warn(Exception e) {
		warn(e.getMessage(), e);
	}
	
	public static void warn(String s, Exception e) {
		android.util.Log.w(DEFAULT_TAG, s, e);
	}
	
}
