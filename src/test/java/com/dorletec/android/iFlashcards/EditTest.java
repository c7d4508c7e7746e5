/*
 * Robolectric tests of set editing. They cover creating a set through the header and card editors,
 * changing a set's header, editing from the edit list and while studying, deleting sets, and
 * content search with and without the paid application class. Each test starts with Screen.reset
 * and Screen.launch and takes db from the launched list activity. Each test checks both what
 * screens and dialogs show and which rows end up in cards and auxCardInfo. Screens a step opens
 * are picked up with Screen.next, and the tests step back out with Screen.back, innermost screen
 * first.
 */
package com.dorletec.android.iFlashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.calvovel.android.sqlite3.SQLiteUtils;
import com.dorletec.android.iFlashcards.cardList.DeleteCardsListView;
import com.dorletec.android.iFlashcards.cardList.EditCardsListView;
import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
	/**
	 * The launched list activity every test starts from.
	 */
	Activity list;
	/**
	 * The app database for that launch; count runs its queries here.
	 */
	SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		Screen.reset();
		list = Screen.launch();
		db = FlashcardsApp.getDatabase(list);
	}

	void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the current card and presses next. After three calls the editor is on question 4, as
	 * the test asserts.
	 */
	void card(EditCardView editor, String question, String answer) {
		type(editor, R.id.questionEditText, question);
		type(editor, R.id.answerEditText, answer);
		editor.findViewById(R.id.nextButton).performClick();
	}

	/**
	 * Single-integer query on db, used to check saved rows directly rather than through the
	 * screens.
	 */
	int count(String sql) {
		return SQLiteUtils.simpleQueryForInt(db, sql);
	}

	@Test
	public void createASetWithTheCardEditor() throws Exception {
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_CREATE_CARDS);
		EditCardMetaView header = Screen.next(list);
		assertEquals("Create Cardset", header.getTitle().toString());
		type(header, R.id.cardsetText, "Planets");
		// The final query expects these tags stored as 'space  sky', with the comma replaced.
		type(header, R.id.tagsText, "space, sky");
		// Padding and an empty entry are included on purpose: the saved folders must come out as
		// 'Science', and the list row shows it as 'science'.
		type(header, R.id.foldersText, " Science ,, ");
		// Markup in the description; the preview page must show it escaped as entities.
		type(header, R.id.descriptionText, "<b>Sun</b> & co");
		header.findViewById(R.id.nextbutton).performClick();
		EditCardView editor = Screen.next(header);

		card(editor, "Q1", "A1");
		card(editor, "Q2", "A2");
		card(editor, "Q3", "A3");
		assertEquals("Question 4:", text(editor, R.id.questionTextStatic));
		shadowOf(editor).clickMenuItem(EditCardView.EDIT_HINT);
		assertTrue(Screen.describe(editor).contains("Dialog: Hint - Edit Card Hint"));
		// The negative button closes the hint dialog without setting a hint.
		Screen.press(AlertDialog.BUTTON_NEGATIVE);
		editor.findViewById(R.id.previousButton).performClick();
		assertEquals("Q3", text(editor, R.id.questionEditText));
		shadowOf(editor).clickMenuItem(EditCardView.EDIT_HINT);
		// Answering the prompt sets the hint that the final query expects on card Q3.
		Screen.answerPrompt("third");
		type(editor, R.id.answerEditText, "A3!");
		shadowOf(editor).clickMenuItem(EditCardView.GOTO_CARD);
		// Card numbers are one-based here: 1 brings back Q1.
		Screen.answerPrompt("1");
		assertEquals("Q1", text(editor, R.id.questionEditText));
		type(editor, R.id.questionEditText, "Q1!");
		// Menu id 5 is dispatched straight to onOptionsItemSelected. The test expects an empty
		// question field afterwards, which the next card call fills with Q0.
		editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(5));
		assertEquals("", text(editor, R.id.questionEditText));
		card(editor, "Q0", "A0");
		editor.findViewById(R.id.previousButton).performClick();
		shadowOf(editor).clickMenuItem(EditCardView.DELETE_CARD);
		// Confirming the delete removes Q0; the editor then shows Q1!, and the saved set keeps
		// three cards.
		Screen.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Q1!", text(editor, R.id.questionEditText));
		shadowOf(editor).clickMenuItem(EditCardView.GOTO_CARD);
		// A number past the last card, 9 with three cards, lands on the empty slot after them,
		// question 4.
		Screen.answerPrompt("9");
		assertEquals("Question 4:", text(editor, R.id.questionTextStatic));

		shadowOf(editor).clickMenuItem(EditCardView.PREVIEW_SAVE);
		CardsPreviewView preview = Screen.next(editor);
		assertEquals(3, preview.cm.cards.size());
		assertTrue(Study.page(Screen.find(preview.getWindow().getDecorView(), android.webkit.WebView.class)).contains("&lt;b&gt;Sun&lt;/b&gt; &amp; co"));
		// With no file name, saving must end in the error dialog. Restoring the name lets the same
		// menu item report the update.
		preview.cm.header.fileName = null;
		// Item 1 is the action whose success message names the set as updated.
		shadowOf(preview).clickMenuItem(1);
		assertTrue(Screen.describe(preview).contains("An error occurred"));
		Screen.press(AlertDialog.BUTTON_NEGATIVE);
		preview.cm.header.fileName = "Planets";
		shadowOf(preview).clickMenuItem(1);
		assertTrue(Screen.describe(preview).contains("\"Planets\" has been updated."));
		Screen.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(preview.isFinishing());
		// Returns from each screen in turn, innermost first, before the list is checked.
		Screen.back(editor, preview);
		assertTrue(editor.isFinishing());
		Screen.back(header, editor);
		assertTrue(header.isFinishing());
		Screen.back(list, header);

		// The folder row shows the lower-cased folder name and how many sets it holds.
		assertTrue(Screen.describe(list).contains("science | › | [1 set]"));
		assertEquals(1, count("select count(*) from cards where fileName='Planets' and numCards=3 and tags='space  sky' and folders='Science'"));
		assertEquals(1, count("select count(*) from auxCardInfo where question='Q3' and answer='A3!' and hint='third'"));
		assertEquals(3, count("select count(*) from auxCardInfo inner join cards on cards.id=cardSetDatabaseID where fileName='Planets'"));
		assertEquals(1, count("select count(*) from auxCardInfo where question='Q1!'"));
	}

	@Test
	public void editingTheHeaderKeepsTheCardsStudyRecord() throws Exception {
		int set = Study.makeSet(list, "Colors", "red", "rojo", "blue", "azul");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		// Fakes study progress on both cards so the test can show that saving the header keeps it.
		db.execSQL("update auxCardInfo set rightCount=2, userMark=1, box=3 where cardSetDatabaseID=" + set);
		// The lowest card id before editing; it must be the same afterwards, so saving the header
		// may not replace the card rows.
		int firstCard = count("select min(cardID) from auxCardInfo where cardSetDatabaseID=" + set);
		Screen.longPressRow(list, "Colors");
		Screen.choose("Edit Card Set");
		EditCardMetaView header = Screen.next(list);
		assertEquals("Colors", text(header, R.id.cardsetText));
		type(header, R.id.descriptionText, "Spanish colors");
		Screen.back(list, header);

		// Saving the header must also set sync_dirty on the set.
		assertEquals(1, count("select count(*) from cards where id=" + set + " and description='Spanish colors' and sync_dirty=1"));
		assertEquals(2, count("select count(*) from auxCardInfo where cardSetDatabaseID=" + set + " and rightCount=2 and userMark=1 and box=3"));
		assertEquals(firstCard, count("select min(cardID) from auxCardInfo where cardSetDatabaseID=" + set));
	}

	@Test
	public void editCardsListOpensTheSetsEditor() throws Exception {
		Study.makeSet(list, "Colors", "red", "rojo");
		// The extras the edit list reads: no folder filter and the header row text.
		Intent intent = new Intent(list, EditCardsListView.class).putExtra("folders", "").putExtra("headerItemText", "EDIT: select a set to edit");
		EditCardsListView edits = org.robolectric.Robolectric.buildActivity(EditCardsListView.class, intent).setup().get();
		Screen.tapRow(edits, "Colors");
		EditCardMetaView header = Screen.next(edits);
		header.findViewById(R.id.nextbutton).performClick();
		EditCardView editor = Screen.next(header);
		assertEquals("red", text(editor, R.id.questionEditText));
		type(editor, R.id.answerEditText, "colorado");
		Screen.back(header, editor);
		assertEquals(1, count("select count(*) from auxCardInfo where question='red' and answer='colorado'"));
	}

	@Test
	public void editingTheCurrentCardWhileStudying() throws Exception {
		Study.makeSet(list, "Colors", "red", "rojo");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		Screen.tapRow(list, "Colors");
		FlashcardsView view = Screen.next(list);
		Study.tap(view);
		// The grey button opens the choice list that contains Edit Card.
		view.greyButton.performClick();
		Screen.choose("Edit Card");
		EditSingleCardView single = Screen.next(view);
		type(single, R.id.scv_answer_text, "carmesí");
		single.findViewById(R.id.scv_save_button).performClick();
		Screen.back(view, single);
		// Back on the study screen, the page must already show the edited answer.
		assertTrue(Study.page(view).contains("carmesí"));
	}

	@Test
	public void deleteSets() throws Exception {
		Study.makeSet(list, "Colors", "red", "rojo");
		Study.makeSet(list, "Numbers", "one", "uno");
		Study.makeSet(list, "Days", "monday", "lunes");
		((LocalCardsByNameOrTagListView) list).refreshDataList();
		Screen.longPressRow(list, "Colors");
		Screen.choose("Delete Card Set");
		assertTrue(Screen.describe(list).contains("Are you sure you want to delete \"Colors\""));
		Screen.press(AlertDialog.BUTTON_POSITIVE);
		// Confirming removes the set from the list and its cards from auxCardInfo.
		assertTrue(!Screen.describe(list).contains("Colors"));
		assertEquals(0, count("select count(*) from auxCardInfo where question='red'"));

		// Built directly with an intent, since no menu path opens this list here.
		DeleteCardsListView deletes = org.robolectric.Robolectric.buildActivity(DeleteCardsListView.class,
				new Intent(list, DeleteCardsListView.class).putExtra("folders", "")).setup().get();
		Screen.tapRow(deletes, "Numbers");
		Screen.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count("select count(*) from cards where fileName='Numbers'"));
		// Deleting the listed sets leaves only Spanish Basics in cards, so that set was not among
		// those listed here.
		deletes.findViewById(R.id.useListedButton).performClick();
		Screen.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, count("select count(*) from cards"));
		assertEquals("Spanish Basics", db.compileStatement("select fileName from cards").simpleQueryForString());
	}

	@Test
	public void freeAppOffersThePaidAppForContentSearch() throws Exception {
		// Without the paid application class, content search offers a store page. The positive
		// button starts a view intent with the market scheme.
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_CONTENT_SEARCH);
		Screen.press(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}

	/**
	 * With FlashcardsApp as the application, content search runs instead of offering the store.
	 */
	@Test
	@Config(application = FlashcardsApp.class)
	public void paidAppSearchesCardContent() throws Exception {
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_CONTENT_SEARCH);
		Screen.answerPrompt("a");
		// A one-character search is refused with a message, and no preview opens.
		assertTrue(Screen.describe(list).contains("Search length must be greater than 1."));
		shadowOf(list).clickMenuItem(LocalCardsByNameOrTagListView.MENU_CONTENT_SEARCH);
		Screen.answerPrompt("oky");
		CardsPreviewView preview = Screen.next(list);
		assertEquals(1, preview.cm.cards.size());
		String page = Study.page((android.webkit.WebView) ((android.view.ViewGroup) preview.findViewById(R.id.LinearLayout01)).getChildAt(0));
		// The matched text is wrapped in a searchHilight div inside the card text.
		assertTrue(page, page.contains("T<div class='searchHilight'>oky</div>o"));
	}
}
