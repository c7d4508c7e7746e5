/*
 * Shows the "listItem" entries of a format tree as radio rows in a WebView and stores the picked
 * item's "value" into the prefs tree under keyName. launch hands both trees over in
 * LargeDataPasser's static fields and keyName, displayName and backgroundImage as intent extras,
 * all read back in onCreate. onCreate fills the BACKGROUNDIMAGE and SETTINGS placeholders of the
 * settings.html asset and appends a gui() script. The page calls back through the "demo"
 * interface: a row click calls checkBoxClicked(i), and gui(cmd) calls webConnect. Format items can
 * be spacer text, disabled rows or rows with a description.
 */
package com.dorletec.system.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorletec.system.android.LargeDataPasser;
import com.dorletec.system.xptree;

//---------------------------------------------------------------
// XPTreeOptionsSelectorView
// displays options from the format list, and sets the value
// of the chosen option (keyname is passed by calling class)
// in the preferences list.
//---------------------------------------------------------------
public class XPTreeOptionsSelectorView extends Activity
{
    /**
     * Edited in place; this screen does not persist it.
     */
    xptree prefs;
    /**
     * Its "listItem" nodes are the options, and page index i means getNode("listItem", i).
     */
    xptree format;
    String keyName;
    /**
     * Replaces BACKGROUNDIMAGE in the page template.
     */
    String backgroundImage;
    /**
     * Shown as a heading above the options.
     */
    String displayName;

    final class DemoJavaScriptInterface
    {

        /**
         * Receives commands the page sends through gui(cmd); only "showPaid" is acted on and
         * anything else is logged.
         */
        @JavascriptInterface
        public void webConnect( String command )
        {
            try {
                if ( command.equals( "showPaid" ) ) {
                    com.calvovel.system.OSUtils.showAllMyMarketApps( XPTreeOptionsSelectorView.this );
                } else {
                    com.dorletec.system.android.Log.warn( "unknown cmd " + command );
                }
            } catch ( Exception e ) {
                com.dorletec.system.android.Log.warn( e );
            }
        }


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
                com.dorletec.system.android.Log.debug( "keyname: " + keyName + " setting: " + format.getNode( "listItem", i ).getValueString( "value" ) );
                // Stores item i's "value" under keyName; the check mark itself is toggled by page
                // script.
                prefs.setValue( keyName, format.getNode( "listItem", i ).getValueString( "value" ) );
            } catch ( Exception e ) {
                com.dorletec.system.android.Log.warn( e );
            }
        }
    }

    /**
     * The trees pass through static fields, so they must be set before startActivity, and a later
     * launch replaces them.
     */
    public static void launch( String backgroundImage, xptree prefs, xptree format, String keyName, String displayName, Context context )
    {
        LargeDataPasser.data = prefs;
        LargeDataPasser.format = format;

        Intent myIntent = new Intent( context, XPTreeOptionsSelectorView.class );
		myIntent.putExtra( "keyName", keyName );
        myIntent.putExtra( "backgroundImage", backgroundImage );
        myIntent.putExtra( "displayName", displayName );

		context.startActivity(myIntent);
    }

    @Override public void onCreate( Bundle savedInstanceState )
    {
        try {
            super.onCreate( savedInstanceState );

            Intent intent = getIntent();
            backgroundImage = intent.getStringExtra( "backgroundImage" );

            WebView webview = new WebView( this );
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );

            webview.setVerticalScrollBarEnabled( false );
            webview.setHorizontalScrollBarEnabled( false );
            webview.getSettings().setJavaScriptEnabled( true );
            webview.setLayoutParams( lp );

            setContentView( webview );

            String fileString = com.dorletec.system.android.FileUtils.readAssetAsString( "settings.html", this );

            fileString = fileString.replace( "BACKGROUNDIMAGE", backgroundImage );

            // lets the page send gui() commands to webConnect
            fileString += "<script> function gui(cmd) { window.demo.webConnect(cmd); } </script>";

            prefs = (xptree)LargeDataPasser.data;
            format = (xptree)LargeDataPasser.format;

            keyName = intent.getStringExtra( "keyName" );
            displayName = intent.getStringExtra( "displayName" );
            // Without a key a click could not store its value, so setup stops here and the page is
            // not loaded.
            if ( keyName == null ) throw new Exception( "no keyname" );

            // build the file string
            String outputString = fileString.replace( "SETTINGS", buildSettings( prefs, format ) );

            // Register object, to which JS class is transfered.
	        webview.addJavascriptInterface( new DemoJavaScriptInterface(), "demo" );

            // load the page
            webview.loadDataWithBaseURL( "file:///android_asset/", outputString, "text/html", "utf-8", "" );
        } catch ( Exception e ) {
            com.dorletec.system.android.MyAlert.okAlert( e.toString(),  this );
        }
    }


    /**
     * Generates the form: a heading, then one div per listItem, or plain text for spacers.
     */
    public String buildSettings( xptree prefs, xptree format ) throws Exception
    {
        String outputString = "<form>" + displayName + "<BR>";

        // for each of these prefs, split it up into descripition and options
        int len = format.getNodeCount( "listItem" );
        for ( int i = 0; i < len; i++ ) {
            xptree tBegin = format.getNode( "listItem", i );
            String tValue = tBegin.getValueString( "value" );
            String type = tBegin.getValueString( "type" );
            // Lets the format carry markup in displayName as escaped &lt; and &gt;.
            String displayNameText = tBegin.getValueString( "displayName" ).replaceAll( "&lt;", "<" ).replaceAll( "&gt;", ">" );
            // Disabled rows are drawn grey and get no click handler, so they cannot be chosen.
            boolean disabled = tBegin.getValueBoolean( "disabled" );

            // just display a string
            if ( type.equals( "spacer" ) ) {
                // A spacer still uses up index i, so the ids and checkBoxClicked indices of later
                // rows keep matching getNode("listItem", i).
                outputString += displayNameText + "<br>";
                continue;
            }

            outputString += "<div id='id" + i + "' ";
            // set the onclick function for this item
            if ( !disabled ) outputString += " onclick='flashHilite(this); toggleCheckmark(this); window.demo.checkBoxClicked(" + i + "); event.stopPropogation(); return false;' ";
            outputString += " class='tableElem";
            if ( i == 0 ) outputString += " tableElemTop";
            if ( i == len - 1 ) outputString += " tableElemBot";
            outputString += "'";
            if ( disabled ) outputString += " style='background-color: lightgrey;' ";
            outputString += "><span class='displayName'>";
            com.dorletec.system.android.Log.debug( "options display name: " + displayNameText );
            outputString += "<font color=black>" + displayNameText + "</font>";

            // Long text in a description paragraph. If description exists, write it.
            if ( tBegin.exists( "description" ) )
                 outputString += "<br>&nbsp;&nbsp;<span style='position: relative; top: -7px; color:grey; font-size:x-small;'>" + tBegin.getValueString( "description" ) + "</span>";


            outputString += "</span><span class='optionsSetting'>";

            // Checked only when the stored pref equals this item's value; for example, a stored
            // "2" checks just the item whose value is "2".
            String chk = (prefs.getValueString( keyName ).equals( tValue ) ) ? "checked " : "";
            // Returning false cancels the radio's own checking, so selection goes only through the
            // row's handler.
            outputString += "<input type='radio' name='group1' " + chk + "onclick='event.stopPropogation(); return false;' />";

            outputString += "</span>";
            outputString += "</div>";
        }
        outputString += "</form>";

        return outputString;
    }

}
