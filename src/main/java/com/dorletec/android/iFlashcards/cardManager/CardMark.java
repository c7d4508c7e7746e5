/*
 * Enumerates three card marks: SKIM, RIGHT and WRONG.
 */
package com.dorletec.android.iFlashcards.cardManager;

public enum CardMark {
     SKIM, RIGHT, WRONG
}
