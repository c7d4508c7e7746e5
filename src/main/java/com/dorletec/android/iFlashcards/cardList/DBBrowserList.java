/*
 * Activity that searches a server for cardsets, lists the matches a page at a time and downloads
 * the one the user picks. onCreate reads the account, password and publicOnly extras set by
 * launchActivity and then runs the first search. rightButtonClicked restarts from offset 0, and
 * choosing the trailing more-results row fetches the next page. parseData turns each JSON response
 * into rows. A private set with no stored password opens a prompt, and onClick reads the row
 * position saved on that dialog to start the download.
 */
package com.dorletec.android.iFlashcards.cardList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.dorletec.android.iFlashcards.CardsetDownloader;
import com.dorletec.android.iFlashcards.FlashcardsApp;
import com.dorletec.android.iFlashcards.R;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.dorletec.system.android.MyDialog;
import com.calvovel.system.OSUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBBrowserList extends CardListTableView implements DialogInterface.OnClickListener {

	int resultCount = 10;
	String account;
	String accountPassword;
	/**
	 * Stays null unless the launching intent carried the extra, and is passed to the searches as
	 * is.
	 */
	Boolean publicOnly;
	EditText passwordText;
	MyDialog md;
	public static void launchActivity(Context from, String account, String password, Boolean publicOnly, String headerItemText) {
		Intent intent = new Intent(from, DBBrowserList.class);
		intent.putExtra("account", account);
		intent.putExtra("accountPassword", password);
		// Leaving the extra out lets onCreate keep publicOnly null rather than false.
		if (publicOnly!=null) {
			intent.putExtra("publicOnly", publicOnly);
		}
		intent.putExtra("title", "Download Cardsets");
		intent.putExtra(ACTIVITY_HEADER_ITEM_TEXT, headerItemText);
		from.startActivity(intent);
	}
	
	public static void launchActivity(Context from, String account, Boolean publicOnly, String headerItemText) {
		Intent intent = new Intent(from, DBBrowserList.class);
		intent.putExtra("account", account);
		if (publicOnly!=null) {
			intent.putExtra("publicOnly", publicOnly);
		}
		intent.putExtra("title", "Download Cardsets");
		intent.putExtra(ACTIVITY_HEADER_ITEM_TEXT, headerItemText);
		from.startActivity(intent);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OSUtils.setupActionBarBackIfApplicable(this);
    	addResults = 10;
    	tintColor = 0xffccffcc;
    	account = myIntent.getStringExtra("account");
    	Log.debug("dbbrowserlist account: " + account);
    	// With no account the searches use "0" and the title is not changed here.
    	if (account==null) {
    		account = "0";
    	}
    	else {
    		setTitle(account);
    	}
    	if (myIntent.hasExtra("publicOnly")) {
    		publicOnly = myIntent.getBooleanExtra("publicOnly", false);
    	}
    	if (myIntent.hasExtra("accountPassword")) {
    		accountPassword = myIntent.getStringExtra("accountPassword");
    	}
    	Button btn = (Button)this.findViewById(R.id.useListedButton);
    	btn.setText("Search");
    	searchText.setHint("name, tags or id");
    	rightButtonClicked();
    }

	public void rowSelected(int position) {
		Log.debug("row selected: " + position + " myml len: " + myList.size());
	    try {
	    	if (myList.get(position).isMoreResults) {
	    		myList.remove(position);
	    		// The next page starts at the number of result rows already shown, not counting
	    		// the header row. For example, a header, 10 results and the more row make 12 rows,
	    		// which become 11 after the removal, so the request starts at 10.
	    		int startIdx = myList.size();
	    		if (headerItemText!=null && startIdx>0) {
	    			startIdx--;
	    		}
	    		DBBrowserDownloadList downloader = new DBBrowserDownloadList(this);
    			downloader.download(FlashcardsApp.getWebsite(this), searchText.getText().toString(), startIdx, resultCount, account, publicOnly);
	    	}
	    	else {
	    		if (myList.get(position).dbid > 0) {
					if (myList.get(position).isPrivate && accountPassword==null) {
						Log.debug("prompt for password");
						// A fresh EditText is built for each prompt, and the earlier one's text is
						// copied over so a retry keeps what was typed.
						if (passwordText == null) {
							passwordText = new EditText(this);
						}
						else {
							String oldPassword = passwordText.getText().toString();
							passwordText = new EditText(this);
							passwordText.setText(oldPassword);
						}
						md = MyAlert.promptForPassword("Password Required", null, "Cancel", "Ok", passwordText, DBBrowserList.this, this);		
						// The position is stored on the dialog because onClick gets no row.
						// onClick looks it up again in myList, so the list must not change while
						// the dialog is open.
						md.properties.put("rowSelected", position);
					}
					else {
						startDownload(myList.get(position).dbid, accountPassword);
					}
	    		}
	    	}
	    } catch(Exception e) {
			MyAlert.errorAlert(e, this);
	    }
	}

	/**
	 * A non-null password is sent as a JSON body {"password": ...}. With null, the downloader gets
	 * no body.
	 */
	public void startDownload(int dbid, String password) throws JSONException {
        String cardsetDownloadURL = FlashcardsApp.getCardsetDownloadURL(this, dbid);
		if (password!=null) {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("password", password);
			new CardsetDownloader(cardsetDownloadURL, jsonobj.toString(), this, this).startProgressThread();
		}
		else {
        	new CardsetDownloader(cardsetDownloadURL, null, this, this).startProgressThread();
		}
	}
	
	@Override
	public void rightButtonClicked() {
		// Clears all rows, re-adds the header row when one was given, then requests the first page
		// from offset 0.
		myList.clear();
		if (headerItemText!=null) {
			CardListItem item = new CardListItem(false, false);
			item.fileName = "  " + headerItemText;
			myList.add(item);		
		}
		DBBrowserDownloadList downloader = new DBBrowserDownloadList(this);
		downloader.download(FlashcardsApp.getWebsite(this), searchText.getText().toString(), 0, resultCount, account, publicOnly);
	}
	
	public void parseData(String data) {
		Log.debug("received stream: " + data);
		try {
			JSONObject obj = new JSONObject(data);
			JSONArray setArray = obj.getJSONArray("setlist");
			// An empty setlist, whether on the first search or a later page, only shows an alert
			// and adds no rows.
			if (setArray.length()==0) {
				MyAlert.okAlert("There are no more results.", this);
			}
			else {
				for (int j=0;j<setArray.length();j++) {
					JSONObject item = setArray.getJSONObject(j);
					CardListItem toAdd = new CardListItem (
							false, 
							item.getString("fileName"), 
							"["+item.getString("authorName")+"] "+item.getString("tags"),
							item.optString("folders", ""),
							item.getString("authorName"),
							item.getString("description"),
							item.getInt("id"),
							item.getBoolean("private"),
							item.getInt("cardCount"),
							null,	// downloadURL is calculated when selected
							item.getInt("id"),
							-1,
							"",
							0);
					myList.add(toAdd);
				}
				// A more-results row is appended only when the server reports hasMore, and
				// selecting it fetches the next page.
				if (obj.getBoolean("hasMore")) {
					myList.add(new CardListItem(true, publicOnly));
				}
			}	
			m_adapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			// Any parse failure, including one missing field in a single item, keeps the rows
			// added before it and shows the raw response.
			Log.warn(e);
			MyAlert.okAlert("Bad data sent from server, or connection error: " + data, this);
		}
		Log.debug("done parsing data");
		focusList();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    try {
			// Only OK starts a download. Cancel does nothing, and any failure here is only logged,
			// with no alert.
			if (which==DialogInterface.BUTTON_POSITIVE) {
				int position = md.properties.getInt("rowSelected");
				startDownload(myList.get(position).dbid, passwordText.getText().toString());
			}
		} catch (Exception e) {
			Log.warn(e);
		}			
	}
}
