package com.calvovel.json.JSONPrefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.calvovel.system.FileUtils;
import com.calvovel.system.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps user prefs as one JSON string in SharedPreferences and checks them against a JSON format
 * asset that describes each setting.
 */
public class JSONPrefs 
{
	/**
	 * Field names read from each setting entry of the format.
	 */
	public static final String FORMAT_TYPE = "type";
	public static final String FORMAT_DISPLAYNAME = "displayName";
	public static final String FORMAT_DISPLAYIMAGE = "displayImage";
	public static final String FORMAT_KEYNAME = "keyName";
	public static final String FORMAT_DEFAULT = "default";
	public static final String FORMAT_PROMPT = "prompt";
	public static final String FORMAT_HELPTEXT = "helpText";
	public static final String FORMAT_SETTINGS = "settings";
	public static final String FORMAT_VALUE = "value";
	public static final String FORMAT_DISABLED = "disabled";
	public static final String FORMAT_PASSWORD = "password";
	
	/**
	 * Allowed values of "type"; verifyPrefs throws on any other value.
	 */
	public static final String TYPE_SUBSETTING = "subsetting";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_HEADER = "header";
	public static final String TYPE_STRING = "string";
	public static final String TYPE_LIST = "list";
	
	/**
	 * Process-wide singleton set by the first getPrefs call. androidName is the SharedPreferences
	 * file that write uses.
	 */
	public static JSONObject prefs;
	static String androidName;
	
	/**
	 * Retrieves and sets up the JSONPrefs object.  This function sets up the prefs singleton object.
	 * @param prefsKey The key to use to read from & write to the preferences.<br>
	 * @param formatKey The asset name of the preference format file.
	 * @param context The activity context to read the prefs from.
	 * @return The Singleton static prefs object.  Also, the singleton static prefs object is set.
	 * @throws Exception Error if the preference format string could not be loaded.
	 */
	public static JSONObject getPrefs(String prefsKey, String formatKey, Context context) throws Exception
	{
		// Only the first call loads. Later calls return the cached object even when they pass
		// different keys.
		if (prefs == null)
		{
			androidName = prefsKey;
			prefs = readPrefsWithFormat(prefsKey, formatKey, context);
		}
		return prefs;
	}

	/**
	 * Read a preference json object and verify it against a format.
	 * @param prefsKey The key to use to read and write the prefs.
	 * @param formatKey The asset name of the preference format file.
	 * @param context The application context to use for reading pref information.
	 * @return The JSONObject of stored prefs, updated to match the format.
	 * @throws Exception Invalid JSON in the prefs, or in the format file.
	 */
	private static JSONObject readPrefsWithFormat(String prefsKey, String formatKey, Context context) throws Exception
	{
		JSONObject returner = read(prefsKey, context);
		JSONObject format = getFormat(formatKey, context);
		// With overwrite false, stored values that are valid for the format are kept, and only
		// missing or invalid ones are filled.
		verifyPrefs(returner, format, false, context);
		return returner;
	}

	/**
	 * Returns a JSONObject for the preference format from the assets folder.
	 * @param formatKey The key that the format is stored in the 'assets' folder with.
	 * @param context The application context to retrieve asset information.
	 * @return JSONObject for the format.
	 * @throws Exception Invalid JSON, or error reading the asset.
	 */
	public static JSONObject getFormat(String formatKey, Context context) throws Exception
	{
		String jsonString = FileUtils.readAssetAsString(formatKey, context);
		// Throws JSONException if the asset text is not a JSON object.
		return new JSONObject(jsonString);
	}
	
	/**
	 * Read the user preferences from the given location in the general application prefs.
	 * @param prefsKey The key to use to read from the application preferences.
	 * @param context the application context to use when reading the preferences.
	 * @return JSONObject of the preferences, or an empty JSONObject if there is an error.
	 */
	public static JSONObject read(String prefsKey, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
		// All prefs live in one string under "jsonprefs". A missing or empty entry gives an empty
		// object.
		String jsonPrefs = prefs.getString("jsonprefs", "");
		JSONObject returner = new JSONObject();
		if (jsonPrefs.length() > 0)
		{
			try {
				returner = new JSONObject(jsonPrefs);
			} catch (JSONException e) 
			{
				// Unparsable stored text is logged and replaced by an empty object, so verifyPrefs
				// then fills in every default.
				Log.warn(e);
			}
		}
		return returner;
	}

