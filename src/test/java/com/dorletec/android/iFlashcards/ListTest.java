/*
 * Tests of the main set list. Typed search filters rows by name or tag, the sortMode preference
 * orders the sets, and a folder row opens a nested list with an up button. Rows are compared as
 * text from Screen.rows, where columns are joined with " | ".
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
	Activity list;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
	}

	List<String> rows(Activity activity) {
		return Screen.rows((ListView) activity.findViewById(android.R.id.list));
	}

	@Test
	public void searchByNameOrTagWhileTyping() throws Exception {
		EditText search = (EditText) list.findViewById(R.id.name_or_tags_input);
		search.setText("capitals");
		// A tag search shows the numbered set row with its card count and tags.
		assertEquals(Arrays.asList("1. World Capitals | 5 | geography capitals"), rows(list));
		search.setText("vocab spanish");
		// "vocab spanish" matches the languages folder row, not the set inside it.
		assertEquals(Arrays.asList("★  languages | › | [1 set]"), rows(list));
		search.setText("nothing like it");
		assertEquals(0, rows(list).size());
	}

	@Test
	public void sortOrderComesFromSettings() throws Exception {
		Study.makeSet(list, "Zeta", "z", "zz");
		Study.makeSet(list, "Alpha", "a", "aa", "b", "bb");
		FlashcardsApp.getPreferences(list).put("sortMode", "name");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		// The first two rows are skipped so that only the three top-level sets are compared.
		assertEquals(Arrays.asList("1. Alpha", "2. World Capitals", "3. Zeta"), names(rows(list).subList(2, 5)));
		FlashcardsApp.getPreferences(list).put("sortMode", "cardCount");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		assertEquals(Arrays.asList("1. World Capitals", "2. Alpha", "3. Zeta"), names(rows(list).subList(2, 5)));
		FlashcardsApp.getPreferences(list).put("sortMode", "date");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		// Sorting by date puts the newest first: Alpha, made after Zeta, leads, and the set
		// already in the database comes last.
		assertEquals(Arrays.asList("1. Alpha", "2. Zeta", "3. World Capitals"), names(rows(list).subList(2, 5)));
	}

	List<String> names(List<String> rows) {
		// Keeps only the first column of each row, the numbered name.
		return Arrays.asList(rows.stream().map(row -> row.split(" \\| ")[0]).toArray(String[]::new));
	}

	@Test
	public void aFolderRowOpensTheSetsInside() throws Exception {
		int other = Study.makeSet(list, "Other", "q", "a");
		// The folder "languagesx" must not match "languages", so the folder screen lists only
		// Spanish Basics.
		FlashcardsApp.getDatabase(list).execSQL("update cards set folders='languagesx,more' where id=" + other);
		Screen.tapRow(list, "languages");
		LocalCardsByNameOrTagListView folder = Screen.next(list);
		assertEquals("languages", folder.getTitle().toString());
		assertEquals(Arrays.asList("Folder: languages", "1. Spanish Basics | 4 | spanish vocab"), rows(folder));
		ActionBar actionBar = folder.getActionBar();
		assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The home item finishes the folder screen and returns to the list.
		shadowOf(folder).clickMenuItem(android.R.id.home);
		assertTrue(folder.isFinishing());
	}
}
