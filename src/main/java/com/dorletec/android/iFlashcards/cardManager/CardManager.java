package com.dorletec.android.iFlashcards.cardManager;

import android.util.Pair;

import com.dorletec.system.XRandom;
import com.dorletec.system.android.Log;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a cardset and runs a test session as a state machine advanced by NextQuestion and
 * MarkAnswer.
 */
public class CardManager {
	
	public static enum eTestMode {
		none,
		skim,
		medium,
		thorough,
		test,
		preview
	};

	public static enum eSwapQuestionAnswerMode {
		no,
		yes,
		random
	};

	public static enum eTestState {
		kStateInitial,
		kStateNoMoreQuestions,
        kStateTesting,
        kStateReviewingMissed,
        kStateReviewingCumulativeQuestions,
        kStateStartingNewChunk,
        kStateStartingMissedQuestionsReview,
        kStateStartingCumulativeReview
	};

    public CardList testQuestions = new CardList();	// this list can be shuffled
    CardList missedQuestions = new CardList();
    CardList cumulativeTestCards = new CardList();
    /**
     * Runs in parallel with cumulativeTestCards: entry i is the number of correct answers for card
     * i.
     */
    List<Integer> cumulativeTestCardsNumTimesRight = new ArrayList<Integer>();
    public int finalNumWrong;
    public int totalReviewed;	// does not get decremented when user reviews a question, increments from 0 till tests is finished;

    public eTestMode myMode = eTestMode.none;
    public int currentQuestion = 0;
    public boolean answerDisplayed = false;
    private boolean cumulativeTesting;
    private int mode2Index;	// mode2Index: index that we store our next pass to set a testQuestions to
    private boolean inOrder = false;	// cards to be used in order, no shuffle
    public eSwapQuestionAnswerMode swapQuestionAnswerOption = eSwapQuestionAnswerMode.no;
    public boolean autoFormatCards = true;
    
    private int dbID = -1;	// -1 = unknown 
	public CardSetHeader header = new CardSetHeader();
	public CardList cards = new CardList();

    /**
     * Thorough mode brings in new cards this many at a time.
     */
    private static final int kChunkSize = 7;
    
    /**
     * Serialises the whole manager, session state included, as JSON with Gson.
     */
    String saveState() {
    	Gson gson = new Gson();
    	return gson.toJson(this);
    }
    
    static CardManager restoreState(String str) {
    	Gson gson = new Gson();
    	return gson.fromJson(str, CardManager.class);
    }

    File localResourcesPath;
    public void setLocalResourcesPath(File localResourcesPath) {
    	this.localResourcesPath = localResourcesPath;
    }

    public void parseFromJSON(JSONObject jsonobj) throws JSONException {
        	Pair<CardSetHeader, CardList> tmp = CardParser.parseFromJSON(jsonobj);
        	header = tmp.first;
        	cards = tmp.second;
    }
    
	public void addCard(String q, String a, String hint) {
		cards.add(new Card(q, a, hint));
	}
    
    public void AddCards(CardManager obj)
    {
        for (int i = 0; i < obj.cards.size(); i++)
            cards.add(obj.cards.get(i).duplicate());
    }
    
    /**
     * currentQuestion starts at -1, so the first NextQuestion call shows index 0.
     */
    public void StartTest(eTestMode mode, boolean inOrder, eSwapQuestionAnswerMode swapQuestionAnswerOption, boolean autoFormatCards)
    {
        myMode = mode;
        currentQuestion = -1;
        totalReviewed = finalNumWrong = 0;
        answerDisplayed = false;
        this.inOrder = inOrder;
        this.swapQuestionAnswerOption = swapQuestionAnswerOption;
        cumulativeTesting = false;
        myState = eTestState.kStateNoMoreQuestions;
        this.autoFormatCards = autoFormatCards;
        
        if (myMode != eTestMode.thorough)
        {
            // Non-thorough modes work on a copy, so shuffling and medium-mode insertions leave
            // cards untouched.
            testQuestions = cards.duplicate();
            if (inOrder == false)
                testQuestions.shuffle();
            myState = eTestState.kStateTesting;
        }
        else
        {
            mode2Index = 0;
            cumulativeTestCards.clear();
            cumulativeTestCardsNumTimesRight.clear();
            // Thorough mode shuffles cards itself, which changes the order of the cardset.
            if (inOrder == false)
                cards.shuffle();
            SetNextThoroughTestChunk();
        }
        missedQuestions.clear();
    }

