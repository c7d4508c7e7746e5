/*
 * Detects a multiple-choice flashcard and rebuilds it as clickable answer buttons. Such a card has
 * question lines after the first that include a run of at least three lettered choices (a), b),
 * c)..., or a., (a), or a letter and a space), and an answer whose first line names one of them.
 * formatCard runs the steps in order: checkQuestionMultipleChoice finds the choice run and its
 * bullet style, and checkAnswerMultipleChoice finds which choice line the answer names.
 * formatNewQuestion then strips the bullets, may shuffle, and relabels the choices with capital
 * letters as buttons, and formatNewAnswer rewrites the answer's leading letter to match. Each step
 * hands its findings to the next through small result objects; when either check fails, formatCard
 * returns isMultipleChoice false and null texts.
 */
package com.dorletec.android.iFlashcards.format;

import com.calvovel.system.StringUtils;

import java.util.Collections;
import java.util.Vector;

public class MultipleChoice {	
	
	public static FormatResult formatCard(String question, String answer) {
		FormatResult result = new FormatResult();		
		
		MultipleChoice multipleChoice = new MultipleChoice();
		
		String []qlines = question.split("\n", -1);

		MultipleChoiceQuestionLinesResult qlinesResult = multipleChoice.checkQuestionMultipleChoice(qlines);
		MultipleChoiceAnswerLinesResult alinesResult = multipleChoice.checkAnswerMultipleChoice(qlinesResult, answer);
		
		if (!alinesResult.isMultipleChoice)
			return result;

		NewQuestionResult newQuestionResult = multipleChoice.formatNewQuestion(qlines, qlinesResult, alinesResult);
		
		result.formattedQuestion = newQuestionResult.question;
		result.formattedAnswer = multipleChoice.formatNewAnswer(answer, qlinesResult, newQuestionResult, alinesResult);
		result.isMultipleChoice = true;
		result.wasShuffled = newQuestionResult.wasShuffled;
		result.questionChoices = newQuestionResult.questionChoices;
		
		return result;
	}	
	
	public static class FormatResult {
		public boolean isMultipleChoice;
		public String formattedAnswer;
		public String formattedQuestion;
		public boolean wasShuffled;
		public Vector<String> questionChoices;
	}		

	class NewQuestionResult {
		String question;
		boolean wasShuffled;
		String newAnswerLetter;
		Vector<String> questionChoices = new Vector<String>();
	}
	
	NewQuestionResult formatNewQuestion(String []qlines, MultipleChoiceQuestionLinesResult qlinesResult, 
			MultipleChoiceAnswerLinesResult alinesResult) {
		Vector<String> newQuestionLines = new Vector<String>();
		
		NewQuestionResult result = new NewQuestionResult();
		
		for (int line = 0; line < qlines.length; line++) {
			// The whole choice run is consumed inside this branch; lines before and after it are
			// copied unchanged.
			if (line == qlinesResult.qlinesStartIndex) { // Parse multiple choice options
				
				Vector<QLineChoice> multipleQLines = new Vector<QLineChoice>();
				
				result.wasShuffled = true;
				
				// Extract
				for (; line <= qlinesResult.qlinesEndIndex; line++) {					
					QLineChoice qlineChoice = new QLineChoice();
					qlineChoice.qline = qlines[line];					
					// The bullet is removed by its length, e.g. "b) Rome" with the format "a)"
					// becomes " Rome", and then "Rome" after trimming.
					if (qlinesResult.listBulletFormat.length() > 0)
						qlineChoice.qline = qlineChoice.qline.substring(qlinesResult.listBulletFormat.length());
					else
						qlineChoice.qline = leftTrimPunctuation(qlineChoice.qline);
					
					qlineChoice.qline = qlineChoice.qline.trim();
				
					qlineChoice.isAnswer = (line == alinesResult.questionLineAnswerIndex);
					multipleQLines.add(qlineChoice);					
					
					// A choice such as "All of the above" or "Both A and B" refers to the others
					// by position, so it turns shuffling off for the whole run; these are plain
					// substring tests, so e.g. "band" counts as containing "and".
					if (result.wasShuffled && shouldNotShuffle(qlineChoice.qline))
						result.wasShuffled = false;
					
					// questionChoices keeps the choices in their original order, without bullets,
					// whatever the shuffle does.
					result.questionChoices.add(qlineChoice.qline);
				}
				
				// The inner loop leaves line one past the run's end; stepping back lets the outer
				// loop's increment land on the first line after the run instead of skipping it.
				--line;
								
				// Shuffle
				if (result.wasShuffled)
					Collections.shuffle(multipleQLines);

				String qlineChar = "A";	
				for (QLineChoice qlineChoice : multipleQLines) {
					String qline = qlineChoice.qline;
					// The label uses an uppercase letter in the original bullet style, e.g. "A)"
					// or "(B)", because getListBulletString replaces the "a" in the format.
					String button = buttonIt(getListBulletString(qlineChar, qlinesResult.newListBulletFormat) + " " + qline, qlineChoice.isAnswer);

					if (qlineChoice.isAnswer)
						result.newAnswerLetter = qlineChar;

					newQuestionLines.add(button);
					qlineChar = getNextLetter(qlineChar);
				}
					
			} else { // Copy question
				newQuestionLines.add(qlines[line]);
			}
		}
		
		result.question = StringUtils.join("\n", newQuestionLines);
		
		return result;
	}
	
