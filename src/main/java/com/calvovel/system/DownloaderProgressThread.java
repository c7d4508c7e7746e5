/*
 * Runs a GET download or a JSON POST on a ProgressThread and reports the outcome to a
 * DownloaderInterface with the caller's id. download or postJSON sets the url, and for a POST the
 * body too, before starting the thread. run hands the text or the exception to postResult or
 * postException. onResult forwards a result to downloadComplete and an error to downloadError.
 */
package com.calvovel.system;

import android.content.Context;

import org.json.JSONObject;

public class DownloaderProgressThread extends ProgressThread
{

	// All this stuff is just a wrapper so we can show progress while a download occurs.
	JSONObject postData;
	DownloaderInterface caller;
	String url;
	/**
	 * Passed back unchanged in each callback, so one caller can tell several downloads apart.
	 */
	int downloadId;

	public DownloaderProgressThread(Context context, String title, String message, DownloaderInterface caller, int downloadId)
	{
		super(context, title, message);
		this.caller = caller;
		this.downloadId = downloadId;
	}

	public void download(String url)
	{
		this.url = url;
		startProgressThread();
	}
	public void postJSON(String url, JSONObject postData)
	{
		this.url = url;
		this.postData = postData;

		startProgressThread();

	}

	@Override
	public void onResult(String result, boolean isError)
	{
		if (isError)
		{
			caller.downloadError(downloadId, result);
		}
		else
		{
			caller.downloadComplete(downloadId, result);
		}
	}

	@Override
	public void run()
	{
		try
		{
			String result;

			Log.info("Connecting to url: " + url);
			// A non-null postData, set only by postJSON, makes this a POST of its JSON text.
			if (postData != null)
			{
				result = WebUtils.postData(url, postData.toString());
			}
			else
			{
				result = WebUtils.downloadFromURL(url);
			}
			postResult(result);
		}
		catch (Exception e)
		{
			postException(e);
		}
	}
}
