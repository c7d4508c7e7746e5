/*
 * An activity that creates or edits a card set's header fields (name, author, tags, folders and
 * description) before moving on to EditCardView. An id of -1 means a new set, whose author field
 * is prefilled from the preferences. Next copies the fields into the header, saves a new set first
 * so it gets an id, and starts EditCardView for result; when that returns OK, this activity
 * finishes with OK too. onPause saves the header and onResume reloads the set from the database,
 * so the fields are rewritten from the stored set whenever the activity comes back.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.OSUtils;

public class EditCardMetaView extends Activity {
	
	/**
	 * Replaced by a freshly loaded manager in every onResume once the set has a database id.
	 */
	CardManager myCM = null;
	EditText cardsetText, authorText, tagsText, foldersText, descriptionText;
	/**
	 * Prevents starting EditCardView a second time before it returns; onActivityResult resets it
	 * for any result.
	 */
	boolean editCardLaunched = false;


	/**
	 * An id of -1 opens the form for a new set.
	 */
	public static void launchActivity(int cardSetID, Context context){
		Intent intent = new Intent(context, EditCardMetaView.class);
		intent.putExtra("dbid", cardSetID);

		context.startActivity(intent);
	}
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OSUtils.setupActionBarBackIfApplicable(this);
		
		try{
		
			setContentView(R.layout.editcardmeta);
			
			int cardSetDBID = getIntent().getIntExtra("dbid", -1);
			
			Button button = (Button) findViewById(R.id.nextbutton);
			
			authorText = (EditText) this.findViewById(R.id.authorText);
			tagsText = (EditText) this.findViewById(R.id.tagsText);
			cardsetText = (EditText) this.findViewById(R.id.cardsetText);
			foldersText = (EditText) this.findViewById(R.id.foldersText);
			descriptionText = (EditText) this.findViewById(R.id.descriptionText);
	
			myCM = new CardManager();
			Log.info("edit card meta view oncreate");
	
			if (cardSetDBID != -1) { //we're not creating a new set.
				this.setTitle("Edit Cardset");
				myLoadSet(cardSetDBID);
			}else{
				this.setTitle("Create Cardset");
				// The last saved author is used, with "me" as the default.
				authorText.setText(FlashcardsApp.getPreferences(this).optString("defaultAuthor", "me") );
			}
			
			
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nextButton();
				}
			});
			
		}catch (Exception e){
			MyAlert.errorAlert(e, this);
		}


	}

	/**
	 * Fills myCM from the database, then copies its header fields into the text boxes.
	 */
	void myLoadSet(int setID) throws Exception {
		FlashcardsDatabase.loadCards(setID, myCM, this);

		authorText.setText(myCM.header.author);
		cardsetText.setText(myCM.header.fileName);
		tagsText.setText(myCM.header.tags);        	
		foldersText.setText(myCM.header.folders);        	
		descriptionText.setText(myCM.header.description);
	}
	
	/**
	 * gets text from edittext, or an empty string if it has none.
	 */
	String getEditText(EditText et){
		Editable e = et.getText();
		if (e == null){
			return "";
		}else{
			return e.toString();
		}
	}
	
	void saveToHeaders(){
		myCM.header.author = getEditText(authorText);
		myCM.header.fileName = getEditText(cardsetText);
		// Commas in tags become spaces, and folders are normalised by cleanFolders.
		myCM.header.tags = cleanTags(getEditText(tagsText));
		myCM.header.folders = cleanFolders(getEditText(foldersText));
		myCM.header.description = getEditText(descriptionText);
	}

	
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		Log.debug("config change");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 1 && resultCode == Activity.RESULT_OK){
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
		editCardLaunched = false;
	}
	
	String cleanTags(String tags){
		return tags.replaceAll(",", " ");
	}
	
	/**
	 * separates at commas, trims, and discards empty items.  Returns the folders comma separated.
	 */
	public String cleanFolders(String folders){
		// For example, " a, ,b ," gives "a,b".
		String[] items = folders.split(",", -1); //-1 to get empty trailing strings
		String results = "";
		for (String item : items){
			item = item.trim();
			if (item.length() > 0){ //only add folder if it's non-empty.
				if (results.length() > 0) //if this isn't the first item, add separator comma
					results += ",";					
				results += item;
			}
		}
		return results;		
	}
	
	
	void nextButton(){
		Log.debug("moving on...");
		try{
			saveToHeaders();
			// A new set stores its author as the future default, and a header-only save gives it
			// the id passed to EditCardView.
			if (myCM.getDbID() == -1) { 
				//we don't have a card dbid yet, and it won't be assigned even if we launch the next activity for result, until this activity is
				//finished, so we save it here.
				FlashcardsApp.getPreferences(this).put("defaultAuthor", myCM.header.author);				
				FlashcardsDatabase.saveCards(myCM, FlashcardsDatabase.SaveType.eSaveHeaderOnly, true, this);
			}
			
			// A second press while EditCardView is open shows an alert instead of starting it
			// again.
			if (!editCardLaunched){
				editCardLaunched = true;
				Log.info("starting edit card activity for result");
				EditCardView.launchIntentForResult(myCM.getDbID(), this, 1);
			}						
			else{
				Log.warn("activity already started");
				MyAlert.okAlert("Activity already started", this);
			}
		}catch (Exception e){
			MyAlert.errorAlert(e, this);
		}
	
	}

	@Override
	protected void onPause() {
	        super.onPause();
        	Log.info("editcardmetaview onpause");
        
            try{
            	// A new set with an empty name is not saved, so opening and leaving the form
            	// creates nothing; otherwise the header is saved on every pause.
            	if (myCM.getDbID() > 0 || cardsetText.getText().length() > 0) { //don't save if the user just navigated in and out
            		saveToHeaders();
            		FlashcardsDatabase.saveCards(myCM, FlashcardsDatabase.SaveType.eSaveHeaderOnly, true, this);
            	}
            }catch (Exception e){
            	MyAlert.errorAlert(e, this);
            }
        	
	}
    @Override
    protected void onResume() {
        super.onResume();

            Log.info("editcardmetaview onresume");
            
            // A set without an id keeps the typed fields, and an existing one is reloaded from
            // what onPause just saved.
            int cardSetDBID = myCM.getDbID();
            if (cardSetDBID != -1){
            	try{
            		myCM = new CardManager();
            		myLoadSet(cardSetDBID);
            	}catch(Exception e){
            		MyAlert.errorAlert(e, this);
            	}
            }
            
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		
		// Id 1 behaves the same as the on-screen Next button.
		menu.add(0,1,0,"Next");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		try{
			// Item 1 runs nextButton and home acts as back; an exception shows an alert and
			// returns false.
			if (item.getItemId() == 1){
              nextButton();
              return true;
			}else if (item.getItemId() == android.R.id.home){
				this.onBackPressed();
				return true;
			}
		}catch (Exception e){
			MyAlert.errorAlert(e, this);
		}
		
		return false;
	}

}
