package com.dorletec.android.iFlashcards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;

/**
 * Drives the study screen as its page does: a tap on the page or a link on it reaches the
 * screen's WebViewClient as a URL.
 */
public class Study {
	/** Stores a set of the user's own (questions and answers alternate) as the app saves one; returns its id. */
	public static int makeSet(Context context, String name, String... questionsAndAnswers) throws Exception {
		CardManager cm = new CardManager();
		cm.header.fileName = name;
		cm.header.tags = "mine";
		for (int i = 0; i < questionsAndAnswers.length; i += 2)
			cm.addCard(questionsAndAnswers[i], questionsAndAnswers[i + 1], "");
		FlashcardsDatabase.saveCards(cm, FlashcardsDatabase.SaveType.eSaveAll, false, context);
		return cm.getDbID();
	}

	/** The HTML the screen's visible card shows. */
	public static String page(FlashcardsView view) {
		return page(view.currentWebview);
	}

	public static String page(WebView webview) {
		return shadowOf(webview).getLastLoadDataWithBaseURL().data;
	}

	/** What the page asks for: BODYCLICKED, restartCards, INTERACTIVE_CLICK_CORRECT, ... */
	public static void click(FlashcardsView view, String link) {
		view.wvc.shouldOverrideUrlLoading(view.currentWebview, "file:///web/" + link);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(FlashcardsView view) {
		click(view, "BODYCLICKED");
	}

	/** Shows the answer of the card on screen and grades it with the green or the red button. */
	public static void answer(FlashcardsView view, boolean right) {
		tap(view);
		(right ? view.greenButton : view.redButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick horizontal swipe over the card, from one x to another. */
	public static void swipe(FlashcardsView view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.gd.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.gd.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.gd.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
