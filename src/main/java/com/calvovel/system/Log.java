/*
 * Sends app messages to the Android log under one fixed tag. Debug output only goes out while the
 * static switch is turned on.
 */
package com.calvovel.system;

//////////////////////////////////////////////////////////////////////
//Pretty basic sugar on top of android logging
//////////////////////////////////////////////////////////////////////
public class Log {
	final static String DEFAULT_TAG = "DS";
	/**
	 * Off by default, so debug() drops every message until a caller sets this to true; info and
	 * warn log regardless.
	 */
	public static boolean debugLogging = false;
	
	public static void debug(String msg){
		if(debugLogging){
			android.util.Log.d(DEFAULT_TAG, msg);
		}	
	}
	
	public static void info(String msg){
		android.util.Log.i(DEFAULT_TAG, msg);
	}
	
	public static void warn(String s){
		android.util.Log.w(DEFAULT_TAG, s);
	}
	
	public static void warn(Exception e){		
		// Uses the exception's own message as the log text and keeps the exception so its stack
		// trace is logged as well.
		warn(e.getMessage(), e);
	}
	
	public static void warn(String msg, Exception e){
		android.util.Log.w(DEFAULT_TAG, msg, e);
	}
}
