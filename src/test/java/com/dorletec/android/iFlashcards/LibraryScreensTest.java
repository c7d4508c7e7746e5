/*
 * Robolectric tests of shared library screens and helpers, each opened from the launched app
 * activity. They cover the two settings screens (one built on XPreferences and TMetaList, one on
 * xptree), text escaping and stream-reading helpers, the plain web view activity and the about
 * dialog. Page content is read from each screen's WebView. Script calls from the page are replayed
 * with callFromPage, so each handler runs the way the page would call it.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorletec.system.TMetaList;
import com.dorletec.system.XString;
import com.dorletec.system.android.About;
import com.dorletec.system.android.WebviewActivity;
import com.dorletec.system.android.XPreferences;
import com.dorletec.system.android.settings.OptionsSelectorView;
import com.dorletec.system.android.settings.SettingsView;
import com.dorletec.system.android.settings.XPTreeOptionsSelectorView;
import com.dorletec.system.android.settings.XPTreeSettingsView;
import com.dorletec.system.xptree;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The library's own screens, each opened through its own launch call. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
	/**
	 * Activity that launches each library screen; Screen.next(caller) picks up what it started.
	 */
	Activity caller;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		caller = Screen.launch();
	}

	static WebView webview(Activity activity) {
		// The first WebView found under the window's decor view.
		return Screen.find(activity.getWindow().getDecorView(), WebView.class);
	}

	static String page(Activity activity) {
		return Study.page(webview(activity));
	}

	/** A call from the page's script: only annotated methods are reachable, and they run off the UI thread. */
	static void callFromPage(Activity activity, String method, Object argument) throws Exception {
		// The bridge object registered on the page's WebView under the name "demo".
		Object bridge = shadowOf(webview(activity)).getJavascriptInterface("demo");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				// Fails the test when the matching method lacks the annotation, since the page
				// script could not reach such a method.
				assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				// A fresh thread stands for the script's caller. join waits for it, and idling the
				// main looper then runs anything the handler posted back to the UI thread, so the
				// assertions see its effects.
				Thread thread = new Thread(() -> {
					try {
						m.invoke(bridge, argument);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				thread.start();
				thread.join();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when the bridge has no method of that name.
		throw new AssertionError("no " + method);
	}

	@Test
	public void settingsViewFlipsABooleanAndStoresAListChoice() throws Exception {
		XPreferences xprefs = new XPreferences();
		// Stored values as key/value pairs: sound is 1 and level is easy.
		xprefs.GetPreferences().ReadMeta(new XString("<meta> sound 1 level easy </meta>"));
		TMetaList format = new TMetaList();
		// Describes two settings: a boolean named sound and a list named level with the choices
		// easy and hard.
		format.ReadMeta(new XString("<ameta> <meta> keyName sound type boolean displayName Sound </meta> "
				+ "<meta> keyName level type list displayName Level list <ameta> <meta> displayName Easy value easy </meta> "
				+ "<meta> displayName Hard value hard </meta> </ameta> </meta> </ameta>"));
		SettingsView.launch(xprefs, format, caller);
		SettingsView settings = Screen.next(caller);
		assertTrue(page(settings), page(settings).contains("<span class='displayName'>Sound</span><span class='optionsSetting'><input type='checkbox' checked"));
		assertTrue(page(settings).contains("<span class='displayName'>Level</span><span class='optionsSetting'>Easy</span>"));
		assertTrue(page(settings).contains("function setCheck("));

		// Index 0 is the sound row. Clicking it stores 0 and tells the page to uncheck box id0.
		callFromPage(settings, "itemClicked", 0);
		assertEquals(0, xprefs.GetPreferences().GetValue("sound"));
		assertEquals("javascript:setCheck( 'id0', false ); ", shadowOf(webview(settings)).getLastLoadedUrl());

		// Index 1 is the list row, which opens the options screen instead of flipping a value.
		callFromPage(settings, "itemClicked", 1);
		OptionsSelectorView options = Screen.next(settings);
		assertTrue(page(options).contains("Hard</span><span class='optionsSetting'><input type='radio' name='group1' onclick"));
		// Box 1 is the second choice, so level becomes "hard" once the options screen is left.
		callFromPage(options, "checkBoxClicked", 1);
		Screen.back(settings, options);
		assertEquals("hard", xprefs.GetPreferences().GetValueString("level"));
		assertTrue(page(settings).contains("Level</span><span class='optionsSetting'>Hard</span>"));
		org.robolectric.android.controller.ActivityController<?> controller = Screen.controllers.get(settings);
		// Recreating the settings screen must still show Hard, so the choice is held in xprefs and
		// not only in the page.
		settings = (SettingsView) controller.recreate().get();
		assertTrue(page(settings).contains("Level</span><span class='optionsSetting'>Hard</span>"));
		// Pausing writes the preferences into the "iFlashcardsPrefs" shared preferences under the
		// key "prefs".
		controller.pause();
		assertTrue(caller.getSharedPreferences("iFlashcardsPrefs", 0).getString("prefs", "").contains("hard"));
	}

	@Test
	public void xptreeSettingsViewFlipsABooleanAndStoresAListChoice() throws Exception {
		xptree prefs = new xptree();
		prefs.read("<prefs><sound>1</sound><level>easy</level></prefs>");
		xptree format = new xptree();
		format.read("<settings><setting><type>boolean</type><keyName>sound</keyName><displayName>Sound</displayName></setting>"
				+ "<setting><type>list</type><keyName>level</keyName><displayName>Level</displayName><list>"
				+ "<listItem><type>item</type><displayName>Easy</displayName><value>easy</value></listItem>"
				+ "<listItem><type>item</type><displayName>Hard</displayName><value>hard</value></listItem></list></setting></settings>");
		// The image name passed here appears in the page's CSS as the background url.
		XPTreeSettingsView.launch(prefs, format, "fcbg.png", caller);
		XPTreeSettingsView settings = Screen.next(caller);
		assertTrue(page(settings), page(settings).contains("url('fcbg.png')"));
		assertTrue(page(settings).contains("<font color=black>Sound</font></span><span class='optionsSetting'><input type='checkbox' checked"));
		assertTrue(page(settings).contains("<font color=black>Level</font></span><span class='optionsSetting'>Easy</span>"));

		callFromPage(settings, "itemClicked", 0);
		// On this screen the flipped boolean reads back as false.
		assertEquals(false, prefs.getValueBoolean("sound"));
		assertEquals("javascript:setCheck( 'id0', false ); ", shadowOf(webview(settings)).getLastLoadedUrl());

		callFromPage(settings, "itemClicked", 1);
		XPTreeOptionsSelectorView options = Screen.next(settings);
		assertTrue(page(options).contains("<form>Level<BR>"));
		callFromPage(options, "checkBoxClicked", 1);
		Screen.back(settings, options);
		assertEquals("hard", prefs.getValueString("level"));
		assertTrue(page(settings).contains("Level</font></span><span class='optionsSetting'>Hard</span>"));
		settings = (XPTreeSettingsView) Screen.controllers.get(settings).recreate().get();
		assertTrue(page(settings).contains("<font color=black>Sound</font>"));
	}

	@Test
	public void textReachesPagesAndStringsWhole() throws Exception {
		WebView view = new WebView(caller);
		// The Java text is C:\ it's; the loaded script must escape the backslash and the quote
		// inside the single-quoted argument.
		com.dorletec.system.android.WebUtils.runJavascriptCommand(view, "show", "C:\\ it's");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("show('C:\\\\ it\\'s');"));

		// A boolean variant is written as a bare true, not as a quoted string.
		com.calvovel.system.WebUtils.runJavascript(view, "flag", new com.calvovel.system.WebUtilsVariant(true));
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("flag(true)"));

		// 9999 one-byte characters followed by the two-byte é; both readers must return it decoded
		// whole at the very end.
		byte[] text = ("x".repeat(9999) + "é").getBytes("UTF-8");
		assertTrue(com.dorletec.system.android.FileUtils.readInputStreamAsString(new java.io.ByteArrayInputStream(text)).endsWith("xé"));
		assertTrue(com.calvovel.system.FileUtils.readInputStreamAsString(new java.io.ByteArrayInputStream(text)).endsWith("xé"));

		java.io.File mine = new java.io.File(caller.getFilesDir(), "mine.png");
		com.calvovel.system.FileUtils.writeTextFile(mine, "mine");
		// With false, the existing target is kept, as the read-back of "mine" shows.
		com.calvovel.system.FileUtils.copyAssetFile("fcbg.png", mine, false, caller);
		assertEquals("mine", com.calvovel.system.FileUtils.readFileAsString(mine.getPath()));
	}

	@Test
	public void webviewShowsThePageItWasGiven() throws Exception {
		WebviewActivity.launch("<h1>Hello page</h1>", caller);
		WebviewActivity web = Screen.next(caller);
		// The activity's WebView must hold exactly the HTML it was given.
		assertEquals("<h1>Hello page</h1>", page(web));
		// launchURL loads the given URL itself rather than HTML text.
		WebviewActivity.launchURL("file:///android_asset/tips.html", false, false, caller);
		assertEquals("file:///android_asset/tips.html", shadowOf(webview(Screen.next(caller))).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheNameAndVersion() throws Exception {
		About.about("Library Demo", caller);
		// The dialog title joins the given name with the app version, 1.0 here.
		assertTrue(Screen.describe(caller), Screen.describe(caller).contains("Dialog: About - Library Demo 1.0"));
		assertTrue(Screen.describe(caller).contains("[More Apps] [Ok]"));
	}
}