	/**
	 * Write out the currently loaded preferences.
	 * @param context The application context to use when writing the prefs.
	 */
	public static void write(Context context)
	{
		// Does nothing until getPrefs has loaded prefs.
		if (prefs != null)
		{
			SharedPreferences oldPrefs = context.getSharedPreferences(androidName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = oldPrefs.edit();
			editor.putString("jsonprefs", prefs.toString());
			// apply saves asynchronously, so this returns before the data reaches disk.
			editor.apply();
		}
	}
	
	/**
	 * Takes a preference json object prefs, and the format json object format, and sets all of the prefs values to the values from format.
	 * This enforces that the values in the prefs, are the values required by the format.<br>
	 * Key-value pairs from prefs are modified, and can be read/written from here.
	 * @param anyprefs The user preference json object to check and update with the initial values.
	 * @param format The format json object with list and default information.
	 * @param overwrite Whether or not to overwrite existing pref entries.
	 * @param context the application context to use for reading supporting images.
	 * @throws JSONException Invalid format data
	 * @throws IOException Error reading an image that is supposed to be in the assets folder.
	 */
	public static void verifyPrefs(JSONObject anyprefs, JSONObject format, boolean overwrite, Context context) throws JSONException, IOException
	{
		// A subsetting entry is itself a format with its own "settings" array, which is why this
		// method recurses on it.
		JSONArray settings = format.getJSONArray(FORMAT_SETTINGS);
		for (int i = 0; i < settings.length(); i++)
		{
			JSONObject curSetting = settings.getJSONObject(i);
			String type = curSetting.getString(FORMAT_TYPE);
			String keyName = null;
			// Read the required fields and image so a malformed format fails here.
			curSetting.getString(FORMAT_DISPLAYNAME);
			if (curSetting.has(FORMAT_DISPLAYIMAGE))
			{
				Drawable.createFromStream(context.getAssets().open(curSetting.getString(FORMAT_DISPLAYIMAGE)), null);
			}
			// Headers need only a display name; they have no key and store nothing.
			if (TYPE_HEADER.equals(type))
				continue;
			
			keyName = curSetting.getString(FORMAT_KEYNAME);
			if (TYPE_SUBSETTING.equals(type))
			{
				if (!anyprefs.has(keyName))
					anyprefs.put(keyName, new JSONObject());
				// A stored value of the wrong type is replaced even when overwrite is false. For
				// example, "yes" stored for a boolean is reset to its default.
				if (!(anyprefs.get(keyName) instanceof JSONObject))
					anyprefs.put(keyName, new JSONObject());
				verifyPrefs(anyprefs.getJSONObject(keyName), curSetting, overwrite, context);
			} else if (TYPE_STRING.equals(type))
			{
				if (!anyprefs.has(keyName) || overwrite)
					anyprefs.put(keyName, curSetting.getString(FORMAT_DEFAULT));
				if (!(anyprefs.get(keyName) instanceof String))
					anyprefs.put(keyName, curSetting.getString(FORMAT_DEFAULT));
				// String settings must have a prompt; this read throws if it is absent.
				curSetting.getString(FORMAT_PROMPT);
			} else if (TYPE_BOOLEAN.equals(type))
			{
				if (!anyprefs.has(keyName) || overwrite)
					anyprefs.put(keyName, curSetting.getBoolean(FORMAT_DEFAULT));
				if (!(anyprefs.get(keyName) instanceof Boolean))
					anyprefs.put(keyName, curSetting.getBoolean(FORMAT_DEFAULT));
			} else if (TYPE_LIST.equals(type))
			{
				// The list is checked before prefs are touched, so a bad list fails with prefs
				// unchanged.
				verifyList(keyName, curSetting, context);
				if (!anyprefs.has(keyName) || overwrite)
				{
					// A new or overwritten entry gets the default with its JSON type.
					Object def = curSetting.get(FORMAT_DEFAULT);
					anyprefs.put(keyName, def);
				} else
				{
					// An existing value is compared as a string with each entry's "value". If none
					// matches, the default replaces it.
					String curPref = anyprefs.getString(keyName);
					if (!isValueInList(curPref, curSetting))
						anyprefs.put(keyName, curSetting.get(FORMAT_DEFAULT));
				}
			} else
				throw new RuntimeException("Unknown type: " + type);
		}
	}

	/**
	 * Returns true if a value is in the 'list' JSONArray object of a setting.
	 * @param value The value to look for in the JSONArray.
	 * @param setting The JSON object to look at.  Specifically it looks in its 'list' subarray.
	 * @return true if the value was found in the list array.  False otherwise.
	 * @throws JSONException
	 */
	static boolean isValueInList(String value, JSONObject setting) throws JSONException
	{
		// The options array is stored under the field named "list".
		JSONArray a = setting.getJSONArray(JSONPrefs.TYPE_LIST);
		for (int ii = 0; ii < a.length(); ii++)
		{
			JSONObject curItem = a.getJSONObject(ii);
			String curListValue = curItem.getString(FORMAT_VALUE);
			if (value.equals(curListValue))
				return true;
		}
		return false;
	}

	/**
	 * Verify a list in the settings file makes sure the default value from the setting, is found in the list.
	 * @param keyName The key name of the preference to look up, the keyName in the json.
	 * @param setting The setting the list came from.
	 * @param context the application context to use for reading supporting images.
	 * @throws JSONException Invalid format data
	 * @throws IOException Error reading an image that is supposed to be in the assets folder.
	 */
	static void verifyList(String keyName, JSONObject setting, Context context) throws JSONException, IOException
	{
		// The default must be a string that equals one entry's "value"; otherwise a
		// RuntimeException is thrown.
		String def = setting.getString(FORMAT_DEFAULT);
		boolean defaultFound = false;
		// get throws JSONException when "list" is absent.
		if (setting.get(TYPE_LIST) instanceof JSONArray)
		{
			JSONArray a = setting.getJSONArray(TYPE_LIST);
			for (int index = 0; index < a.length(); index++)
			{
				JSONObject curItem = a.getJSONObject(index);
				// Read the required fields and image so a malformed list item fails here.
				curItem.getString(FORMAT_DISPLAYNAME);
				curItem.getString(FORMAT_VALUE);
				if (curItem.has(FORMAT_DISPLAYIMAGE))
				{
					Drawable.createFromStream(context.getAssets().open(curItem.getString(FORMAT_DISPLAYIMAGE)), null);
				}
				if (def.equals(curItem.getString(FORMAT_VALUE)))
					defaultFound = true;
			}
		} else
			throw new RuntimeException("list format not an array: " + keyName);
			
		if (!defaultFound)
			throw new RuntimeException("Default value is not in list for key: " + keyName);
	}

	/**
	 * Gets a setting given the format and key.
	 * @param format The JSONObject to look at.
	 * @param keyName the keyName to look for.
	 * @return the setting that has the keyName.
	 * @throws JSONException
	 */
	public static JSONObject getSettingForKey(JSONObject format, String keyName) throws JSONException
	{
		// Returns the first non-header entry with a matching keyName, searching the top level
		// only, not inside subsettings.
		JSONArray settings = format.getJSONArray(FORMAT_SETTINGS);
		for (int i = 0; i < settings.length(); i++)
		{
			JSONObject curSetting = settings.getJSONObject(i);
			if (TYPE_HEADER.equals(curSetting.getString(FORMAT_TYPE))) // ignore headers
				continue;
			if (curSetting.getString(FORMAT_KEYNAME).equals(keyName))
				return curSetting;			
		}
		throw new RuntimeException("Could not find setting key: " + keyName);
	}
	
	public static void setSubSettingEnabled(JSONObject setting, boolean enabled) throws JSONException
	{
		// Sets disabled = !enabled on every non-header entry in the subsetting's "settings". This
		// changes the format object, not the prefs.
		JSONArray settings = setting.getJSONArray(FORMAT_SETTINGS);
		for (int i = 0; i < settings.length(); i++)
		{
			JSONObject curSetting = settings.getJSONObject(i);
			
			if (TYPE_HEADER.equals(curSetting.getString(FORMAT_TYPE))) // ignore headers
				continue;

			curSetting.put(FORMAT_DISABLED, !enabled);
		}
	}
}
