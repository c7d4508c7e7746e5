/*
 * Base activity that shows a full-screen WebView and lets its page call into Java through an
 * object registered as androidApp. Each call, and each page-finished event, is packed into a
 * Bundle and sent to handler, because the bridge methods run on a WebView background thread. On
 * the UI thread, handler either splits a '|'-separated parameter string and calls myHandleMessage,
 * or parses a JSON string and calls myHandleJSONMessage; subclasses override these. A subclass
 * calls one init method, which builds the WebView, loads the content and sets it as the content
 * view.
 */
package com.dorletec.system.android;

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

	public WebView webview; 

	public MyWebViewClient wvc; 

	public static final String WEBPAGE_FINISHED_LOAD = "webpageLoadFinished";
	
	
	private boolean webviewInited = false;
	
	
	public boolean isWebviewInited() {
		return webviewInited;
	}

	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	try {
        		Bundle b = msg.getData();
        		
        		boolean isJson = b.getBoolean("json", false);
        		
        		if(!isJson) {        		
        		
		        	String fname = b.getString("function");
		
					Log.debug("params " + b.getString("params"));
					// Prefixing "" turns missing params into "null", so the split below gives the
					// single parameter "null"; "a||" splits to "a", "" and "".
					String sp = "" + b.getString("params");
					
					Log.debug("p1 len " + sp.length());
		        	
		        	// parameters are separated by '|', empty trailing ones are kept
		        	String[] parms = ("" + b.getString("params")).split("\\|", -1);
		        	Log.debug("params length: " + parms.length);
		        	
		        	for(int i = 0; i < parms.length; i++)
		        		Log.debug("param " + i + ": " + parms[i]);
		        	
	        		myHandleMessage(fname, parms);
        		}
        		else {
        			
        			String jsonStr = b.getString("jsonStr");
        		
        			JSONObject jobj = new JSONObject(jsonStr);
        			
        			myHandleJSONMessage(jobj);
        			
        		}        		
        		
        		
        	}
        	catch(Exception e) {
        		// Any exception from parsing or from a subclass handler becomes an error dialog
        		// and does not escape the Handler.
        		MyAlert.errorAlert(e, WebActivity.this);
        	}
        }
		
	};

	public void myHandleMessage(String fname, String[] params) throws Exception
	{
		// The default accepts WEBPAGE_FINISHED_LOAD quietly and flags any other name; the
		// page-finished event itself arrives through myHandleJSONMessage as
		// {"cmd":"webpageLoadFinished"}.
		if(!fname.equals(WEBPAGE_FINISHED_LOAD)) {
			MyAlert.okAlert("Unknown message received: " + fname, this);
		}
		
	}
	
	/**
	 * The default ignores every JSON message.
	 */
	public void myHandleJSONMessage(JSONObject jobj) throws Exception
	{
		
	}

	
	
	public void initWithURL(String url, int scale) throws Exception
	{
		this.initStandardWebview();
		
		webview.loadUrl(url);
		
		setContentView(webview);
	}
	
	public void initWithFile(String filename) throws IOException
	{
		 this.initWithFile(filename, 0);
	}
	
	public void initWithFile(String filename, int scale) throws IOException
	{
		this.initStandardWebview();
		
		
		webview.loadUrl("file:///android_asset/" + filename);
		
		setContentView(webview);
	}
	
	public void initWithHTML(String htmlstr, int scale)
	{
		// Relative links in htmlstr resolve against the assets folder.
		initWithHTML(htmlstr, "file:///android_asset/", scale);
	}
	
	
	/**
	 * Must run before any setContentView, because requestWindowFeature fails once content is set;
	 * each init method calls it first and setContentView last.
	 */
	public void initStandardWebview()
	{

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Full screen without a title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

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

		// Page script calls window.androidApp.androidConnect(name, params) or
		// androidConnectJSON(text); only @JavascriptInterface methods can be reached.
		webview.addJavascriptInterface(new AndroidConnectInterface(), "androidApp");
		
		//more error messages for js debugging
		webview.setWebChromeClient(new WebChromeClient() {
		  public boolean onConsoleMessage(ConsoleMessage cmsg) 
		  {
			String cmsg2 = "webview: " + cmsg.message() + " -- From line "
	                         + cmsg.lineNumber() + " of "
	                         + cmsg.sourceId();
			
			Log.info(cmsg2);
			
			// Returning true marks the console message as handled after it is logged.
			return true;
		  }

		});
		
       this.wvc = new MyWebViewClient();
		
		webview.setWebViewClient(this.wvc);
	}
	
	public void initWithHTML(String htmlstr, String baseurl, int scale) {
		this.initStandardWebview();

		webview.loadDataWithBaseURL(baseurl, htmlstr, "text/html", "utf-8", "");

		setContentView(webview);
	}
	
    public final class AndroidConnectInterface {
    	@JavascriptInterface 
        public void androidConnect(String fname, String params) 
        {
           
        	  try {         		
        		  
        		 // These methods run on a WebView thread, so the work goes to handler instead of
        		 // touching views here.
        		 Message msg = new Message();
        		 Bundle bundle = new Bundle();
        		 bundle.putString("function", fname);
        		 bundle.putString("params", params);
        		 msg.setData(bundle);
        		 
        		 Log.debug("function: " + fname + " params: " + params);
        		 WebActivity.this.handler.sendMessage(msg);      		        		
 				
 			} catch (Exception e) {
 				Log.warn(e);
 			}            	
   
            
        }
    	
    	@JavascriptInterface
    	public void androidConnectJSON(String jsonStr)
    	{
    		try {         		
      		  
       		 Message msg = new Message();
       		 Bundle bundle = new Bundle();
      		 bundle.putBoolean("json", true);
       		 bundle.putString("jsonStr", jsonStr);
       		 msg.setData(bundle);
       		 
       		 Log.debug("function: " + jsonStr);
       		 WebActivity.this.handler.sendMessage(msg);      		        		
				
			} catch (Exception e) {
				Log.warn(e);
			}            	
    		
    		
    	}
    
    }
   
	public class MyWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			
			try{
				// Set before the message is sent and never reset, so it stays true after the first
				// page finishes.
				webviewInited = true;
				Message msg = new Message();
	    		 Bundle bundle = new Bundle();
	    		 
	    		 JSONObject jobj = new JSONObject();
	    		 jobj.put("cmd", WEBPAGE_FINISHED_LOAD);
	    		 
	    		 bundle.putBoolean("json", true);
	    		 bundle.putString("jsonStr", jobj.toString());
				
				 msg.setData(bundle);
				 
				 WebActivity.this.handler.sendMessage(msg);
				
			 }
			 catch (Exception e){
			 	Log.warn(e);
				
		   }
		}
	}
	
}
