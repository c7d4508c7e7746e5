/*
 * Shows a list of options as radio rows in a WebView and writes the chosen option's "value" into
 * prefs under keyName. launch puts the prefs and format lists in LargeDataPasser's static fields
 * and keyName in the intent, and onCreate reads them back. onCreate fills the SETTINGS placeholder
 * of the settings.html asset with the rows from buildSettings. The page calls back through the
 * "demo" JavaScript interface, where checkBoxClicked(i) maps a row index to format entry i.
 * Nothing is saved here; prefs is edited in place, so a caller holding the same list sees the
 * change.
 */
package com.dorletec.system.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorletec.system.TMetaList;
import com.dorletec.system.XException;
import com.dorletec.system.android.LargeDataPasser;
import com.dorletec.system.android.MyAlert;

//---------------------------------------------------------------
// OptionsSelectorView
// displays options from the format list, and sets the value
// of the chosen option (keyname is passed by calling class)
// in the preferences list.
//---------------------------------------------------------------
public class OptionsSelectorView extends Activity
{
    /**
     * The list the caller passed in, edited directly rather than copied.
     */
    TMetaList prefs;
    /**
     * Each entry supplies "value" and "displayName"; row id 'id' + i in the page stands for entry
     * i.
     */
    TMetaList format;
    String keyName;

    /**
     * Registered as "demo", so page script reaches these methods as window.demo.itemClicked and
     * window.demo.checkBoxClicked.
     */
    final class DemoJavaScriptInterface
    {
        @JavascriptInterface
        public void itemClicked( int i )
        {
            com.dorletec.system.android.Log.debug( "itemClicked: " + i );
        }

        @JavascriptInterface
        public void checkBoxClicked( int i )
        {
            com.dorletec.system.android.Log.debug( "checkbox clicked " + i );
            try {
                com.dorletec.system.android.Log.debug( "keyname " + keyName );
                // Row i's "value" becomes the pref; the on-screen check mark is changed by the
                // page's toggleCheckmark, not by rebuilding the page.
                prefs.SetValue( keyName, format.GetTMetaListFromIndex( i ).GetValueString( "value" ) );
            } catch ( com.dorletec.system.XException e ) {
                com.dorletec.system.android.Log.warn( e );
            }
        }
    }

    /**
     * The lists go through static fields, not the intent, so they must be set before startActivity
     * and are read back in onCreate; a later launch overwrites them.
     */
    public static void launch( TMetaList prefs, TMetaList format, String keyName, Context context )
    {
        LargeDataPasser.data = prefs;
        LargeDataPasser.format = format;

        Intent myIntent = new Intent( context, OptionsSelectorView.class );
		myIntent.putExtra( "keyName", keyName );
		context.startActivity(myIntent);
    }

    @Override public void onCreate( Bundle savedInstanceState )
    {
        try {
            super.onCreate( savedInstanceState );

            WebView webview = new WebView( this );
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
            webview.getSettings().setJavaScriptEnabled( true );
            webview.setLayoutParams( lp );

            setContentView( webview );

            // The asset must contain the text SETTINGS, which is replaced by the generated form.
            String fileString = com.dorletec.system.android.FileUtils.readInputStreamAsString( getResources().getAssets().open( "settings.html" ) );

            prefs = (TMetaList)LargeDataPasser.data;
            format = (TMetaList)LargeDataPasser.format;

            Intent intent = getIntent();
            keyName = intent.getStringExtra( "keyName" );
            // Without a key, a click would have nowhere to store its value, so the page is never
            // loaded.
            if ( keyName == null ) throw new Exception( "no keyname" );

            // build the file string
            String outputString = fileString.replace( "SETTINGS", buildSettings( prefs, format ) );

            // Register object, to which JS class is transfered.
	        webview.addJavascriptInterface( new DemoJavaScriptInterface(), "demo" );

            // load the page
            webview.loadDataWithBaseURL( "file:///android_asset/", outputString, "text/html", "utf-8", "" );
        } catch ( Exception e ) {
            // Any failure in setup is reported in an OK alert; the steps after the failing one,
            // including loading the page, do not run.
            MyAlert.okAlert( e.toString(),  this );
        }
    }


    /**
     * Builds one clickable div per format entry; with three entries, row 0 gets tableElemTop and
     * row 2 tableElemBot, and a single entry gets both.
     */
    public String buildSettings( TMetaList prefs, TMetaList format ) throws XException
    {
        String outputString = "<form>";

        // for each of these prefs, split it up into descripition and options

        for ( int i = 0; i < format.Length(); i++ ) {
            TMetaList tBegin = format.GetTMetaListFromIndex( i );
            String tValue = tBegin.GetValueString( "value" );
            outputString += "<div id='id" + i + "' onclick='flashHilite(this); toggleCheckmark(this); window.demo.checkBoxClicked(" + i + "); return false;' class='tableElem";
            if ( i == 0 ) outputString += " tableElemTop";
            if ( i == format.Length() - 1 ) outputString += " tableElemBot";
            outputString += "'><span class='displayName'>";
            outputString += tBegin.GetValueString( "displayName" );
            outputString += "</span><span class='optionsSetting'>";

            // The radio starts checked only when the stored value equals this entry's value.
            String chk = (prefs.GetValueString( keyName ).equals( tValue ) ) ? "checked " : "";
            outputString += "<input type='radio' name='group1' " + chk
                + "onclick='window.demo.checkBoxClicked(" + i + "); return false;' />";

            outputString += "</span>";
            outputString += "</div>";
        }
        outputString += "</form>";

        return outputString;
    }

}
