/*
 * Holds settings in a TMetaList and stores them as one string under key prefs in the private
 * SharedPreferences file iFlashcardsPrefs. ReadPreferences passes the stored string, or an empty
 * one when none exists, to ReadMetaNoThrow. WritePreferences serializes the list with WriteMeta
 * and commits it.
 */
package com.dorletec.system.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorletec.system.TMetaList;
import com.dorletec.system.XString;

public class XPreferences {
		
	TMetaList	mprefs = new TMetaList();

	public TMetaList GetPreferences() {
		if ( mprefs == null) {
			mprefs = new TMetaList();
		}
		return mprefs;
	}
	
	public void ReadPreferences( Context context	) {
		//Read the preferences
		SharedPreferences prefs;
		prefs  = context.getSharedPreferences("iFlashcardsPrefs", Context.MODE_PRIVATE);
		String preferences = prefs.getString("prefs", "");

		XString xd = new XString(preferences);
		
		GetPreferences().ReadMetaNoThrow(xd);
		
	}
	
	public void WritePreferences(Context context)  {
		try {
			
			Context mcontext = context.getApplicationContext();
			
			XString xstr = new XString();
		
			GetPreferences().WriteMeta(xstr);
	
			SharedPreferences preferences;
			preferences = mcontext.getSharedPreferences("iFlashcardsPrefs", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("prefs",  xstr.CString());
			
			// commit writes synchronously; any failure is logged, not thrown.
			editor.commit();
			
		} catch	(Exception e)	{
			android.util.Log.w("XPREFERENCES", e );
		}
	}	
}
