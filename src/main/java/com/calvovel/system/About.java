/*
 * Shows an About dialog with the app icon, the app version and an HTML message whose links can be
 * tapped. The two shorter about methods fill an AboutOptions and call the third. That method puts
 * the version in place of "%1" and "%version%", turns newlines into line breaks and parses the
 * result as HTML. A new About instance holds the options so that its ocl listener can use them
 * when a button is pressed: Help opens helpURL in a browser, or else opens helpFile in
 * WebviewActivity.
 */
package com.calvovel.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class About
{
	/**
	 * Read by ocl when a dialog button is pressed.
	 */
	AboutOptions options;

	public static void about(String appName,  Context applicationContext)
	{
		// The message is HTML; about(AboutOptions) fills in %version% and turns each newline into
		// a break.
		String msg = appName+" %version%\n" +
						"<A href='https://company.example'>https://company.example</A>\n" +
						"<A href='mailto:support@company.example?subject=" + appName + " %version%'>support@company.example</A>";

		about(msg, null, applicationContext);
	}

	public static void about(String msg,  String helpurl, Context myctx)
	{
		AboutOptions options = new AboutOptions();
		options.msg = msg;
		options.helpURL = helpurl;
		options.myctx = myctx;

		about(options);
	}

	public static class AboutOptions
	{
		public String msg;
		public String helpURL=null;
		public String helpFile = null;	// Filename (within the assets folder). If helpURL is non-null, this will be ignored.
		public Context myctx;
	}
	public static void about(AboutOptions options)
	{
		About a = new About();
		a.options = options;
		AlertDialog ad;

		String appVersion = OSUtils.getAppVersion(options.myctx);
		// replaceAll takes regular expressions, but these patterns have no special characters, so
		// they match literally.
		String msg = options.msg.replaceAll("%1", appVersion);
		msg = msg.replaceAll("%version%", appVersion);
		msg = msg.replaceAll("\n", "<BR>");
		Spanned sp = Html.fromHtml(msg, null, null);

		Drawable drawable = OSUtils.getThisAppIcon(options.myctx);
		ad = new AlertDialog.Builder(options.myctx)
				.setIcon(drawable)
				.setTitle("About")
				.setMessage(sp)
			.create();

		// The Help button is added only when there is a URL or a file for it to open.
		if (options.helpURL != null || options.helpFile != null)
			ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Help", a.ocl);

		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", a.ocl);


		ad.show();

		// The message view is looked up after show(), once the dialog's content exists, so that
		// its links respond to taps.
		TextView textMsg = (TextView) ad.findViewById(android.R.id.message);
		textMsg.setMovementMethod(LinkMovementMethod.getInstance());
	}
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Log.debug("which: " + which);
			try
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					OSUtils.showAllMyMarketApps(options.myctx);
				}
				else if (which == DialogInterface.BUTTON_NEUTRAL)
				{
					if (options.helpURL != null)
					{
						WebUtils.launchBrowser(options.helpURL, options.myctx);
					}
					else if (options.helpFile != null)
					{
						// This local options hides the field of the same name, so the field is
						// reached through About.this.
						WebviewActivity.WebActivityOptions options = new WebviewActivity.WebActivityOptions();
						options.localAssetFile(About.this.options.helpFile, "");
						WebviewActivity.launch(options, About.this.options.myctx);
					}
				}

			}
			catch (Exception e)
			{
				MyAlert.errorAlert(e, options.myctx);
			}
		}
	};
}
