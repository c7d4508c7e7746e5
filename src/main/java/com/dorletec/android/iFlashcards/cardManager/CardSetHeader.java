/*
 * Plain holder for a card set's metadata, filled by CardParser and read by CardWriter.
 */
package com.dorletec.android.iFlashcards.cardManager;

public class CardSetHeader
{
	public long localDatabaseID = 0;
	
	public String author = "";

	public String tags = "";
	public String folders = "";
	
	public String description = "";
	
	public String fileName = "";
	
	public int cardCount = 0;
	
	public String modifiedDate = "";
	
	public Integer calvoVelDBID = -1;
	
	public String calvoVelModifiedDate = "";
	
	public int initialCardSet = 0;
	
	public boolean syncDirty = false;
	
	public boolean spacedRepetition = false;
	
	/**
	 * True only for a non-null id above zero, so the default -1 counts as no id.
	 */
	public boolean hasCalvoVelID()
	{
		if (calvoVelDBID == null) return false;
		return calvoVelDBID.intValue() > 0;
	}
}
