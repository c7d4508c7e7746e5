/*
 * Activity over the local cardset list that opens the meta editor for a chosen set, passing its
 * database id as the dbid extra. Choosing a folder opens another instance one level deeper.
 */
package com.dorletec.android.iFlashcards.cardList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorletec.android.iFlashcards.EditCardMetaView;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.OSUtils;

public class EditCardsListView extends LocalCardsByNameOrTagListView {

	public static void launchActivity(Context from, String folders) {
		Intent intent = new Intent(from, EditCardsListView.class);
    	intent.putExtra("folders", folders);
    	intent.putExtra("title", "Edit Cardsets");
    	intent.putExtra(ACTIVITY_HEADER_ITEM_TEXT, "EDIT: select a set to edit");
		from.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OSUtils.setupActionBarBackIfApplicable(this);
        // Hidden here, so only row taps act in this list.
        useListedButton.setVisibility(View.GONE);
        tintColor = 0xffffbb66;
    }

	public void rowSelected(int position) {
	    try {
	    	if (myList.get(position).isFolder) {
	    		// getNewFolderPath builds the nested path from the current folders and the folder
	    		// row's name.
	    		launchActivity(this, getNewFolderPath(folders, myList.get(position).fileName));
	    	}
	    	else {
	    		// Rows without a positive database id are ignored.
	    		if (myList.get(position).dbid > 0) {
	    			Intent intent = new Intent(this, EditCardMetaView.class);
	    			intent.putExtra("dbid", myList.get(position).dbid);
	    			startActivity(intent);
	    		}
	    	}
	    } catch(Exception e) {
			MyAlert.errorAlert(e, this);
	    }
	}
}
