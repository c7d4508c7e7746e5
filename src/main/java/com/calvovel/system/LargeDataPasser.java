/*
 * One static map shared across the app for handing objects between components by key.
 */
package com.calvovel.system;

import java.util.HashMap;
import java.util.Map;

public class LargeDataPasser
{
	public static Map<String, Object> objects = new HashMap<String, Object>();

}
