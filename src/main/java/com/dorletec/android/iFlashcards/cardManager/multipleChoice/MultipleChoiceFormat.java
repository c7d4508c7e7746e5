package com.dorletec.android.iFlashcards.cardManager.multipleChoice;

import java.util.Vector;

/**
 * Holds what a card yields when it is read as multiple choice.
 */
public class MultipleChoiceFormat
{
	public boolean isMultipleChoice;
	
	// -1 while no answer index is set
	public int answerIndex = -1;
	
	public Vector<String> questionChoices = new Vector<String>();
}
