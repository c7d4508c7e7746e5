/*
 * Presents a fixed menu of review categories as rows in the inherited card list: a
 * spaced-repetition test, marked cards, problem cards at two error thresholds, and brush-up cards
 * at 7, 14 and 30 days. Each row shows a card count read from the database. Each row's dbid field
 * holds one of the category constants rather than a deck id, and launchFlashcardsView and
 * launchFlashcardsPreview turn that code back into the matching FlashcardsView or CardsPreviewView
 * launcher. A tap studies the category in the user's preferred test mode, and a long press opens a
 * dialog to preview it or pick a mode. The rows that both read by position come from
 * refreshDataList.
 */
package com.dorletec.android.iFlashcards.cardList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorletec.android.iFlashcards.CardsPreviewView;
import com.dorletec.android.iFlashcards.FlashcardsApp;
import com.dorletec.android.iFlashcards.FlashcardsView;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.MyDialogList;
import com.calvovel.system.OSUtils;

public class AdditionalCardReview extends LocalCardsByNameOrTagListView {

	/**
	 * Category codes stored in each row's dbid field and matched by launchFlashcardsView and
	 * launchFlashcardsPreview; a new category needs a value distinct from these and a branch in
	 * both methods.
	 */
	public static final int MARKED_CARDS = 1;
	public static final int SPACED_REPETITION_TEST = 20;
	public static final int PROBLEM_CARDS_1 = 30;
	/**
	 * Error-rate thresholds passed to the problem-card launchers; refreshDataList passes the same
	 * numbers as literals when counting, so the two must be changed together.
	 */
	public static final float PROBLEM_CARDS_1_PERCENT = 0.33f;
	public static final int PROBLEM_CARDS_2 = 40;
	public static final float PROBLEM_CARDS_2_PERCENT = 0.15f;
	public static final int BRUSHUP_CARDS_7 = 50;
	public static final int BRUSHUP_CARDS_14 = 60;
	public static final int BRUSHUP_CARDS_30 = 70;
	/**
	 * Context values attached to the long-press dialog rows and read back through
	 * getContextFromRow in the click handler's switch.
	 */
	public static final int MENU_PREVIEW = 100;
	public static final int MENU_SKIM = 200;
	public static final int MENU_MEDIUM = 300;
	public static final int MENU_TEST = 400;
	public static final int MENU_THOROUGH = 500;


	/**
	 * Starts the screen with an empty folders extra, which CardListTableView.onCreate stores as
	 * the folder path.
	 */
	public static void launchActivity(Context context)
	    {
	    Intent intent = new Intent(context, AdditionalCardReview.class);
	    intent.putExtra("folders", "");
	    context.startActivity(intent);
	    }


