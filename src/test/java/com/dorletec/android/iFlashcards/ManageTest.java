/*
 * Tests of the card-management screen and what its rows start. They check which activity each row
 * launches, the storage-permission request before sending sets as JSON attachments, export and
 * import through Transfer Cards, and the debug menu item that mails a copy of the local database.
 * grantStorage grants the storage permissions on the shadow application. mailApps adds a mail
 * activity to the shadow package manager so the tests can check that an intent has a taker.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.calvovel.android.sqlite3.SQLiteUtils;
import com.dorletec.android.iFlashcards.cardList.DBBrowserList;
import com.dorletec.android.iFlashcards.cardList.DeleteCardsListView;
import com.dorletec.android.iFlashcards.cardList.EditCardsListView;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;
import com.dorletec.system.android.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
	Activity list;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
	}

	/**
	 * Opens the management screen from the list's menu and returns it.
	 */
	CardManagementView management() throws Exception {
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_CARD_MANAGEMENT);
		return Screen.next(list);
	}

	void grantStorage() {
		shadowOf((Application) list.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	String opens(Activity from, String row) {
		Screen.tapRow(from, row);
		Intent started = shadowOf(from).getNextStartedActivity();
		// The class name of the activity the tapped row asked to start.
		return started.getComponent().getClassName();
	}

	@Test
	public void cardManagementListsItsRowsAndEachOpensItsScreen() throws Exception {
		CardManagementView management = management();
		// The default rows in order; the legacy rows appear only after showLegacyOptions2 is set.
		assertEquals(Arrays.asList("Manage Cardsets", "Create Cards", "Edit Cards", "Delete Cards", "Send Cards", "www.CalvoVel.com",
				"Sync Cards with Web", "My Account", "Friends List", "Download Cards"), Screen.rows((ListView) management.findViewById(android.R.id.list)));
		assertEquals(EditCardMetaView.class.getName(), opens(management, "Create Cards"));
		assertEquals(EditCardsListView.class.getName(), opens(management, "Edit Cards"));
		assertEquals(DeleteCardsListView.class.getName(), opens(management, "Delete Cards"));
		assertEquals(SyncViewWithWeb2.class.getName(), opens(management, "Sync Cards with Web"));
		assertEquals(MyAccountView.class.getName(), opens(management, "My Account"));
		assertEquals(MyAccountView.class.getName(), opens(management, "Friends List"));
		assertEquals(DBBrowserList.class.getName(), opens(management, "Download Cards"));

		// The management screen is opened again so it reads the setting and adds Transfer Cards
		// and Browse Cards by Account.
		FlashcardsApp.getPreferences(list).put("showLegacyOptions2", true);
		management = management();
		assertEquals(TransferCardsView.class.getName(), opens(management, "Transfer Cards"));
		Screen.tapRow(management, "Browse Cards by Account");
		Screen.answerPrompt("friend@example.com");
		// The address typed into the prompt is passed as the "account" extra.
		assertEquals("friend@example.com", shadowOf(management).getNextStartedActivity().getStringExtra("account"));
	}

	/** How many apps take the intent, with a mail app installed that takes mailto links and sends of files. */
	int mailApps(Intent intent) throws Exception {
		android.content.ComponentName mail = new android.content.ComponentName("mail.example", "mail.example.Compose");
		// Adds the component only if missing, so calling mailApps again adds nothing new to the
		// package manager.
		shadowOf(list.getPackageManager()).addActivityIfNotPresent(mail);
		android.content.IntentFilter sendTo = new android.content.IntentFilter(Intent.ACTION_SENDTO);
		sendTo.addDataScheme("mailto");
		android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND_MULTIPLE);
		send.addDataType("*/*");
		for (android.content.IntentFilter filter : new android.content.IntentFilter[] { sendTo, send }) {
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(list.getPackageManager()).addIntentFilterForActivity(mail, filter);
		}
		// Counts every activity that takes the intent; the tests expect exactly the mail activity.
		return list.getPackageManager().queryIntentActivities(intent, 0).size();
	}

	@Test
	public void sendCardsAsksForStorageThenAttachesEachSet() throws Exception {
		CardManagementView management = management();
		Screen.tapRow(management, "Send Cards");
		// Without the permission, the first tap only requests it.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(management).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(management).getNextStartedActivity().getAction());

		grantStorage();
		Screen.tapRow(management, "Send Cards");
		Intent chooser = shadowOf(management).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// The multiple-file send must have a taker, here the mail activity through its send
		// filter.
		assertEquals(1, mailApps(send));
		// sendEmail also goes through a chooser, and its inner intent must resolve to the same
		// mail activity.
		com.calvovel.android.EmailUtils.sendEmail("someone@mail.example", "Hello", "<b>Hi</b>", management);
		assertEquals(1, mailApps(shadowOf(management).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)));
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Attachments are content URIs with percent-encoded spaces, with World Capitals listed
		// first.
		assertEquals(Arrays.asList("content://com.dorletec.android.iFlashcardsFree/export/World%20Capitals.json",
				"content://com.dorletec.android.iFlashcardsFree/export/Spanish%20Basics.json"), Arrays.asList(files.get(0).toString(), files.get(1).toString()));
		// The exported file is also on external storage and holds the cards as JSON.
		String json = FileUtils.readFileAsString(Environment.getExternalStorageDirectory() + "/iFlashcards/export/Spanish Basics.json");
		assertTrue(json, json.contains("\"answer\": \"goodbye\""));
	}

	@Test
	public void transferCardsExportsAndImports() throws Exception {
		grantStorage();
		FlashcardsApp.getPreferences(list).put("showLegacyOptions2", true);
		CardManagementView management = management();
		Screen.tapRow(management, "Transfer Cards");
		TransferCardsView transfer = Screen.next(management);
		transfer.findViewById(R.id.transfer_cards_export_button).performClick();
		// Lets the export work finish before the dialog text is checked.
		Screen.settle();
		String exportDir = Environment.getExternalStorageDirectory() + "/iFlashcards/export/";
		assertTrue(Screen.describe(transfer).contains("2 files exported successfully to " + exportDir));

		String importDir = Environment.getExternalStorageDirectory() + "/iFlashcards/import/";
		// A second set made by renaming the exported World Capitals file, so it imports with the
		// same five cards.
		FileUtils.writeTextFile(importDir + "Planets.json", FileUtils.readFileAsString(exportDir + "World Capitals.json").replace("World Capitals", "Planets"));
		// Plain text holds a question line, then an answer line, with a blank line between cards.
		// The imported set ends up with an empty name and 2 cards.
		FileUtils.writeTextFile(importDir + "greetings.txt", "ñandú\nrhea\n\nadiós\ngoodbye\n\n");
		transfer.findViewById(R.id.transfer_cards_import_button).performClick();
		Screen.settle();
		assertTrue(Screen.describe(transfer).contains("Successfully imported 2 files."));
		// Imported files are removed from the import folder.
		assertEquals(0, new File(importDir).list().length);
		SQLiteDatabase db = FlashcardsApp.getDatabase(list);
		assertEquals(5, SQLiteUtils.simpleQueryForInt(db, "select numCards from cards where fileName='Planets'"));
		assertEquals(2, SQLiteUtils.simpleQueryForInt(db, "select numCards from cards where fileName=''"));
		assertEquals(1, SQLiteUtils.simpleQueryForInt(db, "select count(*) from auxCardInfo where question='ñandú' and answer='rhea'"));
	}

	@Test
	public void debugSettingEmailsTheLocalDatabase() throws Exception {
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		// Without debugEnabled the menu has no item for mailing the database.
		assertEquals(null, menu.findItem(LocalCardsByNameOrTagListView.MENU_DEBUG_EMAIL_LOCAL_DATABASE));
		FlashcardsApp.getPreferences(list).put("debugEnabled", true);
		menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals("Email Local Database", menu.findItem(LocalCardsByNameOrTagListView.MENU_DEBUG_EMAIL_LOCAL_DATABASE).getTitle());

		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_DEBUG_EMAIL_LOCAL_DATABASE);
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("developer@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.dorletec.android.iFlashcardsFree/cache/database.db", files.get(0).toString());
		// The attached copy in the external cache must be the same size as the cards2.db database
		// file.
		assertEquals(new File(list.getDatabasePath("cards2.db").getPath()).length(), new File(list.getExternalCacheDir(), "database.db").length());
	}
}
