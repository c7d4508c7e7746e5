/*
 * Recognises a true/false flashcard from its answer, and sometimes from its question, and appends
 * True and False buttons to the question that mark which one is correct. formatTrueFalse returns
 * the original texts unchanged when the card doesn't qualify. isAnswerTrueFalse decides
 * case-insensitively, and doesQuestionHaveTrueFalseIndicator looks in the question for phrases
 * such as "t/f" or "true or false".
 */
package com.dorletec.android.iFlashcards.format;

public class TrueFalse {

	public static class TrueFalseResult { 
		public String formattedQuestion;
		public String formattedAnswer;
		public boolean isTrueFalseCard;
		public boolean answerValue;
	}
	
	public static TrueFalseResult formatTrueFalse(String question, String answer) {
		TrueFalseResult result = new TrueFalseResult();
		
		result.formattedQuestion = question;
		result.formattedAnswer = answer;
		
		
		answer = answer.toLowerCase();

		if (TrueFalse.isAnswerTrueFalse(question, answer)) {
			result.isTrueFalseCard = true;
			
			// Any qualifying answer starts with "t" or "f", so a leading "t" means true.
			result.answerValue = answer.startsWith("t");			
			
			String isCorrectTrue = result.answerValue ? "1" : "0";
			String isCorrectFalse = !result.answerValue ? "1" : "0";			
			
			String html = "\n<button class='btn btn-default true_false_button true_button' data-is_correct='" + isCorrectTrue +
					"' onclick='interactiveButtonClick(this);'>True</button> " +	
					"<button class='btn btn-default true_false_button false_button' data-is_correct='" + isCorrectFalse +
					"' onclick='interactiveButtonClick(this);'>False</button>";
			
			result.formattedQuestion += html;
		}
		
		return result;
	}	
	
	static boolean isAnswerTrueFalse(String question, String answer) {
		answer = answer.toLowerCase();
		
		// Check for easy checks
		if (answer.equals("true")) return true;
		if (answer.equals("false")) return true;
		if (answer.startsWith("true.")) return true;
		if (answer.startsWith("false.")) return true;
		if (answer.startsWith("true\n")) return true;
		if (answer.startsWith("false\n")) return true;
		if (answer.startsWith("true;")) return true;
		if (answer.startsWith("false;")) return true;
		if (answer.startsWith("true,")) return true;
		if (answer.startsWith("false,")) return true;
		
		// Next, need to check for answer, as well as "true/false"
		question = question.toLowerCase();
		
		// A looser answer, such as "true because..." or a bare "t", counts only when the question
		// itself asks for true or false. Example: question "T/F: Water boils at 100 C" with answer
		// "T" lowercases to "t", "t/f" is found, so the card qualifies with answerValue true.
		if (answer.startsWith("true") && doesQuestionHaveTrueFalseIndicator(question)) return true;
		if (answer.startsWith("false") && doesQuestionHaveTrueFalseIndicator(question)) return true;
		if (answer.equals("t") && doesQuestionHaveTrueFalseIndicator(question)) return true;
		if (answer.equals("f") && doesQuestionHaveTrueFalseIndicator(question)) return true;
		
		return false;
	}

	static boolean doesQuestionHaveTrueFalseIndicator(String question) {
		if (question.contains("t/f"))
			return true;

		if (question.contains("true/false"))
			return true;
		
		if (question.contains("true or false"))
			return true;

		if (question.contains("t or f"))
			return true;
		
		return false;
	}
}
