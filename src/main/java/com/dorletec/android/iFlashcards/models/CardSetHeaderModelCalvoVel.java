/*
 * Plain data holder for a card set's header fields, each defaulting to zero or an empty string
 * instead of null.
 */
package com.dorletec.android.iFlashcards.models;

public class CardSetHeaderModelCalvoVel {

    public int id = 0;
    public String tags = "";
    public String fileName = "";
    public String description = "";
    public int card_count = 0;
    public String creationDate = "";
    public String updatedDate = "";
    public String folders = "";

}
