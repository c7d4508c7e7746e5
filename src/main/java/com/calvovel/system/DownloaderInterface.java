/*
 * Callback pair that receives a download's outcome, tagged with its id.
 */
package com.calvovel.system;

public interface DownloaderInterface
{
	public void downloadComplete(int downloadId, String result);
	public void downloadError(int downloadId, String errorMsg);

}
