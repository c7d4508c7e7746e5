/*
 * Converts a raw question and answer into display text by passing both through a fixed chain of
 * formatters: audio first, then table, then true/false and multiple-choice detection. Each
 * detection step replaces the current text with its rewritten version only when the card is
 * recognised as that type. List formatting runs on the answer alone, and newlines become <BR>
 * after every other stage. The returned FormatResult also carries both detection results for
 * callers.
 */
package com.dorletec.android.iFlashcards;

import com.dorletec.android.iFlashcards.format.Audio;
import com.dorletec.android.iFlashcards.format.AutomagicList;
import com.dorletec.android.iFlashcards.format.MultipleChoice;
import com.dorletec.android.iFlashcards.format.Table;
import com.dorletec.android.iFlashcards.format.TrueFalse;

public class CardFormatter {
    public static class FormatResult {
        public String formattedQuestion;
        public String formattedAnswer;
        /**
         * These defaults are always overwritten by formatCard; they only keep the fields non-null
         * when a FormatResult is built elsewhere.
         */
        public MultipleChoice.FormatResult multipleChoiceFormat = new MultipleChoice.FormatResult();
        public TrueFalse.TrueFalseResult trueFalseResult = new TrueFalse.TrueFalseResult();
    }

    public static FormatResult formatCard(String rawQuestion, String rawAnswer) {
        FormatResult result = new FormatResult();
        String xlatedQuestion = Audio.formatAudio(rawQuestion);
        String xlatedAnswer = Audio.formatAudio(rawAnswer);
        xlatedQuestion = Table.applyTableFormatting(xlatedQuestion);
        xlatedAnswer = Table.applyTableFormatting(xlatedAnswer);
        // True/false detection runs before multiple choice, so when it matches, multiple choice
        // sees the rewritten text rather than the table output.
        result.trueFalseResult = TrueFalse.formatTrueFalse(xlatedQuestion, xlatedAnswer);
        if(result.trueFalseResult.isTrueFalseCard) {
            xlatedQuestion = result.trueFalseResult.formattedQuestion;
            xlatedAnswer = result.trueFalseResult.formattedAnswer;
        }
        result.multipleChoiceFormat = MultipleChoice.formatCard(xlatedQuestion, xlatedAnswer);
        if(result.multipleChoiceFormat.isMultipleChoice) {
            xlatedQuestion = result.multipleChoiceFormat.formattedQuestion;
            xlatedAnswer = result.multipleChoiceFormat.formattedAnswer;
        }
        xlatedAnswer = AutomagicList.formatAutomagicList(xlatedAnswer);
        // Only line feeds are replaced, so a "\r\n" pair leaves its "\r" in place before the <BR>.
        xlatedQuestion = xlatedQuestion.replaceAll("\n", "<BR>");
        xlatedAnswer = xlatedAnswer.replaceAll("\n", "<BR>");
        result.formattedQuestion = xlatedQuestion;
        result.formattedAnswer = xlatedAnswer;
        return result;
    }
}
