/*
 * Opens a screen holding a single full-size WebView that shows either a URL or an HTML string,
 * configured through WebActivityOptions. launch copies the options into Intent extras. HTML text
 * is not sent in the Intent: it is stored under the key "html" in the static
 * LargeDataPasser.objects map, and onCreate reads it back from there. onCreate reads the extras,
 * applies orientation, fullscreen and title settings, builds the WebView and then loads the
 * content.
 */
package com.calvovel.system;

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

public class WebviewActivity extends Activity  {
	
	WebView webview;
	
	public static class WebActivityOptions {
		/** Optional, url to load. **/
		public String url;
		/** Optional, use html. **/
		public String html;
		/** Optional, set base path. **/
		public String basePath;
		public Boolean fullscreen;
		public Boolean landscape;
		public Integer initialScale;
		public String title;
		
		public void localAssetFile(String url, String basePath) {
			this.url = "file:///android_asset/" + url;
			this.basePath = "file:///android_asset/" + basePath;
		}
	}
	
	public static void launch(WebActivityOptions options, Context from) {
		Intent i = new Intent(from, WebviewActivity.class);
		// A null url selects HTML mode. The html goes into the shared map, so a later launch
		// overwrites the value an earlier screen has not yet read.
		if(options.url == null) {
			i.putExtra("type", "html");
			LargeDataPasser.objects.put("html", options.html);
		} else i.putExtra("type", "url");
		i.putExtra("url", options.url);
		// basePath is read only in the HTML branch of onCreate, so it has no effect when a url is
		// given.
		i.putExtra("basePath", options.basePath);
		// Null options are stored as null extras, so onCreate falls back to false for the booleans
		// and 0 for the scale.
		i.putExtra("fullscreen", options.fullscreen);
		i.putExtra("landscape", options.landscape);
		i.putExtra("initialScale", options.initialScale);
		i.putExtra("title", options.title);
		from.startActivity(i);
	}
	public static void launch(String html, Context from) {
		WebActivityOptions o = new WebActivityOptions();
		o.html = html;
		launch(o, from);
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			boolean landscape = getIntent().getBooleanExtra("landscape", false);
			boolean fullscreen = getIntent().getBooleanExtra("fullscreen", false);
			int initialScale = getIntent().getIntExtra("initialScale", 0);
			if (landscape) {
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			if (fullscreen) {
				// requestWindowFeature must run before setContentView, which is called further
				// down, or the platform throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				String title = getIntent().getStringExtra("title");
				if(title != null) setTitle(title);
				// Only a non-fullscreen screen gets a title and a back button.
				OSUtils.setupActionBarBackIfApplicable(this);
			}
			
			webview = new WebView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setLayoutParams(lp);
			setContentView(webview);
			
			String basePath = getIntent().getStringExtra("basePath");
			// With 0, the WebView keeps its default scaling.
			webview.setInitialScale(initialScale);
			webview.clearCache(true);
			// launch always sets "type". An Intent without it would give null here and end up in
			// the catch below.
			if(getIntent().getStringExtra("type").equals("url")) {	
				// A plain WebViewClient keeps link navigation inside this WebView instead of
				// handing it to another app.
				webview.setWebViewClient(new WebViewClient());
				String url = getIntent().getStringExtra("url");
				webview.loadUrl(url);
			} else {
				String html = (String)LargeDataPasser.objects.get("html");
				// basePath resolves relative links and assets referenced by the HTML.
				webview.loadDataWithBaseURL(basePath, html, "text/html", "utf-8", "");
			}
		} catch(Exception e) { MyAlert.errorAlert(e, this); }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The action bar home icon behaves like the back key. Other items return false for
			// default handling.
			switch (item.getItemId()) {
	            case android.R.id.home:
	                onBackPressed();
	                return true;
	        }
		} catch(Exception ex) { }
		return false;
	}
	
}
