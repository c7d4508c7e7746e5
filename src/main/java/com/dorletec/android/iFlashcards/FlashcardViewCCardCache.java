package com.dorletec.android.iFlashcards;

import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.format.MultipleChoice;

import java.util.Collections;
import java.util.Vector;

/**
 * Keeps the rendered cards at currentQuestion - 1, currentQuestion and currentQuestion + 1.
 * setParams must be called before any refresh or move.
 */
public class FlashcardViewCCardCache
{
	
	public CCard previousCard;
	public CCard currentCard;
	public CCard nextCard;
	private boolean autoMultipleChoiceMode;
	private CardManager cardManager;
	private Vector<String> multipleChoiceAnswersBank;
	int multipleChoiceCount;

	/**
	 * Holds the display-ready HTML for one card. questionIsInteractive marks multiple-choice or
	 * true/false content.
	 */
	public class CCard
	{
		CCard(String question, String answer, String hint, boolean isInteractive)
		{
			this.htmlQuestion = question;
			this.htmlAnswer = answer;
			this.htmlHint = hint;
			this.questionIsInteractive = isInteractive;
		}
		boolean questionIsInteractive;
		String htmlQuestion;
		String htmlAnswer;
		String htmlHint;
	}
		
	public FlashcardViewCCardCache()
	{
		previousCard = null;
		currentCard = null;
		nextCard = null;
	}
	
	void setParams(CardManager cardManager, boolean autoMultipleChoiceMode, Vector<String> multipleChoiceAnswersBank, int multipleChoiceCount)
	{
		this.cardManager = cardManager;
		this.autoMultipleChoiceMode = autoMultipleChoiceMode;
		this.multipleChoiceAnswersBank = multipleChoiceAnswersBank;
		this.multipleChoiceCount = multipleChoiceCount; 
	}
	
	/**
	 * The cardManager's currentQuestion must already point at the new current card. The new
	 * previous card is built from currentQuestion - 1.
	 */
	public void movePrevious()
	{
		nextCard = currentCard;
		currentCard = previousCard;
		refreshPrevious();
	}
	

	/**
	 * As with movePrevious, currentQuestion must already be advanced. Only the new next card is
	 * rebuilt.
	 */
	public void moveNext()
	{
		previousCard = currentCard;
		currentCard = nextCard;
		refreshNext();
	}
	
	private void refreshPrevious()
	{
		if(cardManager.canGoBack())
		{
			previousCard = fillCardWithIndex(cardManager.currentQuestion - 1);
		}
		else
		{
			previousCard = null;
		}
	}

	private void refreshNext()
	{
		if(cardManager.canGoForward())
		{
			nextCard = fillCardWithIndex(cardManager.currentQuestion + 1);
		}
		else
		{
			nextCard = null;
		}
	}

	private void refreshCurrent()
	{
		// fillCardWithIndex returns null for an invalid index.
		currentCard = fillCardWithIndex(cardManager.currentQuestion);
		//in cases where we might hit the very end, such as in the case of deleting the very last card,
		//this needs to be initalized
		if (currentCard == null)
			currentCard = new CCard("", "", "", false);
	}
	
	void refreshAll()
	{
		refreshPrevious();
		refreshNext();
		refreshCurrent();
	}
	
