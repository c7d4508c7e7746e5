/*
 * Holds three static object slots shared across the process; any code can set or read them.
 */
package com.dorletec.system.android;

public class LargeDataPasser {

	public static Object data;
	public static Object format;
	public static Object o;
}
