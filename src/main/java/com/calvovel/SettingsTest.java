/*
 * Loads the stored "settingstest" preferences, checks them against the format read from the
 * flashcardsFormat.json asset, prints them and opens the JSON settings screen on them. The
 * preferences are written again each time this activity stops.
 */
package com.calvovel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TableLayout;

import com.calvovel.json.JSONPrefs.JSONPrefs;
import com.calvovel.json.JSONPrefs.JSONSettingsActivity;
import com.calvovel.system.FileUtils;
import com.calvovel.system.MyAlert;

import org.json.JSONObject;

public class SettingsTest extends Activity {
	
	JSONObject prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			prefs = JSONPrefs.read( "settingstest", this );
			// Initial creation
			TableLayout layout = new TableLayout(this);
			setContentView(layout);
			JSONObject prefsFormat = new JSONObject( FileUtils.readAssetAsString( "flashcardsFormat.json", this ) );
			JSONPrefs.verifyPrefs( prefs, prefsFormat, false, this );
			// Prints the checked preferences to standard output with an indent of one space per
			// nesting level.
			System.out.println( prefs.toString(1) );
			JSONSettingsActivity.startIntent( "Settings", prefs, prefsFormat, this );
		} catch( Exception e ){
			MyAlert.errorAlert( e, this );
		}
	} 
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			JSONPrefs.write( this );
		} catch( Exception e ){
			MyAlert.errorAlert( e, this );
		}
	}
	
}