	/**
	 * Returns null when the index is outside testQuestions.
	 */
	private CCard fillCardWithIndex(int index)
	{
		if(!cardManager.testQuestions.IsValidIndex(index))
		{
			return null;
		}
		
		if(autoMultipleChoiceMode)
		{
			String question = cardManager.testQuestions.get(index).getQuestion();
			String answer = cardManager.testQuestions.get(index).getAnswer();
			String hint = cardManager.testQuestions.get(index).hint;
			
			CardFormatter.FormatResult result = CardFormatter.formatCard(question, answer);
			
			if(result.multipleChoiceFormat.isMultipleChoice)
			{
				return new CCard(result.formattedQuestion, result.formattedAnswer, hint, true);
			}
			else
			{					
				// we need to use the bank of wrong answers instead of auto-formatting
				// The bank is copied so the shuffle and the removals in nextAnswer leave the
				// shared bank unchanged.
				Vector<String> untestedAnswers = new Vector<String>(multipleChoiceAnswersBank);
				
				Collections.shuffle(untestedAnswers);
				
				String newRawQuestion = question + "\n\n";
				
				// The correct answer is always choice A. With multipleChoiceCount 4, B to D are
				// drawn from the bank.
				String currentSuffixID = "A";  //we ALWAYS start at A and work our way up from there
				newRawQuestion += MultipleChoice.getListBulletString(currentSuffixID, "a) ");
				newRawQuestion += answer.replaceAll("\n", "<BR>") + "\n";

				for(int i=1; i < multipleChoiceCount; i++)
				{
					currentSuffixID = MultipleChoice.getNextLetter(currentSuffixID);
					newRawQuestion += MultipleChoice.getListBulletString(currentSuffixID, "a) ");
					newRawQuestion += nextAnswer(untestedAnswers, answer, i) + "\n";
				}
				
				String newRawAnswer = MultipleChoice.getListBulletString("a", "a) ") + answer;
				
				CardFormatter.FormatResult newResult = CardFormatter.formatCard(newRawQuestion, newRawAnswer);
				return new CCard(newResult.formattedQuestion, newResult.formattedAnswer, hint, newResult.multipleChoiceFormat.isMultipleChoice);
			}
		}
		else
		{
			String question = cardManager.testQuestions.get(index).getQuestion();
			String answer = cardManager.testQuestions.get(index).getAnswer();
			String hint = cardManager.testQuestions.get(index).hint;
			
			String formattedQuestion;
			String formattedAnswer;

			boolean questionIsInteractive = false;
			
			if (cardManager.autoFormatCards)
			{
				// only autoformat if the user wants to
				CardFormatter.FormatResult formatResult = CardFormatter.formatCard(question, answer);
				formattedQuestion = formatResult.formattedQuestion;
				formattedAnswer = formatResult.formattedAnswer;
	
	
				if(formatResult.multipleChoiceFormat.isMultipleChoice || formatResult.trueFalseResult.isTrueFalseCard)
				{
					questionIsInteractive = true;
				}
			}
			else
			{
				// do as little as possible to format the card
				formattedQuestion = question.replaceAll("\n", "<BR>");
				formattedAnswer = answer.replaceAll("\n", "<BR>");
			}

			String finalQuestion;
			String finalAnswer;
			
			//if it's a swapped card, put the Q answer on the Q line... easy as pi.
			if (cardManager.ShouldSwap(index))
			{
				finalQuestion = formattedAnswer;
				finalAnswer = formattedQuestion;
			}
			else
			{
				finalQuestion = formattedQuestion;
				finalAnswer = formattedAnswer;
			}
			
			return new CCard(finalQuestion, finalAnswer, hint, questionIsInteractive);
		}
	}

	
	/**
	 * Takes distractors from the end of the shuffled copy, dropping entries equal to the correct
	 * answer. Once the copy is empty it returns a placeholder: for count 2 that is "Answer 2".
	 */
	private static String nextAnswer(Vector<String>sourceVector, String sourceAnswer, int count)
	{
		if(sourceVector.size() == 0)
		{
			return "Answer " + count;
		}
		else if(sourceVector.lastElement().equals(sourceAnswer))
		{
			//remove the last element and do it again
			sourceVector.removeElementAt(sourceVector.size() - 1);
			
			return nextAnswer(sourceVector, sourceAnswer, count);
		}
		else
		{
			//otherwise return the last element and remove it
			String lastElement = sourceVector.lastElement();
			sourceVector.removeElementAt(sourceVector.size() - 1);
			
			return lastElement;
		}
	}
}
