/*
 * Hosts a full-screen, JavaScript-enabled WebView as the activity's content, loaded from a URL, an
 * asset file or an HTML string. Pages send JSON strings to Java through the object exposed as
 * androidApp, and page-finished events produce a JSON message too. Both are posted to one Handler,
 * which parses each message and passes it to myHandleJSONMessage for subclasses to override. Every
 * init method calls initStandardWebview before setContentView.
 */
package com.calvovel.system;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.json.JSONObject;

public abstract class WebActivity extends Activity {

	public static final String WEBPAGE_FINISHED_LOAD = "webpageLoadFinished";
	/**
	 * Becomes true at the first onPageFinished and is never reset.
	 */
	public boolean isWebviewInited(){
		return webviewInited;
	}
	
	private boolean webviewInited = false;
	
	public WebView webview;
	public MyWebViewClient wvc;
	
	public void initWithURL(String url, int density) throws Exception{
		this.initStandardWebview();
		
		webview.loadUrl(url);
		setContentView(webview);
	}
	
	//loads directly from file
	public void initWithFile(String fileName) throws IOException{
		initWithFile(fileName, 0);
	}
	
	//loads directly from file
	public void initWithFile(String fileName, int density) throws IOException{
		this.initStandardWebview();
		
		// Asset files are reached under the android_asset URL root.
		webview.loadUrl("file:///android_asset/" + fileName);
		setContentView(webview);
	}

	//Inits a webview based on the html contents
	public void initWithHTML(String html, int density){
		// The asset root as base URL lets relative links in the HTML resolve to bundled assets.
		initWithHTML(html, "file:///android_asset/", density);
	}	
	
	public void initStandardWebview(){
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Android requires requestWindowFeature before any content is set, which is why each init
		// method calls setContentView last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webview = new WebView(this);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.setLayoutParams(lp);

		// The page reaches Java as window.androidApp, for example
		// androidApp.androidConnectJSON(JSON.stringify(obj)).
		webview.addJavascriptInterface(new AndroidConnectInterface(), "androidApp");
		
		webview.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.info("webview: " + cm.message() + " -- From line "
						+ cm.lineNumber() + " of "
						+ cm.sourceId() );
				// Returning true marks the console message as handled after it is copied to the
				// app log.
				return true;
			}
		});
		

		wvc = new MyWebViewClient();
		webview.setWebViewClient(wvc);	
	}

	//Inits a webview based on the html contents
	public void initWithHTML(String html, String url, int density){
		initStandardWebview();
		
		webview.loadDataWithBaseURL(url, html, "text/html", "utf-8", "");

		setContentView(webview);
	}


	/**
	 * By default every message is ignored; subclasses override this, and anything it throws
	 * becomes an error alert.
	 */
	public void myHandleJSONMessage(JSONObject j) throws Exception {}

	/**
	 * Bound to the looper of the thread that creates the activity, so myHandleJSONMessage runs
	 * there even for JavaScript calls that arrive on another thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{      	
			try{
				Bundle b = msg.getData();
				// Text that is not valid JSON throws here and is shown to the user as an error
				// alert.
				JSONObject j = new JSONObject(b.getString("jsonStr"));

				myHandleJSONMessage(j);
			}catch (Exception e) {
				MyAlert.errorAlert(e, WebActivity.this);
			} 
		}
	};

	public class MyWebViewClient extends WebViewClient {  
		@Override
		public void onPageFinished(WebView view, String url){
			try{      
				// Runs on every finished page load and posts {"cmd":"webpageLoadFinished"} through
				// the same path as page messages.
				WebActivity.this.webviewInited = true;

				Message msg = new Message();

				Bundle b = new Bundle();

				JSONObject j = new JSONObject();
				j.put("cmd", WEBPAGE_FINISHED_LOAD); 

				b.putBoolean("json", true);
				b.putString("jsonStr", j.toString());    	

				msg.setData(b);
				handler.sendMessage(msg);
			}catch(Exception e){
				Log.warn(e);
			}    	  
		}      
	}

	public final class AndroidConnectInterface {   
		@JavascriptInterface
		public void androidConnectJSON( final String jsonStr ){      
			try{  
				Message msg = new Message();
				Bundle b = new Bundle();

				b.putBoolean("json", true);
				b.putString("jsonStr", jsonStr);

				msg.setData(b);

				Log.debug("function: " + jsonStr);

				handler.sendMessage(msg);
			}catch(Exception e){
				Log.warn(e);
			}
		}
	}


}
