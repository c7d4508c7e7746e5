/*
 * Checks the settings screens, themes, test-mode chooser, help menu and What's New dialog by
 * driving the app's screens. Preferences live in the JSONObject that FlashcardsApp.getPreferences
 * returns. Some tests write into it before launching, others tap rows and read it back, and
 * setting JSONPrefs.prefs to null makes the next read load what was stored. setUp launches the app
 * and dismisses the dialog left on top, so later taps reach the list.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.calvovel.json.JSONPrefs.JSONListActivity;
import com.calvovel.json.JSONPrefs.JSONPrefs;
import com.calvovel.json.JSONPrefs.JSONSettingsActivity;
import com.calvovel.system.WebviewActivity;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Activity list;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
		Screen.press(AlertDialog.BUTTON_NEGATIVE);
	}

	JSONObject prefs() throws Exception {
		return FlashcardsApp.getPreferences(list);
	}

	int background(Activity activity) {
		// The window background must be a ColorDrawable, or the cast throws. The tests below
		// expect 0xFF000000 for dark and 0xFFFFFFFF for light.
		return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
	}

	@Test
	public void settingsOfEveryKindAreKeptAcrossARestart() throws Exception {
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_SETTINGS);
		JSONSettingsActivity settings = Screen.next(list);
		assertEquals("Settings", settings.getTitle().toString());
		ListView rows = settings.getListView();

		Screen.tapRow(settings, "Show Splash Screen");
		// One tap on this row leaves showSplashScreen false in the shared prefs at once.
		assertFalse(prefs().getBoolean("showSplashScreen"));
		Screen.tapRow(settings, "Sort Order");
		JSONListActivity sortOrder = Screen.next(settings);
		Screen.tapRow(sortOrder, "Name");
		assertEquals("name", prefs().getString("sortMode"));
		Screen.back(settings, sortOrder);
		// Going back resumes the settings screen, whose row now shows the chosen value after its
		// label.
		assertTrue(Screen.rows(rows).contains("Sort Order | Name"));
		Screen.tapRow(settings, "Web Account");
		JSONSettingsActivity account = Screen.next(settings);
		assertEquals("Web Account", account.getTitle().toString());
		Screen.tapRow(account, "Password");
		Screen.answerPrompt("secret");
		assertEquals("secret", prefs().getJSONObject("calvovel").getString("password"));
		// The password is stored as typed under calvovel but shown masked.
		assertTrue(Screen.rows(account.getListView()).contains("Password | ****"));
		// recreate rebuilds the activity as a configuration change does, and the new instance must
		// still show the saved sort order.
		settings = (JSONSettingsActivity) Screen.controllers.get(settings).recreate().get();
		assertEquals("Settings", settings.getTitle().toString());
		assertTrue(Screen.rows(settings.getListView()).contains("Sort Order | Name"));
		Screen.tapRow(settings, "Themes");
		JSONSettingsActivity themes = Screen.next(settings);
		Screen.tapRow(themes, "Theme Mode");
		Screen.tapRow(Screen.next(themes), "Dark");

		Screen.back(list, settings);
		Screen.controllers.get(list).pause();
		// With the list paused and the cached prefs dropped, the reads below come from storage,
		// which shows that each kind of setting outlived the screens.
		JSONPrefs.prefs = null;
		assertFalse(prefs().getBoolean("showSplashScreen"));
		assertEquals("name", prefs().getString("sortMode"));
		assertEquals("secret", prefs().getJSONObject("calvovel").getString("password"));
		assertEquals("dark", prefs().getJSONObject("themes").getString("theme_mode"));
		// A fresh launch picks up the dark theme.
		assertEquals(0xFF000000, background(Screen.launch()));
	}

	@Test
	public void themesLightDarkAndSystem() throws Exception {
		prefs().getJSONObject("themes").put("theme_mode", "light");
		assertEquals(0xFFFFFFFF, background(Screen.launch()));
		prefs().getJSONObject("themes").put("theme_mode", "system");
		assertEquals(0xFFFFFFFF, background(Screen.launch()));
		// Only the night qualifier turns the system mode dark.
		RuntimeEnvironment.setQualifiers("+night");
		assertEquals(0xFF000000, background(Screen.launch()));
	}

	@Test
	public void testModeChooserSetsTheModeATapStudiesWith() throws Exception {
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_TEST_MODE);
		JSONListActivity modes = Screen.next(list);
		assertEquals("Test Mode", modes.getTitle().toString());
		ListView rows = modes.getListView();
		((android.widget.BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
		// Notifying and laying out the list creates the child views that getChildAt and
		// performItemClick need. Row 3 is the choice the test expects to give thorough mode.
		rows.layout(0, 0, 480, 800);
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		assertTrue(Screen.find(rows.getChildAt(3), android.widget.RadioButton.class).isChecked());
		Study.makeSet(list, "Colors", "red", "rojo");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		Screen.tapRow(list, "Colors");
		FlashcardsView view = Screen.next(list);
		assertEquals(com.dorletec.android.iFlashcards.cardManager.CardManager.eTestMode.thorough, view.cm.myMode);
		assertTrue(Study.page(view).contains("Thorough"));

		// Writing testMode straight into the prefs changes what the next tap on a set opens.
		prefs().put("testMode", "preview");
		Screen.tapRow(list, "Colors");
		assertEquals(CardsPreviewView.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpMenu() throws Exception {
		String[][] pages = { { "Show Tips", "tips.html" }, { "Version History", "version_history.html" } };
		for (String[] page : pages) {
			shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_HELP_MENU);
			Screen.choose(page[0]);
			WebviewActivity web = Screen.next(list);
			assertEquals("file:///android_asset/" + page[1], shadowOf(Screen.find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
			assertTrue(com.calvovel.system.FileUtils.readAssetAsString(page[1], list).contains("<h2>"));
		}
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_HELP_MENU);
		Screen.choose("Help");
		Intent browser = shadowOf(list).getNextStartedActivity();
		// Help leaves the app through a VIEW intent with an http address.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_HELP_MENU);
		Screen.choose("About");
		assertTrue(Screen.describe(list), Screen.describe(list).contains("Dialog: About - Sample Flashcards Free 1.0"));
	}

	@Test
	public void whatsNewShowsOnceAfterAVersionChange() throws Exception {
		JSONObject tips = prefs().getJSONObject("tips_viewed");
		// Removing the viewed mark for 1.0 and marking 0.9 makes the launch see a version change.
		// The dialog must show once, and the next launch must not show it.
		tips.remove(Tips.TIP_APP_VERSION + "1.0");
		tips.put(Tips.TIP_APP_VERSION + "0.9", true);
		Activity again = Screen.launch();
		assertTrue(Screen.describe(again).contains("Dialog: What's New? - Version: 1.0"));
		Screen.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Screen.describe(Screen.launch()).contains("What's New?"));
	}

	@Test
	public void settingsTestScreenChecksItsOwnPreferences() throws Exception {
		Activity screen = Robolectric.buildActivity(com.calvovel.SettingsTest.class).setup().get();
		Intent started = shadowOf(screen).getNextStartedActivity();
		JSONSettingsActivity settings = Robolectric.buildActivity(JSONSettingsActivity.class, started).setup().get();
		JSONObject own = (JSONObject) JSONSettingsActivity.params.get("prefs");
		// The standalone settings screen edits its own prefs object with its own defaults. A tap
		// on Show Folders changes that object and leaves the app's value true.
		assertTrue(own != prefs());
		assertEquals("medium", own.getString("testMode"));
		assertEquals("system", own.getJSONObject("themes").getString("theme_mode"));
		Screen.tapRow(settings, "Show Folders");
		assertFalse(own.getBoolean("showFolders"));
		assertTrue(prefs().getBoolean("showFolders"));

		// This list setting offers no choices, and its key is missing from the empty prefs. The
		// screen is expected to report the missing value.
		JSONSettingsActivity.startIntent("Broken", new JSONObject(), new JSONObject("{'settings':[{'type':'list','keyName':'level','displayName':'Level','list':[]}]}"), list);
		Activity broken = Robolectric.buildActivity(JSONSettingsActivity.class).setup().get();
		assertTrue(Screen.describe(broken), Screen.describe(broken).contains("No value for level"));
	}
}
