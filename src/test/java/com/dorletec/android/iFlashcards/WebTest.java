/*
 * Robolectric tests of the app's web features (account login, friends, browsing and downloading
 * shared sets, and two-way sync) against FlashcardsWebService running in the same process. setUp
 * adds two accounts, starts the service on a port the system picks, passes its address through the
 * "flashcards.website" system property and then launches the card list; tearDown stops the service
 * and clears the property. Each test loads the service's sets through serviceSets, walks the
 * screens with the Screen helpers and checks rows, dialog text and the local cards and auxCardInfo
 * tables. The service numbers sets from one counter, in the order they are loaded or saved.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovel.android.sqlite3.SQLiteUtils;
import com.dorletec.android.iFlashcards.cardList.DBBrowserList;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;
import com.dorletec.android.iFlashcards.friends.FriendAddView;
import com.dorletec.android.iFlashcards.friends.FriendsListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import webservice.FlashcardsWebService;

/** The web jobs against the stand-in service, started on a free port of 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	FlashcardsWebService service;
	Activity list;
	SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for any free port; getPort reads back the chosen one so the website property
		// can point at it.
		service = new FlashcardsWebService("127.0.0.1", 0);
		service.addAccount("me@example.com", "secret");
		service.addAccount("pal@example.com", "palpass");
		service.start();
		// Set before the list is launched, so the app starts with the running service's address in
		// place.
		System.setProperty("flashcards.website", "http://127.0.0.1:" + service.getPort());
		Screen.reset();
		list = Screen.launch();
		db = FlashcardsApp.getDatabase(list);
	}

	@After
	public void tearDown() {
		// Stopping frees the port, and clearing the property leaves no address behind for the next
		// test.
		service.stop();
		System.clearProperty("flashcards.website");
	}

	/** Sets held by the service, as when it starts with them. */
	void serviceSets(String json) throws Exception {
		File file = File.createTempFile("sets", ".json");
		// Every single quote becomes a double quote, so callers write the JSON with single quotes.
		// Each call adds its sets to those already held, with ids following the last one given.
		Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		service.loadSets(file.getPath());
	}

	static String set(String owner, String name, boolean isPrivate) {
		// The set has tags "t", description "d" and one card named after the set: set(..., "Mine",
		// ...) gives question "Mine q" and answer "Mine a".
		return "{'owner':'" + owner + "','fileName':'" + name + "','tags':'t','description':'d','private':" + isPrivate
				+ ",'cardlist':[{'question':'" + name + " q','answer':'" + name + " a','hint':''}]}";
	}

	void signIn() throws Exception {
		// Puts the credentials of the first account from setUp into the "calvovel" preference, for
		// tests that need an account without going through My Account.
		JSONObject account = FlashcardsApp.getPreferences(list).getJSONObject("calvovel");
		account.put("email", "me@example.com");
		account.put("password", "secret");
	}

	CardManagementView management() throws Exception {
		// Card Management opens from the list's options menu.
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_CARD_MANAGEMENT);
		return Screen.next(list);
	}

	List<String> rows(Activity activity) {
		return Screen.rows((ListView) activity.findViewById(android.R.id.list));
	}

	int count(String sql) {
		return SQLiteUtils.simpleQueryForInt(db, sql);
	}

	@Test
	public void myAccountLogsInAndListsItsOwnSets() throws Exception {
		serviceSets("[" + set("me@example.com", "Mine", true) + "," + set("pal@example.com", "Theirs", false) + "]");
		CardManagementView management = management();
		Screen.tapRow(management, "My Account");
		MyAccountView account = Screen.next(management);
		((EditText) account.findViewById(R.id.my_email)).setText("me@example.com");
		((EditText) account.findViewById(R.id.my_password)).setText("wrong");
		// Menu item 1 logs in; the wrong password gets the service's 401 message on the screen.
		// Screen.settle comes before each check that depends on a service answer.
		shadowOf(account).clickMenuItem(1);
		Screen.settle();
		assertTrue(Screen.describe(account).contains("Invalid e-mail or password."));
		((EditText) account.findViewById(R.id.my_password)).setText("secret");
		shadowOf(account).clickMenuItem(1);
		Screen.settle();
		assertTrue(account.isFinishing());
		assertEquals("me@example.com", FlashcardsApp.getCalvoVelAccountDetails(list).email);

		Screen.back(management, account);
		DBBrowserList mine = Screen.next(management);
		assertEquals("me@example.com", mine.getTitle().toString());
		// Only the signed-in account's own set is listed, though it is private; "Theirs" belongs
		// to the other account. The row gives number and name, card count 1, owner and tags "t",
		// at index 1 of two rows.
		assertEquals("1. Mine | 1 | [me@example.com] t", rows(mine).get(1));
		assertEquals(2, rows(mine).size());
		Screen.tapRow(mine, "Mine");
		Screen.settle();
		CardsPreviewView preview = Screen.next(mine);
		assertEquals("Mine q", preview.cm.cards.get(0).getQuestion());
	}

	@Test
	public void friendsAddEditRemoveAndBrowse() throws Exception {
		serviceSets("[" + set("pal@example.com", "Pal Public", false) + "," + set("pal@example.com", "Pal Private", true) + "]");
		signIn();
		CardManagementView management = management();
		Screen.tapRow(management, "Friends List");
		FriendsListView friends = Screen.next(management);
		// Menu.FIRST on the friends list opens the add screen, and on the add screen it saves the
		// friend.
		shadowOf(friends).clickMenuItem(android.view.Menu.FIRST);
		FriendAddView add = Screen.next(friends);
		((EditText) add.findViewById(R.id.friend_email)).setText("pal@example.com");
		((EditText) add.findViewById(R.id.friend_note)).setText("from school");
		shadowOf(add).clickMenuItem(android.view.Menu.FIRST);
		Screen.settle();
		Screen.back(friends, add);
		// Rows show the friend's e-mail and note; the edit screen comes filled with the saved
		// note, and saving changes that row instead of adding one, so there are still 2 rows.
		assertEquals("pal@example.com | from school", rows(friends).get(1));

		Screen.longPressRow(friends, "pal@example.com");
		Screen.choose("Edit Friend");
		FriendAddView edit = Screen.next(friends);
		assertEquals("from school", ((EditText) edit.findViewById(R.id.friend_note)).getText().toString());
		((EditText) edit.findViewById(R.id.friend_note)).setText("study partner");
		shadowOf(edit).clickMenuItem(android.view.Menu.FIRST);
		Screen.settle();
		Screen.back(friends, edit);
		assertEquals("pal@example.com | study partner", rows(friends).get(1));
		assertEquals(2, rows(friends).size());

		Screen.tapRow(friends, "pal@example.com");
		DBBrowserList theirs = Screen.next(friends);
		// Tapping a friend lists that friend's sets; the private one is left out, leaving one set
		// row at index 1.
		assertEquals(2, rows(theirs).size());
		assertTrue(rows(theirs).get(1).startsWith("1. Pal Public"));

		Screen.longPressRow(friends, "pal@example.com");
		Screen.choose("Remove Friend");
		Screen.press(AlertDialog.BUTTON_POSITIVE);
		Screen.settle();
		Screen.back(friends, theirs);
		assertEquals(1, rows(friends).size());
	}

	@Test
	public void browseSearchMoreResultsPasswordDownloadAndSave() throws Exception {
		StringBuilder sets = new StringBuilder("[" + set("pal@example.com", "Secret Set", true));
		for (int i = 1; i <= 11; i++)
			sets.append(",").append(set("pal@example.com", "Public " + i, false));
		serviceSets(sets + "]");
		CardManagementView management = management();
		Screen.tapRow(management, "Download Cards");
		DBBrowserList browse = Screen.next(management);
		// The first page fills indexes 1 to 10 and puts the "more" row at 11; after fetching more,
		// index 11 holds Public 11.
		assertEquals(12, rows(browse).size());
		assertEquals("Get 10 more results ...", rows(browse).get(11));
		Screen.tapRow(browse, "Get 10 more results");
		Screen.settle();
		assertEquals(12, rows(browse).size());
		assertTrue(rows(browse).get(11).contains("Public 11"));
		((EditText) browse.findViewById(R.id.name_or_tags_input)).setText("public 1");
		browse.findViewById(R.id.useListedButton).performClick();
		Screen.settle();
		assertEquals(4, rows(browse).size());

		FlashcardsApp.getPreferences(list).put("showLegacyOptions2", true);
		management = management();
		Screen.tapRow(management, "Browse Cards by Account");
		Screen.answerPrompt("pal@example.com");
		DBBrowserList byAccount = Screen.next(management);
		Screen.tapRow(byAccount, "Secret Set");
		assertTrue(Screen.describe(byAccount).contains("Dialog: Password Required"));
		// The service lets a private set be fetched with its owner's password alone: "wrong" shows
		// no cards, and "palpass", the owner's password, opens the preview.
		Screen.answerPrompt("wrong");
		Screen.settle();
		assertFalse(Screen.describe(byAccount).contains("Secret Set q"));
		Screen.tapRow(byAccount, "Secret Set");
		Screen.answerPrompt("palpass");
		Screen.settle();
		CardsPreviewView preview = Screen.next(byAccount);
		assertTrue(Study.page(Screen.find(preview.getWindow().getDecorView(), android.webkit.WebView.class)).contains("Secret Set q"));
		// Menu item 1 in the preview saves the set; freezingDBID 1 is the service id of Secret
		// Set, the first set loaded, and numCards 1 matches its single card.
		shadowOf(preview).clickMenuItem(1);
		assertTrue(Screen.describe(preview).contains("\"Secret Set\" has been added to your cards list."));
		assertEquals(1, count("select count(*) from cards where fileName='Secret Set' and freezingDBID=1 and numCards=1"));
		assertEquals(1, count("select count(*) from auxCardInfo where question='Secret Set q'"));
	}

	@Test
	public void wrongPasswordForAPrivateSetShowsInvalidPassword() throws Exception {
		// Hands the downloader's result handler the error text directly, with no request made, and
		// expects the Invalid Password dialog.
		new CardsetDownloader("http://127.0.0.1/", null, list, list).onResult("No authentication challenges found", true);
		assertTrue(Screen.describe(list).contains("Dialog: Invalid Password - Invalid password provided."));
	}

	String screen(SyncViewWithWeb2 sync) {
		return ((TextView) sync.findViewById(R.id.sync_output_text)).getText().toString();
	}

	@Test
	public void syncPreviewsThenPushesAndPulls() throws Exception {
		serviceSets("[" + set("me@example.com", "Web Set", false) + "]");
		signIn();
		int colors = Study.makeSet(list, "Colors", "red", "rojo");
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_SYNC_CARDS);
		SyncViewWithWeb2 sync = Screen.next(list);
		// Before syncing, the screen only previews: local Colors, with id 0, is to be created
		// remotely and remote Web Set 1 is listed, while the database has no Web Set and Colors
		// keeps freezingDBID -1.
		assertTrue(screen(sync), screen(sync).contains("0 Colors"));
		assertTrue(screen(sync), screen(sync).contains("Create remote version."));
		assertTrue(screen(sync), screen(sync).contains("1 Web Set"));
		assertEquals(0, count("select count(*) from cards where fileName='Web Set'"));
		assertEquals(-1, count("select freezingDBID from cards where id=" + colors));

		sync.findViewById(R.id.sync_button).performClick();
		Screen.settle();
		assertTrue(Screen.describe(sync).contains("Done syncing."));
		// After the first sync, Colors has service id 2, the next after Web Set's 1, and is no
		// longer dirty; Web Set is stored here with id 1.
		assertEquals(2, count("select freezingDBID from cards where id=" + colors + " and sync_dirty=0"));
		assertEquals(1, count("select count(*) from cards where fileName='Web Set' and freezingDBID=1"));

		// Changes on both sides: the set edited here, the web set changed and a new one made elsewhere.
		com.dorletec.android.iFlashcards.database.FlashcardsDatabase.saveCards(loaded(colors), com.dorletec.android.iFlashcards.database.FlashcardsDatabase.SaveType.eSaveAll, true, list);
		serviceSets("[" + set("me@example.com", "Newer Set", false) + "]");
		// A sync_save with header id 1 and dry_run false replaces Web Set on the service with a
		// new description and one new card, as an edit made elsewhere would.
		JSONObject change = new JSONObject("{'user':'me@example.com','password':'secret','dry_run':false,"
				+ "'header':{'id':1,'fileName':'Web Set','tags':'t','description':'changed','folders':''},"
				+ "'cardlist':[{'question':'Web q2','answer':'Web a2','hint':''}]}");
		com.dorletec.system.android.WebUtils.postData(FlashcardsApp.getWebsite(list) + "/flashcards/bin/sync_save.cgi", change.toString());
		sync.findViewById(R.id.sync_button).performClick();
		Screen.settle();
		// The second sync pushes Colors, updates Web Set here with its new card and downloads
		// Newer Set with service id 3.
		assertTrue(screen(sync), screen(sync).contains("Update remote version."));
		assertTrue(screen(sync), screen(sync).contains("Update on local device."));
		assertTrue(screen(sync), screen(sync).contains("Download to local device."));
		assertEquals(1, count("select count(*) from auxCardInfo inner join cards on cards.id=cardSetDatabaseID where fileName='Web Set' and question='Web q2'"));
		assertEquals(1, count("select count(*) from cards where fileName='Newer Set' and freezingDBID=3"));

		sync.findViewById(R.id.sync_button).performClick();
		Screen.settle();
		// A third sync finds nothing to do and makes no duplicate sets; the service now holds
		// three sets of this account: Web Set, Colors and Newer Set.
		assertEquals("No changes found.", screen(sync));
		assertEquals(1, count("select count(*) from cards where fileName='Colors'"));
		assertEquals(1, count("select count(*) from cards where fileName='Web Set'"));
		String mine = com.dorletec.system.android.WebUtils.postData(FlashcardsApp.getWebsite(list) + "/flashcards/bin/sync_v2.cgi", "{'user':'me@example.com','password':'secret'}");
		assertEquals(3, new JSONObject(mine).getJSONArray("user_sets_to_download").length());

		// Leaving while a sync runs: the sync still stores what it pulls.
		serviceSets("[" + set("me@example.com", "Late Set", false) + "]");
		sync.findViewById(R.id.sync_button).performClick();
		// The sync screen is paused, stopped and destroyed right after the sync starts; Late Set
		// is still expected in the database after settling.
		Screen.controllers.get(sync).pause().stop().destroy();
		Screen.settle();
		assertEquals(1, count("select count(*) from cards where fileName='Late Set'"));
	}

	/**
	 * Loads a saved set into a new card manager and changes its first answer to "colorado", the
	 * local edit the sync test saves.
	 */
	com.dorletec.android.iFlashcards.cardManager.CardManager loaded(int set) throws Exception {
		com.dorletec.android.iFlashcards.cardManager.CardManager cm = new com.dorletec.android.iFlashcards.cardManager.CardManager();
		com.dorletec.android.iFlashcards.database.FlashcardsDatabase.loadCards(set, cm, list);
		cm.cards.get(0).setAnswer("colorado");
		return cm;
	}
}
