/*
 * Shows an xptree settings tree as an HTML page in a WebView and edits it in place. launch stores
 * the tree and its format in LargeDataPasser and starts the activity. onCreate takes them back,
 * fills the BACKGROUNDIMAGE placeholder of the settings.html asset and appends a gui bridge.
 * onResume renders each format setting into the page's SETTINGS placeholder. Clicks come back
 * through the JavaScript interface: booleans flip in place, lists open an options screen, and
 * subsettings open a nested copy of this screen on the child node. onPause calls
 * XPreferences2.writePreferences.
 */
package com.dorletec.system.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorletec.system.android.FileUtils;
import com.dorletec.system.android.LargeDataPasser;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.OSUtils;
import com.dorletec.system.android.XPreferences2;
import com.dorletec.system.xptree;

public class XPTreeSettingsView extends Activity
{

	/**
	 * prefs holds the values being edited and format the setting descriptions. In a nested screen
	 * these are the child tree and the parent's setting node.
	 */
	xptree prefs, format;

	String fileString; String backgroundImage;
	
	/**
	 * Parses the named asset file into an xptree format, then launches with it.
	 */
	public static void launch( xptree prefs, String file, String backgroundImage, Context c ) throws Exception {
		xptree format = new xptree();
		String formatString = FileUtils.readAssetAsString(file, c);
		format.read( formatString );
		launch( prefs, format, backgroundImage, c );
	}
	
