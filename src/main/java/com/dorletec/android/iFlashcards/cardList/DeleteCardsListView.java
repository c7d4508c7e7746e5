/*
 * Activity over the local cardset list that deletes either one chosen set or every row shown, each
 * after a confirm dialog. toDelete carries the choice from rowSelected or rightButtonClicked to
 * onClick, with -1 meaning the whole list. Choosing a folder opens another instance of this
 * activity one level deeper.
 */
package com.dorletec.android.iFlashcards.cardList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.OSUtils;

public class DeleteCardsListView extends LocalCardsByNameOrTagListView implements DialogInterface.OnClickListener {

	final int PINK_COLOR = 0xffff3333;
	/**
	 * Reset to -1 after each dialog button press, Cancel included.
	 */
	int toDelete = -1;
	
	public static void launchActivity(Context from, String folders) {
		Intent intent = new Intent(from, DeleteCardsListView.class);
    	intent.putExtra("folders", folders);    	
    	intent.putExtra("title", "Delete Cardsets");
    	intent.putExtra(ACTIVITY_HEADER_ITEM_TEXT, "DELETE: select a set to delete");
		from.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OSUtils.setupActionBarBackIfApplicable(this);
        tintColor = PINK_COLOR;
    }

	@Override
	public void rightButtonClicked() {
		MyAlert.twoButtonAlert2("Delete Cards?", "Are you sure you want to delete ALL CARDS in this list? This action can't be undone.", "Cancel", "DELETE!", this, this);
	}
	
	public void rowSelected(int position) {
	    try {
	    	if (myList.get(position).isFolder) {
	    		launchActivity(this, getNewFolderPath(folders, myList.get(position).fileName));
	    	}
	    	else {
	    		// Only rows with a positive database id can be deleted; tapping any other row does
	    		// nothing.
	    		if (myList.get(position).dbid > 0) {
	    			toDelete = position;
	    			MyAlert.twoButtonAlert2("Delete Cards?", "Are you sure you want to delete \"" + myList.get(position).fileName + "\" in this list? This action can't be undone.", "Cancel", "DELETE!", this, this);
	    		}
	    	}
	    } catch(Exception e) {
			MyAlert.errorAlert(e, this);
	    }
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	    try {
	    	Log.debug("delete click " + which);
	    	if (which == DialogInterface.BUTTON_POSITIVE) {	// delete
	    		Log.debug("deleting item " + toDelete);
	    		if (toDelete==-1) {
	    			// Delete-all calls deleteCards with the dbid of every row currently in myList,
	    			// then refreshes.
	    			for (int i=0;i<myList.size();i++) {
	    				db.deleteCards(myList.get(i).dbid);
	    			}
	    		}
	    		else {
	    			db.deleteCards(myList.get(toDelete).dbid);
	    		}
	    		refreshDataList();
	    	}
	    } catch(Exception e) {
			MyAlert.errorAlert(e, this);
	    }
		toDelete = -1;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
        // Reapplied on each resume, not only in onCreate.
        tintColor = PINK_COLOR;
	}
}
