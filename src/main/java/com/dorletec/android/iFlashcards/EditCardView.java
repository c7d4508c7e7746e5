/*
 * Edits the cards of one card set in order. The set is loaded by database ID into a CardManager,
 * and the two fields show the card at currentQuestion. One extra blank slot after the last card is
 * used to add new cards. Every move (next, previous, go-to, insert, delete) first writes the
 * fields back with saveCard and then moves with loadQuestion, which clamps the index and refreshes
 * the fields and the label. Edits in memory reach the database only when Next advances or the
 * activity pauses.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.calvovel.system.MyAlert;
import com.calvovel.system.OSUtils;

public class EditCardView extends Activity implements android.content.DialogInterface.OnClickListener
{
	/**
	 * Holds the loaded cards and the current index. currentQuestion may equal cards.size(), which
	 * means the blank slot after the last card.
	 */
	CardManager myCM = new CardManager();

	/**
	 * Options-menu item IDs. GOTO_CARD is also tested as a request code in onActivityResult.
	 */
	public static final int GOTO_CARD	 	= 1;
	public static final int DELETE_CARD 	= 2;
	public static final int PREVIEW_SAVE 	= 3;
	public static final int EDIT_HINT 		= 4;
	private static final int INSERT_CARD 	= 5;
	/**
	 * Command carried by the delete dialog's positive button and matched in onClick through
	 * MyAlert.getCommandFromButton. Cancel uses 0, so this value must differ from 0.
	 */
	static final int DELETE_CARD_BUTTON = 1000;
	
	Button prevButton;
	Button nextButton;
	EditText questionEdit;
	EditText answerEdit;
	TextView questionText;
	
	/**
	 * Passes the set ID as the "dbid" extra, which onCreate requires.
	 */
	public static void launchIntentForResult(int cardSetDatabaseID, Activity parentActivity, int requestCode)
	{
		Intent myIntent = new Intent(parentActivity, EditCardView.class);
		myIntent.putExtra("dbid", cardSetDatabaseID);
		parentActivity.startActivityForResult(myIntent, requestCode);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		OSUtils.setupActionBarBackIfApplicable(this);
		try
		{
			setTitle("Edit");
			setContentView(R.layout.editcardsview);
			
			prevButton = (Button) findViewById(R.id.previousButton);
			nextButton = (Button) findViewById(R.id.nextButton);

			questionEdit = (EditText)findViewById(R.id.questionEditText); 
			answerEdit = (EditText)findViewById(R.id.answerEditText); 
			
			questionText = (TextView)findViewById(R.id.questionTextStatic);
			
			//add event handlers
			prevButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try 
					{
						previousCard();
					} 
					catch (Exception e) 
					{
						MyAlert.errorAlert(e, EditCardView.this);
					}
				}
			});

			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try 
					{
						nextButton();
					} 
					catch (Exception e) 
					{
						MyAlert.errorAlert(e, EditCardView.this);
					}
				}
			});
			
			
	        //get our extras
	        Intent intent = getIntent();
	        // -1 marks a missing extra, so a caller that omits dbid reaches the RuntimeException
	        // below, and the outer catch turns it into an error alert.
	        int cardsetDBID = intent.getIntExtra("dbid", -1);
	        
	        if (cardsetDBID == -1)
	        	throw new RuntimeException("Expecting dbid"); 
	        
	        com.dorletec.system.android.Log.info("edit card view on create");
	        
	        FlashcardsDatabase.loadCards(cardsetDBID, myCM, this);

			// Starts on the last existing card, so 5 cards give index 4, while an empty set starts
			// on blank slot 0. onResume runs after onCreate and calls loadQuestion with this index
			// to fill the fields.
			if (myCM.cards.size() == 0)
				myCM.currentQuestion = 0;
			else
				myCM.currentQuestion = myCM.cards.size() - 1; //start at end	
			
        }
        catch(Exception e)
		{
        	MyAlert.errorAlert(e, this);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		com.dorletec.system.android.Log.debug("config change");
	}

	
	/**
	 * Writes the fields into memory before the preview opens, so the preview sees the card being
	 * edited.
	 */
	public void previewButton()
	{
		saveCard();
		CardsPreviewView.launchIntentFromLocalDB(myCM.getDbID(), true, EditCardView.this);
	}

	public void saveCard()
	{
		saveCard(questionEdit.getText().toString(), answerEdit.getText().toString());
		
	}
	/**
	 * Keeps the card object in the list and only assigns its question and answer text, so the
	 * card's hint stays as it was.
	 */
	public void saveCard(String question, String answer)
	{
		com.dorletec.system.android.Log.debug("saving: " + question + " " + answer);
		
		// if this is a new card on the very end to define it
		if (myCM.currentQuestion >= myCM.cards.size())
		{
			// On the blank slot, a card is appended only once something is typed, so the get
			// calls below have a card. Only one card is added, so this relies on currentQuestion
			// never exceeding size, which loadQuestion enforces.
			if (question.length() == 0 && answer.length() == 0)
				return;
			myCM.addCard("", "" , "");
		}

		myCM.cards.get(myCM.currentQuestion).getQuestionXString().Assign(question);
		myCM.cards.get(myCM.currentQuestion).getAnswerXString().Assign(answer); 

	}
	
	
	void nextButton() throws Exception
	{
		// if only the question was input, shift focus to the answer edit
		// as a dumb way to ensure the card doesn't get defined as a question card only

		if (questionEdit.getText().toString().length() >  0)
		{
			// With a question typed, focus on the question and an empty answer, the first tap only
			// moves focus to the answer and a second tap calls nextCard.
			if (questionEdit.isFocused() && answerEdit.getText().toString().length() == 0)
				answerEdit.requestFocus();
			else
				nextCard();
		}
		
	}

	/**
	 * Does nothing while the question is empty, so the blank slot can't be skipped past. It then
	 * writes the whole set to the database.
	 */
	public void nextCard() throws Exception
	{
		com.dorletec.system.android.Log.debug("moving on...");

		if (questionEdit.getText().toString().length() >  0)
		{
			saveCard();	
			// If saveCard just appended a card, the size grew by one, so currentQuestion + 1 lands
			// on the new blank slot.
			loadQuestion(myCM.currentQuestion + 1);
			
			//save everything at this point
			FlashcardsDatabase.saveCards(myCM, FlashcardsDatabase.SaveType.eSaveAll, true, EditCardView.this);
		}
	}
	
	
	/**
	 * Writes only into memory and not to the database. From index 0, loadQuestion clamps -1 back
	 * to 0, so the first card reloads.
	 */
	public void previousCard()
	{
		com.dorletec.system.android.Log.debug("moving previous...");

		saveCard();
		loadQuestion(myCM.currentQuestion - 1);
		
	}

	/**
	 * Only asks for confirmation. The card is removed in onClick, once the DELETE button returns
	 * DELETE_CARD_BUTTON.
	 */
	public void deleteCard()
	{
		MyAlert.Options options = new MyAlert.Options();
		options.title = "Delete";
		options.msg = "Are you sure you want to delete this card? This action can't be undone.";
		options.cancelButton = new MyAlert.Options.Button("Cancel", 0);
		options.positiveButton = new MyAlert.Options.Button("DELETE", DELETE_CARD_BUTTON);
		
		MyAlert.showAlert(options, this, this);
	}
	
	/**
	 * Clamps the index into 0..size: a negative index becomes 0 and any index past the end becomes
	 * the blank slot at size, whose fields are cleared. For example, with 3 cards loadQuestion(7)
	 * sets currentQuestion to 3 and shows "Question 4:". Callers save first, because this
	 * overwrites both fields.
	 */
	public void loadQuestion(int index)
	{
		com.dorletec.system.android.Log.debug("loading question " + index );
		
		//make sure we don't load an invalid question
		if (index < 0)
			index = 0; 
		
		//set the index
		String question = "";
		String answer = "";
		
		if (index >= myCM.cards.size())
		{
			//this one is new. too bad.
			index = myCM.cards.size(); //questions is one longer
		}
		else
		{
			question = myCM.cards.get(index).getQuestion();
			answer = myCM.cards.get(index).getAnswer(); 
		}

		myCM.currentQuestion = index;
		
		com.dorletec.system.android.Log.debug("loading question: " + question + " " + answer );
		
		questionEdit.setText(question);
		answerEdit.setText(answer);
		
		// offset it 1 because index is 0 based, but user never sees index
		questionText.setText("Question " + (index + 1) + ":");
		
		//make sure the user isn't stuck in the answer field
		questionEdit.requestFocus();
		
	}
	
	
	/**
	 * Removing a card shifts the later cards down, so reloading the same index shows the next
	 * card, or the blank slot if the last card was removed. On the blank slot there is no card to
	 * remove, so only the fields are cleared.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		//deleting
		if ( MyAlert.getCommandFromButton(which) == DELETE_CARD_BUTTON )
		{
			com.dorletec.system.android.Log.debug("current index: " + myCM.currentQuestion);
			com.dorletec.system.android.Log.debug("len: " + myCM.cards.size());

			if (myCM.cards.IsValidIndex(myCM.currentQuestion))
			{
				myCM.cards.remove(myCM.currentQuestion);
				loadQuestion(myCM.currentQuestion);
			}
			else
			{
				//reset the original cards
				questionEdit.setText("");
				answerEdit.setText("");
			}
		}
	}
	
	
	/**
	 * A RESULT_OK returned for GOTO_CARD also closes this editor with RESULT_OK. A cancelled
	 * result or another request code leaves the editor open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == GOTO_CARD)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
			//it might have been cancelled
		}

	}
	
    @Override
    protected void onPause()
    {
        super.onPause();
        com.dorletec.system.android.Log.info("edit card view on pause");
        
        // Runs each time the activity leaves the foreground. A failure is only logged, so the user
        // sees no alert.
        try
        {
        	saveCard();
        	FlashcardsDatabase.saveCards(myCM, FlashcardsDatabase.SaveType.eSaveAll, true, this);
        }
        catch (Exception e)
        {
        	com.dorletec.system.android.Log.warn(e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        com.dorletec.system.android.Log.info("edit card view on pause");
        
        // Fills the fields from the card in memory at currentQuestion, including the first time
        // after onCreate.
        loadQuestion(myCM.currentQuestion);
    }

	/**
	 * Go to, Delete and Preview always appear in the action bar. Insert appears there only if
	 * there is room, and Edit Card Hint, which sets no action flag, goes to the overflow menu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        menu.add(0, EDIT_HINT, 0, "Edit Card Hint");
        
        MenuItem gotoItem = menu.add(0, GOTO_CARD, 0, "Go to Card");
        gotoItem.setIcon(android.R.drawable.ic_menu_search); 
        gotoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        menu.add(0, INSERT_CARD, 0, "Insert Card").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem deleteCard = menu.add(0, DELETE_CARD, 0, "Delete Current Card");
        deleteCard.setIcon(android.R.drawable.ic_menu_delete); 
        deleteCard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        MenuItem previewCards = menu.add(0, PREVIEW_SAVE, 0, "Preview/Save");
        previewCards.setIcon(android.R.drawable.ic_menu_view); 
        previewCards.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * android.R.id.home is the action-bar back button set up in onCreate. Unknown IDs return false
     * so the framework handles them, and any exception becomes an alert and returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	try
    	{
        	int itemID = item.getItemId();
            if (itemID == GOTO_CARD)
            {
            	final EditText et = new EditText(this);
            	et.setInputType(InputType.TYPE_CLASS_NUMBER);

            	MyAlert.promptForUserInput("Go", "Enter a card number:", "Cancel", "Go To", et, this, 
            			new DialogInterface.OnClickListener() {
        		    public void onClick(DialogInterface dialog, int which) {
        		        if (which == DialogInterface.BUTTON_POSITIVE)
        		        {
        		        	try
        		        	{
                		    	// Card numbers are 1-based for the user, so entering 3 loads index
                		    	// 2. Numbers out of range are clamped by loadQuestion.
                		    	int cardNum = Integer.parseInt(et.getText().toString()) - 1;
                		    	saveCard();
                		    	loadQuestion(cardNum);
        		        	}
        		        	catch (NumberFormatException e)
        		        	{
        		        		// ignore input that isn't a number
        		        	}
        		        }
        		        /* User clicked Cancel */
        		    	
        		}});
            	

            }
            
            else if (itemID == DELETE_CARD)
            {
            	deleteCard();
            	
            }
            else if (itemID == PREVIEW_SAVE)
            {
            	previewButton();   
            }
            else if (itemID == EDIT_HINT)
            {
            	final EditText et = new EditText(this);
            	// The blank slot has no card yet, so the prompt starts empty.
            	et.setText(myCM.cards.IsValidIndex(myCM.currentQuestion) ? myCM.cards.get(myCM.currentQuestion).hint : "");
            	
            	MyAlert.promptForUserInput("Hint", "Edit Card Hint", "Cancel", "Save", et, this, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int which) {
    		        if (which == DialogInterface.BUTTON_POSITIVE)
    		        {
    		        	// On the blank slot, the hint starts the new card, so the get on the next
    		        	// line has a card to take it.
    		        	saveCard();   //save the q/a before going on
    		        	if (!myCM.cards.IsValidIndex(myCM.currentQuestion)) myCM.addCard("", "", "");
    		        	myCM.cards.get(myCM.currentQuestion).hint = et.getText().toString();
    		        }
    		        /* User clicked Cancel */
    		    	
    		}});
            }
            else if (itemID == INSERT_CARD)
            {
            	insertCard();   
            }
            else if (itemID == android.R.id.home)
            {
            	onBackPressed();
            }
            else
            {
        		return false;
            }
    	}
    	catch (Exception ex)
    	{
            MyAlert.errorAlert(ex, this);
            return false;
    	}

		return true;
    }
	/**
	 * Inserts an empty card at the current index, which pushes the current card and those after it
	 * one place later, then reloads that index to show the new card. The fields are saved first so
	 * the card being pushed keeps the user's edits. On the blank slot, add at size simply appends.
	 */
	private void insertCard()
	{
		Card card = new Card("","","");
		saveCard();
		myCM.cards.add(myCM.currentQuestion, card);
		loadQuestion(myCM.currentQuestion);
	}
}
