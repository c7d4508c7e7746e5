/*
 * A ProgressThread that fetches a card set as JSON, by POST when postData is non-null and by GET
 * otherwise, and stores the images and resources it lists in local folders before posting the JSON
 * as the result. onResult then shows an alert for a failure or opens CardsPreviewView with the
 * JSON as a new set that has a Save button. Each file name is checked against its target folder
 * after canonicalisation, and files that already exist are not fetched again.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Context;

import com.dorletec.system.android.MyAlert;
import com.dorletec.system.android.WebUtils;
import com.calvovel.system.FileUtils;
import com.calvovel.system.Log;
import com.calvovel.system.ProgressThread;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardsetDownloader extends ProgressThread {
	String url, postData;
	Activity activity;
	public CardsetDownloader(String url, String postData, Context ctx, Activity act ){
		super(ctx, "Download", "Downloading...");
		this.activity = act;
		this.url = url;
		this.postData = postData;
	}
	
	@Override
	public void run() {
		try{
			String json;
			if (postData != null)
				json = WebUtils.postData(url, postData );  //result is json
			else
				json = WebUtils.downloadFromURL(this.url);				

			// Resources are stored before postResult, so the preview opens only after they are on
			// disk; a JSON parse error or any other exception goes to postException instead.
			downloadAnyResources(new JSONObject(json), this.ctx);

			postResult(json);
		}catch (Exception e){
			postException(e);
		}
	}
	
	@Override
	public void onResult(String result, boolean isException) {
        if (isException){
            String failString = "No authentication challenges found";
            // This exact failure message is shown as an invalid-password alert; any other failure
            // text is shown as it is.
            if (failString.equals(result))
            	MyAlert.okAlert("Invalid Password", "Invalid password provided.", ctx);	//code for login failure.
            else
            	MyAlert.okAlert(result, ctx);
        }else{
        	CardsPreviewView.launchIntentWithJSON(-1, result, true, activity );
        }
	}
	
	@SuppressWarnings("unused")
	public class ResourceItem{
		public String location, name, type;		
	}
	
	/**
	 * Images are handled first and then resourcelist, which is skipped if absent; a failed single
	 * download is only logged, while JSON or path errors propagate and stop the whole run.
	 */
	public static void downloadAnyResources(JSONObject json, Context context) throws Exception{
		
		saveImagesIfApplicable(json, context);
			
		JSONArray obj = json.optJSONArray("resourcelist"); 
		if (obj == null)
			return;
		Gson gson = new Gson();
		ResourceItem[] vals = gson.fromJson(obj.toString(), ResourceItem[].class);
		for (ResourceItem val : vals){
			File base = FlashcardsApp.getResourcesPath(val.type, true, context );
			File  f = new File(base, val.name);
			// Canonical paths reject names that leave the folder, such as "../x", so those entries
			// are skipped rather than written.
			if (!isWithinFolder(base, f)){
				Log.info("Skipping resource with invalid name: " + val.name);
				continue;
			}
			if (!f.exists()){
				try{
					Log.info("Downloading resource: " + val.location);
					FileUtils.writeBinaryFile(f, WebUtils.downloadBinaryFromURL(val.location));
					Log.info("Saved resource: " + f.toString() );
					// A 50 ms pause follows each downloaded file.
					Thread.sleep(50);
				}catch(Exception e){
					Log.warn(e);
				}
				
			}
		}
	}
	
	
	/**
	 * Downloads the images listed in the card set that aren't saved locally yet.
	 */
	public static void saveImagesIfApplicable(JSONObject json, Context context) throws Exception{
		// An absent or null imagelist is skipped; an entry missing image_id or url_full_size makes
		// getString throw, which stops the remaining images.
		if (!json.isNull("imagelist")){
			JSONArray images = json.getJSONArray("imagelist");
			for (int i = 0; i < images.length(); i++){
				JSONObject image = images.getJSONObject(i);
				String name = image.getString("image_id"); //image_id is used as the file name
				String url = image.getString("url_full_size"); //save the full sized image
				File imagesBase = FlashcardsApp.getCardsetImagesLocalPath(context);
				File f = new File(imagesBase, name );
				if (!isWithinFolder(imagesBase, f)){
					Log.info("Skipping image with invalid name: " + name);
					continue;
				}
				if (!f.exists()){
					try{
						FileUtils.writeBinaryFile(f, WebUtils.downloadBinaryFromURL(url));
						System.out.println("Saved image: " + f.toString() );
						Thread.sleep(50);
					}catch(Exception e){
						Log.warn(e); 
					}
				}
			}
		}
	}

	private static boolean isWithinFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		// The separator is appended so that a sibling folder such as "/data/images2" does not
		// count as inside "/data/images".
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}

}
