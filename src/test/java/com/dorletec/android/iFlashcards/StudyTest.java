package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.calvovel.android.sqlite3.SQLiteUtils;
import com.calvovel.system.WebviewActivity;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;
import com.dorletec.android.iFlashcards.cardManager.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	Activity list;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
		Study.makeSet(list, "Colors", "red", "rojo", "blue", "azul", "green", "verde", "white", "blanco", "black", "negro");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
	}

	@Test
	public void studyingASetGradesEachCardAndShowsTheResults() throws Exception {
		Screen.longPressRow(list, "Colors");
		Screen.choose("Test Mode");
		Screen.choose("Test");
		FlashcardsView view = Screen.next(list);

		assertTrue(Study.page(view).contains("Colors"));
		assertTrue(Study.page(view).contains("5 cards"));
		Study.tap(view);
		Card first = view.cm.getCurrentCard();
		assertTrue(Study.page(view).contains(first.getQuestion()));
		Study.tap(view);
		assertEquals(View.VISIBLE, view.greenButton.getVisibility());
		view.greenButton.performClick();
		for (int i = 0; i < 4; i++)
			Study.answer(view, false);

		String results = Study.page(view);
		assertTrue(results, results.contains("<td>Reviewed</td><td>5</td>"));
		assertTrue(results, results.contains("<td>Right</td><td>1</td>"));
		assertTrue(results, results.contains("<td>Wrong</td><td>4</td>"));
		assertTrue(results, results.contains("20%"));
		SQLiteDatabase db = FlashcardsApp.getDatabase(view);
		assertEquals(1, SQLiteUtils.simpleQueryForInt(db, "select box from auxCardInfo where cardID=" + first.cardID));
		assertEquals(4, SQLiteUtils.simpleQueryForInt(db, "select count(*) from auxCardInfo where wrongCount=1 and wrongPercent=1.0 and box=0"));
		assertEquals(4, SQLiteUtils.simpleQueryForInt(db, "select wrong from study_stats where cardset_id=3"));

		Study.click(view, "studyStats");
		assertEquals(WebviewActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		Study.click(view, "restartCards");
		assertTrue(Study.page(view).contains("Tap to start"));
		Study.click(view, "doneCards");
		assertTrue(view.isFinishing());
	}
}