	private boolean shouldNotShuffle(String qline) {
		qline = qline.toLowerCase();
		
		if (qline.contains("above"))
			return true;
		
		if (qline.contains("both") && qline.contains("and"))
			return true;
	
		if (qline.contains("neither") && qline.contains("nor"))
			return true;
		
		return false;
	}
	
	class QLineChoice {
		String qline;
		boolean isAnswer;
	}
	
	String buttonIt(String s, boolean isAnswer) {
		return "<button class='btn btn-default multiple_choice_button' data-is_correct='" + 
				(isAnswer ? "1" : "0") + "' onclick='interactiveButtonClick(this)'>" + s + "</button>";
	}
	
	String formatNewAnswer(String answer, MultipleChoiceQuestionLinesResult qlinesResult, 
			NewQuestionResult newQuestionResult, MultipleChoiceAnswerLinesResult alinesResult) {

		String []lines = answer.split("\n", -1);		
		String firstLine = lines[0];
		// Drops the answer's own letter or bullet, whose length checkAnswerMultipleChoice stored,
		// and puts the new label in front; e.g. "b) Rome" with the answer moved to A becomes "A)"
		// + " " + " Rome". Lines after the first are kept as they are.
		firstLine = firstLine.substring(alinesResult.toChopCount);	
		
		String answerChar = newQuestionResult.newAnswerLetter;
		lines[0] = getListBulletString(answerChar, qlinesResult.newListBulletFormat) + " " + firstLine;
		
		Vector<String> newLines = new Vector<String>();
		for (String line : lines) {
			newLines.add(line);
		}
		
		return StringUtils.join("\n", newLines);
	}
	
	final int MIN_CHOICE_COUNT = 3;
	/**
	 * Each format is written with the letter a, and MAX_BULLET_LENGTH is the length of the longest
	 * one, "(a)".
	 */
	final String[] BULLET_FORMATS = new String[] {"a)", "a.", "(a)", "a "};
	final int MAX_BULLET_LENGTH = 3;
	
	public static String getNextLetter(String c) {
		char c0 = c.charAt(0);
		// Moves to the next character code, so "a" gives "b" and "A" gives "B"; nothing wraps
		// after "z".
		char cNext = (char)(c0 + 1);
		return String.valueOf(cNext);
	}
	
	public static String getListBulletString(String letterString, String bulletFormat) {
		return bulletFormat.replace("a", letterString);
	}
	
	class BulletChoiceResult {
		boolean matchesBulletFormat;
		String listBulletFormat;
	}
	
