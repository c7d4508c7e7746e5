/*
 * Shows which flashcard sets would be exchanged with the web account, and lets the user carry out
 * that exchange. On open, a dry-run Syncer builds the sync list from the local database and the
 * server: local sets to create or update remotely, remote changes to pull, and remote sets missing
 * locally. It posts each entry with dry_run set and stores the reply's status on the entry.
 * buildScreen then renders the entries as HTML. The sync button runs a second Syncer on the same
 * list with dry_run off, which writes server ids, dates and downloaded sets into the database.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardList;
import com.dorletec.android.iFlashcards.cardManager.CardParser;
import com.dorletec.android.iFlashcards.cardManager.CardSetHeader;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.android.iFlashcards.models.CardSetHeaderModelCalvoVel;
import com.dorletec.system.android.MyAlert;
import com.dorletec.system.android.ProgressThread;
import com.dorletec.system.android.WebUtils;
import com.calvovel.system.DateUtils;
import com.calvovel.system.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncViewWithWeb2 extends Activity {

	/**
	 * Opened in onCreate and shared by the Syncer thread, createSyncList and the update helpers
	 * that write to it.
	 */
	FlashcardsDatabase database;
	/**
	 * Built by the first Syncer run, then reused. The preview and the real sync therefore work on
	 * the same entries, and statuses from the preview carry into the real run. After a real run it
	 * is built again, since the sets it pushed and pulled have changed.
	 */
	List<SyncData> syncList;
	/**
	 * Set to the negation of the dry-run flag at each Syncer start, so a preview leaves it false
	 * and lets the next run reuse the list, while a real run sets it true.
	 */
	boolean syncListUsed;
	/** Set while a Syncer runs; its result closes the database when the screen was destroyed meanwhile. */
	boolean syncing;

	/** Launch the activity, prompting the user for a signin if necessary.
	To be called from outside this class.
	*/
	public static void launchActivityWithAccountPrompt(Activity act) throws Exception {
		
		// The account prompt appears only when local sets wait to be created remotely; if
		// checkForMyAccountSetup returns false, nothing is launched from here.
		if(hasLocalCardsToPush(act)) {
			if(CardManagementView.checkForMyAccountSetup(act, CardManagementView.AccountRequestType.SYNC_SETUP_REQUEST_ACTIVITY))
				launchActivity(act);
		}
		else
			launchActivity(act);

	}

	// do launch activity, with or without prompting. Called from both the prompting and non-prompting functions
	public static void launchActivity(Context context) {
    	Intent myIntent = new Intent(context, SyncViewWithWeb2.class);
        context.startActivity(myIntent);
	}

	/**
	 * Static so it can run before the activity exists, which is why it opens and closes a database
	 * of its own.
	 */
	static boolean hasLocalCardsToPush(Context ctx) throws Exception {

		FlashcardsDatabase db = new FlashcardsDatabase(ctx);
		db.open();
		List<Pair<CardSetHeader,List<Card>>> localCards = db.getCardsToCreate();

		db.close();

		return !localCards.isEmpty();
	}

	/**
	 * Entries are added in SyncType order: local creates, local modifications, remote
	 * modifications to pull, then remote sets not yet on the device. The last group needs an
	 * account email and a server reply, and is left out when either is missing.
	 */
	List<SyncData> createSyncList() throws Exception {
				
		List<SyncData> syncList = new ArrayList<SyncData>();
		
		List<Pair<CardSetHeader,List<Card>>> localCards = database.getCardsToCreate();
		
		// get cards to push as new to calvovel
		for(Pair<CardSetHeader,List<Card>> cards : localCards) {
			
			SyncData sd = new SyncData();
			sd.syncType = SyncType.TO_PUSH_CREATE;
			sd.localHeader = cards.first;
			sd.calvoVelHeader = toCardSetHeaderModel(cards.first);
			sd.cards = cards.second;
			syncList.add(sd);
		}

		// get cards to push as update to calvovel
		localCards = database.getCardsToModify();
		for(Pair<CardSetHeader,List<Card>> cards : localCards) {
			
			SyncData sd = new SyncData();
			sd.syncType = SyncType.TO_PUSH_MODIFIED;
			sd.localHeader = cards.first;
			sd.calvoVelHeader = toCardSetHeaderModel(cards.first);
			sd.cards = cards.second;
			syncList.add(sd);
		}

		// get cards to pull as update from calvovel
		List<CardSetHeader> calvoVelCards = database.getCalvoVelCardsToDownload();
		for(CardSetHeader localHeader : calvoVelCards) {
			
			SyncData sd = new SyncData();
			sd.syncType = SyncType.TO_PULL_MODIFIED;
			sd.localHeader = localHeader;
			sd.calvoVelHeader = toCardSetHeaderModel(localHeader);
			syncList.add(sd);
		}

		// get cards to pull as new from calvovel
		CalvoVelAccountDetails accountDetails = FlashcardsApp.getCalvoVelAccountDetails(this);
		// With no account email the server query is skipped and only the three local groups are
		// returned.
		if(accountDetails.email.length() > 0) {

			try {
				// download cardsets from the server

				JSONObject queryString = new JSONObject();
				queryString.put("user", accountDetails.email);
				queryString.put("password", accountDetails.password);

				// The server answers with the user's sets as JSON; only the user_sets_to_download
				// array is read from it.
				JSONObject result = WebUtils.postDataForJSON(FlashcardsApp.getWebsite(this) + "/flashcards/bin/sync_v2.cgi", queryString.toString());

				JSONArray setsToPull = result.getJSONArray("user_sets_to_download");
				
		    	Gson gson = new Gson();
		    	
				for(int i=0; i<setsToPull.length(); i++) {

					CardSetHeaderModelCalvoVel mdl = gson.fromJson(setsToPull.getJSONObject(i).toString(), CardSetHeaderModelCalvoVel.class);
					// A remote set is offered for download only when no local header has a
					// freezingDBID equal to its id, so sets already on the device are not listed
					// twice.
					if(database.loadCardSetHeaders("WHERE freezingDBID=" + mdl.id).size() == 0) {
						
						SyncData sd = new SyncData();
						sd.syncType = SyncType.TO_PULL_CREATE;
						sd.calvoVelHeader = mdl;
						syncList.add(sd);
					}
				}
			}
			catch(Exception ex) {
				Log.info(ex.getMessage());
			}
		}

		return syncList;
	}

	/**
	 * Copies the local header into the server model. A negative calvoVelDBID becomes 0, so a set
	 * never uploaded (for example id -1) is sent with id 0.
	 */
	private CardSetHeaderModelCalvoVel toCardSetHeaderModel(CardSetHeader header) {

		CardSetHeaderModelCalvoVel mdl = new CardSetHeaderModelCalvoVel();

	    mdl.id = header.calvoVelDBID;
	    if(mdl.id < 0) mdl.id = 0; // set id=0 to indicate a new object to the web
	    mdl.tags = header.tags;
	    mdl.fileName = header.fileName;
	    mdl.description = header.description;
	    mdl.card_count = header.cardCount;
	    mdl.updatedDate = header.modifiedDate;
	    mdl.folders = header.folders;

		return mdl;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	try {
    	    
    		setContentView(R.layout.syncview);
    		
        	Button syncButton = (Button) findViewById(R.id.sync_button);      	    
        	syncButton.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	        
        	    	// Real run: dry run off, so the server saves changes and the local database is
        	    	// updated.
        	    	startSync(false, "Syncing", "Please wait...");
        	    }
        	});
        	
        	// Must be open before startSync below, because createSyncList reads it on the Syncer
        	// thread. It is closed in onDestroy, or when a Syncer still running then ends.
        	database = new FlashcardsDatabase(this);
        	database.open();

        	// close db at end
    		
        	startSync(true, "Checking", "Please wait...");
        	
    	}
    	catch(Exception ex) {
    		MyAlert.errorAlert(ex, this);
    	}
        
    }
    
    @Override
    public void onDestroy() {
		// Null when onCreate threw before the database was assigned. A running Syncer still
		// uses it, and closes it when it ends.
		if(database != null && !syncing) database.close();
    	super.onDestroy();
    }

	/**
	 * Maps the three image names that buildScreen writes into its HTML to drawables; any other
	 * name yields null. Bounds must be set to the intrinsic size, or the image would be drawn with
	 * zero size.
	 */
	private class ImageGetter implements Html.ImageGetter {
		public Drawable getDrawable(String source) {
		
            int id;

            if (source.equals("grey_check.png")) {
                    id = R.drawable.grey_check;
            }
            else if(source.equals("green_check.png")) {
            	id = R.drawable.green_check;
            }
            else if(source.equals("red_x.png")) {
            	id = R.drawable.red_x;
            }
            else {
                return null;
            }

            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
    	}
	};
	
	/**
	 * Renders one block per entry (id, file name, then an icon and the entry's caption). Grey
	 * checks mark a preview and green checks a completed change. Any status outside 200–299,
	 * including the initial 0, gets a red X. If every entry is skipped, for example a list of two
	 * where both hold 304, count stays 0 and the whole text becomes the no-changes message.
	 */
	void buildScreen(boolean dryRun) {
		
		String html;
		String check;
		
		if(dryRun) {
			html = "<P></P>Click the sync button to make the following changes:<P>";
			check = "<img src='grey_check.png'>";
		}
		else {
			html = "<P>Changes made:<P>";
			check = "<img src='green_check.png'>";
		}
		
		html += "<hr>";
		int count = 0;
		for(SyncData sd : syncList) {
			
			// 304 is recorded when a conditional download reported the set unchanged, so such
			// entries are neither shown nor sent again.
			if(sd.statusCode == 304)
				continue;
			
			html = html + sd.calvoVelHeader.id;
			html = html + " " + sd.calvoVelHeader.fileName;
			html = html + "<BR>";
			
			if(sd.isSuccess())
				html = html + check + " <font color='#106917'>";
			else
				html = html + "<img src='red_x.png'>" + " <font color='red'>";
			
			html = html + "&nbsp;&nbsp;" + sd.caption + "</font>";

			html = html + "<P>";
			
			count++;
		}
		
		if(count == 0) {
			html = "No changes found.";
		}
		
		TextView tv = (TextView) this.findViewById(R.id.sync_output_text);
		tv.setText(Html.fromHtml(html, new ImageGetter(), null));
	}
	
	/**
	 * Runs the sync list against the server, once as a preview or once for real depending on
	 * dryRun. The result passed to postResult arrives in onResult, which redraws the screen.
	 */
	class Syncer extends ProgressThread {

		boolean dryRun;
		
		public Syncer(Context ctx, String caption, String desc, boolean dryRun) {
			super(ctx, caption, desc);
			this.dryRun = dryRun;
		}
		
		@Override public void run() {
			
			try {
				
				// The list is rebuilt when none exists yet or the previous run was a real one;
				// otherwise the preview's list and statuses are reused.
				if(syncList == null || syncListUsed)
					syncList = createSyncList();
				syncListUsed = !dryRun;
				
				CalvoVelAccountDetails accountDetails = FlashcardsApp.getCalvoVelAccountDetails(SyncViewWithWeb2.this);
				
		    	Gson gson = new Gson();

		    	// The source object names the app package and version, the Android release and the
		    	// device model; it is built once and attached to every request in the loop.
		    	PackageInfo pinfo = this.ctx.getPackageManager().getPackageInfo(this.ctx.getPackageName(), PackageManager.GET_META_DATA);
		    	JSONObject source = new JSONObject();
		    	source.put("source", pinfo.packageName + " " + pinfo.versionName);
		    	source.put("build_version", Build.VERSION.RELEASE);
		    	source.put("model", Build.MODEL);
		    	
		    	for(SyncData sd : syncList) {
					
					if(sd.statusCode == 304)
						continue;
		    		
		    		// Short pause between successive requests to the server.
		    		Thread.sleep(50);
		    		
    				JSONObject json = new JSONObject();
		    		
	    		    // Credentials are added only when an account email is set; requests are
	    		    // otherwise sent without a user.
	    		    if(accountDetails.email.length() > 0) {
						json.put("user", accountDetails.email);
						json.put("password", accountDetails.password);
					}
		    		
					json.put("source",  source);
		    		json.put("dry_run", dryRun);
		    		json.put("check_modification_date", true);
		    		json.put("normalize_image_urls", true);

		    		try {

						// Pushes send the header model plus every card's question, answer and hint
						// to sync_save. On a real run the reply's id and date are written back to
						// the local header.
						if(sd.syncType == SyncType.TO_PUSH_CREATE || sd.syncType == SyncType.TO_PUSH_MODIFIED) {
							
							json.put("header", new JSONObject(gson.toJson(sd.calvoVelHeader)));
							
							JSONArray jsonCards = new JSONArray();
							for(Card card : sd.cards) {
								JSONObject json2 = new JSONObject();
								json2.put("question", card.getQuestion());
								json2.put("answer", card.getAnswer());
								json2.put("hint", card.hint);
								jsonCards.put(json2);
							}
							json.put("cardlist", jsonCards);
							
							String result = WebUtils.postData(FlashcardsApp.getWebsite(SyncViewWithWeb2.this) + "/flashcards/bin/sync_save.cgi", json.toString());
							
							if(!dryRun) { 
								updatePushFromRemote(sd, result);
							}
							
							// Status 200 is recorded for previews too, meaning the server accepted
							// the request without saving.
							sd.setStatus(200, sd.syncType == SyncType.TO_PUSH_CREATE ? "Create remote version." : "Update remote version.");
						}
						
						else if(sd.syncType == SyncType.TO_PULL_MODIFIED) {
							
							Map<String, String> headers = new HashMap<String, String>();
							// A non-empty local updatedDate is sent as If-Modified-Since,
							// converted from SQL date form to HTTP date form. An empty one only
							// logs a warning and sends the request unconditionally.
							if(sd.calvoVelHeader.updatedDate.isEmpty())
								Log.warn("header updated date is empty: " + sd.calvoVelHeader.id);
							else {
								headers.put("If-Modified-Since", DateUtils.getHTTPDateFormat(DateUtils.getDateFromSQLDate(sd.calvoVelHeader.updatedDate)));
							}
							
							String response = WebUtils.postData(FlashcardsApp.getCardsetDownloadURL(SyncViewWithWeb2.this, sd.calvoVelHeader.id), json.toString(), headers);
						
							if(!dryRun) {
								updateCardsOnLocalDevice(response);
							}
	
							sd.setStatus(200, "Update on local device.");
						}
						
						else if(sd.syncType == SyncType.TO_PULL_CREATE) {
							
							// New remote sets are fetched without a date header, because there is
							// no local copy to compare.
							String response = WebUtils.postData(FlashcardsApp.getCardsetDownloadURL(SyncViewWithWeb2.this, sd.calvoVelHeader.id), json.toString());

							if(!dryRun) {
								saveCardsToLocalDevice(response);
							}
	
							sd.setStatus(200, "Download to local device.");
						}
		    		}					
		    		catch(WebUtils.HTTPException ex) {
		    			
		    			// catch errors so we can continue through the list
		    			sd.setStatus(ex.httpError, ex.msg);
		    		}
		    	}
		    	
		    	// A preview posts null so no alert appears, only the redrawn list.
		    	postResult(dryRun ? null : "Done syncing.");
			}
	    	catch(Exception ex) {
	    		postResult(ex);
	    	}
			
		}

		/**
		 * Clears syncing first. If the activity was destroyed meanwhile, onDestroy left the
		 * database open, so it is closed here and no UI is touched.
		 */
		@Override public void onResult(String result, boolean isException) {
			syncing = false;
			if(isDestroyed()) {
				database.close();
				return;
			}

			if(result != null) {
				MyAlert.okAlert(result, SyncViewWithWeb2.this);
			}

			try {
				// Redrawn even after an exception in run, showing whatever statuses the entries
				// reached.
				buildScreen(dryRun);
			}		    		
	    	catch(Exception ex) {
	    		MyAlert.errorAlert(ex, SyncViewWithWeb2.this);
	    	}		    		
		}

	}

    /**
     * Takes the server's id and updatedDate from the save reply. It stores the date as both the
     * remote and the local modified date, clears syncDirty and saves the header.
     */
    private void updatePushFromRemote(SyncData sd, String response) throws JSONException {
    	
		JSONObject json = new JSONObject(response);

		sd.localHeader.calvoVelDBID = json.getInt("id");
		sd.localHeader.calvoVelModifiedDate = json.getString("updatedDate");
		sd.localHeader.modifiedDate = json.getString("updatedDate");
		sd.localHeader.syncDirty = false;

		database.updateCardsFileHeader(sd.localHeader);	
	}
    
	/**
	 * Fetches any resources the downloaded set refers to before parsing. It then replaces the
	 * local set whose calvoVelDBID matches the parsed header.
	 */
	private void updateCardsOnLocalDevice(String response) throws Exception {
		
		JSONObject json = new JSONObject(response);

		CardsetDownloader.downloadAnyResources(json, this);

		Pair<CardSetHeader,CardList> both = CardParser.parseFromJSON(json);
		
		database.updateCardsFileWithCalvoVelID(both.first.calvoVelDBID, both.first, both.second);		
	}
	
	/**
	 * Same download and parse as the update path, but the set is added to the database as a new
	 * set.
	 */
	private void saveCardsToLocalDevice(String response) throws Exception {
		
		JSONObject json =  new JSONObject(response);

		CardsetDownloader.downloadAnyResources(json, this);
		
		Pair<CardSetHeader,CardList> both = CardParser.parseFromJSON(json);
		
		database.addCardsFile(both.first, both.second);		
    }
	
	/**
	 * syncing is set before the thread starts, so an onDestroy that arrives during the run leaves
	 * the database open for the Syncer.
	 */
	public void startSync(boolean displayOnly, String caption, String desc) {

		syncing = true;
		new Syncer(this, caption, desc, displayOnly).startProgressThread();
	}

	/**
	 * Order here matches the order in which createSyncList appends entries.
	 */
	enum SyncType {
		TO_PUSH_CREATE,
		TO_PUSH_MODIFIED,
		TO_PULL_MODIFIED,
		TO_PULL_CREATE
	};
	
	/**
	 * One sync list entry; cards is filled only for push entries, and localHeader is null for sets
	 * not yet on the device.
	 */
	class SyncData {
		SyncType syncType;
		CardSetHeaderModelCalvoVel calvoVelHeader;
		CardSetHeader localHeader;
		List<Card> cards;
		/**
		 * 0 means not yet processed; isSuccess treats it as a failure.
		 */
		int statusCode = 0;
		String caption = "";

		public boolean isSuccess() {
			return statusCode >= 200 && statusCode < 300;
		}

		public void setStatus(int code, String msg) {
			statusCode = code;
			caption = msg;
		}

	}
	
}
