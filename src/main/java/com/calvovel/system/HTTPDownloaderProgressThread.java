/*
 * Base for downloads shown with a progress dialog: run POSTs data to url when data was given and
 * otherwise GETs url. It stores the text in result for subclasses and passes it on through
 * postResult, or passes any exception through postException.
 */
package com.calvovel.system;

import android.content.Context;

public abstract class HTTPDownloaderProgressThread extends ProgressThread
{
	String url;
	String data = null;
	protected String result = null;

	public HTTPDownloaderProgressThread(String url, String data, Context context)
	{
		super(context, "Downloading", "Please wait...");
		this.url = url;
		this.data = data;
	}

	public HTTPDownloaderProgressThread(String url,Context context)
	{
		super(context, "Downloading", "Please wait...");
		this.url = url;
	}


	@Override
	public void run()
	{
		try
		{
			if (data != null)
				result = WebUtils.postData(url, data);
			else
				result = WebUtils.downloadFromURL(url);
			postResult(result);
		}
		catch (Exception e)
		{
			postException(e);
		}
	}

}