	BulletChoiceResult doesMatchBullet(String line) {
		BulletChoiceResult result = new BulletChoiceResult();
		
		// Lines shorter than three characters never count as a bullet, so a bare "a)" line is not
		// a choice.
		if (line.length() < MAX_BULLET_LENGTH)
			return result;
		
		for (String format : BULLET_FORMATS) {
			// Only the lowercased first three characters are tested, and every format uses the
			// letter a, so a run can only start at choice a; "A. Paris" matches "a.".
			String lineTrim = line.substring(0, MAX_BULLET_LENGTH).toLowerCase();
			if (lineTrim.startsWith(format)) {
				result.matchesBulletFormat = true;
				result.listBulletFormat = format;
				return result;
			}
		}
		
		return result;
	}
	
	boolean doesMatchLetter(String letterString, String bulletFormat, String line) {
		if (line.length() < bulletFormat.length())
			return false;
		
		String letterBullet = getListBulletString(letterString, bulletFormat);
		
		// Compares the lowercased prefix of the line with the bullet built for the letter, e.g.
		// letter "c" with the format "(a)" needs a line starting "(c)" or "(C)".
		String lineTrim = line.substring(0, letterBullet.length()).toLowerCase();
		return lineTrim.equals(letterBullet);
	}
	
	class MultipleChoiceQuestionLinesResult {
		boolean isMultipleChoice;
		String listBulletFormat = "";
		String newListBulletFormat = "";
		
		int qlinesStartIndex;
		int qlinesEndIndex;
		
		int getChoiceCount() {
			// Counts both ends, e.g. start 1 and end 3 give 3 choices.
			return qlinesEndIndex + 1 - qlinesStartIndex;
		}
		
	}

	MultipleChoiceQuestionLinesResult checkQuestionMultipleChoice(String []qlines) {
		MultipleChoiceQuestionLinesResult result = new MultipleChoiceQuestionLinesResult();
		
		// One question line plus MIN_CHOICE_COUNT choices is the shortest card that can qualify.
		if (qlines.length < MIN_CHOICE_COUNT + 1)
			return result;
		
		// Check for possible bullet format
		for (int line = 1; line <= qlines.length-MIN_CHOICE_COUNT; line++) {
			BulletChoiceResult bulletResult = doesMatchBullet(qlines[line]);
			if (bulletResult.matchesBulletFormat) {
				result.listBulletFormat = bulletResult.listBulletFormat;
				result.newListBulletFormat = result.listBulletFormat;
				result.qlinesStartIndex = line;
				break;
			}
		}
		
		if (result.listBulletFormat == null)
			return result;			
		
		// Now continue to next bullet format
		int line = result.qlinesStartIndex+1;
		String letterString = "a";
		// Each following line must carry the next letter in the same style, and the first mismatch
		// ends the run. Example: "Capital?", "a) Paris", "b) Rome", "c) Oslo" give start 1, end 3
		// and three choices.
		for (; line < qlines.length; line++) {
			letterString = getNextLetter(letterString); 
			
			if (!doesMatchLetter(letterString, result.listBulletFormat, qlines[line]))
				break;
			
			result.qlinesEndIndex = line;
		}
		
		if (result.getChoiceCount() < MIN_CHOICE_COUNT)
			return result;		
		
		result.isMultipleChoice = true;
					
		return result;
	}
	
	class MultipleChoiceAnswerLinesResult {
		boolean isMultipleChoice;
		int questionLineAnswerIndex;
		int toChopCount;
	}
	
	MultipleChoiceAnswerLinesResult checkAnswerMultipleChoice(MultipleChoiceQuestionLinesResult qlinesResult, String answer) {
		MultipleChoiceAnswerLinesResult result = new MultipleChoiceAnswerLinesResult();
		
		if (!qlinesResult.isMultipleChoice)
			return result;		
		
		String []alines = answer.split("\n", -1);
		
		if (alines.length < 1)
			return result;
		String aline0 = alines[0];

		int qlineIndex = 0;
		
		// Check for short multiple choice
		String letterString = "a";		
		for (; qlineIndex < qlinesResult.getChoiceCount(); qlineIndex++) {
			
			if (doesMatchSingleLetter(letterString, aline0)) {
				result.questionLineAnswerIndex = qlinesResult.qlinesStartIndex + qlineIndex;
				result.toChopCount = aline0.length();
				break;
			}
			
			if (doesMatchLetter(letterString, qlinesResult.listBulletFormat, aline0)) {
				result.questionLineAnswerIndex = qlinesResult.qlinesStartIndex + qlineIndex;
				result.toChopCount = qlinesResult.listBulletFormat.length();
				break;
			}
			
			letterString = getNextLetter(letterString);
 		}
		
		if (result.questionLineAnswerIndex == 0)
			return result;
		
		// Check for next bullet
		if (alines.length > 1) {
			String alineLetterString = getNextLetter(letterString);
			if (doesMatchLetter(alineLetterString, qlinesResult.listBulletFormat, alines[1]))
				return result;
		}
		
		result.isMultipleChoice = true;	
		return result;
	}
	
