package com.dorletec.system.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorletec.system.xptree;

import java.io.IOException;

public class XPreferences2 {

    /**
     * One shared tree for the whole app. The read methods fill it in place, so a reference taken
     * from getPreferences stays current.
     */
    static xptree mprefs = new xptree("prefs");

    static String myName = "";
    static String myPrefsName = "";

    XPreferences2()
    {
    }

    public static xptree getPreferences()
    {
        return mprefs;
    }

    // given a default prefs format and a saved prefs name, reads the saved
    // prefs into the default format.
    // that means the returned xptree contains all expected fields, but values
    // are as in the saved preferences name.
    public static void readPrefsWithDefaults(String defaultPrefsFormatFilename, String myName, String myPrefsName, Context context)
        throws IOException, Exception
    {
        xptree prefs = getPreferences();
        // Cleared first so that fields from an earlier load do not survive when the default format
        // changes.
        prefs.clear();

        // read in the default prefs
        prefs.read(com.dorletec.system.android.FileUtils.readAssetAsString(defaultPrefsFormatFilename, context));

        // copy the values of those prefs from persistent storage
        XPreferences2.readPreferences(myName, myPrefsName, context);
    }

    public static void readPreferences(String myName, String myPrefsName, Context context)
    {
        // Stored so that writePreferences later saves under the same store and key. Before any
        // read, both are empty strings.
        XPreferences2.myName = myName;
        XPreferences2.myPrefsName = myPrefsName;

        SharedPreferences pf = context.getSharedPreferences(myName, 0);
        // A missing key gives "". The saved string is parsed into a separate tree, and
        // assignChildren runs only if that parse does not throw.
        String str = pf.getString(XPreferences2.myPrefsName, "");

        // This does not replace mprefs with this
        xptree prefs = getPreferences();
        try {
            xptree tempPrefs = new xptree("tprefs");
            tempPrefs.read(str);
            prefs.assignChildren(tempPrefs);
        } catch (Exception e) {
            // On a read failure the error is only logged, and mprefs keeps the values it already
            // had, which are the defaults when called from readPrefsWithDefaults.
            com.dorletec.system.android.Log.warn(e);
        }
    }

    public static void writePreferences(Context context)
    {
        try {
            String str = getPreferences().toString();

            SharedPreferences pf = context.getSharedPreferences(myName, 0);
            SharedPreferences.Editor editor = pf.edit();
            editor.putString(myPrefsName, str);
            // commit writes synchronously before returning. Any exception is logged and not
            // rethrown.
            editor.commit();
        } catch (Exception e) {
            com.dorletec.system.android.Log.warn(e);
        }
    }
}
