/*
 * Edits one stored card, named by the set ID and card ID extras, directly in the database. onStart
 * opens a connection, reads the card and fills the fields, and onStop closes it, so database can
 * be used only between those two calls. Save writes the card, stamps the parent set's header with
 * a new modified time and a sync flag, and finishes with RESULT_OK. Cancel finishes with
 * RESULT_CANCELED and writes nothing.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardSetHeader;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.OSUtils;

public class EditSingleCardView extends Activity
{
	/**
	 * Intent extra keys shared by launchIntentForResult and onStart.
	 */
	public static final String CARDSET_ID = "cardset_id";
	public static final String CARD_ID = "card_id";
	
	Button cancelButton;
	Button saveButton;
	FlashcardsDatabase database;
	EditText questionEdit;
	EditText answerEdit;
	TextView questionText;
	/**
	 * The card read in onStart. saveCard changes this object and writes it back.
	 */
	Card theCard;
	
	public static void launchIntentForResult(int cardsetID, int cardID, Activity parentActivity, int requestCode)
	{
		Intent myIntent = new Intent(parentActivity, EditSingleCardView.class);
		myIntent.putExtra(CARDSET_ID, cardsetID);
		myIntent.putExtra(CARD_ID, cardID);

		parentActivity.startActivityForResult(myIntent, requestCode);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		OSUtils.setupActionBarBackIfApplicable(this);
		try
		{
			
			setTitle("Edit Card");
			setContentView(R.layout.edit_single_card_view);
			
			cancelButton = (Button) findViewById(R.id.scv_cancel_button);
			saveButton = (Button) findViewById(R.id.scv_save_button);

			questionEdit = (EditText)findViewById(R.id.scv_question_text); 
			answerEdit = (EditText)findViewById(R.id.scv_answer_text); 
			
			questionText = (TextView)findViewById(R.id.questionTextStatic);
			
			//add event handlers
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try 
					{
						setResult(RESULT_CANCELED);
						finish();
					} 
					catch (Exception e) 
					{
						MyAlert.errorAlert(e, EditSingleCardView.this);
					}
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try 
					{
						saveCard();
						setResult(RESULT_OK);
						finish();
					} 
					catch (Exception e) 
					{
						MyAlert.errorAlert(e, EditSingleCardView.this);
					}
				}
			});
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

	
	public void loadCard(Card card)
	{
		com.dorletec.system.android.Log.debug("loading question: " + card.getQuestion() + " " + card.getAnswer() );
		
		questionEdit.setText(card.getQuestion());
		answerEdit.setText(card.getAnswer());
			
		//make sure the user isn't stuck in the answer field
		questionEdit.requestFocus();
		
	}
	
	
	/**
	 * An empty question leaves the stored card and the set header unchanged. An empty answer is
	 * accepted.
	 */
	private void saveCard()
	{
		String question = questionEdit.getText().toString();
		String answer = answerEdit.getText().toString();
		
		if(question.length() == 0)
		{
			return;
		}
		
		theCard.setQuestion(question);
		theCard.setAnswer(answer);
		
		database.saveCard(theCard);
			
		//here we update the parent file header to cause a modified time update
		CardSetHeader setHeader = database.getCardSetHeader(theCard.cardsetDatabaseID);
		setHeader.modifiedDate = database.getUTCNow();
		setHeader.syncDirty = true;
		database.updateCardsFileHeader(setHeader);
	}
	
    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            com.dorletec.system.android.Log.info("edit card view on create");
            
	        database = new FlashcardsDatabase( this );
			database.open();
			
	        //get our extras
	        Intent intent = getIntent();
	        // Missing extras fall back to 0 here, with no check like the one in the sequential
	        // editor.
	        int cardsetDBID = intent.getIntExtra(CARDSET_ID, 0);
	        int cardID = intent.getIntExtra(CARD_ID, 0);
	        	        
	        // Runs on every start, so after the activity comes back, field text that was not saved
	        // is replaced by the stored card.
	        theCard = database.getCard(cardsetDBID, cardID);
	        loadCard(theCard);
        }
        catch(Exception e)
		{
        	MyAlert.errorAlert(e, this);
		}

    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	// The reference is cleared after closing, and the next onStart creates a fresh connection.
    	database.close();
    	database = null;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * This activity adds no menu items, so every selection, including the home button, returns
     * false as unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

		return false;
    }
}