    // returns the number of cards in the new chunk, 0 if we've reached the end of the list
    int SetNextThoroughTestChunk() // goes to the next set of kChunkSize questions, adds these new questions to the cumulative questions, may contain 0 items if we've reached the end of the list
    {
        cumulativeTesting = false;
        testQuestions.clear();
        int currentIndex = mode2Index;
        mode2Index += kChunkSize;
        if (mode2Index > cards.size())
        	mode2Index = cards.size();
        int size = mode2Index - currentIndex;
        for (int i=0;i<size;i++) {
	        	testQuestions.add(cards.get(i+currentIndex));
	        	cumulativeTestCards.add(cards.get(i+currentIndex));
	        	cumulativeTestCardsNumTimesRight.add(0);
        }
        // An empty chunk leaves myState unchanged.
        if (size > 0) {
	        myState = eTestState.kStateStartingNewChunk;
        }
        currentQuestion = -1;
        return size;
    }
    
    eTestState myState = eTestState.kStateInitial;
    public Pair<eTestState, Boolean> NextQuestion() {	// returns the state, and if this is the last question or not
    	boolean isLastQuestion = false;
    	
        if (!testQuestions.IsValidIndex(currentQuestion + 1))	// the next item is invalid
        {
            if (myMode == eTestMode.medium || myMode == eTestMode.thorough)
            {
            	isLastQuestion = true;
                // Missed questions are retried before anything else, except during a cumulative
                // pass.
                if (missedQuestions.size() > 0 && cumulativeTesting == false)
                {
                    testQuestions = missedQuestions.duplicate();
                    missedQuestions.clear();
                    if (inOrder == false)
                        testQuestions.shuffle();
                    currentQuestion = -1;
                    if (myState != eTestState.kStateReviewingMissed)	// once the review has started, later calls shouldn't change the state.
                    	myState = eTestState.kStateStartingMissedQuestionsReview;
                }
                else if (myMode == eTestMode.thorough && cumulativeTesting==false && cumulativeTestCards.size()>kChunkSize)
                {	// do a final pass on the whole cumulative list at the end
                    cumulativeTesting = true;
                    testQuestions = cumulativeTestCards.duplicate();
                    if (inOrder == false)
                        testQuestions.shuffle();
                    currentQuestion = -1;
                    myState = eTestState.kStateStartingCumulativeReview;
                }
                else if (myMode == eTestMode.thorough && SetNextThoroughTestChunk()>0)	// if there are no missed questions, check to see if there are more questions in this category, if not, do "mode2" review
                {

                }
                // if no more questions exist, there might still be a few in the cumulative list. do the review first
                else if (myMode == eTestMode.thorough && cumulativeTestCards.size() > 0)	
                {
                    cumulativeTesting = true;
                    testQuestions = cumulativeTestCards.duplicate();
                    if (inOrder == false)
                        testQuestions.shuffle();
                    currentQuestion = -1;
                }
                else
                {	// No more test mode 2 questions
                	// Only thorough mode reports a final last question here.
                	isLastQuestion = myMode == eTestMode.thorough;
                    myMode = eTestMode.none;
                    return new Pair<eTestState, Boolean>(eTestState.kStateNoMoreQuestions, isLastQuestion);
                }
            }
            else
            {
                // Skim, test and preview stop after a single pass through the list.
                myMode = eTestMode.none;
                return new Pair<eTestState, Boolean>(eTestState.kStateNoMoreQuestions, isLastQuestion);
            }
        }
        else	// the next item exists, a previous stage setup might have set the state:
        {
            if (myState == eTestState.kStateStartingMissedQuestionsReview)
            	myState = eTestState.kStateReviewingMissed;
            else if (myState == eTestState.kStateStartingNewChunk)
            	myState = eTestState.kStateTesting;
            else if (myState == eTestState.kStateStartingCumulativeReview)
            	myState = eTestState.kStateReviewingCumulativeQuestions;
        }
        answerDisplayed = false;
        // totalReviewed counts every question shown, repeats included.
        currentQuestion++;
        totalReviewed++;
        return new Pair<eTestState, Boolean>(myState, isLastQuestion);
    }

    
    public boolean ShouldSwap(int questionNum)
    {
        if (swapQuestionAnswerOption == eSwapQuestionAnswerMode.yes)
            return true;
        else if (swapQuestionAnswerOption == eSwapQuestionAnswerMode.random)
		{
			// Seeding with the question number means a given number always gets the same
			// orientation. Number 1 uses seed 0.
			XRandom.srand(questionNum==1 ? 0 : questionNum);
			return XRandom.rand() % 2 == 0;
		}
        return false;
    }

