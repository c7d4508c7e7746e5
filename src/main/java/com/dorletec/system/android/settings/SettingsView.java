package com.dorletec.system.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorletec.system.TMetaList;
import com.dorletec.system.XException;
import com.dorletec.system.android.FileUtils;
import com.dorletec.system.android.LargeDataPasser;
import com.dorletec.system.android.MyAlert;
import com.dorletec.system.android.XPreferences;

//---------------------------------------------------------------
// SettingsView
//
// Uses two lists as arguments: prefs and format
//
// The format gives instructions on how to construct and display
// the various settings. The prefs list is the saved values we read
// to populate the screen.
//
// Since all we have is prefs, to implement a list we send a
// different format and the prefs list to OptionsSelectorView,
// and there it sets the prefs values.
//---------------------------------------------------------------
public class SettingsView extends Activity
{
    WebView webview;
    XPreferences xprefs;
    TMetaList prefs;
    TMetaList format;
    String fileString;

    public static void launch( XPreferences xprefs, TMetaList format, Context context )
    {
        LargeDataPasser.data = xprefs;
        LargeDataPasser.format = format;

        Intent myIntent = new Intent( context, SettingsView.class );
		context.startActivity(myIntent);
    }

    /**
     * The page is not loaded here. onResume does that, so it also runs after returning from
     * OptionsSelectorView.
     */
    @Override public void onCreate( Bundle savedInstanceState )
    {
        try {
            super.onCreate( savedInstanceState );

            fileString = FileUtils.readInputStreamAsString( getResources().getAssets().open( "settings.html" ) );

            // prefs from LargeDataPasser; a screen recreated after a list option was opened
            // takes back its own, since the passer then holds the option's.
            Object[] kept = (Object[])getLastNonConfigurationInstance();
            xprefs = (XPreferences)(kept != null ? kept[0] : LargeDataPasser.data);

            // get the format tlist.
            prefs = xprefs.GetPreferences();
            format = (TMetaList)(kept != null ? kept[1] : LargeDataPasser.format);

            webview = new WebView( this );
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
            webview.getSettings().setJavaScriptEnabled( true );
            webview.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
            webview.setLayoutParams( lp );

            // Registered before any page load, because the first load happens in onResume.
            webview.addJavascriptInterface( new DemoJavaScriptInterface(), "demo" );

            setContentView( webview );
        } catch ( Exception e ) {
            MyAlert.errorAlert( e, this );
        }
    }

    @Override public Object onRetainNonConfigurationInstance()
    {
        return new Object[] { xprefs, format };
    }

    @Override public void onResume()
    {
        super.onResume();

        try {
            // load the string into the webview. Have
            // to recreate this as the prefs may have been
            // altered by the user.
            com.dorletec.system.android.Log.debug( "reloading settings onResume" );
            load();
        } catch ( XException e ) {
            com.dorletec.system.android.Log.warn( e );
        }
    }

    public void load() throws XException
    {
        String outputString = buildSettings( prefs, format );

        // build the file string
        outputString = fileString.replace( "SETTINGS", outputString );

        // load the page
        webview.loadDataWithBaseURL( "file:///android_asset/", outputString, "text/html", "utf-8", "");

        com.dorletec.system.android.Log.debug( "Loaded settings: " + outputString );
    }

