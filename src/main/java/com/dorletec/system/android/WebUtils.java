/*
 * Static helpers for two jobs: running script in a WebView, and HTTP over HttpURLConnection.
 * Script is wrapped in a try/catch and loaded as a javascript: URL, and data placed in
 * single-quoted script strings goes through cleanDataString2. The GET helpers and postData throw
 * HTTPException for any status other than 200, and the form encoders build URL-encoded key=value
 * bodies for postData. readAllData and readAllBinaryData drain a stream that the caller still
 * closes.
 */
package com.dorletec.system.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebUtils {
	
	/**
	 * Unchecked; its message reads like "404 Not Found". body is empty for GETs; for POSTs it
	 * holds the error response text, or null when no body could be read.
	 */
	public static class HTTPException extends RuntimeException {
		public int httpError;
		public String msg;
		public String body;
		
		HTTPException(int httpError, String msg, String body) {
			super(httpError + " " + msg);
			this.httpError = httpError;
			this.msg = msg;
			this.body = body;
		}
	};

	//special handling of js string
	public static String cleanDataString2(String msg)
	{
		// Fits text inside a single-quoted JavaScript string on one line: line breaks become
		// spaces, a backslash is doubled and it's becomes it\'s.
		msg = msg.replaceAll("\n", " ");
		msg = msg.replaceAll("\r", " ");
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added for a quote would be doubled too, giving it\\'s instead of it\'s.
		msg = msg.replace("\\", "\\\\");
		msg = msg.replaceAll("'", "\\\\'");
		
		return msg;
	}
	public static void runJavascriptAndClean2(WebView webview, String msg)
	{
		String clean = cleanDataString2(msg);
		
		runJavascript(webview, clean);
	}
	
	public static void runJavascript( WebView webview, String jstr) {
		// A thrown error writes a white box with the error, line and file into the page.
		String fstr = "javascript:try { " + jstr + "; } catch(e) { document.write( \"<div style='background-color: white; color:black;' >Error: \" + e + \"<BR>Line: \"+e.line+\"<BR>File: \"+e.sourceURL+\"<BR></div>\"); }";
		
		Log.debug(fstr);
		
		webview.loadUrl(fstr);
		
	}
	
	public static void runJavascriptCommand( WebView webview, String cmd, String data) {
		// cmd "show" with data "it's" gives show('it\'s'); before wrapping.
		cmd = cmd + "('" + WebUtils.cleanDataString2(data) + "');";
		runJavascript(webview, cmd);
	}
	
	public static String downloadFromURLWithPHPSessionCookie(String url, String cookie_data) throws Exception
	{
		return downloadFromURLWithCookie(url, "PHPSESSID", cookie_data);
	}
	
	
	public static byte[] downloadBinaryFromURL(String url) throws Exception 
	{

        Log.debug("Downloading from url " + url);
		
        URL netURL = new URL(url); 
		
    	HttpURLConnection conn = (HttpURLConnection) netURL.openConnection();

		// The finally block disconnects on every path, and try-with-resources closes the stream.
		try {
			int responseCode=conn.getResponseCode(); 
			String responseMessage = conn.getResponseMessage();
			
			if(responseCode!=HttpURLConnection.HTTP_OK) {
				throw new HTTPException(responseCode, responseMessage, "");
			}
		
			try (InputStream is=conn.getInputStream()){
				return readAllBinaryData(is);
			}
		
        } finally {
            conn.disconnect();
        }
    }
	
	public static String downloadFromURLWithCookie(String url, String cookie_name, String cookie_data) throws Exception
	{
		 Log.debug("Downloading from url " + url);
			
	    	URL netURL = new URL(url); 
			
	    	HttpURLConnection conn = (HttpURLConnection) netURL.openConnection();

			// cookie_data is sent as it is, e.g. Cookie: PHPSESSID=abc123; no header is sent when
			// cookie_name is null.
			if(cookie_name != null)
				conn.setRequestProperty("Cookie", cookie_name + "=" + cookie_data);
	    	
			int responseCode=conn.getResponseCode(); 
	    	String responseMessage = conn.getResponseMessage();
			
			if(responseCode!=HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new HTTPException(responseCode, responseMessage, "");
			}
			
			InputStream is = conn.getInputStream();

			String data = readAllData(is);

			is.close();
			
			conn.disconnect();

			return data;
	}
	
	public static String downloadFromURL(String url) throws Exception
	{
		return downloadFromURLWithCookie(url, null, null);
	}
	
	/**
	 * Sends a POST with one encoded field, not a GET.
	 */
	public static String downloadFromURL(String url, String keystr, String datastr) throws Exception {
		//Url -encode
		
		return postData(url, encodeKeyData(keystr, datastr));
	}

	
	//format field data
	public static String encodeKeyData(String keystr, String datastr) throws UnsupportedEncodingException {
			// Both sides are URL-encoded as UTF-8: key "a b" and value "x&y" give a+b=x%26y.
			return URLEncoder.encode(keystr, "UTF-8") + "=" + URLEncoder.encode(datastr, "UTF-8");
	}

	public static String encodeMoreKeyData(String keystr, String datastr) throws UnsupportedEncodingException {
		// The leading & lets it follow encodeKeyData: encodeKeyData("a","1") +
		// encodeMoreKeyData("b",2) is a=1&b=2.
		datastr = "&" + encodeKeyData(keystr, datastr);
		
		return datastr;
	}

	public static String encodeMoreKeyData(String key, int val) throws UnsupportedEncodingException {
		return encodeMoreKeyData(key, ""  + val);
	}

	
	public static String postData(String urlstr, String strdata) throws Exception
	{
		return postData(urlstr, strdata, null);
		
	}
			
	public static JSONObject postDataForJSON(String urlstr, String strdata) throws Exception
	{
		String ret = postData(urlstr, strdata, null);
		
		// Throws JSONException unless the body is a JSON object.
		return new JSONObject(ret);		
	}

	public static String postDataWithPHPSessionCookie(String url, String data, String cookie_data) throws Exception
	{
		return postDataWithCookie(url, data, "PHPSESSID", cookie_data);
	}
	
	public static String postDataWithCookie(String url, String data, String cookie_name, String cookie_data) throws Exception
	{
		Map<String, String> headers = new HashMap<String, String>();
		// Sends only this Cookie header; a null cookie_name gives the text null=value.
		String cookie = cookie_name + "=" + cookie_data;
		
		headers.put("Cookie", cookie);
		
		return WebUtils.postData(url, data, headers); 
	}
		
	public static String postData(String urlstr, String strdata, Map<String, String> headers) throws Exception
	{
		Log.debug("Posting data " + strdata);
		
    	URL netURL = new URL(urlstr); 
		
    	HttpURLConnection conn = (HttpURLConnection) netURL.openConnection();

		// Headers must be set before getOutputStream connects, or setRequestProperty throws
		// IllegalStateException.
		if(headers != null) {
		for(String hk: headers.keySet()) {
				conn.setRequestProperty(hk, headers.get(hk));

		}
		}
		conn.setDoOutput(true);

    	// No charset is given, so the platform default encodes the body.
    	OutputStreamWriter out = new OutputStreamWriter(
                 conn.getOutputStream());
    	out.write(strdata);
    	out.close();
    	
    	InputStream is=null;

    	// error responses are read from the error stream
    	try {
    		is = conn.getInputStream();	
    	}
    	catch(IOException e) {
    		is = conn.getErrorStream();
    	}
    	

    	// responseText stays null when neither stream is available. The status is read after the
    	// body, so HTTPException carries both.
    	String responseText = null;
    	if(is != null) {
    		responseText = readAllData(is);    	
    		is.close();
    	}
    	int resp = conn.getResponseCode();
    	String responseMessage = conn.getResponseMessage();
    	
		Log.debug("http response code: " + resp);
    	
		if(resp!=HttpURLConnection.HTTP_OK) {
			throw new HTTPException(resp, responseMessage, responseText);
		}
		
		return responseText;
		
	}

	/**
	 * Reads 16 KB chunks until end of stream, and an empty stream gives an empty array. The stream
	 * is not closed here.
	 */
	public static byte[] readAllBinaryData(InputStream stream) throws IOException {
		
		//Read BufferedInputStream to Byte Array
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = stream.read(data, 0, data.length)) != -1) {
		  buffer.write(data, 0, nRead);
		}

		buffer.flush();
		
		return buffer.toByteArray();
	}
	
	/**
	 * Decodes UTF-8 in chunks of up to 10000 chars until read returns -1; the caller closes the
	 * stream.
	 */
	public static String readAllData(InputStream stream) throws IOException {
		Writer writer = new StringWriter();

		char[] buffer = new char[10*1000];
			Reader reader = new BufferedReader(
					new InputStreamReader(stream, "UTF-8"));
			int n;
			
			while( (n = reader.read(buffer)) >= 0) {
				writer.append(new String(buffer, 0, n));
			}
			
		
	    return writer.toString();
	}
	
	
	/**
	 * No new-task flag is added, so ctx should be an Activity; if no app handles the URI,
	 * startActivity throws ActivityNotFoundException.
	 */
	public static void launchBrowser(String str, Context ctx)
	{
		ctx.startActivity(new Intent(
				  					Intent.ACTION_VIEW, 
				  					Uri.parse(str)));
		
	}

}
