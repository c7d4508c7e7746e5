/*
 * Shows a themed list menu of card-management actions and starts the matching screen when a row is
 * tapped. onCreate loads the theme and preferences into fields, then generateData builds header
 * and item rows, and MyAdapter draws them. onListItemClick dispatches on each row's itemid rather
 * than its position. Two actions continue asynchronously. Sending cards asks for storage
 * permission on API 23 and above and resumes in onRequestPermissionsResult. The account and
 * friends actions first launch account setup when no email is stored, using the enum ordinal as
 * the request code, and onActivityResult finishes the action after setup succeeds.
 */
package com.dorletec.android.iFlashcards;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorletec.android.iFlashcards.cardList.DBBrowserList;
import com.dorletec.android.iFlashcards.cardList.DeleteCardsListView;
import com.dorletec.android.iFlashcards.cardList.EditCardsListView;
import com.dorletec.android.iFlashcards.friends.FriendsListView;
import com.dorletec.android.iFlashcards.themes.Theme;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.android.EmailUtils;
import com.calvovel.system.OSUtils;

import org.json.JSONObject;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardManagementView extends ListActivity {
	public enum AccountRequestType {
		MY_ACCOUNT_SETUP_REQUEST_ACTIVITY,
		FRIENDS_LIST_SETUP_REQUEST_ACTIVITY,
		SYNC_SETUP_REQUEST_ACTIVITY
	}

	public static final int SELECTION_CREATE_CARDS = 1;
	public static final int SELECTION_EDIT_CARDS = 2;
	public static final int SELECTION_DELETE_CARDS = 3;
	public static final int SELECTION_TRANSFER_CARDS = 4;
	
/**
 * Starts this screen with no extras; it needs nothing from the caller.
 */
public static void launch(Context context) {
	Intent intent = new Intent(context, CardManagementView.class);
	context.startActivity(intent);
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	OSUtils.setupActionBarBackIfApplicable(this);
	
	try {
		setTitle("Card Management");
		
		setContentView(R.layout.cardmanagement);
		
		LinearLayout llMain = (LinearLayout)findViewById(R.id.cardmanagement_background);
		// Kept in a field because MyAdapter.getView reads it for the header text colour, so it
		// must be set before the adapter draws.
		theme = FlashcardsApp.getTheme(this);
		llMain.setBackgroundColor(theme.oddStripeBackground);

		// Must be loaded before generateData, which reads showLegacyOptions from it.
		prefs = FlashcardsApp.getFlashcardsPreferences(this);
		adapter = new MyAdapter(this, generateData());

		// Assign adapter to ListView
		setListAdapter(adapter);
	} catch (Exception x) {
		// Any failure here is shown as an alert, and the activity stays open with whatever was set
		// up so far.
		MyAlert.errorAlert(x, this);
	}
}
Theme theme;
MyAdapter adapter;
FlashcardsPrefs prefs;
private static final int SELECTION_EMAIL_CARDS = 5;
private static final int SELECTION_SYNC_CARDS_WITH_WEB = 10;
/**
 * Shares the value 10 with SELECTION_SYNC_CARDS_WITH_WEB, but permission request codes and row
 * item ids are compared in different methods, so the two never meet.
 */
private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 10;
private static final int SELECTION_BROWSE_CARDS_BY_ACCOUNT = 12;
private static final int MY_ACCOUNT_MANAGEMENT_SELECTION = 11;
private static final int FRIENDS_LIST_MANAGEMENT_SELECTION = 230;
public static final int SELECTION_DOWNLOAD_ALL = 13;

	/**
	 * Header rows carry itemid -1 and match no case in onListItemClick, so tapping them does
	 * nothing. The legacy rows appear only when showLegacyOptions is set. That shifts the
	 * positions of later rows, but not their ids.
	 */
	private ArrayList<TableRow> generateData() {
		ArrayList<TableRow> models = new ArrayList<TableRow>();
		models.add(new TableRow("Manage Cardsets"));
		models.add(new TableRow(android.R.drawable.ic_menu_add, "Create Cards", SELECTION_CREATE_CARDS));
		models.add(new TableRow(android.R.drawable.ic_menu_edit, "Edit Cards", SELECTION_EDIT_CARDS));
		models.add(new TableRow(android.R.drawable.ic_menu_delete, "Delete Cards", SELECTION_DELETE_CARDS));
		if(prefs.showLegacyOptions){
		models.add(new TableRow(android.R.drawable.ic_menu_directions, "Transfer Cards", SELECTION_TRANSFER_CARDS));
		}
		models.add(new TableRow(android.R.drawable.ic_menu_send, "Send Cards", SELECTION_EMAIL_CARDS));
		models.add(new TableRow("www.CalvoVel.com"));
		models.add(new TableRow(android.R.drawable.ic_menu_rotate, "Sync Cards with Web", SELECTION_SYNC_CARDS_WITH_WEB));
		models.add(new TableRow(android.R.drawable.ic_menu_mylocation, "My Account", MY_ACCOUNT_MANAGEMENT_SELECTION));
		models.add(new TableRow(android.R.drawable.ic_menu_myplaces, "Friends List", FRIENDS_LIST_MANAGEMENT_SELECTION));
		if(prefs.showLegacyOptions){
		models.add(new TableRow(android.R.drawable.ic_menu_share, "Browse Cards by Account", SELECTION_BROWSE_CARDS_BY_ACCOUNT));
		}
		models.add(new TableRow(android.R.drawable.ic_menu_gallery, "Download Cards", SELECTION_DOWNLOAD_ALL));
		
		return models;
	}

	/**
	 * Returns true only when the stored email is non-empty. Otherwise it starts account setup and
	 * returns false, leaving the follow-up to onActivityResult. Throws if the preferences lack a
	 * "calvovel" object.
	 */
	public static boolean checkForMyAccountSetup(Activity activity, AccountRequestType requestType) throws Exception {
		JSONObject json = FlashcardsApp.getPreferences(activity);
		json = json.getJSONObject("calvovel");
		String email = json.optString("email", "");
		if(email.length() == 0) {
			// The ordinal doubles as the request code, which onActivityResult maps back with
			// AccountRequestType.values().
			MyAccountView.launch(activity, requestType.ordinal());
			return false;
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);

		try {
			// The position indexes the same list the adapter shows, and the branch is chosen by
			// the row's itemid.
			TableRow row = adapter.modelsArrayList.get(position);
			switch (row.itemid) {
			case SELECTION_CREATE_CARDS:
				EditCardMetaView.launchActivity(-1, this);
				break;
			case SELECTION_EDIT_CARDS:
				EditCardsListView.launchActivity(this, "");
				break;
			case SELECTION_DELETE_CARDS:
				DeleteCardsListView.launchActivity(this, "");
				break;
			case SELECTION_TRANSFER_CARDS:
				Intent intent = new Intent(this, TransferCardsView.class);
				startActivity(intent);
				break;
			case SELECTION_EMAIL_CARDS:
				attemptEmailCards();
				break;
			case SELECTION_SYNC_CARDS_WITH_WEB:
				SyncViewWithWeb2.launchActivityWithAccountPrompt(this);
				break;
			case SELECTION_BROWSE_CARDS_BY_ACCOUNT:
			{
				// The field is prefilled with the account name last entered, or left empty if none
				// is stored.
				final EditText et = new EditText(this);
				JSONObject json = FlashcardsApp.getPreferences(this);
				String accountDefault = json.optString("lastAccountUsed", "");
				et.setText(accountDefault);
				MyAlert.promptForUserInput("Please enter account name:", null, "Cancel", "Ok", et, this, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							try {
								String name = et.getText().toString();
								JSONObject json = FlashcardsApp.getPreferences(CardManagementView.this);
								// The name is stored under lastAccountUsed before the browser
								// opens, so the next prompt shows it.
								json.put("lastAccountUsed", name);
								json = FlashcardsApp.getPreferences(CardManagementView.this);
								String accountDefault = json.optString("lastAccountUsed", "");
								Log.debug("input is: " + name);
								DBBrowserList.launchActivity(CardManagementView.this, name, null, "BROWSE BY ACCOUNT: select a set to download");
							} catch(Exception x) {
								// Failures inside the dialog are only logged, not shown to the
								// user.
								Log.warn(x);
							}
						}
					}
				});
			}
			break;
			case MY_ACCOUNT_MANAGEMENT_SELECTION:
				// A false result means setup has just been launched; onActivityResult opens the
				// card browser once setup returns RESULT_OK.
				if(checkForMyAccountSetup(this, AccountRequestType.MY_ACCOUNT_SETUP_REQUEST_ACTIVITY)) {
					CalvoVelAccountDetails details = FlashcardsApp.getCalvoVelAccountDetails(this);
					DBBrowserList.launchActivity(this, details.email, details.password, null, "MY CARDS: select a set to download");
				}
				break;
			case FRIENDS_LIST_MANAGEMENT_SELECTION:
				if(checkForMyAccountSetup(this, AccountRequestType.FRIENDS_LIST_SETUP_REQUEST_ACTIVITY)) {
					FriendsListView.launchActivity(this);
				}
				break;
			case SELECTION_DOWNLOAD_ALL:
				// Browses with no account name, unlike the per-account and my-cards entries above.
				DBBrowserList.launchActivity(this, null, true, "BROWSE: select a set to download");
				break;
			}
		} catch(Exception x) {
			MyAlert.errorAlert(x, this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The action-bar home button behaves like the back button; other menu items report
			// that they were not handled.
			case android.R.id.home:	onBackPressed(); return true;
		}
		return false;
	}

	void attemptEmailCards() {
		// Below API 23, storage permission is granted at install time, so no runtime request is
		// needed.
		if(Build.VERSION.SDK_INT < 23) {	// below Marshmallow
			emailCards();
		}
		else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// The answer arrives later in onRequestPermissionsResult under this request code;
				// emailCards does not run here.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
			} else {
				emailCards();
			}
		}
	}

	void emailCards() {
		try {
			// The cardsets are dumped to external storage first, and the resulting files are
			// attached to the send chooser. The subject carries today's date in the default
			// locale's format.
			List<File> filesEmailed = TransferCardsView.dumpToExternalStorage(false, this);
			EmailUtils.sendFiles("", "flashcards - " + DateFormat.getDateInstance().format(new Date()), "Backup or send.", filesEmailed, "Send cardsets...", "com.dorletec.android.iFlashcardsFree", this);
		} catch(Exception x) {
			MyAlert.errorAlert(x, this);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
			// A denial or an empty result array, which Android can return for an interrupted
			// request, simply does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				emailCards();
			}
			return;
		}
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Assumes requestCode is an ordinal passed by checkForMyAccountSetup or a similar caller.
		AccountRequestType type = AccountRequestType.values()[requestCode];
		// A cancelled or failed setup ends the flow silently.
		if(resultCode == Activity.RESULT_OK) {
			try {
				if(type == AccountRequestType.MY_ACCOUNT_SETUP_REQUEST_ACTIVITY) {
					CalvoVelAccountDetails details = FlashcardsApp.getCalvoVelAccountDetails(this);
					DBBrowserList.launchActivity(this, details.email, details.password, null, "MY CARDS: select a set to download");
				}
				else if(type == AccountRequestType.FRIENDS_LIST_SETUP_REQUEST_ACTIVITY) {
					FriendsListView.launchActivity(this);
				}
				else if(type == AccountRequestType.SYNC_SETUP_REQUEST_ACTIVITY) {
					SyncViewWithWeb2.launchActivity(this);
				}
			} catch(Exception x) {
				com.calvovel.system.MyAlert.errorAlert(x, this);
			}
		}
	}
	/**
	 * Inflates a fresh row on every call without reusing convertView. It picks the header layout
	 * or the icon-and-title layout from the row's isGroupHeader flag.
	 */
	class MyAdapter extends ArrayAdapter<TableRow> {

		private final Context context;
		/**
		 * Public so that onListItemClick can look up the tapped row by position.
		 */
		public final ArrayList<TableRow> modelsArrayList;

		public MyAdapter(Context context, ArrayList<TableRow> modelsArrayList) {

			super(context, R.layout.table_row, modelsArrayList);

			this.context = context;
			this.modelsArrayList = modelsArrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 1. Create inflater 
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 2. Get rowView from inflater
			View rowView = null;
			if (!modelsArrayList.get(position).isGroupHeader) {
				rowView = inflater.inflate(R.layout.table_row, parent, false);

				// 3. Get icon,title views from the rowView
				ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
				TextView titleView = (TextView) rowView.findViewById(R.id.item_title);

				// 4. Set the text for textView 
				imgView.setImageResource(modelsArrayList.get(position).icon);
				titleView.setText(modelsArrayList.get(position).title);
			} else {
				rowView = inflater.inflate(R.layout.table_group_header_item, parent, false);
				TextView header = (TextView) rowView.findViewById(R.id.header);
				header.setText(modelsArrayList.get(position).title);
				// Only header text takes the theme colour; item rows keep the colour from their
				// layout.
				header.setTextColor(theme.primaryText);
			}

			// 5. return rowView
			return rowView;
		}
	}

	/**
	 * One menu entry, either a tappable item with an icon and id, or a header.
	 */
	public class TableRow {
		public int icon;
		public String title;
		public int itemid;
		public boolean isGroupHeader;

		public TableRow(int icon, String title, int itemid) {
			this.icon = icon;
			this.title = title;
			this.itemid = itemid;
		}

		/**
		 * Headers get -1 for both the icon and the itemid; the icon is never read for them,
		 * because getView uses the header layout.
		 */
		public TableRow(String header) {
			this(-1, header, -1);
			isGroupHeader = true;
		}
	}
}