    public Card getCurrentCard() {
        if (testQuestions.IsValidIndex(currentQuestion))
            return testQuestions.get(currentQuestion);
        return null;
    }

    /**
     * Example: 50 reviewed and 7 wrong gives 43/50 = 0.86.
     */
    public float GetPercentRight() {	// returns 0.86 for 86%
        if (totalReviewed == 0)
            return 0;
        return (float)(totalReviewed - finalNumWrong) / (float)totalReviewed;
    }
    
    public void MarkAnswer(boolean right)
    {
        answerDisplayed = false;
        if (!right)
            finalNumWrong++;
        if (myMode == eTestMode.thorough)
        {
            if (right == false)
            {
                // Misses during a cumulative pass are not queued for a retry.
                if (cumulativeTesting == false)
                	missedQuestions.add(testQuestions.get(currentQuestion));
            }
            else if (cumulativeTesting)
            {
                // After the third correct answer the card leaves all three lists. currentQuestion
                // steps back so the next call lands on the card that moved into this slot.
                // testQuestions is a shuffled copy, so the card is looked up in the cumulative list.
                int cumulativeIndex = cumulativeIndexOf(testQuestions.get(currentQuestion));
                cumulativeTestCardsNumTimesRight.set(cumulativeIndex, cumulativeTestCardsNumTimesRight.get(cumulativeIndex)+1);
                if (cumulativeTestCardsNumTimesRight.get(cumulativeIndex) == 3)
                {
                        cumulativeTestCardsNumTimesRight.remove(cumulativeIndex);
                        cumulativeTestCards.RemoveItemAtIndex(cumulativeIndex);
                        testQuestions.RemoveItemAtIndex(currentQuestion);
                        currentQuestion--;
                }
            }

        }
        else if (myMode == eTestMode.medium)
        {
            if (!right)
            {
            	Random gen = new Random();
            	// The offset is 5 to 9. Example: current 3 and offset 7 inserts a copy at 10, or
            	// at the end if the list is shorter.
            	int offset = 5 + gen.nextInt(5);
            	int insertPos = currentQuestion + offset;
            	if (insertPos > testQuestions.size())
            		insertPos = testQuestions.size();
            	Log.debug("adding future question at: " + insertPos);
                testQuestions.Insert(testQuestions.get(currentQuestion).duplicate(), insertPos);
            }
        }
    }

    private int cumulativeIndexOf(Card card)
    {
        for (int i = 0; i < cumulativeTestCards.size(); i++) {
            Card c = cumulativeTestCards.get(i);
            if (c.cardsetDatabaseID == card.cardsetDatabaseID && c.cardID == card.cardID && c.getQuestion().equals(card.getQuestion()))
                return i;
        }
        return -1;
    }

    // false if we're at the end of all cards
    public boolean canGoForward() {
        return testQuestions.IsValidIndex(currentQuestion + 1);
    }
    
    public boolean canGoBack() {
    	return testQuestions.IsValidIndex(currentQuestion - 1);
    }
    
    public boolean GoBackQuestion() // returns false if we're at the beginning of all cards
    {
        if (canGoBack())
        {
            answerDisplayed = false;
            currentQuestion--;
            return true;
        }
        return false;
    }
    
    public void setDbID(int i) {
    	dbID = i;
    }

    public int getDbID() {
    	return dbID;
    }
    
	/**
	 * A null or unknown name falls back to medium.
	 */
	public static eTestMode getTestModeFromString(String str) {
		try {
			return Enum.valueOf(eTestMode.class, str);
		} catch (Exception e) {
			return eTestMode.medium;
		}
	}
	
	/**
	 * A null or unknown name falls back to no.
	 */
	public static eSwapQuestionAnswerMode getSwapModeFromString(String str) {
		try {
			return Enum.valueOf(eSwapQuestionAnswerMode.class, str);
		} catch (Exception e) {
			return eSwapQuestionAnswerMode.no;
		}
	}

}
