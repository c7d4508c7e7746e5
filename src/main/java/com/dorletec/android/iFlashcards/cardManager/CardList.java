/*
 * Card list with index checks, a deep copy built from Card.duplicate, and in-place shuffling.
 */
package com.dorletec.android.iFlashcards.cardManager;

import java.util.ArrayList;
import java.util.Collections;

public class CardList  extends ArrayList<Card>
{

    public boolean IsValidIndex(int questionIndex)
    {
        return questionIndex >= 0 && questionIndex < size();
    }

    public CardList duplicate() {
    	CardList r = new CardList();
    	for (int i=0;i<size();i++) {
    		r.add(get(i).duplicate());
    	}
    	return r;
    }

    public void shuffle()
    {
		Collections.shuffle(this);
    }
    
    public void RemoveItemAtIndex(int index) {
        this.remove(index);
    }

    /**
     * Inserting at pos shifts the card at pos and all later ones right; a pos equal to size
     * appends.
     */
    public void Insert(Card obj, int pos) {
        this.add(pos, obj);
    }

}
