/*
 * Holds the display and lookup data for one card-list row: either a deck or folder built by the
 * full constructor, or a "more results" placeholder built by the two-argument one.
 */
package com.dorletec.android.iFlashcards.cardList;

public class CardListItem
    {
    public boolean isFolder;
    public String fileName;
    public String folders;
    public String tags;
    public String author;
    public String description;
    public int displayID;
    public boolean isPrivate;
    public int cardCount;
    public String cardCountDisplay;  // if not null, this is a string to be displayed instead of cardCount
    public int dbid;
    public boolean isMoreResults = false;
    public long calvoVelDBId;
    public String calvoVelUpdateDate;
    public float rating;
    public Boolean publicOnly;


    
    /**
     * Copies each argument into its field; note that tags comes before folders in the parameter
     * list, so callers must pass them in that order.
     */
    public CardListItem(
    		boolean isFolder, 
    		String fileName,
    		String tags,
    		String folders,
    		String author,
    		String description,
    		int displayID,
    		boolean isPrivate,
    		int cardCount,
    		String cardCountDisplay,
    		int dbid,
    		long calvoVelDBId,
    		String calvoVelUpdateDate,
    		float rating)
        {
    	this.isMoreResults = false;
        this.isFolder = isFolder;
        this.fileName = fileName;
        this.tags = tags;
        this.folders = folders;
        this.author = author;
        this.description = description;
        this.displayID = displayID;
        this.isPrivate = isPrivate;
        this.cardCount = cardCount;
        this.cardCountDisplay = cardCountDisplay;
        // A null display string falls back to the count as text, so cardCount 12 gives "12";
        // callers wanting a different label pass it in cardCountDisplay.
        if (cardCountDisplay == null) 
        	{
        	this.cardCountDisplay = cardCount + "";
        	}
        this.dbid = dbid;
        this.calvoVelDBId = calvoVelDBId;
        this.calvoVelUpdateDate = calvoVelUpdateDate;
        this.rating = rating;
        
        }

    /**
     * For placeholder rows the adapter reads only isMoreResults when it is true, so fileName and
     * the other fields stay at their defaults.
     */
    public CardListItem(
    		boolean isMoreResults,
    		Boolean publicOnly
    	)
    	{
    	// used for the "more results" row
        this.cardCountDisplay = "";
    	this.isMoreResults = isMoreResults;
    	this.publicOnly = publicOnly;
    	}

    }
