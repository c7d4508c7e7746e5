package com.dorletec.system.android;

/**
 * Static slots shared across the whole process; a value stays referenced until it is overwritten.
 */
public class LargeDataPasser {

	public static Object a;
	public static Object b;
	public static Object o;
}
