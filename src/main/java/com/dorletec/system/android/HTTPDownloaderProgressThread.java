/*
 * A progress thread that downloads a URL in run(), POSTing data when it was given and GETting
 * otherwise, then hands the result or the exception to ProgressThread's postResult or
 * postException.
 */
package com.dorletec.system.android;

import android.content.Context;

public abstract class HTTPDownloaderProgressThread extends ProgressThread {
	String url, data=null;
	protected String result=null;
	public HTTPDownloaderProgressThread(String url, Context ctx) {
		super(ctx, "Downloading", "Please wait...");
		this.url = url;
	}
	
	public HTTPDownloaderProgressThread(String url, String data, Context ctx) {
		super(ctx, "Downloading", "Please wait...");
		this.url = url;
		this.data = data;
	}
	
	/**
	 * result is also kept in a field for subclasses.
	 */
	public void run() {
		try {
			if(data!=null)
				result = WebUtils.postData(url, data);
			else
				result = WebUtils.downloadFromURL(url);
			postResult(result);
		} catch(Exception e) {
			postException(e);
		}
	}


}
