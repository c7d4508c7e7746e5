/*
 * Local cardset list that puts a Review Items row at the top when the search box is empty and
 * sends taps on it to AdditionalCardReview.
 */
package com.dorletec.android.iFlashcards.cardList;

public class MyCardsList  extends LocalCardsByNameOrTagListView {

	public void refreshDataList() throws Exception {
		super.refreshDataList();
		if (searchText.getText().toString().length()==0) {	// only offer additional review when no search is active
		   CardListItem item = new CardListItem (false, "    Review Items", "(additional card review)", "", "", "", 0, false, -1, "", -1, -1, "", 0);
		   myList.add(0, item);
		   m_adapter.notifyDataSetChanged();
		}
	}
	
	public void rowSelected(int position) {
		if (position>=myList.size()) {
			return;
		}
		// The Review Items row is recognised by its dbid of -1.
		if (myList.get(position).dbid==-1) { // additional card review
			AdditionalCardReview.launchActivity(this);
		}
		else {
			super.rowSelected(position);
		}
		
	}
}