	public static void launch( xptree prefs, xptree format, String backgroundImage, Context c ){
		// The trees pass through static fields, not the Intent. A second launch made before the
		// first screen's onCreate replaces what that screen reads.
		LargeDataPasser.data = prefs;
		LargeDataPasser.format = format;
		Intent i = new Intent(c, XPTreeSettingsView.class);
	    i.putExtra("backgroundImage",backgroundImage);
	    c.startActivity(i);
	}	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			backgroundImage = intent.getStringExtra("backgroundImage");
	        fileString = FileUtils.readAssetAsString("settings.html", this);
	        // replace throws a NullPointerException when the Intent carries no backgroundImage,
	        // and the catch then shows an error alert.
	        fileString = fileString.replace("BACKGROUNDIMAGE", backgroundImage );
	        // add method to get calls to gui()
	        fileString = fileString + 
	        	"<script>" +
	        	" function gui(cmd) {" +
	        	" window.demo.webConnect(cmd);" + 
	        	" } " +
	        	"</script>";
	    	// Read back what launch or itemClicked stored just before starting this activity; a
	    	// screen recreated after a list option was opened takes back its own.
	    	Object[] kept = (Object[]) getLastNonConfigurationInstance();
	    	prefs = (xptree) (kept != null ? kept[0] : LargeDataPasser.data);
	    	format = (xptree) (kept != null ? kept[1] : LargeDataPasser.format);
			webview = new WebView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
			webview.setLayoutParams(lp);
			// Page script reaches this object as window.demo, the name that both the appended gui
			// function and the generated onclick handlers call.
			webview.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
			setContentView(webview);
		} catch (Exception e) {
			MyAlert.errorAlert(e, this);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The order prefs then format is the order onCreate reads the kept array back in.
		return new Object[] { prefs, format };
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Log.debug( "reloading settings onResume" );
			// Rebuilding the page on every resume lets it show changes made while another screen
			// was in front.
			load();
		} catch (Exception e) {
			Log.warn( e );
		}
	}
	
	public void load() throws Exception {	
		String s = XPTreeSettingsView.this.buildSettings( prefs, format );
		s = fileString.replace( "SETTINGS", s );
		// The asset base URL lets relative references in the page resolve to files in the app's
		// assets.
		webview.loadDataWithBaseURL("file:///android_asset/", s, "text/html", "utf-8", "");
		Log.debug( "Loaded settings: " + s );		
	}

	WebView webview;

	final class DemoJavaScriptInterface {
		
		@JavascriptInterface
		public void webConnect( String cmd) {
			try { 
				// Only "showPaid" is acted on; any other command is logged and ignored.
				if( cmd.equals("showPaid") ){
					OSUtils.showAllMyMarketApps(XPTreeSettingsView.this);
				} else {
					Log.warn( "unknown cmd " + cmd );
				}
			} catch( Exception e ){
				Log.warn( e );
			}
		}
		
		@JavascriptInterface
		public void itemClicked( int index ){
			Log.debug("itemClicked: " + index );
			try {
				// index is the position of the setting in format, the same i that buildSettings
				// wrote into the row's onclick.
				String t = format.getNode("setting", index).getValueString( "type" );
				if( t.equals( "list" ) ){
					// Hands the options screen the whole prefs and only this setting's list node
					// through LargeDataPasser, with keyName, displayName and the background in the
					// Intent.
					LargeDataPasser.data = prefs;
					LargeDataPasser.format = format.getNode("setting", index).getNode("list");
					Intent i = new Intent( getApplicationContext(), XPTreeOptionsSelectorView.class );
					i.putExtra("keyName", format.getNode("setting", index).getValueString("keyName") );
					i.putExtra("displayName", format.getNode("setting", index).getValueString("displayName") );
					i.putExtra("backgroundImage", backgroundImage );
					startActivity( i );
				} else if( t.equals( "boolean" ) ){
					String keyName = format.getNode("setting", index).getValueString("keyName");
					boolean newVal = !prefs.getValueBoolean(keyName);
					prefs.setValue(keyName, newVal );
					// For setting 3 turned on, this loads javascript:setCheck( 'id3', true ); ,
					// matching the id buildSettings gave that row, so the page is not rebuilt.
					String url = "javascript:setCheck( 'id" + index + "', " + newVal + " ); ";
					// The page calls in on a background thread; the WebView is changed on the UI thread.
					runOnUiThread( () -> webview.loadUrl( url ) );
				} else if( t.equals( "subsetting" ) ){
					String keyName = format.getNode("setting", index).getValueString("keyName");					
					// Opens another instance of this screen on the child tree under keyName, with
					// this setting node as its format, so its own setting children are listed.
					launch( prefs.getNode( keyName ), format.getNode("setting", index), backgroundImage, XPTreeSettingsView.this );	
				} else {
					MyAlert.okAlert("Unknown setting", XPTreeSettingsView.this );
				}
			} catch( Exception e ){
				Log.warn( e );
			}
		}
				
		
		@JavascriptInterface
		public void checkBoxClicked( String id ){
			Log.debug( "checkbox clicked " + id );
		}
	}	
	
	/**
	 * Builds one HTML fragment. Each spacer adds its display name as a heading line, and every
	 * other setting adds a div with its value in an optionsSetting span. spacerPrev and spacerNext
	 * mark the first and last rows of each run with tableElemTop and tableElemBot. For example,
	 * spacer, A, B, spacer gives A top only and B bottom only, and a lone row between spacers gets
	 * both.
	 */
	public String buildSettings( xptree inPrefs, xptree format ) throws Exception {		
		int num = format.getNodeCount("setting");
		String s = "";

		// Starts true so that the first row is marked as a top even with no spacer before it.
		boolean spacerPrev = true;
		for( int i=0; i<num; i++ ){
			xptree cur = format.getNode( "setting", i );
			String type = cur.getValueString("type");
			// &lt; and &gt; in display names turn back into < and >, so markup in them renders.
			String dname = cur.getValueString("displayName").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			
			if( type.equals( "spacer" ) ){
				s = s + dname + "<br>";
				spacerPrev = true;
			} else {
				String key = cur.getValueString("keyName");
				Log.debug( "key: " + key + " type: " + type + " value: " + inPrefs.getValueString(key) );
				boolean spacerNext = i==(num-1) || format.getNode( "setting", i+1 ).getValueString("type").equals("spacer");
				
				boolean disabled = cur.getValueBoolean("disabled");
				
				s = s + "<div " + "id='id"+i+"' ";
				if( !disabled ){
					// Disabled rows get no click handler and a grey background, so itemClicked is
					// never called for them.
					s = s + " onclick='flashHilite(this); window.demo.itemClicked(" + i + "); return false;' ";
				}
				s = s + " class='tableElem";
				if( spacerPrev ){
					s = s + " tableElemTop";
				}
				if( spacerNext ){
					s = s + " tableElemBot";
				}
				s = s + "'";
				if( disabled ){
					s = s + " style='background-color: lightgrey;' ";
				}
				s = s + ">" + "<span class='displayName'>"; 
				Log.debug( "options display name: " + dname );
				s = s + "<font color=black>" + dname + "</font>";
				if( cur.exists("description") ){
					s = s + "<br>&nbsp;&nbsp;<span style='position: relative; top: -7px; color:grey; font-size:x-small;'>" + cur.getValueString("description") + "</span>";
				}
				s = s + "</span><span class='optionsSetting'>";
				if( type.equals("boolean") ){	
					s = s + "<input type='checkbox' " + (inPrefs.getValueBoolean(key) ? "checked " : "") + " >"; 
				} else if( type.equals("list") || type.equals("string") ) {
					// Shows the chosen item's display name, or the raw value when no list item
					// matches.
					s = s + getDisplayName( key, inPrefs.getValueString(key), format );
				} else if( type.equals("subsetting") ){
					s = s + getDisplayName( key, inPrefs.getValueString(key), format );
				} else {
					s = s + "Unknown";
				}
				s = s + "</span></div>\n";
				spacerPrev = false;
				if( spacerNext ){
					s = s + "<br>";
				}
			}
		}
			
		return s;
	}

	/**
	 * Finds the first setting whose keyName is key, then the first listItem in its list whose
	 * value equals val, and returns that item's displayName. For example, val "2" with items 1 as
	 * One and 2 as Two gives "Two". Any miss or exception falls back to val itself.
	 */
	public static String getDisplayName( String key, String val, xptree format ){
		try {
			Log.debug( "get display name: " + key + " val: " + val );
			for( int i=0; i<format.getNodeCount("setting"); i++ ){
				if( format.getNode("setting",i).getValueString("keyName").equals(key) ){
					xptree opts = format.getNode("setting",i).getNode( "list" );
					for( int j=0; j<opts.getNodeCount("listItem"); j++ ){
						xptree curItem = opts.getNode("listItem", j );
						if( curItem.getValueString("value").equals(val) ){
							return curItem.getValueString("displayName");
						}
					}
					// Only the first setting with a matching key is searched.
					break;
				}
			}
		} catch( Exception e ){
			Log.warn( e );
		}
		return val;
	}
	
    @Override
    public void onPause() {
        super.onPause();
        Log.debug( "write prefs" );
        // This runs on every pause, including when an options screen or a nested screen opens over
        // this one.
        XPreferences2.writePreferences( this );
    }
}
