package com.dorletec.android.iFlashcards.cardList;

import com.dorletec.system.android.HTTPDownloaderProgressThread;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the dbbrowserlite.cgi query and downloads it in the background, handing the text back to
 * the parent list.
 */
public class DBBrowserDownloadList {
	DBBrowserList parent;  // I know my parent, so I can call back with the data.
	
	DBBrowserDownloadList(DBBrowserList parent)
		{
		this.parent = parent;
		}		
	
	public void download(
		String cgiRoot, 
		String search, 
		int lower, 
		int cardsPerPage,
		String userID,  // pass null to exclude this
		Boolean publicOnly // pass null to exclude this
		)
	{
	Log.debug("Beginning download, tags: " + search);
	
	// encode the search text so characters like '&' can't alter the query
	String encodedSearch;
	try
		{
		// For example, "a&b c" becomes "a%26b+c".
		encodedSearch = URLEncoder.encode(search, "UTF-8");
		}
	catch (UnsupportedEncodingException e)
		{
		// This fallback only replaces spaces. Java always supports UTF-8, so it is not reached in
		// practice.
		encodedSearch = search.replaceAll(" ", "+");
		}

	// prepare the cgi invocation string
	String urlStr = cgiRoot + "/flashcards/dbbrowserlite.cgi";			
	urlStr = urlStr + "?cardsPerPage=" + cardsPerPage;
	urlStr = urlStr + "&lower=" + lower;
	urlStr = urlStr + "&search=" + encodedSearch;			
	// Null leaves the parameter out of the query entirely.
	if (publicOnly != null) 
		urlStr = urlStr + "&public_only=" + (publicOnly ? "1" : "0"); 
	if (userID != null) 
		urlStr = urlStr + "&userID=" + android.net.Uri.encode(userID); 
	Log.debug("DL URL: " + urlStr);
	
	// download the card list; the parent parses the result.
	HTTPDownloaderProgressThread pt = new HTTPDownloaderProgressThread(urlStr, parent) {
		@Override
		public void onResult(String errorString, boolean isError) {
		    if (isError)
		    	{
				MyAlert.okAlert(errorString, DBBrowserDownloadList.this.parent);
		    	}
		    else 
		    	{
		    	// result comes from the downloader thread, not from this callback's arguments.
		    	DBBrowserDownloadList.this.parent.parseData(result);
		    	}
			}
		};
	pt.startProgressThread();
		
	// The download runs asynchronously, so this returns before parseData or the alert runs.
	Log.debug("exitting download\n");

	}
	}
