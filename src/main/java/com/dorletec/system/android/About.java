/*
 * Shows an "About" dialog for the running app. The app's version name is put into an HTML message,
 * which is rendered as the dialog text with the app icon. The dialog gets Ok and More Apps
 * buttons, plus a Help button when a help URL is given. One listener object handles the buttons
 * and reads the context and help URL stored on the About instance, so those fields must be set
 * before the dialog is shown.
 */
package com.dorletec.system.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.calvovel.system.OSUtils;

public class About {

	String helpURL;
	Context myctx;
	/**
	 * Builds the default message with a %version% placeholder and a mail link whose subject
	 * carries the app name, then passes a null help URL, so no Help button is added.
	 */
	public static void about(String appName, Context ctx) {
		about(appName + " %version%\n" +
    			"<A href='http://appmaker.example'>http://appmaker.example</A>\n" +
    			"<A href='mailto:support@appmaker.example?subject=" + appName + " %version%" + "'>support@appmaker.example</A>"
    			, null, ctx);
	}

	public static void about(String msg, String helpURL, Context myctx) {
		String version;
		About obj = new About();
		obj.myctx = myctx;
		obj.helpURL = helpURL;
	    try {
	    	// On NameNotFoundException the error is shown to the user and an empty version is put
	    	// into the message instead.
	    	version = myctx.getPackageManager().getPackageInfo(myctx.getPackageName(), PackageManager.GET_META_DATA).versionName;
	    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
	    	MyAlert.errorAlert(e, myctx);
	    	version = "";
	    }
		
		msg = msg.replaceAll("%1", version);
		msg = msg.replaceAll("%version%", version);
		// Html.fromHtml treats plain newlines as whitespace, so they become explicit breaks to
		// keep the lines apart.
		msg = msg.replaceAll("\n", "<BR>");
		
	    Spanned s = Html.fromHtml(msg, null, null);

   		Drawable icon = OSUtils.getThisAppIcon(myctx);
    	AlertDialog dialog = new AlertDialog.Builder(myctx).setIcon(icon).setTitle("About").setMessage(s).create();
        // The listener's Help branch only runs when this button exists, so it never sees a null
        // helpURL from here.
        if(helpURL!=null)
        	dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Help", obj.ocl);  
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "More Apps", obj.ocl);  
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Ok", obj.ocl);
        dialog.show(); 
        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
	
    /**
     * Positive opens the app's market listing and neutral opens the help URL in a browser.
     * Negative does nothing here, so the dialog just closes. Any exception is shown through
     * MyAlert rather than thrown.
     */
    DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	Log.debug("which: " + which);
        	try {
            	if(which == DialogInterface.BUTTON_POSITIVE) {
            		OSUtils.showAllMyMarketApps(myctx);
            	} else if(which == DialogInterface.BUTTON_NEUTRAL) {
            		WebUtils.launchBrowser(helpURL, myctx);	
            	}
        	} catch(Exception e) {
        		MyAlert.errorAlert(e, myctx);        		
        	}
        }
    };

}
