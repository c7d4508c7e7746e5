/*
 * Flashcard holding its question and answer as XString values, plus a hint, a user mark and the
 * ids that tie it to a cardset.
 */
package com.dorletec.android.iFlashcards.cardManager;

import com.dorletec.system.XString;

public class Card {
    private XString question  = new XString();
    private XString answer = new XString();
    public String hint;
    
    public int userMark = 0;
    public int cardsetDatabaseID = -1;
    public int cardID = -1;
    
    /**
     * Only this constructor trims the question and answer; the setters store their values as
     * given.
     */
    public Card(String q, String a, String hint)
    {
    	question.Assign(q.trim());
    	answer.Assign(a.trim());
    	this.hint = hint;
    }

    /**
     * Copies every field into a new card, rebuilding the question and answer from their strings so
     * the copy does not share XString objects with this card.
     */
    public Card duplicate() {
    	Card copy = new Card(question.CString(), answer.CString(), hint);
    	copy.userMark = this.userMark;
    	copy.cardsetDatabaseID = this.cardsetDatabaseID;
    	copy.cardID = cardID;
    	return copy;
    }

    public void setQuestion(String question) {
    	setQuestion(new XString(question));
    }
    
    public void setQuestion(XString question) {
    	this.question = question;
    }
    
    public String getQuestion() {
    	return question.CString();
    }

    /**
     * Returns the stored XString itself, so changes to it show in this card.
     */
    public XString getQuestionXString() {
    	return question;
    }
    
    public void setAnswer(String answer) {
    	setAnswer(new XString(answer));
    }
    
    public void setAnswer(XString answer) {
    	this.answer = answer;
    }
    
    public String getAnswer() {
    	return answer.CString();
    }

    public XString getAnswerXString() {
    	return answer;
    }
    
    public boolean isMarked()
    {
        return userMark > 0;
    }
    
}