    // this actually builds the string from the prefs and format TList.
    public String buildSettings( TMetaList prefs, TMetaList format ) throws XException
    {
        String outputString = "";

        // for each of these prefs, split it up into descripition and options
        for ( int i = 0; i < format.Length(); i++ ) {
            TMetaList tBegin = format.GetTMetaListFromIndex( i );
            String keyName = tBegin.GetValueString( "keyName" );
            String type = tBegin.GetValueString( "type" );
            com.dorletec.system.android.Log.debug( "key: " + keyName + " type: " + type + " value: " + prefs.GetValueString( keyName ) );
            outputString += "<div id='id" + i + "' onclick='flashHilite(this); window.demo.itemClicked(" + i + "); return false;' class='tableElem";
            if ( i == 0 ) outputString += " tableElemTop";
            if ( i == format.Length() - 1 ) outputString += " tableElemBot";
            outputString += "'><span class='displayName'>";
            outputString += tBegin.GetValueString( "displayName" );
            outputString += "</span><span class='optionsSetting'>";

            if ( type.equals( "boolean" ) ) {
                outputString += "<input type='checkbox' ";
                // The checkbox has no handler of its own. Clicking the row calls itemClicked,
                // which flips the value and updates the box.
                if ( prefs.GetValueBoolean( keyName ) ) outputString += "checked ";
                outputString += " >";
            } else if ( type.equals( "list" ) || type.equals( "string" ) ) {
                // When no option matches, the stored value is shown as it is.
                outputString += getDisplayName( keyName, prefs.GetValueString( keyName ), format );
            } else {
                outputString += "Unknown";
            }
            outputString += "</span></div>\n";
        }
        return outputString;
    }

    // Find the first options node matching the keyname, and then find the
    // displayName in the tlist, given the passed "value" string.
    public static String getDisplayName( String keyName, String value, TMetaList format )
    {
        try {
            for ( int i = 0; i < format.Length(); i++ ) {
                TMetaList tBegin = format.GetTMetaListFromIndex( i );
                if ( tBegin.GetValueString( "keyName" ).equals( keyName ) ) {
                    TMetaList list = tBegin.GetAnonTMetaList( "list");
                    for ( int j = 0; j < list.Length(); j++ ) {
                        if ( list.GetTMetaListFromIndex( j ).GetValueString( "value" ).equals( value ) ) {
                            return list.GetTMetaListFromIndex( j ).GetValueString( "displayName" );
                        }
                    }
                    return value;
                }
            }
        } catch ( XException e ) {
            com.dorletec.system.android.Log.warn( e );
        }
        return value;
    }

    /**
     * This runs whenever the screen leaves the foreground, including when OptionsSelectorView
     * opens on top, so changes are saved before the selector edits prefs.
     */
    @Override public void onPause()
    {
        super.onPause();
        com.dorletec.system.android.Log.debug( "settings view write prefs" );
        xprefs.WritePreferences( this );
    }

    final class DemoJavaScriptInterface
    {
        @JavascriptInterface
        public void itemClicked( int i )
        {
            com.dorletec.system.android.Log.debug( "itemClicked: " + i );
            try {
                if ( format.GetTMetaListFromIndex( i ).GetValueString( "type" ).equals( "list" ) ) {
                    // this is a list -- run options selector dialog.
                    LargeDataPasser.data = prefs;
                    LargeDataPasser.format = format.GetTMetaListFromIndex( i ).GetAnonTMetaList( "list" );
                    Intent intent = new Intent( getApplicationContext(), OptionsSelectorView.class );
                    intent.putExtra( "keyName", format.GetTMetaListFromIndex( i ).GetValueString( "keyName" ) );
                    startActivity( intent );
                } else if ( format.GetTMetaListFromIndex( i ).GetValueString( "type" ).equals( "boolean" ) ) {
                    String keyName = format.GetTMetaListFromIndex( i ).GetValueString( "keyName" );
                    // For a boolean, the value is flipped and only this row's checkbox is updated
                    // through script instead of reloading the whole page.
                    boolean value = !prefs.GetValueBoolean( keyName );  // reverse old value
                    prefs.SetValue( keyName, value );
                    // For example, i = 2 and value true give "javascript:setCheck( 'id2', true );
                    // ".
                    String jsCommand = "javascript:setCheck( 'id" + i + "', " + value + " ); ";
                    // The page calls in on a background thread; the WebView is changed on the UI thread.
                    runOnUiThread( () -> webview.loadUrl( jsCommand ) );
                }
            } catch ( Exception e ) {
                com.dorletec.system.android.Log.warn( e );
            }
        }

        @JavascriptInterface
        public void checkBoxClicked( String keyName )
        {
            com.dorletec.system.android.Log.debug( "checkbox clicked " + keyName );
        }
    }
}
