/*
 * Unit tests of CardManager's thorough mode. Each adds cards, starts a test, then alternates
 * NextQuestion and MarkAnswer while recording the states returned and which cards are asked. One
 * checks the chunk and cumulative review order and how many right answers a card needs to leave
 * the review; the other checks that a chunk's missed cards are asked again first.
 */
package com.dorletec.android.iFlashcards.cardManager;

import static org.junit.Assert.assertEquals;

import com.dorletec.android.iFlashcards.cardManager.CardManager.eTestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

	/**
	 * Thorough mode on 8 cards: a chunk of 7, a chunk of 1, then cumulative passes where a card
	 * leaves after its third right answer. q0 is missed once in the review, so it needs one more.
	 */
	@Test
	public void thoroughReviewCountsRightAnswersForTheCardAsked() {
		for (int run = 0; run < 4; run++) {
			CardManager cm = new CardManager();
			for (int i = 0; i < 8; i++) {
				cm.addCard("q" + i, "a" + i, "");
				cm.cards.get(i).cardID = i + 1;
			}
			cm.StartTest(CardManager.eTestMode.thorough, false, CardManager.eSwapQuestionAnswerMode.no, true);
			List<eTestState> states = new ArrayList<eTestState>();
			Map<String, Integer> reviews = new HashMap<String, Integer>();
			boolean missedOnce = false;
			// The cap of 100 questions ends a run that never reaches kStateNoMoreQuestions, so it
			// fails on the checks instead of hanging.
			for (int asked = 0; asked < 100; asked++) {
				eTestState state = cm.NextQuestion().first;
				if (state == eTestState.kStateNoMoreQuestions)
					break;
				states.add(state);
				String question = cm.getCurrentCard().getQuestion();
				boolean reviewing = state == eTestState.kStateStartingCumulativeReview || state == eTestState.kStateReviewingCumulativeQuestions;
				// Only q0's first review question is answered wrong; every other answer is right.
				boolean right = !(reviewing && question.equals("q0") && !missedOnce);
				if (reviewing) {
					missedOnce |= !right;
					reviews.merge(question, 1, Integer::sum);
				}
				cm.MarkAnswer(right);
			}
			// Index 7 is the eighth question, which starts the second chunk after the first
			// chunk's seven; index 8 starts the cumulative review.
			assertEquals(eTestState.kStateStartingNewChunk, states.get(7));
			assertEquals(eTestState.kStateStartingCumulativeReview, states.get(8));
			for (int i = 1; i < 8; i++)
				assertEquals("q" + i, Integer.valueOf(3), reviews.get("q" + i));
			// q0 is reviewed four times: the miss plus three right answers.
			assertEquals(Integer.valueOf(4), reviews.get("q0"));
		}
	}

	@Test
	public void thoroughRetriesMissedCardsOfAChunkFirst() {
		CardManager cm = new CardManager();
		for (int i = 0; i < 3; i++)
			cm.addCard("q" + i, "a" + i, "");
		cm.StartTest(CardManager.eTestMode.thorough, true, CardManager.eSwapQuestionAnswerMode.no, true);
		cm.NextQuestion();
		cm.MarkAnswer(false);
		cm.NextQuestion();
		cm.MarkAnswer(true);
		cm.NextQuestion();
		cm.MarkAnswer(true);
		// After a miss on q0 and two right answers in this three-card chunk, the next state
		// retries the missed card.
		assertEquals(eTestState.kStateStartingMissedQuestionsReview, cm.NextQuestion().first);
		assertEquals("q0", cm.getCurrentCard().getQuestion());
	}
}