	@Override
	public void onCreate(Bundle savedInstanceState)
	    {
		super.onCreate(savedInstanceState);
		
		OSUtils.setupActionBarBackIfApplicable(this);
		
		setTitle("Additional Review");

		//-- Listen for long clicks to display an actions dialog 
		ListView listView = (ListView)findViewById(android.R.id.list);  // get the list view

		// A long press offers preview plus four fixed study modes for the pressed row, instead of
		// the testMode preference that a plain tap uses.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    		{
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int myPos, long id) {
				final MyDialogList itemsList = new MyDialogList();  // allows for more flexible context menu
				itemsList.add("Preview", MENU_PREVIEW);
				itemsList.add("Skim", MENU_SKIM);
				itemsList.add("Medium", MENU_MEDIUM);
				itemsList.add("Test", MENU_TEST);
				itemsList.add("Thorough", MENU_THOROUGH);

				AlertDialog.Builder builder = new AlertDialog.Builder(AdditionalCardReview.this);
				builder.setTitle("Select an option");
				builder.setItems(itemsList.toItemSequence(), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int item) {
						try
							{
							// myPos was captured when the dialog opened, and the row is looked up
							// only once an option is chosen; any exception from the lookup or
							// launch is shown as an error alert.
							CardListItem cardListItem = myList.get(myPos);
							switch (itemsList.getContextFromRow(item))
								{
								case MENU_PREVIEW: launchFlashcardsPreview(cardListItem.dbid); break;
								case MENU_SKIM: launchFlashcardsView(cardListItem.dbid, "skim"); break;
								case MENU_MEDIUM: launchFlashcardsView(cardListItem.dbid, "medium"); break;
								case MENU_TEST: launchFlashcardsView(cardListItem.dbid, "test"); break;
								case MENU_THOROUGH: launchFlashcardsView(cardListItem.dbid, "thorough"); break;
								}
							}
						 catch (Exception e)
							{
							MyAlert.errorAlert(e, AdditionalCardReview.this);
							}
				    }
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

				// Returning true consumes the long press, so the list does not also treat it as a
				// normal item click.
				return true;
    			}
    		});
		
		}


	/**
	 * Rebuilds myList from scratch with seven category rows in a fixed order, each carrying its
	 * current count from db and its category code in dbid; the description goes in the tags slot,
	 * so the adapter shows it in the tags view.
	 */
	public void refreshDataList() throws Exception
	    {
	    // Clearing first keeps repeated refreshes from stacking duplicate rows.
	    myList.clear();
	    
	    	// Custom Test

			int cards = db.getSpacedRepetitionCardsCount();
			// Arguments in order: not a folder, title, description as tags, empty folders, author
			// and description, no display number, not private, the count, null so the count itself
			// is displayed, the category code, -1 server id, empty update date, zero rating.
			CardListItem cli = new CardListItem(false, "    Custom Test", "(a spaced repetition test)", "",  "", "", 0, false, cards, null, SPACED_REPETITION_TEST, -1, "", 0);
			myList.add(cli);  // push onto list
			

	    	// Marked Cards

			cards = db.getMarkedCardsCount();
			cli = new CardListItem(false, "    Marked for Review", "(cards to work on)", "",  "", "", 0, false, cards, null, MARKED_CARDS, -1, "", 0);
			myList.add(cli);  // push onto list
			

	    	// Problem Cards (frequently wrong)
			
			cards = db.getProblemCardsCount(0.33);
			cli = new CardListItem(false, "   Problem Cards", "(cards frequently marked as incorrect)", "",  "", "", 0, false, cards, null, PROBLEM_CARDS_1, -1, "", 0);
			myList.add(cli);  // push onto list
			
			
	    	// Cards that need review (occasionally wrong)
			
			cards = db.getProblemCardsCount(0.15);
			cli = new CardListItem(false, "   Cards that need Review", "(cards occasionally marked as incorrect)", "",  "", "", 0, false, cards, null, PROBLEM_CARDS_2, -1, "", 0);
			myList.add(cli);  // push onto list
			
			
			// Brushup -- cards last reviewed more than 7, 14 or 30 days ago
			
			cards = db.getBrushUpCardsCount(7);
			// The day counts used here must match those passed to launchBrushupCards in both
			// launch methods for the same category code.
			cli = new CardListItem(false, "   Brush up Cards 1 Week", "(cards reviewed > 1 week ago)", "",  "", "", 0, false, cards, null, BRUSHUP_CARDS_7, -1, "", 0);
			myList.add(cli);  // push onto list

			cards = db.getBrushUpCardsCount(14);
			cli = new CardListItem(false, "   Brush up Cards 2 Week", "(cards reviewed > 2 weeks ago)", "",  "", "", 0, false, cards, null, BRUSHUP_CARDS_14, -1, "", 0);
			myList.add(cli);  // push onto list

			cards = db.getBrushUpCardsCount(30);
			cli = new CardListItem(false, "   Brush up Cards 1 Month", "(cards reviewed > 1 month ago)", "",  "", "", 0, false, cards, null, BRUSHUP_CARDS_30, -1, "", 0);
			myList.add(cli);  // push onto list


			
			// notify it to redraw myList
			m_adapter.notifyDataSetChanged();

	    }


	@Override
	public void rowSelected(int position)
	    {
	    if (position > myList.size()) return;

	    try
		    {
	    	// A zero or negative count shows a message instead of launching an empty session.
	    	if (myList.get(position).cardCount <= 0) // Nothing to study
	    		{
	    		com.calvovel.system.MyAlert.okAlert("There are no cards to study.", this);
	    		}

	    	else {
	    		// Which test mode does the user prefer?
				String testMode = FlashcardsApp.getPreferences(this).getString("testMode");

				// The mode comes from the testMode preference, whereas the long-press dialog
				// passes a fixed mode.
				launchFlashcardsView(myList.get(position).dbid, testMode);
	    		}
		    } 
	    catch (Exception e)
	    	{
	    	com.calvovel.system.MyAlert.errorAlert(e, this);
	    	}
	    }
	
	

	/**
	 * Maps a category code to its FlashcardsView launcher and passes the threshold or day count
	 * that the code stands for; for example, PROBLEM_CARDS_2 (40) launches problem cards at 0.15.
	 * A code that matches no branch launches nothing.
	 */
	public void launchFlashcardsView(
		int dbid,
		String testMode
		) throws Exception {
		
		if (dbid == MARKED_CARDS)
			{
			FlashcardsView.launchMarkedCards(testMode, this);
			}
		else if (dbid == SPACED_REPETITION_TEST)
			{
			FlashcardsView.launchSpacedRepetition(testMode, this);
			}
		else if (dbid == PROBLEM_CARDS_1)
			{
			FlashcardsView.launchProblemCards(testMode, PROBLEM_CARDS_1_PERCENT, this);
			}
		else if (dbid == PROBLEM_CARDS_2)
			{
			FlashcardsView.launchProblemCards(testMode, PROBLEM_CARDS_2_PERCENT, this);
			}
		else if (dbid == BRUSHUP_CARDS_7)
			{
			FlashcardsView.launchBrushupCards(testMode, 7, this);
			}
		else if (dbid == BRUSHUP_CARDS_14)
			{
			FlashcardsView.launchBrushupCards(testMode, 14, this);
			}
		else if (dbid == BRUSHUP_CARDS_30)
			{
			FlashcardsView.launchBrushupCards(testMode, 30, this);
			}
		}
	
	

	/**
	 * Same mapping as launchFlashcardsView, but it opens CardsPreviewView, which takes no test
	 * mode; the two chains must stay in step when a category is added.
	 */
	public void launchFlashcardsPreview(
		int dbid
		) throws Exception {
		
		if (dbid == MARKED_CARDS)
			{
			CardsPreviewView.launchIntentWithMarkedCards(this);
			}
		else if (dbid == SPACED_REPETITION_TEST)
			{
			CardsPreviewView.launchSpacedRepetitionCards(this);
			}
		else if (dbid == PROBLEM_CARDS_1)
			{
			CardsPreviewView.launchProblemCards(PROBLEM_CARDS_1_PERCENT, this);
			}
		else if (dbid == PROBLEM_CARDS_2)
			{
			CardsPreviewView.launchProblemCards(PROBLEM_CARDS_2_PERCENT, this);
			}
		else if (dbid == BRUSHUP_CARDS_7)
			{
			CardsPreviewView.launchBrushupCards(7, this);
			}
		else if (dbid == BRUSHUP_CARDS_14)
			{
			CardsPreviewView.launchBrushupCards(14, this);
			}
		else if (dbid == BRUSHUP_CARDS_30)
			{
			CardsPreviewView.launchBrushupCards(30, this);
			}
		}
	
	
}
