package com.calvovel.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that address nested JSONObject values by a dot-separated path such as "a.b.c".
 * Every segment but the last must name an existing subobject.
 */
public class JSONUtils
{
	/**
	 * Gets a value from the subobject if it exists, or else creates one
	 * @param parent	the parent JSONObject to get or create the value from
	 * @param key		the key of the subobject to get or create
	 * @return			the subobject from parent or the created one
	 * @throws JSONException
	 */
	public static JSONObject getOrCreateJSONObject(JSONObject parent, String key) throws JSONException
	{
		// optJSONObject gives null both when the key is absent and when it holds a non-object
		// value. In the second case the put below replaces that value with an empty object.
		JSONObject returner = parent.optJSONObject(key);
		if (returner != null)
			return returner;
		parent.put(key, new JSONObject());
		// Returns the object now held under key in parent, so later edits to it show up in parent.
		return parent.getJSONObject(key);
	}

	/**
	 * Retrieve a string from a JSONObject by path.
	 * @param obj the JSSON Object to retrieve a key from.
	 * @param path the path of the key.  Sub values can be retrieved with key.subkey.subkey2.  and so on...
	 * @return the String at key/path.
	 * @throws JSONException
	 */
	public static String getString(JSONObject obj, String path) throws JSONException
	{
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		// Throws JSONException when an intermediate segment or the final key is missing.
		return objAndKey.obj.getString(objAndKey.lastKey);
	}
	
	/**
	 * Retrieve a string from a JSONObject by path.  If there is an error, returns a default.
	 * @param obj the JSSON Object to retrieve a key from.
	 * @param path the path of the key.  Sub values can be retrieved with key.subkey.subkey2.  and so on...
	 * @param def the default value to return if the key cannot be found.
	 * @return the String at key/path.
	 */
	public static String getString(JSONObject obj, String path, String def)
	{
		try
		{
			// Any JSONException along the path, including a missing intermediate object, yields
			// def.
			return getString(obj, path);
		} catch (JSONException e) 
		{
			return def;
		}
	}
	
	/**
	 * Retrieve a boolean from a JSONObject by path.
	 * @param obj the JSSON Object to retrieve a key from.
	 * @param path the path of the key.  Sub values can be retrieved with key.subkey.subkey2.  and so on...
	 * @return the boolean at key/path.
	 * @throws JSONException
	 */
	public static boolean getBoolean(JSONObject obj, String path) throws JSONException
	{
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		return objAndKey.obj.getBoolean(objAndKey.lastKey);
	}
	
	/**
	 * Retrieve a boolean from a JSONObject by path.  If there is an error, returns a default.
	 * @param obj the JSSON Object to retrieve a key from.
	 * @param path the path of the key.  Sub values can be retrieved with key.subkey.subkey2.  and so on...
	 * @param defaultValue the default value to return if the key cannot be found.
	 * @return the Boolean at key/path.
	 * @throws JSONException
	 */
	public static boolean getBoolean(JSONObject obj, String path, boolean defaultValue) throws JSONException
	{
		try
		{
			return getBoolean(obj, path);
		} catch (JSONException e) 
		{
			return defaultValue;
		}
	}

	/**
	 * Puts a Double into obj at key/path.
	 * @param obj the JSONObject to put the key into.
	 * @param path the path of the key for the thing to put.
	 * @param value the thing to put.
	 * @throws JSONException
	 */
	public static void put(JSONObject obj, String path, double value) throws JSONException
	{
		// Intermediate objects are not created, so a missing segment throws before anything is
		// written. Only the last key is set or replaced.
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		objAndKey.obj.put(objAndKey.lastKey, value);
	}

	/**
	 * Puts a Int into obj at key/path.
	 * @param obj the JSONObject to put the key into.
	 * @param path the path of the key for the thing to put.
	 * @param value the thing to put.
	 * @throws JSONException
	 */
	public static void put(JSONObject obj, String path, int value) throws JSONException
	{
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		objAndKey.obj.put(objAndKey.lastKey, value);
	}
	
	/**
	 * Puts a String into obj at key/path.
	 * @param obj the JSONObject to put the key into.
	 * @param path the path of the key for the thing to put.
	 * @param value the thing to put.
	 * @throws JSONException
	 */
	public static void put(JSONObject obj, String path, String value) throws JSONException
	{
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		objAndKey.obj.put(objAndKey.lastKey, value);
	}
	
	/**
	 * Puts a Boolean into obj at key/path.
	 * @param obj the JSSON Object to put the key into.
	 * @param path the path of the key for the thing to put.  Sub values can be retrieved with key.subkey.subkey2.  and so on...
	 * @param value the thing to put.
	 * @throws JSONException
	 */
	public static void put(JSONObject obj, String path, boolean value) throws JSONException
	{
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		objAndKey.obj.put(objAndKey.lastKey, value);
	}

	/**
	 * Puts a Boolean into obj at key/path.
	 * @param obj the JSSON Object to put the key into.
	 * @param path the path of the key for the thing to put.  Sub values can be retrieved with key.subkey.subkey2.  and so on...
	 * @param value the thing to put.
	 * @throws JSONException
	 */
	public static void setBoolean(JSONObject obj, String path, boolean value) throws JSONException
	{
		JSONSearchResult objAndKey = getObjectFromPath(obj, path);
		objAndKey.obj.put(objAndKey.lastKey, value);
	}


	/**
	 * Returns the object that holds the last segment, along with that segment. For example,
	 * "a.b.c" gives obj = prefs["a"]["b"] and lastKey = "c". A path with no dots gives prefs
	 * itself, with the whole path as the key.
	 */
	private static JSONSearchResult getObjectFromPath(JSONObject prefs, String path) throws JSONException
	{
		// split takes a regex, so the dot is escaped; an unescaped "." would match every
		// character. Trailing empty segments are dropped, so "a.b." splits to ["a","b"].
		String segments[] = path.split("\\.");
		for (int i = 0; i < segments.length-1; i++)
		{
			// Only the local reference moves; the caller's object is unchanged.
			prefs = prefs.getJSONObject(segments[i]);
		}
		JSONSearchResult returner = new JSONSearchResult();
		returner.obj = prefs;
		returner.lastKey = segments[segments.length-1];
		return returner;
	}
	
	// Used internally as a return value when looking up a pathed key.
	private static class JSONSearchResult
	{
		JSONObject obj;
		String lastKey;
	}
}
