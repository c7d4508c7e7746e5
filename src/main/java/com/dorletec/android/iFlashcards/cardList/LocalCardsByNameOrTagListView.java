/*
 * Lists the locally stored card sets of one folder level, filtered by the text in the search box.
 * Taps, long presses and menu choices lead to the screens that preview, study, edit, delete, sync
 * or search cards. The FlashcardsDatabase field is opened in onCreate and then read by
 * refreshDataList, the long-press delete, onResume and UpgraderTask. Each edit of the search box
 * and each onResume rebuild the row list through refreshDataList, and onResume first converts an
 * older storage layout when it finds one. Folder rows reopen this same activity with a longer
 * folder path, so each level has its own entry on the back stack.
 */
package com.dorletec.android.iFlashcards.cardList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorletec.android.iFlashcards.CardManagementView;
import com.dorletec.android.iFlashcards.CardsPreviewView;
import com.dorletec.android.iFlashcards.EditCardMetaView;
import com.dorletec.android.iFlashcards.FlashcardsApp;
import com.dorletec.android.iFlashcards.FlashcardsView;
import com.dorletec.android.iFlashcards.StudyStats;
import com.dorletec.android.iFlashcards.SyncViewWithWeb2;
import com.dorletec.android.iFlashcards.Tips;
import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.cardManager.CardSetHeader;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.system.android.FileUtils;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.android.EmailUtils;
import com.calvovel.android.sqlite3.SQLiteUtils;
import com.calvovel.json.JSONPrefs.JSONListActivity;
import com.calvovel.json.JSONPrefs.JSONSettingsActivity;
import com.calvovel.system.About;
import com.calvovel.system.MyDialogList;
import com.calvovel.system.OSUtils;
import com.calvovel.system.ProgressThread;
import com.calvovel.system.WebviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalCardsByNameOrTagListView extends CardListTableView {

	/**
	 * The Menu.FIRST offsets are the ids of the options-menu items; MENU_CONTENT_SEARCH takes
	 * offset 4, which sits between card management and study stats.
	 */
	public static final int MENU_SETTINGS = Menu.FIRST;
	public static final int MENU_TEST_MODE = Menu.FIRST+1;
	public static final int MENU_CREATE_CARDS = Menu.FIRST+2;
	public static final int MENU_CARD_MANAGEMENT = Menu.FIRST+3;
	public static final int MENU_STUDY_STATS = Menu.FIRST+5;
	public static final int MENU_HELP_MENU = Menu.FIRST+6;
	public static final int MENU_ABOUT = Menu.FIRST+7;
	public static final int MENU_PURCHASE_PRO = Menu.FIRST+8;
	public static final int MENU_SYNC_CARDS = Menu.FIRST+9;
	public static final int MENU_CONTENT_SEARCH = Menu.FIRST+4;
	
	/**
	 * The codes from here on are row codes for the MyDialogList pop-ups or extra options items;
	 * each switch below compares only against the codes added to its own list or menu.
	 */
	public static final int MENU_MULTIPLE_CHOICE = 100;
	public static final int MENU_TIPS = 20;	
	public static final int MENU_DEBUG = 100;
	public static final int MENU_VERSION_HISTORY = 2000;
	public static final int MENU_HELP_ITEM = 2001;
	public static final int MENU_DEBUG_EMAIL_LOCAL_DATABASE = 100 + 10;
	
	public static final int MENU_PREVIEW = 200;
	public static final int MENU_VOCAB = 250;
	public static final int MENU_VOCAB_NORMAL = 1000;
	public static final int MENU_VOCAB_SWAPPED = 1001;
	public static final int MENU_VOCAB_RANDOM = 1002;
	
	public static final int MENU_SKIM = 300;
	public static final int MENU_MEDIUM = 400;
	public static final int MENU_TEST = 500;
	public static final int MENU_THOROUGH = 600;
	public static final int MENU_TEST_MODE_SHORTCUT = 900;
	
	public static final int MENU_EDIT_CARDSET = 700;
	
	//context menus
	public static final int MENU_DELETE_CARDSET = 800;
	
    /**
     * Opened once in onCreate and shared by list refreshes, deletes, the layout check in onResume
     * and UpgraderTask; searchCards and the debug e-mail item create their own instances instead.
     */
    FlashcardsDatabase db;
    
    /**
     * Called when the activity is first created. 
     * This is where you should do all of your normal static set up: 
     * create views, bind data to lists, and so on. 
     * This method is passed a Bundle object containing the activity's previous state, 
     * if that state was captured.
     * Always followed by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
            // A non-empty folder path means this is a subfolder screen, so the action-bar back
            // arrow is enabled and the path becomes the title. onOptionsItemSelected handles that
            // arrow as android.R.id.home.
            if (folders.length() > 0) {
    			OSUtils.setupActionBarBackIfApplicable(this);
            	setTitle(folders);
            }
            	
        	// Every edit of the search box reruns refreshDataList, which queries db; db is opened
        	// a few lines below, before the screen can take input.
        	searchText.addTextChangedListener(new MyTextWatcher());
            
            Log.debug("CREATE FINISHED ON LOCAL CARDS");
    		db = new FlashcardsDatabase(this);
    		db.open();
            
    		myList.clear();
    		ListView lv = (ListView) findViewById(android.R.id.list);
    		// A long press opens the action pop-up only for real card-set rows: a positive
    		// database id, not a folder and not a more-results row. Folder rows and the header
    		// rows added by refreshDataList return false, so the long press is left unconsumed.
    		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    			@Override
    			public boolean onItemLongClick(AdapterView<?> parent, View view,
    					int pos, long id) {
    				final CardListItem theItem = myList.get(pos);
    				if (theItem.dbid > 0 && !theItem.isFolder && !theItem.isMoreResults) {
    					final MyDialogList itemsList = new MyDialogList();
    					itemsList.add("Preview", MENU_PREVIEW);
    					itemsList.add("Multiple Choice", MENU_MULTIPLE_CHOICE);
    					itemsList.add("Vocab" + " \u25B8", MENU_VOCAB);
    					itemsList.add("Test Mode" + " \u25B8", MENU_TEST_MODE_SHORTCUT);
    					itemsList.add("Edit Card Set", MENU_EDIT_CARDSET);
    					itemsList.add("Delete Card Set", MENU_DELETE_CARDSET);

    					AlertDialog.Builder builder = new AlertDialog.Builder(LocalCardsByNameOrTagListView.this);
    					builder.setTitle("Select an option");
    					builder.setItems(itemsList.toItemSequence(),
    							new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog,
    										int item) {
    									try {
    										// The tapped row index is mapped back to the code it
    										// was added with, so the switch does not depend on the
    										// display order of the items above.
    										int selectedItem = itemsList.getContextFromRow(item);
    										switch (selectedItem) {
    										case MENU_PREVIEW:
    											CardsPreviewView.launchIntentFromLocalDB(theItem.dbid, false, LocalCardsByNameOrTagListView.this);
    											break;
    										case MENU_MULTIPLE_CHOICE:
    											// Multiple choice uses the four-argument launch with
    											// the flag set to true, whereas rowSelected passes
    											// false for a normal study session.
    											FlashcardsView.launchActivity(theItem.dbid + "", theItem.tags, true, LocalCardsByNameOrTagListView.this);
    											break;
    										case MENU_EDIT_CARDSET:
    											// Editing passes the existing set's id; the Create
    											// Cards menu item calls the same method with -1
    											// instead.
    											EditCardMetaView.launchActivity(theItem.dbid, LocalCardsByNameOrTagListView.this); 
    											break;
    										case MENU_DELETE_CARDSET:
    											// Deletion only runs on the positive button. The
    											// list is then rebuilt so the removed set disappears
    											// at once.
    											MyAlert.twoButtonAlert2("Delete Cards?", "Are you sure you want to delete \"" + theItem.fileName + "\" in this list? This action can't be undone.", "Cancel", "DELETE!", LocalCardsByNameOrTagListView.this, new DialogInterface.OnClickListener() {
    												public void onClick(DialogInterface dialog, int which) {
    													try {
    														Log.debug("delete click " + which);
    														if (which == DialogInterface.BUTTON_POSITIVE) {
    															db.deleteCards(theItem.dbid);
    															refreshDataList();
    														}

    													} catch (Exception e) {
    														MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);
    													}
    												}
    											} );
    											break;		

    										case MENU_TEST_MODE_SHORTCUT:
    											showTestModeShortcutDialog(theItem.dbid, theItem.tags);
    											break;		

    										case MENU_VOCAB:
    											doVocabMenu(theItem.dbid);
    											break;		
    											
    										default:

    											break;
    										}
    									} catch (Exception e) {
    										MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);									}
    								}
    							});
    					AlertDialog ad = builder.create();
    					ad.show();
    					return true;
    				}
    				return false;
    			}
    		});
        } catch (Exception e) {
        	MyAlert.errorAlert(e, this);
        }
    }

	/**
	 * Asks how question and answer are ordered and starts a study session of one card set. The
	 * three launches differ only in the fifth argument, "no", "yes" or "random", with empty tags
	 * and a null third argument. The test-mode shortcut does the reverse: it fills the third
	 * argument and leaves the fifth null.
	 */
	private void doVocabMenu(final int cardsetID) {
		final MyDialogList itemsList = new MyDialogList();
		itemsList.add("Normal", MENU_VOCAB_NORMAL);
		itemsList.add("Swapped", MENU_VOCAB_SWAPPED);
		itemsList.add("Random", MENU_VOCAB_RANDOM);
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalCardsByNameOrTagListView.this);
		builder.setTitle("Vocab swap question and answer:");
		builder.setItems(itemsList.toItemSequence(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						try {
							switch (itemsList.getContextFromRow(item)) {
							case MENU_VOCAB_NORMAL:
								FlashcardsView.launchActivity(cardsetID + "", "", null, false, "no", LocalCardsByNameOrTagListView.this);
								break;
							case MENU_VOCAB_SWAPPED:
								FlashcardsView.launchActivity(cardsetID + "", "", null, false, "yes", LocalCardsByNameOrTagListView.this);
								break;
							case MENU_VOCAB_RANDOM:
								FlashcardsView.launchActivity(cardsetID + "", "", null, false, "random", LocalCardsByNameOrTagListView.this);
								break;						
							}
						} catch (Exception e) {
							MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);									}
					} 
				} );
		AlertDialog ad = builder.create();
		ad.show();
	}
    
    /**
     * Offers four quick test modes for one card set. The chosen mode name ("skim", "medium",
     * "test" or "thorough") goes to FlashcardsView as the third argument, together with the set's
     * tags.
     */
    private void showTestModeShortcutDialog (final int databaseId, final String tags) {
		final MyDialogList itemsList = new MyDialogList();
		itemsList.add("Skim", MENU_SKIM);
		itemsList.add("Medium", MENU_MEDIUM);
		itemsList.add("Test", MENU_TEST);
		itemsList.add("Thorough", MENU_THOROUGH);


		AlertDialog.Builder builder = new AlertDialog.Builder(LocalCardsByNameOrTagListView.this);
		builder.setTitle("Select a quick test mode:");
		builder.setItems(itemsList.toItemSequence(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						try {
							int selectedItem = itemsList.getContextFromRow(item);
							switch (selectedItem) {
							case MENU_SKIM:
								FlashcardsView.launchActivity(databaseId + "", tags, "skim", false, null, LocalCardsByNameOrTagListView.this);
								break;
							case MENU_MEDIUM:
								FlashcardsView.launchActivity(databaseId + "", tags, "medium", false, null, LocalCardsByNameOrTagListView.this);
								break;
							case MENU_TEST:
								FlashcardsView.launchActivity(databaseId + "", tags, "test", false, null, LocalCardsByNameOrTagListView.this);
								break;
							case MENU_THOROUGH:
								FlashcardsView.launchActivity(databaseId + "", tags, "thorough", false, null, LocalCardsByNameOrTagListView.this);
								break;
							}
						} catch (Exception e) {
							MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this); }
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
    }
    
    
	/**
	 * Studies all card sets currently listed in one session, using the current search text as the
	 * tags argument.
	 */
	@Override
	public void rightButtonClicked() {
		try {
		// Collects the ids of all non-folder rows with a positive id as a space-separated string;
		// rows for ids 3 and 7 plus a folder row give "3 7 " with a trailing space. Header rows
		// fail the same test and are skipped.
		String cardsetIDList = "";
		for (CardListItem cl: myList) {
			if (!cl.isFolder && cl.dbid > 0)
				cardsetIDList += cl.dbid + " ";
		}
		// An empty string means the list holds no card-set rows, as in an empty folder or a search
		// with no hits, so the user gets an alert instead.
		if (cardsetIDList.length() > 0) {
			FlashcardsView.launchActivity (cardsetIDList, searchText.getText().toString(), false, this);
		} else {
			MyAlert.okAlert("There are no card sets in the list.", this);
		}
		} catch (Exception e) {
			MyAlert.errorAlert(e, this);
		}
	}

	/**
	 * Starts a new instance of this screen for the given folder path, stored under the "folders"
	 * extra. rowSelected calls this to open a subfolder, so Back returns to the parent level.
	 */
	public static void launchActivity(Context context, String masterString) {
		Intent i = new Intent(context, LocalCardsByNameOrTagListView.class);
		i.putExtra("folders", masterString);

		context.startActivity(i);
	}
    /**
     * Opens the selected folder, or starts the selected card set in preview
     * or study mode depending on the test mode preference.
     */
	@Override
	public void rowSelected(int pos) {
		try {
			CardListItem theItem = myList.get(pos);
			if (theItem.isFolder) {
				launchActivity(this,  getNewFolderPath(folders, theItem.fileName));
			} else {
				// Non-folder rows without a positive id, such as the header rows, do nothing when
				// tapped.
				if (theItem.dbid > 0) {
					// The "testMode" preference decides the action: preview mode opens the card
					// preview for the set, and any other mode starts a study session with the
					// set's tags.
					if (CardManager.getTestModeFromString(FlashcardsApp.getPreferences(this).getString("testMode")) == CardManager.eTestMode.preview) { 
						CardsPreviewView.launchIntentFromLocalDB(theItem.dbid, false, this);	
					} else {
						FlashcardsView.launchActivity(theItem.dbid + "", theItem.tags, false, this);
					}
				}
			}
		} catch (Exception e) {
			MyAlert.errorAlert(e, this); }
	}

	/**
	 * Rebuilds myList from the database and then tells the adapter to redraw.
	 */
	@Override
	public void refreshDataList() throws Exception{
		myList.clear();
		
		// The sort order is read from the "sortMode" preference on each refresh, so a changed
		// setting shows on the next rebuild.
		FlashcardsDatabase.eSortMode sortMode = FlashcardsDatabase.getSortModeFromString(FlashcardsApp.getPreferences(this).getString("sortMode"));
		// This local hides the inherited folders field; the search scope comes from
		// getFoldersToSearch.
		String folders = getFoldersToSearch();
		myList = db.getCardFileListMatchingNameOrTags (searchText.getText().toString(), sortMode, folders);

		Boolean isMoreResults = false;
		// Both extra rows are inserted at index 0, so the later one ends up on top: header text
		// first, then the folder row, then the matching card sets. A path "Spanish,Verbs" shows as
		// "Folder: Spanish > Verbs".
		if (folders != null && folders.length() > 0) {
			CardListItem cl = new CardListItem(false, isMoreResults);
			cl.fileName = "Folder: " + folders.replaceAll(",", " > ");
			myList.add(0, cl);
		}

		if (headerItemText != null) {
			CardListItem cl = new CardListItem(false, isMoreResults);
			cl.fileName = headerItemText;
			myList.add(0, cl);
		}
		
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Runs on every return to this screen. With the new layout the list is requeried, so it
		// reflects edits, deletions and syncs made on other screens.
		super.onResume();

		try {
			// A missing auxCardInfo table means the old storage layout is still in place. The
			// conversion runs in UpgraderTask behind a progress dialog, and that task refreshes
			// the list when it finishes.
			if (!SQLiteUtils.doesTableExist(db.db, "auxCardInfo")) {
				UpgraderTask upTask = new UpgraderTask(this, "Setting Up", "This could take a minute...");
				upTask.startProgressThread();
			} else {
				// This runs on each resume once the new layout exists, before the list is queried.
				db.upgradePastIndividualCards();
				refreshDataList();
				
				// An empty version string is replaced by "xx", so the tip id still has a version
				// part and the What's New prompt stays keyed per version.
				String currentVersion = OSUtils.getAppVersion(this);
				if (currentVersion.equals("")) currentVersion = "xx";
				String currentVersionTipID = Tips.TIP_APP_VERSION + currentVersion;

				// The first launch shows only the welcome prompt. It also marks the current
				// version's tip as seen, so What's New does not follow right after it. Later, each
				// version id not yet marked shows What's New once.
				if (FlashcardsApp.shouldShowTip(Tips.TIP_HOW_TO_ACCESS_TIPS, this)) {
					FlashcardsApp.markTipViewed(Tips.TIP_HOW_TO_ACCESS_TIPS, this);
					FlashcardsApp.markTipViewed(currentVersionTipID, this);
					com.calvovel.system.MyAlert.Options options = new com.calvovel.system.MyAlert.Options();
					options.title = "Welcome";
					options.msg = "To see tips for using this app, click the button below or select the menu button and choose Help -> Show Tips";
					options.cancelButton = new com.calvovel.system.MyAlert.Options.Button("Cancel", 1);
					options.positiveButton = new com.calvovel.system.MyAlert.Options.Button("Show Tips", 2);
					com.calvovel.system.MyAlert.showAlert(options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Command 2 is the positive button. Command 1 (Cancel) has no case and
							// just closes the alert.
							switch (com.calvovel.system.MyAlert.getCommandFromButton(which)) {
							case 2:
								showLocalHTMLFile("tips.html");
								break;
							}
						} 
					} , this);
				} else  if (FlashcardsApp.shouldShowTip(currentVersionTipID, this)) {
					FlashcardsApp.markTipViewed(currentVersionTipID, this);
					com.calvovel.system.MyAlert.Options options = new com.calvovel.system.MyAlert.Options();
					options.title = "What's New?";
					options.msg = "Version: " + currentVersion + "\n\nSee what's new in this version. Click the button below or select the menu button and choose Help -> Version History";
					options.cancelButton = new com.calvovel.system.MyAlert.Options.Button("Cancel", 1);
					options.positiveButton = new com.calvovel.system.MyAlert.Options.Button("Version History", 2);
					com.calvovel.system.MyAlert.showAlert(options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (com.calvovel.system.MyAlert.getCommandFromButton(which)) {
							case 2:
								showLocalHTMLFile("version_history.html");
								break;
							}
						} 
					} , this);
			}
				
			}
		} catch (Exception e) {
			// Failures here are only logged, not shown, so an error in the layout check, the
			// refresh or the tips does not interrupt showing the screen.
			Log.warn(e);
		}

		Log.debug("reload our settings here");
	}
	

	   /**
     * Initialize the contents of the Activity's standard options menu. 
     * You should place your menu items in to menu.
     * This is only one time: the first time the menu is requested. 
     * 
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	Log.debug("options menu created");
    	MenuItem menuItem;
    	menuItem = menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
    	menuItem.setIcon(android.R.drawable.ic_menu_preferences);
    	menuItem = menu.add(Menu.NONE, MENU_TEST_MODE, Menu.NONE, "Test Mode");
    	menuItem.setIcon(android.R.drawable.ic_menu_agenda);	
		// Create and Sync go on the action bar when there is room; the other items stay in the
		// overflow menu.
		menuItem = menu.add(Menu.NONE, MENU_CREATE_CARDS, Menu.NONE, "Create Cards");
		menuItem.setIcon(android.R.drawable.ic_menu_add);	
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menuItem = menu.add(Menu.NONE, MENU_SYNC_CARDS, Menu.NONE, "Sync");
		menuItem.setIcon(android.R.drawable.ic_menu_rotate);	
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
    	menuItem = menu.add(Menu.NONE, MENU_CARD_MANAGEMENT, Menu.NONE, "Card Management");
    	menuItem.setIcon(android.R.drawable.ic_menu_agenda);
    	menuItem = menu.add(Menu.NONE, MENU_CONTENT_SEARCH, Menu.NONE, "Content Search");
    	menuItem.setIcon(android.R.drawable.ic_menu_search);
    	menuItem = menu.add(Menu.NONE, MENU_STUDY_STATS, Menu.NONE, "Study Stats");
    	menuItem = menu.add(Menu.NONE, MENU_HELP_MENU, Menu.NONE, "Help" + " \u25B8");
    	menuItem.setIcon(android.R.drawable.ic_menu_help);
    	// The purchase item is only added in the free build.
    	if (FlashcardsApp.isFree(this)) {
    		menuItem = menu.add (Menu.NONE, MENU_PURCHASE_PRO, Menu.NONE, "Purchase Pro App");
    	}
    	// The e-mail-database item appears only when debugEnabled is set. If reading those
    	// preferences fails, the error is logged and the menu still opens.
    	try {
    		if (FlashcardsApp.getFlashcardsPreferences(this).debugEnabled) {
    			menuItem = menu.add(Menu.NONE, MENU_DEBUG_EMAIL_LOCAL_DATABASE, Menu.NONE, "Email Local Database");
    		}

    	} catch (Exception e) {
    		Log.warn(e);
    	}
    	return true;
    }
    
    /**
     * Called when an options menu item is selected. 
     * This is called after the selected item has been created. 
     * 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try {
    		Log.debug("options menu item selected " + item.getItemId());
    		switch (item.getItemId()) {
    		// Home is the action-bar back arrow, which onCreate enables for subfolder screens.
    		case android.R.id.home:
    			onBackPressed();
    			return true;
    		case MENU_TEST_MODE:
    			// The test-mode list editor takes its choices from the "list" of the first entry
    			// in the preferences format's "settings" array, so that entry must remain the
    			// test-mode setting.
    			JSONListActivity.startIntent("Test Mode", "testMode", FlashcardsApp.getPreferences(this), FlashcardsApp.getPreferencesFormat(this).getJSONArray("settings").getJSONObject(0).getJSONArray("list"), this);
    			return true;
    		case MENU_CARD_MANAGEMENT:
    			CardManagementView.launch(this);
    			return true;
    			
    		case MENU_CONTENT_SEARCH:
    			// The free build only offers the market page here. Otherwise the typed word must
    			// be at least two characters long: "a" is refused, while "an" runs searchCards.
    			if (FlashcardsApp.isFree(this)) {
    				MyAlert.twoButtonAlert2("Content Search", "The ability to search all card sets for a particular word is available in the paid version.", "Cancel", "Get Paid Version", LocalCardsByNameOrTagListView.this, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						if (which == DialogInterface.BUTTON_POSITIVE) {
    							try {
    								OSUtils.showAllMyMarketApps(LocalCardsByNameOrTagListView.this);
    							} catch (Exception e) {
    								MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);
    							}
    						}
    					}
    				});
    			} else {
	    			EditText et = new EditText(this);
	    			MyAlert.promptForUserInput("Search", null, "Cancel", "Search", et, this, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					if (which == DialogInterface.BUTTON_POSITIVE) {
	    						try {
	    	    	    			String searchWord = et.getText().toString();
	    	    	    			if (searchWord.length() <= 1) {
	    	    	    				MyAlert.okAlert("Search length must be greater than 1.", LocalCardsByNameOrTagListView.this);
	    	    	    			} else {
	    	    	    				searchCards(searchWord);
	    	    	    			}
	    						} catch (Exception e) {
	    							MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this); 
	    						}
	    					}
	    				}
	    			} );
    			
    			}
    			return true;
    		case MENU_STUDY_STATS:
    			pushStudyStatsActivity (this);
    			return true;
    			
    		case MENU_SETTINGS:
    			JSONSettingsActivity.startIntent("Settings", FlashcardsApp.getPreferences(this), FlashcardsApp.getPreferencesFormat(this), this);
    			return true;
    		case MENU_CREATE_CARDS:
    			// -1 is passed in place of an existing card-set id, which the Edit Card Set action
    			// supplies.
    			EditCardMetaView.launchActivity(-1, this);
    			return true;
    		case MENU_PURCHASE_PRO:
    			OSUtils.showParticularMarketApp("com.dorletec.android.iFlashcards", this);
    			return true;
    		case MENU_SYNC_CARDS:
    			SyncViewWithWeb2.launchActivityWithAccountPrompt(this);
    			return true;
    		case MENU_DEBUG:
    			return true;
    		// Copies the database file into the app's external cache directory as database.db and
    		// passes it to EmailUtils.sendFiles. The local FlashcardsDatabase hides the field and
    		// is created here only to locate the file.
    		case MENU_DEBUG_EMAIL_LOCAL_DATABASE:
    			
    			List<File> files = new ArrayList<File>();
    			FlashcardsDatabase db = new FlashcardsDatabase(this);
    			File outputFile = new File(this.getExternalCacheDir(), "database.db");
    			FileUtils.copyFile(db.getDatabaseFile(), outputFile);
    			files.add(outputFile);
    			EmailUtils.sendFiles("developer@mail.example", "local flashcards database", "database", files, "Send files", "com.dorletec.android.iFlashcardsFree", this);
    			return true;
    		case MENU_HELP_MENU:
    			showHelpMenu();
    			return true;
    			
    		// Returning false tells Android the item was not handled here.
    		default:
    			return false;  
    		}
    	} catch (Exception e) {
    		MyAlert.errorAlert(e, this);
    	}
    	// Reached only after an exception, which has already been shown to the user as an alert.
    	return false;
    }
    
    /**
     * Opens an HTML file from the app's assets in WebviewActivity. The help pop-up and the
     * onResume prompts both use it for tips and version history.
     */
    public void showLocalHTMLFile(String htmlFilename) {
		WebviewActivity.WebActivityOptions options = new WebviewActivity.WebActivityOptions();
		options.localAssetFile(htmlFilename, "");
		WebviewActivity.launch(options, this);
    }
    
    /**
     * Help pop-up. The About title depends on whether this is the free build, and Help opens the
     * full help page in an external browser through ACTION_VIEW.
     */
    private void showHelpMenu() {
		final MyDialogList itemsList = new MyDialogList();
		itemsList.add("Show Tips", MENU_TIPS);
		itemsList.add("Version History", MENU_VERSION_HISTORY);
		itemsList.add("Help", MENU_HELP_ITEM);
		itemsList.add("About", MENU_ABOUT);

		AlertDialog.Builder builder = new AlertDialog.Builder(LocalCardsByNameOrTagListView.this);
		builder.setTitle("Select an option:");
		builder.setItems(itemsList.toItemSequence(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						try {
							switch(itemsList.getContextFromRow(item)) {
							case MENU_ABOUT:
				    			if (FlashcardsApp.isFree(LocalCardsByNameOrTagListView.this)) About.about("Sample Flashcards Free", LocalCardsByNameOrTagListView.this);
				    			else About.about("Sample Flashcards", LocalCardsByNameOrTagListView.this);
				    			break;
							case MENU_TIPS:
				    			showLocalHTMLFile("tips.html");
								break;
							case MENU_VERSION_HISTORY:
								showLocalHTMLFile("version_history.html");
								break;
							case MENU_HELP_ITEM:
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help.example/flashcards/help/fullhelp.php"));
				    			startActivity(browserIntent);
								break;
							}
						} catch (Exception e) {
							MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);									}
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
    }

    
    /**
     * Static, so it needs only a Context: it reads stats through FlashcardsApp.getDatabase rather
     * than this screen's db field, renders them as HTML and shows that in WebviewActivity.
     */
    public static void pushStudyStatsActivity(Context context) {
		SQLiteDatabase db = FlashcardsApp.getDatabase(context);
		StudyStats stats = StudyStats.getStudyStats(db);
		String html = StudyStats.buildHTMLString(stats);
		WebviewActivity.WebActivityOptions options = new WebviewActivity.WebActivityOptions();
		options.html = html;
		options.title = "Study Stats";
		WebviewActivity.launch(options, context);
    }
    
    /**
     * Searches card text across all sets and shows every hit in one preview document instead of
     * opening a card set by id.
     */
    public void searchCards(String searchText) throws Exception {
    	StringBuilder sb = new StringBuilder();
    	Map<Integer, CardSetHeader> cardSetHeaderMap = new HashMap<Integer, CardSetHeader>();
		// A separate database instance is opened here and closed before any alert or screen is
		// shown.
		FlashcardsDatabase db = new FlashcardsDatabase(this);
    	db.open();
    	List<Card> cardList = db.getCardsLike(searchText);
    	for (Card card: cardList) {
    		// Headers are cached by card-set id so each set is fetched only once; ten hits from
    		// two sets cost two header lookups.
    		if (!cardSetHeaderMap.containsKey(card.cardsetDatabaseID)) {
    			cardSetHeaderMap.put(card.cardsetDatabaseID, db.getCardSetHeader(card.cardsetDatabaseID));
    		}
    	}

    	db.close();

    	if (cardList.size() == 0) {
	    	MyAlert.okAlert("No results found.", this);
    	} else {
    		// Each hit becomes a question block led by the set's file name in italics, followed by
    		// the answer. The answer is wrapped in answer tags only when it contains a line break;
    		// otherwise it is appended bare. Both sides get the search word highlighted.
    		sb = new StringBuilder();
    		for (int i=0; i < cardList.size(); i++) {
    			Card card = cardList.get(i);
		    	sb.append("<question>\n");
		    	sb.append("<span style='font-style: italic;'>" + cardSetHeaderMap.get(card.cardsetDatabaseID).fileName + "</span>\n\n");
		    	sb.append(hilightWord(card.getQuestion(), searchText));
		    	sb.append("</question>");
		    	sb.append("\n");
		    	
		    	boolean isMultiLineAnswer = (card.getAnswer().contains("\n") || card.getAnswer().contains("\r"));
		    	
		    	if (isMultiLineAnswer) sb.append("<answer>\n");
		    	sb.append(hilightWord(card.getAnswer(), searchText));
		    	if (isMultiLineAnswer) sb.append("</answer>");
		    	sb.append("\n\n");
    		}
    		
    		// The assembled markup goes to launchWithRaw rather than a database id.
    		CardsPreviewView.launchWithRaw(sb.toString(), false, this);
    	}
    }
    

    /**
     * Wraps every case-insensitive occurrence of whatWord in s with a highlight div.
     */
    public String hilightWord(String s, String whatWord) {
    	// Both strings are upper-cased with Locale.US only to find matches; the output slices the
    	// original s at the same positions, so its casing is kept. For s "Cat scatter" and word
    	// "cat", the match at 0 wraps "Cat" and index moves to 3. The next match at 5 appends " s"
    	// and wraps "cat", then the loop ends by appending "ter".
    	String moddedS = s.toUpperCase(Locale.US);
    	String moddedSearchWord = whatWord.toUpperCase(Locale.US);
    	StringBuilder sb = new StringBuilder();
    	int index = 0;
    	while (true) {
    		int iWordToHilight = moddedS.indexOf(moddedSearchWord, index);
    		if (iWordToHilight == -1) {
    			sb.append(s.substring(index));
    			break;
    		} else {
    			sb.append(s.substring(index, iWordToHilight));
    			sb.append("<div class='searchHilight'>");
    			sb.append(s.substring(iWordToHilight, iWordToHilight + whatWord.length()));
    			sb.append("</div>");
    			// whatWord must be non-empty, because index advances by its length; each match
    			// therefore moves the search past the text just wrapped.
    			index = iWordToHilight + whatWord.length();
    		}
    	}
    	return sb.toString();
    }

    /**
     * Saves our settings prefs to disk.
     * 
     */
    @Override
   	public void onPause () {
    	super.onPause();

        try {
    		// Android finishes this screen's onPause before a newly started screen resumes, so the
    		// prefs are on disk before that screen starts. A write failure is shown as an alert.
    		FlashcardsApp.writePrefs (this);
    	} catch (Exception e) {
    		MyAlert.errorAlert(e, this);
    	}
    }
    

    /**
     * Starts the sync view once the account setup activity returns successfully.
     * 
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// requestCode is read as an ordinal of CardManagementView.AccountRequestType, so any
    	// request started from here must use that ordinal as its code. Only
    	// SYNC_SETUP_REQUEST_ACTIVITY with RESULT_OK goes on to the sync screen; other results are
    	// ignored.
    	CardManagementView.AccountRequestType requestType = CardManagementView.AccountRequestType.values()[requestCode];
    	if (resultCode == RESULT_OK) {
    		try {
    			switch(requestType) {
    			case SYNC_SETUP_REQUEST_ACTIVITY:
    				SyncViewWithWeb2.launchActivity(LocalCardsByNameOrTagListView.this);
    				break;
                default:
                	break;
   			}
    		} catch (Exception e) {
    			com.calvovel.system.MyAlert.errorAlert(e, this); }
    	}
    }
    

	/**
	 * Converts the old storage layout behind the progress dialog that onResume starts. run hands
	 * "success" or the caught exception to postResult or postException, and onResult handles the
	 * outcome.
	 */
	class UpgraderTask extends ProgressThread {
		public UpgraderTask(Context context, String title, String msg) {
			super(context, title, msg);
		}

		@Override
		public void onResult(String result, boolean isException) {
			try {
				// After a conversion onResume finds auxCardInfo, refreshes the list and shows the welcome.
				if (SQLiteUtils.doesTableExist(db.db, "auxCardInfo")) onResume(); else refreshDataList();
			} catch (Exception e) {
				com.calvovel.system.MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);
			}
		}

		@Override
		public void run () {
			try {
				// The conversion to individual cards runs first, followed by the same follow-up
				// step that onResume runs once the new layout exists.
				db.updateToIndividualCards();
				db.upgradePastIndividualCards();
				postResult("success");
			} catch (Exception e) {
				postException(e);
			}


		}
	
	}

    
    /**
     * Only afterTextChanged acts: every edit reruns the full database query through
     * refreshDataList and shows any error as an alert, while the other two callbacks are empty.
     */
    class MyTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        	try {
        		Log.debug("text changed " + s);
                refreshDataList();
        	} catch (Exception e) {
        		MyAlert.errorAlert(e, LocalCardsByNameOrTagListView.this);
        		}
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 	    }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
       }
    }
	
}
