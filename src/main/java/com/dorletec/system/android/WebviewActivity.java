/*
 * Shows either an HTML string or a URL in its own WebView activity. The static launch methods put
 * the display options in Intent extras and start the activity. onCreate reads them back, sets the
 * orientation and either full screen or an action-bar back arrow, then builds a JavaScript-enabled
 * WebView and loads the content. Any failure during setup is shown as an error dialog, and the
 * action-bar home item acts as back.
 */
package com.dorletec.system.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvovel.system.OSUtils;

public class WebviewActivity extends Activity {

	WebView webview;

	public static void launch(String html, Context ctx) {		
		// Defaults: assets base path, a window with a title, any orientation, scale 0.
		launch(html, null, false, false, 0, ctx);
	}

	public static void launch(String html, boolean fullscreen, boolean landscape,
			int scale, Context ctx) {
		launch(html, null, fullscreen, landscape, scale, ctx);
	}

	/**
	 * The html is not put in the intent; onCreate reads it back from LargeDataPasser.data. A null
	 * basepath means the assets folder.
	 */
	public static void launch(String html, String basepath, boolean fullscreen,
			boolean landscape, int scale, Context ctx) {
		if (basepath == null) {
			basepath = "file:///android_asset/";
		}

		// the html may be too large for an intent extra
		LargeDataPasser.data = html;

		Intent i = new Intent(ctx, WebviewActivity.class);
		i.putExtra("type", "html");
		i.putExtra("basePath", basepath);
		i.putExtra("fullscreen", fullscreen);
		i.putExtra("landscape", landscape);
		i.putExtra("initialScale", scale);
		ctx.startActivity(i);
	}

	/**
	 * No initialScale extra is set, so onCreate falls back to 0; basePath is not needed for URLs.
	 */
	public static void launchURL(String url, boolean fullscreen,
			boolean landscape, Context ctx) {
		Intent i = new Intent(ctx, WebviewActivity.class);
		i.putExtra("type", "url");
		i.putExtra("url", url);
		i.putExtra("fullscreen", fullscreen);
		i.putExtra("landscape", landscape);
		ctx.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			
			boolean landscape = getIntent().getBooleanExtra("landscape", false);
			boolean fullscreen = getIntent().getBooleanExtra("fullscreen",
					false);
			// setInitialScale(0) keeps the WebView's default scaling.
			int initialScale = getIntent().getIntExtra("initialScale", 0);

			if (landscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			if (fullscreen) {
				// Full screen without a title bar
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				OSUtils.setupActionBarBackIfApplicable(this);
			}

			webview = new WebView(this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);

			// Enable JavaScript within the WebView
			webview.getSettings().setJavaScriptEnabled(true);
			// Makes and sets the LayoutParams
			webview.setLayoutParams(params);

			// keep all links inside this WebView
			webview.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        return false;
			    }
			});
			
			setContentView(webview);

			String basepath = getIntent().getStringExtra("basePath");

			webview.setInitialScale(initialScale);
			// Clears the cache, disk files included, before each load so content is loaded fresh.
			webview.clearCache(true);

			// The launch methods always set type; a missing one throws here and ends in the error
			// dialog.
			if (getIntent().getStringExtra("type").equals("url")) {
				String url = getIntent().getStringExtra("url");				
				
				webview.loadUrl(url);
			} else {
				// Reads whatever html the most recent launch stored in the shared static field.
				String htmlstr = (String) LargeDataPasser.data;
				webview.loadDataWithBaseURL(basepath, htmlstr, "text/html",
						"utf-8", "");
			}

		} catch (Exception e) {
			MyAlert.errorAlert(e, WebviewActivity.this);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		try {

			// home is the action-bar up arrow shown when not full screen; other items and any
			// exception return false, so default handling applies.
			if (menuitem.getItemId() == android.R.id.home) {
				onBackPressed();

				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	
}
