/*
 * Robolectric tests that drive the study screen from the local card list and check what it
 * renders, grades and stores. Each test starts from the list activity that setUp launches after
 * building a five-card "Colors" set. It opens a study session through a row tap, a long-press menu
 * or a list button, then moves through pages with Study.tap, Study.answer, Study.click and
 * Study.swipe. Checks read the page HTML, the session's card manager (cm) and rows of the
 * auxCardInfo, cards and study_stats tables.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.calvovel.android.sqlite3.SQLiteUtils;
import com.calvovel.system.WebviewActivity;
import com.calvovel.json.JSONPrefs.JSONSettingsActivity;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;
import com.google.android.gms.ads.AdView;
import com.dorletec.android.iFlashcards.cardManager.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	/**
	 * The card list activity from setUp; each test opens its study screen from it, and
	 * Screen.next(list) returns the screen opened from it.
	 */
	Activity list;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
		// Arguments after the name alternate question and answer, so this gives five cards with
		// "red" asking and "rojo" answering; the later "5 cards" and "Card 1/5" checks rest on
		// this count. The refresh after it puts the new set on the list as a row that the tests
		// can long-press or tap.
		Study.makeSet(list, "Colors", "red", "rojo", "blue", "azul", "green", "verde", "white", "blanco", "black", "negro");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
	}

	@Test
	public void studyingASetGradesEachCardAndShowsTheResults() throws Exception {
		// The '$' and '<b>' in the description check that the splash page shows it as plain text:
		// the check below wants "&lt;b&gt;" escaped and "$1" kept as written.
		FlashcardsApp.getDatabase(list).execSQL("update cards set description='costs $1 <b>' where fileName='Colors'");
		FlashcardsView view = studyInMode("Test");

		assertTrue(Study.page(view).contains("Colors"));
		assertTrue(Study.page(view).contains("costs $1 &lt;b&gt;"));
		assertTrue(Study.page(view).contains("5 cards"));
		// The first tap leaves the splash page for the first question; the second shows the
		// answer, and only then is the green button expected to be visible.
		Study.tap(view);
		Card first = view.cm.getCurrentCard();
		assertTrue(Study.page(view).contains(first.getQuestion()));
		Study.tap(view);
		assertEquals(View.VISIBLE, view.greenButton.getVisibility());
		// The green click grades the first card right and the loop grades the other four wrong, so
		// the results read 5 reviewed, 1 right, 4 wrong, and 1 of 5 gives 20%.
		view.greenButton.performClick();
		for (int i = 0; i < 4; i++)
			Study.answer(view, false);

		String results = Study.page(view);
		assertTrue(results, results.contains("<td>Reviewed</td><td>5</td>"));
		assertTrue(results, results.contains("<td>Right</td><td>1</td>"));
		assertTrue(results, results.contains("<td>Wrong</td><td>4</td>"));
		assertTrue(results, results.contains("20%"));
		SQLiteDatabase db = FlashcardsApp.getDatabase(view);
		// A right answer moves the first card to box 1; each missed card stays in box 0 with one
		// wrong answer out of one, so its wrongPercent is 1.0.
		assertEquals(1, SQLiteUtils.simpleQueryForInt(db, "select box from auxCardInfo where cardID=" + first.cardID));
		assertEquals(4, SQLiteUtils.simpleQueryForInt(db, "select count(*) from auxCardInfo where wrongCount=1 and wrongPercent=1.0 and box=0"));
		assertEquals(4, SQLiteUtils.simpleQueryForInt(db, "select wrong from study_stats where cardset_id=3"));

		// The results page links: studyStats starts WebviewActivity, restartCards goes back to the
		// splash page, doneCards finishes the screen.
		Study.click(view, "studyStats");
		assertEquals(WebviewActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		Study.click(view, "restartCards");
		assertTrue(Study.page(view).contains("Tap to start"));
		Study.click(view, "doneCards");
		assertTrue(view.isFinishing());
	}

	/** Long-press, Test Mode, then the given mode: the study screen on its splash page. */
	FlashcardsView studyInMode(String mode) throws Exception {
		Screen.longPressRow(list, "Colors");
		Screen.choose("Test Mode");
		Screen.choose(mode);
		return Screen.next(list);
	}

	@Test
	public void studyAllListedSetsAtOnce() throws Exception {
		// useListedButton studies the listed sets together, as one session named "Multiple Card
		// Sets" whose card list here holds 10.
		list.findViewById(R.id.useListedButton).performClick();
		FlashcardsView view = Screen.next(list);
		assertEquals("Multiple Card Sets", view.cm.header.fileName);
		assertEquals(10, view.cm.cards.size());
	}

	@Test
	public void mediumModeRepeatsAMissedCard() throws Exception {
		FlashcardsView view = studyInMode("Medium");
		Study.tap(view);
		Card missed = view.cm.getCurrentCard();
		// One miss in Medium mode grows the queue from 5 to 6 by adding a second copy of the
		// missed card, so its question appears twice.
		Study.answer(view, false);
		assertEquals(6, view.cm.testQuestions.size());
		int seen = 0;
		for (Card card : view.cm.testQuestions)
			if (card.getQuestion().equals(missed.getQuestion()))
				seen++;
		assertEquals(2, seen);
	}

	@Test
	public void vocabSwappedAsksWithTheAnswer() throws Exception {
		Screen.longPressRow(list, "Colors");
		Screen.choose("Vocab");
		Screen.choose("Swapped");
		FlashcardsView view = Screen.next(list);
		Study.tap(view);
		Card card = view.cm.getCurrentCard();
		// Swapped mode puts the card's answer in the question div; after five right answers and a
		// restart, the swap still holds for the new first card.
		assertTrue(Study.page(view).contains("<div class='question'>" + card.getAnswer() + "</div>"));
		for (int i = 0; i < 5; i++)
			Study.answer(view, true);
		Study.click(view, "restartCards");
		Study.tap(view);
		assertTrue(Study.page(view).contains("<div class='question'>" + view.cm.getCurrentCard().getAnswer() + "</div>"));
	}

	@Test
	public void multipleChoiceOffersTheSetsAnswersAndGradesTheClick() throws Exception {
		Screen.longPressRow(list, "Colors");
		Screen.choose("Multiple Choice");
		FlashcardsView view = Screen.next(list);
		Study.tap(view);
		Card card = view.cm.getCurrentCard();
		String page = Study.page(view);
		// The regex wants the correct choice marked data-is_correct='1', lettered A to D and
		// showing the card's answer; splitting on the button class and subtracting one counts four
		// buttons.
		assertTrue(page, page.matches("(?s).*data-is_correct='1' onclick='interactiveButtonClick\\(this\\)'>[A-D]\\) " + card.getAnswer() + "<.*"));
		assertEquals(4, page.split("class='btn btn-default multiple_choice_button'").length - 1);
		// Clicking the wrong choice and then tapping on grades the card wrong, which the
		// wrongCount of 1 confirms.
		Study.click(view, "INTERACTIVE_CLICK_INCORRECT");
		Study.tap(view);
		assertEquals(1, SQLiteUtils.simpleQueryForInt(FlashcardsApp.getDatabase(view), "select wrongCount from auxCardInfo where cardID=" + card.cardID));
	}

	@Test
	public void formatsWithAutoformat() throws Exception {
		// Each card uses one autoformat: lettered options give multiple choice, "(T/F)" gives
		// true/false buttons, pipe rows a table, answer lines a bullet list, and the !audio markup
		// an audio button.
		Study.makeSet(list, "Formats",
				"Capital of Peru?\na) Lima\nb) Quito\nc) La Paz", "a",
				"The sun is a star (T/F)", "true",
				"Compare", "|a|b|\n|1|2|",
				"Primary colors", "red\nyellow\nblue",
				"Listen !audio[hello](hello.mp3)", "hello");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		Screen.longPressRow(list, "Formats");
		Screen.choose("Test Mode");
		Screen.choose("Test");
		FlashcardsView view = Screen.next(list);
		Study.tap(view);
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			pages.append(Study.page(view));
			// Interactive cards are graded by clicking the correct choice and tapping on, the rest
			// by Study.answer. Each page is kept before grading, so the checks below see every
			// card's formatting, and five right answers give Right 5.
			if (view.ccache.currentCard.questionIsInteractive) {
				Study.click(view, "INTERACTIVE_CLICK_CORRECT");
				Study.tap(view);
			} else {
				Study.answer(view, true);
			}
		}
		assertTrue(Study.page(view).contains("<td>Right</td><td>5</td>"));
		assertTrue(pages.toString().contains("multiple_choice_button"));
		assertTrue(pages.toString().contains("true_button"));
		assertTrue(pages.toString().contains("<table><tr><td>a</td><td>b</td></tr><tr><td>1</td><td>2</td></tr></table>"));
		assertTrue(pages.toString().contains("<ul><li>red"));
		assertTrue(pages.toString().contains("<button class='audio_button'"));
	}

	@Test
	public void cardMenuAndSwipes() throws Exception {
		FlashcardsView view = studyInMode("Skim");
		Study.tap(view);
		Card first = view.cm.getCurrentCard();
		// Two swipes from x 400 to x 100 are needed to reach the second card; one swipe the other
		// way, from 100 to 400, goes back to the first.
		Study.swipe(view, 400, 100);
		Study.swipe(view, 400, 100);
		Card second = view.cm.getCurrentCard();
		assertTrue(second != first);
		assertTrue(Study.page(view).contains(second.getQuestion()));
		Study.swipe(view, 100, 400);
		assertEquals(first.getQuestion(), view.cm.getCurrentCard().getQuestion());

		// The grey button opens the card menu; marking sets userMark to 1 on the current card, and
		// unmarking sets it back to 0.
		view.greyButton.performClick();
		Screen.choose("Mark Card for Review");
		assertEquals(1, SQLiteUtils.simpleQueryForInt(FlashcardsApp.getDatabase(view), "select userMark from auxCardInfo where cardID=" + first.cardID));
		// Pausing and resuming between menu uses checks that the session survives it: the menu
		// still shows the first card as "Card 1/5", with 4 to go.
		Screen.controllers.get(view).pause().resume();
		view.greyButton.performClick();
		Screen.choose("Card 1/5");
		assertTrue(Screen.describe(view).contains("4 more cards to go."));
		view.greyButton.performClick();
		Screen.choose("Unmark Card for Review");
		assertEquals(0, SQLiteUtils.simpleQueryForInt(FlashcardsApp.getDatabase(view), "select userMark from auxCardInfo where cardID=" + first.cardID));
		view.greyButton.performClick();
		Screen.choose("Edit Card");
		assertEquals(EditSingleCardView.class.getName(), shadowOf(view).getNextStartedActivityForResult().intent.getComponent().getClassName());
		view.greyButton.performClick();
		Screen.choose("Card Settings");
		assertEquals(JSONSettingsActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		view.greyButton.performClick();
		// The back swipe made the first card current again, so there is no previous card to show.
		Screen.choose("Previous Card");
		assertTrue(Screen.describe(view).contains("Can't go back to the previous card."));
		view.greyButton.performClick();
		Screen.choose("Exit Quiz");
		assertTrue(view.isFinishing());
	}

	@Test
	public void aFlipSwapsTheCardsHalfway() {
		View front = new View(list), back = new View(list);
		back.setVisibility(View.GONE);
		// A 500 ms flip from front to back, with the back view hidden at the start.
		thirdparty.Flip3dAnimation flip = new thirdparty.Flip3dAnimation(500, front, back, 0, 0, true);
		flip.initialize(100, 100, 100, 100);
		flip.setStartTime(0);
		// At 200 ms the flip has not reached its halfway mark of 250 ms, so the back stays gone;
		// at 300 ms it is past halfway and the back is shown.
		flip.getTransformation(200, new android.view.animation.Transformation());
		assertEquals(View.GONE, back.getVisibility());
		flip.getTransformation(300, new android.view.animation.Transformation());
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	@Test
	public void withoutTheSplashPageARestartShowsTheCardToBeGraded() throws Exception {
		// With the splash page turned off, tapping the row starts on a question directly, and a
		// restart shows the card to grade instead of "Tap to start".
		FlashcardsApp.getPreferences(list).put("showSplashScreen", false);
		Screen.tapRow(list, "Colors");
		FlashcardsView view = Screen.next(list);
		Study.answer(view, true);
		Study.click(view, "restartCards");
		assertTrue(Study.page(view).contains("<div class='question'>" + view.cm.getCurrentCard().getQuestion() + "</div>"));
	}

	@Test
	public void tipsAndTheFreeAppsAdBanner() throws Exception {
		FlashcardsView view = studyInMode("Test");
		Study.tap(view);
		// After the first tap, the first child of LinearLayout05 is expected to be an ad banner
		// view; the next tap brings up the tip about getting a card right.
		assertTrue(((android.view.ViewGroup) view.findViewById(R.id.LinearLayout05)).getChildAt(0) instanceof AdView);
		Study.tap(view);
		assertTrue(Screen.describe(view).contains("If you got this flashcard right"));
	}
}
