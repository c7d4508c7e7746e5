/*
 * Collects candidate answers for multiple choice from a card list: every choice of each card
 * formatted as multiple choice, plus the short answers of the other cards; duplicates are not
 * removed.
 */
package com.dorletec.android.iFlashcards.cardManager.multipleChoice;

import com.dorletec.android.iFlashcards.CardFormatter;
import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardList;

import java.util.Vector;

public class MultipleChoiceAnswerBank {
	public static Vector<String> extractAnswers(CardList cardList)
	{
		Vector<String> answers = new Vector<String>();
		
		for (Card card: cardList)
		{
			CardFormatter.FormatResult result;
			result = CardFormatter.formatCard(card.getQuestion(), card.getAnswer());
			
			if (result.multipleChoiceFormat.isMultipleChoice)
			{
				for (String questionAnswers: result.multipleChoiceFormat.questionChoices)
				{
					answers.add(questionAnswers);	
				}
			}
			else
			{
				// check for non-multiple choice that can qualify for use in answer bank.
				
				String answer = card.getAnswer();
				if (answer.length() > 0)
				{
					// Other answers qualify only as one line under 200 characters; e.g. a
					// 150-character single-line answer is kept.
					if (!answer.contains("\n") && answer.length() < 200)
					{
						answers.add(answer);
					}
				}
			}
		}
		
		return answers;
	}
}
