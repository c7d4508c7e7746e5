/*
 * Checks the additional-review screen and box grading against a five-card set of the user's own.
 * setUp clears static state, launches the app, stores the Colors set and opens the app database.
 * grade, ago and box then read or write auxCardInfo by question text, so a test can grade or age a
 * card and assert what the screens show or load. Each review row is checked twice: for the number
 * it displays and for the number of cards its session loads.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.calvovel.android.sqlite3.SQLiteUtils;
import com.calvovel.system.LargeDataPasser;
import com.calvovel.system.WebviewActivity;
import com.dorletec.android.iFlashcards.cardList.AdditionalCardReview;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;
import com.dorletec.android.iFlashcards.cardManager.CardMark;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	Activity list;
	SQLiteDatabase db;
	int set;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
		set = Study.makeSet(list, "Colors", "red", "rojo", "blue", "azul", "green", "verde", "white", "blanco", "black", "negro");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		db = FlashcardsApp.getDatabase(list);
	}

	void grade(String question, CardMark... marks) throws Exception {
		// The question goes between single quotes, so it must hold no quote. The marks are applied
		// in the order given, with one grading call each.
		int card = SQLiteUtils.simpleQueryForInt(db, "select cardID from auxCardInfo where question='" + question + "'");
		for (CardMark mark : marks)
			FlashcardsDatabase.markCardRightWrong(set, card, mark, list);
	}

	void ago(String question, String column, int days) {
		// SQLite's date modifier moves the column back by whole days: days 10 gives the date ten
		// days before today. Every row with that question changes.
		db.execSQL("update auxCardInfo set " + column + "=date('now','-" + days + " days') where question='" + question + "'");
	}

	int count(Activity review, String row) {
		String text = Screen.rows((android.widget.ListView) review.findViewById(android.R.id.list)).get(Screen.row(review, row));
		// The greedy pattern keeps the last number with ' | ' on both sides: 'Problem Cards | 1 |
		// …' gives 1. A row without such a number is left whole, and parseInt throws.
		return Integer.parseInt(text.replaceAll(".*\\| (\\d+) \\|.*", "$1"));
	}

	/** Taps the row and returns how many cards the study screen loaded. */
	int studied(Activity review, String row) throws Exception {
		Screen.tapRow(review, row);
		return ((FlashcardsView) Screen.next(review)).cm.cards.size();
	}

	@Test
	public void eachReviewRowCountsTheCardsItsSessionLoads() throws Exception {
		grade("red", CardMark.WRONG);
		grade("blue", CardMark.WRONG, CardMark.RIGHT, CardMark.RIGHT, CardMark.RIGHT, CardMark.RIGHT);
		grade("green", CardMark.RIGHT);
		grade("white", CardMark.RIGHT);
		// With green, white and black last reviewed 10, 20 and 40 days ago, the one-week, two-week
		// and one-month rows below expect 3, 2 and 1.
		ago("white", "lastBoxReviewDate", 2);
		ago("green", "lastReviewDate", 10);
		ago("white", "lastReviewDate", 20);
		ago("black", "lastReviewDate", 40);
		// userMark 1 makes red the one card of Marked for Review.
		db.execSQL("update auxCardInfo set userMark=1 where question='red'");
		// A starting set's card that is due in box 1 stays out of spaced repetition.
		db.execSQL("update auxCardInfo set box=1, lastBoxReviewDate=date('now','-5 days') where question='France'");

		Screen.tapRow(list, "Review Items");
		AdditionalCardReview review = Screen.next(list);
		assertEquals("Additional Review", review.getTitle().toString());
		Object[][] expected = { { "Custom Test", 3 }, { "Marked for Review", 1 }, { "Problem Cards", 1 },
				{ "Cards that need Review", 2 }, { "Brush up Cards 1 Week", 3 }, { "Brush up Cards 2 Week", 2 }, { "Brush up Cards 1 Month", 1 } };
		for (Object[] row : expected) {
			assertEquals((String) row[0], row[1], count(review, (String) row[0]));
			assertEquals((String) row[0], row[1], studied(review, (String) row[0]));
		}

		Screen.tapRow(review, "Custom Test");
		assertFalse(Study.page((FlashcardsView) Screen.next(review)).contains("&lt;P&gt;"));
		Screen.longPressRow(review, "Marked for Review");
		Screen.choose("Preview");
		assertEquals(1, ((CardsPreviewView) Screen.next(review)).cm.cards.size());
		Screen.longPressRow(review, "Problem Cards");
		Screen.choose("Thorough");
		// A long press offers other ways to open a row: Preview loads the marked card into the
		// preview screen, and Thorough studies the problem card in thorough mode.
		assertEquals(com.dorletec.android.iFlashcards.cardManager.CardManager.eTestMode.thorough, ((FlashcardsView) Screen.next(review)).cm.myMode);
	}

	@Test
	public void aRowWithNoCardsSaysSo() throws Exception {
		Screen.tapRow(list, "Review Items");
		AdditionalCardReview review = Screen.next(list);
		Screen.tapRow(review, "Marked for Review");
		assertTrue(Screen.describe(review).contains("There are no cards to study."));
	}

	@Test
	public void boxesMoveUpOnlyWhenDueAndDropOnAWrongAnswer() throws Exception {
		grade("red", CardMark.RIGHT);
		// A first right answer puts the card in box 1, and a second one the same day leaves it
		// there. Once the box date is one day back, the card moves to 2, but three days back it
		// stays in 2.
		assertEquals(1, box("red"));
		grade("red", CardMark.RIGHT);
		assertEquals(1, box("red"));
		ago("red", "lastBoxReviewDate", 1);
		grade("red", CardMark.RIGHT);
		assertEquals(2, box("red"));
		ago("red", "lastBoxReviewDate", 3);
		grade("red", CardMark.RIGHT);
		assertEquals(2, box("red"));
		grade("red", CardMark.WRONG);
		// A wrong answer drops the card to box 0. After five grades, one of them wrong,
		// wrongPercent is expected to read 0.2.
		assertEquals(0, box("red"));
		assertEquals(0.2, Double.parseDouble(db.compileStatement("select wrongPercent from auxCardInfo where question='red'").simpleQueryForString()), 0.0001);
	}

	int box(String question) {
		return SQLiteUtils.simpleQueryForInt(db, "select box from auxCardInfo where question='" + question + "'");
	}

	@Test
	public void studyStatsShowTodaysAnswersAndTime() throws Exception {
		Screen.longPressRow(list, "Colors");
		Screen.choose("Test Mode");
		Screen.choose("Test");
		// The study screen gets its own controller here so the test can pause it. The sleep makes
		// the session last over a second, which the time column shows as 0:00:01 to 0:00:09.
		org.robolectric.android.controller.ActivityController<FlashcardsView> controller =
				org.robolectric.Robolectric.buildActivity(FlashcardsView.class, shadowOf(list).getNextStartedActivity()).setup();
		FlashcardsView view = controller.get();
		Study.tap(view);
		Study.answer(view, true);
		Study.answer(view, false);
		Thread.sleep(1100);
		controller.pause();

		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_STUDY_STATS);
		assertEquals(WebviewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The stats screen gets its HTML through LargeDataPasser. A row for today and a row for
		// the set each show one right, one wrong and 50%.
		String html = (String) LargeDataPasser.objects.get("html");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertTrue(html, html.matches(".*<tr><td>" + today + "</td><td>1</td><td>1</td><td>50%</td><td>0:00:0[1-9]</td></tr>.*"));
		assertTrue(html, html.matches(".*<tr><td>Colors</td><td>1</td><td>1</td><td>50%</td><td>0:00:0[1-9]</td></tr>.*"));
	}
}
