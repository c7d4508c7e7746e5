package com.dorletec.android.iFlashcards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric from the manifest's launcher entry and prints what its
 * first screen shows. README: mvn -q test -Dtest=AppStart [-Dflashcards.website=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		android.app.Activity activity = Screen.launch();
		System.out.println("Web service: " + FlashcardsApp.getWebsite(activity));
		System.out.println(Screen.describe(activity));
	}
}
