/*
 * Checks the first launch on a fresh install. The starting sets must be converted into the
 * database, and the list must show Review Items, a languages folder holding one set and a World
 * Capitals row reading 5. A Welcome dialog must be on top.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.calvovel.android.sqlite3.SQLiteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Screen.reset();
	}

	@Test
	public void firstStartConvertsStartingSetsAndWelcomes() throws Exception {
		Activity activity = Screen.launch();
		String screen = Screen.describe(activity);

		assertTrue(screen, screen.contains("Review Items"));
		assertTrue(screen, screen.contains("languages | › | [1 set]"));
		assertTrue(screen, screen.contains("1. World Capitals | 5 | geography capitals"));
		assertTrue(screen, screen.contains("Dialog: Welcome"));
		SQLiteDatabase db = FlashcardsApp.getDatabase(activity);
		// The starting sets give nine auxCardInfo rows. adiós must arrive with its answer and an
		// empty hint.
		assertEquals(9, SQLiteUtils.simpleQueryForInt(db, "select count(*) from auxCardInfo"));
		assertEquals(1, SQLiteUtils.simpleQueryForInt(db, "select count(*) from auxCardInfo where question='adiós' and answer='goodbye' and hint=''"));
	}
}
