/*
 * Static helpers that an activity or context calls directly. They set up the action bar, convert
 * dp to pixels, read the app's version and icon through the package manager, open store pages
 * through view intents built from market: URIs, and test the night-mode bits of the current
 * configuration. The methods keep no state. Both store methods build their URI and pass it to
 * showMarketUri, which starts the activity.
 */
package com.calvovel.system;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class OSUtils {

	/**
	 * Shows the up arrow in the action bar; screens without an action bar are left as they are.
	 */
	public static void setupActionBarBackIfApplicable(Activity activity){
		ActionBar actionBar = activity.getActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	public static int getPixelsFromDP(int dp, Context context){
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast truncates rounds to the nearest pixel: 10 dp at density 1.5
		// gives 15.0 + 0.5, cast to 15; 3 dp at 1.5 gives 4.5 + 0.5 = 5.
		return (int)(dp * density + 0.5f);
	}

	/**
	 * The manifest's versionName, or "" when it has none.
	 */
	public static String getAppVersion(Context context){
		try{
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		}catch(PackageManager.NameNotFoundException e){
			return "";
		}
	}

	public static Drawable getThisAppIcon(Context context){
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	/**
	 * Opens the store on the apps published under this app's package prefix.
	 */
	public static void showAllMyMarketApps(Context context){
		String packageName = context.getPackageName();
		// The prefix is everything before the last dot, so a package a.b.c searches for a.b. A
		// package name with no dot makes lastIndexOf return -1, and substring then throws.
		String publisher = packageName.substring(0, packageName.lastIndexOf('.'));
		showMarketUri("market://search?q=" + publisher, context);
	}

	public static void showParticularMarketApp(String packageName, Context context){
		showMarketUri("market://details?id=" + packageName, context);
	}

	static void showMarketUri(String uri, Context context){
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static boolean isDarkMode(Context context){
		// uiMode packs the mode type and the night setting into one int, so masking keeps only the
		// night bits before the comparison.
		int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return nightMode == Configuration.UI_MODE_NIGHT_YES;
	}
}