	private boolean doesMatchSingleLetter(String letterString, String line) {
		line = line.toLowerCase();
		return letterString.equals(line);
	}

	private MultipleChoiceQuestionLinesResult checkQuestionMultipleChoiceAlternative(String []qlines) {
		MultipleChoiceQuestionLinesResult result = new MultipleChoiceQuestionLinesResult();
		
		if (qlines.length < 4)
			return result;
		
		// Try first format
		boolean foundBlank = false;
		for (int line = 1; line < qlines.length; line++) {
			String trim = qlines[line].trim();

			if (trim.equals("")) {
				if (foundBlank)
					break;	
				
				continue;
			}
			
			{
				if (trim.charAt(0) == '2')
					return result;

				if (trim.toLowerCase().charAt(0) == 'c')
					return result;
			}	
			
			if (result.qlinesStartIndex == 0)	
				result.qlinesStartIndex = line;	
			
			result.qlinesEndIndex = line;
			foundBlank = true;
		}
		
		if (result.getChoiceCount() < MIN_CHOICE_COUNT)
			return result;
		
		result.isMultipleChoice = true;
		result.newListBulletFormat = "a)";
		return result;
	}		
	
	private MultipleChoiceAnswerLinesResult checkAnswerMultipleChoiceAlternative(
			String []qlines, MultipleChoiceQuestionLinesResult qlinesResult, String answer) {
		MultipleChoiceAnswerLinesResult result = new MultipleChoiceAnswerLinesResult();
		
		if (!qlinesResult.isMultipleChoice)
			return result;		
		
		String []alines = answer.split("\n", -1);
		
		if (alines.length == 0)
			return result;
		
		String aline0 = alines[0];
		
		Vector<QLineChoice> qchoices = extractQuestions(qlines, qlinesResult.qlinesStartIndex, qlinesResult.qlinesEndIndex);

		for (int i = 0; i < qchoices.size(); i++) {
			QLineChoice qchoice = qchoices.get(i);
			if (aline0.startsWith(qchoice.qline)) {
				result.questionLineAnswerIndex = qlinesResult.qlinesStartIndex + i;
				break;
			}
		}
		
		if (result.questionLineAnswerIndex == 0)
			return result;
		
		result.isMultipleChoice = true;
		return result;
	}	
	
	int findFirstNotOf(String s, String q) {
		// Returns the index of the first character not in q; if every character is in q it returns
		// the last index, and -1 only for an empty string. Example: "--x" gives 2, and "---" also
		// gives 2.
		int found = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean doesMatch = false;
			for (int j = 0; j < q.length(); j++) {
				if (c == q.charAt(j))
				{
					doesMatch = true;
					break;
				}
			}
			
			if (!doesMatch)
				return i;
			
			found = i;
		}		
		
		return found;
	}
	
	private String leftTrimPunctuation(String value) {
		// Used when no bullet format is known: strips leading hyphens, but a line made only of
		// hyphens keeps its last one, e.g. "---" gives "-".
		int pos = findFirstNotOf(value, "-");
		
		if (pos != -1)
			return value.substring(pos);
		
		return value;
	}
	
	private Vector<QLineChoice> extractQuestions(String []source, int start, int end) {
		Vector<QLineChoice> result = new Vector<QLineChoice>();
		
		for (int line = start; line <= end; line++) {
			QLineChoice qchoice = new QLineChoice();
			qchoice.qline = source[line];
			
			qchoice.qline = leftTrimPunctuation(qchoice.qline);
			result.add(qchoice);
		}
		
		return result;
	}	
	
}
