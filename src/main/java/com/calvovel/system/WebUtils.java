package com.calvovel.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebUtils {
	
	/**
	 * setScore with the number 3 becomes setScore(3.0), since the double is appended; a boolean
	 * becomes true or false.
	 */
	public static void runJavascript(WebView webView, String function, WebUtilsVariant wuv){
		
		function += "(";
		
		if(wuv.type == VariantType.BOOLEAN){
			function += (wuv.bool ? "true" : "false");
		}else if(wuv.type == VariantType.STRING){
			// Strings go as base64 and are decoded by atob, so quotes in the text cannot end the
			// literal; atob gives one char per byte, so the UTF-8 bytes are then decoded.
			function += "decodeURIComponent(escape(atob(\"";
			try{
				function += Base64.encodeToString((wuv.str.getBytes("UTF-8")), Base64.DEFAULT);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
			function += "\")))";
		}else if(wuv.type == VariantType.NUMBER){
			function += wuv.number;
		}else if(wuv.type == VariantType.LITERAL){
			// Appended verbatim; the caller must supply valid JavaScript.
			function += wuv.str;
		}else if(wuv.type == VariantType.JSON){
			function += "JSON.parse(decodeURIComponent(escape(atob(\"";
			
			try{
				function += Base64.encodeToString((wuv.json.toString().getBytes("UTF-8")), Base64.DEFAULT);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
			function += "\"))))";
		}
		
		function += ")";
		
		runJavascript(webView, function);
	}
	
	//must be ran on the UI thread, if you want to stay alive
	public static void runJavascript(WebView webView, String javascript){
		//wrap in error handling code so that we can output to the log just like we do in android
		//not going to mess with stack traces but will show the root error message
		String wrappedJavascriptFunction = "try { " + javascript + "; } catch(e) { console.log(e); throw e; }";
		
		// Errors are logged to the console, which reaches Log.info through the chrome client, then
		// rethrown.
		webView.loadUrl("javascript:" + wrappedJavascriptFunction);
	}
	
	// /////////////////////////////////
	// Download
	// /////////////////////////////////

	public static String downloadFromURLWithPHPSessionCookie(String url, String sessionId)
			throws Exception {
		// Sends the session id as the PHPSESSID cookie on a GET.
		return downloadFromURLWithCookie(url, "PHPSESSID", sessionId);
	}

	public static String downloadFromURLWithCookie(String url,
			String cookieName, String cookieValue) throws Exception {
		Log.debug("Downloading from url " + url);

		URL accessURL;

		accessURL = new URL(url);

		HttpURLConnection httpConnection = (HttpURLConnection) accessURL
				.openConnection();
		// With a null name no cookie header is sent; a null value with a name sends "name=null".
		if (cookieName != null) {
			httpConnection.setRequestProperty("Cookie", cookieName
					+ "=" + cookieValue);
		}
		int responseCode = httpConnection.getResponseCode();
		String responseMessage = httpConnection.getResponseMessage();

		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream in = httpConnection.getInputStream();
			String s = readAllData(in);
			in.close();
			httpConnection.disconnect();
			return s;
		} else {
			// Any status other than 200 throws with the code and message, for example "404 Not
			// Found".
			throw new RuntimeException(responseCode + " "
					+ responseMessage);
		}
	}

	public static String downloadFromURL(String url) throws Exception {
		return downloadFromURLWithCookie(url, null, null);
	}

	/**
	 * Sends k=v as a POST body, not as a GET.
	 */
	public static String downloadFromURL(String url, String k, String v)
			throws Exception {
		return postData(url, encodeKeyData(k, v));
	}

	
	/**
	 * Both parts are URL-encoded: ("q", "a b") gives "q=a+b".
	 */
	public static String encodeKeyData(String k, String v)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(k, "UTF-8") + "="
				+ URLEncoder.encode(v, "UTF-8");
	}

	// Build a post query string with more than one value
	public static String encodeMoreKeyData(String k, String v)
			throws UnsupportedEncodingException {
		// The leading "&" lets it follow encodeKeyData: "a=1" plus ("b", 2) gives "a=1&b=2".
		return "&" + encodeKeyData(k, v);
	}

	public static String encodeMoreKeyData(String k, int v)
			throws UnsupportedEncodingException {
		return encodeMoreKeyData(k, "" + v);
	}

	public static String postData(String url, String data) throws Exception {
		return postDataWithCookie(url, data, null, null);
	}

	public static String postDataWithPHPSessionCookie(String url,
			String data, String sessionId) throws Exception {
		return postDataWithCookie(url, data, "PHPSESSID", sessionId);
	}

	public static String postDataWithCookie(String url, String data,
			String cookieName, String cookieValue) throws Exception {
		// Send data
		Log.debug("Posting data " + data);
		URL urlObj = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
		if (cookieName != null) {
			conn.setRequestProperty("Cookie", cookieName + "=" + cookieValue);
		}
		// Writing a body makes this request a POST.
		conn.setDoOutput(true);
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(data);
		wr.close();

		// Get the response
		InputStream in;
		// On an HTTP error status getInputStream throws, so the error body is read and used as the
		// exception message.
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			// returns the error details
			in = conn.getErrorStream();
			if (in == null) throw e;
		}

	
		String s = readAllData(in);
		in.close();
		int responseCode = conn.getResponseCode();
		Log.debug("http response code: " + responseCode);
		
		if (responseCode == HttpURLConnection.HTTP_OK) {
			return s;
		}

		// Any status other than 200 throws with the server's response body as the message.
		throw new RuntimeException(s);
	}

	public static String readAllData(InputStream in) throws IOException {
		// collect all bytes first so multi-byte characters are not split between reads
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads 10000 bytes at a time until the stream reports end of data.
		byte[] b = new byte[10000];
		while (true) {
			int bytesRead = in.read(b);
			if (bytesRead < 0) {
				break;
			}

			bytes.write(b, 0, bytesRead);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/**
	 * Hands the url to whichever app handles ACTION_VIEW for it.
	 */
	public static void launchBrowser(String url, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
	}
}
