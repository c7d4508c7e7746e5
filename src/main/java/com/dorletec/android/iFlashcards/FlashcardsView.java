/*
 * Runs one flashcard study session: it loads a card set chosen by the launching intent, starts a
 * test in CardManager, and shows each card as an HTML page in one of two stacked WebViews. The
 * visible view holds the current page while the hidden one is loaded with the next card, the
 * splash page or the results page, and flipView swaps their roles and animates the change. Taps,
 * swipes, the grading buttons and marker URLs from the pages all lead to onSingleTapUp, the
 * grading methods and nextQuestion, which advance cm and the card cache in step. The shared state
 * is myMode, waitingForHTMLView, questionPreloaded and interactiveAnsweredCorrectly. onResume
 * reloads preferences and the current card, and onPause saves preferences and the time studied.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.cardList.LocalCardsByNameOrTagListView;
import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.cardManager.CardMark;
import com.dorletec.android.iFlashcards.cardManager.multipleChoice.MultipleChoiceAnswerBank;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.android.iFlashcards.themes.Theme;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.json.JSONPrefs.JSONSettingsActivity;
import com.calvovel.system.FileUtils;
import com.calvovel.system.MyDialogList;
import com.calvovel.system.NumberUtil;
import com.calvovel.system.OSUtils;
import com.calvovel.system.StopWatch;
import com.calvovel.system.WebUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.Map;
import java.util.Vector;

import thirdparty.Flip3dAnimation;

public class FlashcardsView extends Activity {
	/**
	 * Holds both web views, so the flip animation started on it moves them together.
	 */
	FrameLayout vf;
	WebView webview;
	WebView webview2;
	/**
	 * currentWebview is the view being shown and hiddenWebview is the one that gets the next page.
	 * They are always webview and webview2 in one of two pairings, and only flipView swaps them.
	 */
	WebView currentWebview;
	WebView hiddenWebview;

	/**
	 * Default splash shades. onCreate replaces them with colours derived from the theme, and they
	 * fill the background placeholders of the splash and results templates.
	 */
	String SPLASH_BACKGROUND_COLOR_1 = "#c9e5ff";
	String SPLASH_BACKGROUND_COLOR_2 = "#c9e5ff";
	String SPLASH_BACKGROUND_COLOR_3 = "#E6F3FF";
	String THEME_TEXT = "#FFFFFF";

	FlashcardsPrefs prefs;

	/**
	 * This view's own display mode. It is separate from cm.myMode, which holds the test mode
	 * inside CardManager.
	 */
	final private int kModeRunning = 0;
	final private int kModeShowingSplash = 1;
	final private int kModeShowingResults = 2;

	// Kinds of card sets this view can be launched with
	private static final int REGULAR_CARDS = 0;
	/**
	 * Values of the CARDSET_TYPE extra. onCreate uses them to pick the loader, and startTest
	 * compares cm.header.initialCardSet against MARKED_CARDS and SPACED_REPETITION.
	 */
	private static final int MARKED_CARDS = 1;
	private static final int SPACED_REPETITION = 2;
	private static final int PROBLEM_CARDS = 3;
	private static final int BRUSHUP_CARDS = 4;

	int myMode = kModeShowingSplash;

	// If we are waiting for the HTML view to load we don't want to flip
	// to the next card.  This variable stores that state.
	boolean waitingForHTMLView = false;
	
	// Set to true if the next question to be shown has been preloaded
	// into the hidden htmlview.
	boolean questionPreloaded = false;

	/**
	 * Replaced by a database loader for the special set types. For regular sets, loadCardManager
	 * fills this instance in place.
	 */
	CardManager cm = new CardManager();

	/**
	 * Built only when autoMultipleChoiceMode is set, and handed to the cache in startTest.
	 */
	Vector<String> multipleChoiceAnswersBank;
	boolean autoMultipleChoiceMode = false;

	/**
	 * Holds the rendered HTML of currentCard and nextCard. It has to move with cm: moveNext after
	 * NextQuestion, movePrevious after GoBackQuestion, and refreshAll whenever cm's state is
	 * rebuilt.
	 */
	FlashcardViewCCardCache ccache = new FlashcardViewCCardCache();

	AdView ad = null;

	/**
	 * Started in onResume and stopped in onPause, so only time while the activity is in the
	 * foreground is added to study statistics.
	 */
	StopWatch stopWatch = new StopWatch();

	/**
	 * Each launcher puts extras that onCreate reads back under the same keys. CARDSET_TYPE selects
	 * the loader and TESTTYPE overrides the stored test mode.
	 */
	public static void launchMarkedCards(String testType, Context context) throws Exception {
		Intent intent = new Intent(context, FlashcardsView.class);
		intent.putExtra(CARDSET_TYPE, MARKED_CARDS);
		intent.putExtra(TESTTYPE, testType);
		context.startActivity(intent);	
	}
	public static void launchSpacedRepetition(String testType, Context context) {
		Intent intent = new Intent(context, FlashcardsView.class);
		intent.putExtra(CARDSET_TYPE, SPACED_REPETITION);
		intent.putExtra(TESTTYPE, testType);
		context.startActivity(intent);			
	}
	/**
	 * The percent extra is read back with getFloatExtra and defaults to 0 when absent.
	 */
	public static void launchProblemCards(String testType, float percent, Context context) {
		Intent intent = new Intent(context, FlashcardsView.class);
		intent.putExtra(CARDSET_TYPE, PROBLEM_CARDS);
		intent.putExtra(TESTTYPE, testType);
		intent.putExtra(PERCENT, percent);
		context.startActivity(intent);					
	}
	public static void launchBrushupCards(String testType, int days, Context context) {
		Intent intent = new Intent(context, FlashcardsView.class);
		intent.putExtra(CARDSET_TYPE, BRUSHUP_CARDS);
		intent.putExtra(TESTTYPE, testType);
		intent.putExtra(DAYS, days);
		context.startActivity(intent);					
	}	
	/**
	 * Passes null for testType and vocabTest, so onCreate falls back to the testMode preference
	 * and startTest falls back to the swapQuestionAnswer preference.
	 */
	public static void launchActivity(String selectedItems, String selectedTags, boolean autoMultipleChoice, Context context) throws Exception {
		launchActivity(selectedItems, selectedTags, null, autoMultipleChoice, null, context); 
	}
	/**
	 * selectedItems is a space-separated list of card set database ids, parsed by loadCardManager.
	 * No CARDSET_TYPE is put, so onCreate treats the launch as REGULAR_CARDS.
	 */
	public static void launchActivity(String selectedItems, String selectedTags, String testType, boolean autoMultipleChoice, String vocabTest, Context context) {
		Log.debug("launching intent with ids: "+selectedItems);
		Intent intent = new Intent(context, FlashcardsView.class);
		intent.putExtra("selectedItems", selectedItems);
		intent.putExtra("selectedTags", selectedTags);
		intent.putExtra(TESTTYPE, testType);
		intent.putExtra("autoMultipleChoice", autoMultipleChoice);
		intent.putExtra("vocabTest", vocabTest);
		context.startActivity(intent);				
	}
	/**
	 * Moves back only if cm agrees, then moves the cache back too. It renders the previous card
	 * into the hidden view, and flipView(false) swaps the views and plays the flip reversed. If cm
	 * refuses, a short note is shown instead.
	 */
	void attemptGoPreviousCard() throws Exception {
		if(cm.GoBackQuestion())
		{
			ccache.movePrevious();

			loadCurrentQuestion(hiddenWebview);
			flipView(false);
		}
		else
			myAlert("Can't go back to the previous card.");
	}
	/**
	 * Resets both grading images. Called on create and on every resume.
	 */
	public void reloadRightWrongButtons() {
		greenButton.setImageResource(R.drawable.greenbuttonclear);
		redButton.setImageResource(R.drawable.redbuttonclear);		
	}
	/**
	 * Builds the screen, loads the cards and starts the test; any exception ends in an error
	 * dialog rather than leaving the activity half built. setFullscreen runs before setContentView
	 * because Android requires requestWindowFeature to be called before content is added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setFullscreen();

			setContentView(R.layout.flashcardsview);

			prefs = FlashcardsApp.getFlashcardsPreferences(this);

			Log.debug("launching flashcardsview");

			// Free builds get a full-width banner 50dp tall, inserted at index 0 so it sits at the
			// top of that layout.
			if(FlashcardsApp.isFree(this)) {
				Log.debug("freeversion");

				ViewGroup layout = (ViewGroup )findViewById(R.id.LinearLayout05);

				ad = new AdView(this);
		        ad.setAdSize(AdSize.BANNER);
		        ad.setAdUnitId("YOUR_AD_UNIT_ID");

		        ad.setBackgroundColor(this.getResources().getColor(android.R.color.darker_gray));

		        AdRequest adRequest = new AdRequest.Builder().build();

				ad.loadAd(adRequest);

				int height = OSUtils.getPixelsFromDP(50, this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				ad.setLayoutParams(params);

				layout.addView(ad, 0);
			}

			// The intent's test type wins; without it the stored testMode preference is used.
			myTestModeString = getIntent().getStringExtra(TESTTYPE);
			if(myTestModeString==null) {
				myTestModeString = FlashcardsApp.getPreferences(this).getString("testMode");
			}

			autoMultipleChoiceMode = getIntent().getBooleanExtra("autoMultipleChoice", false);

			theme = FlashcardsApp.getTheme(this);

			// Three splash shades: the odd-stripe background lightened by 0.06, the colour itself,
			// and the colour darkened by 0.06.
			SPLASH_BACKGROUND_COLOR_1 = ColorUtils.toHexStringRGB(ColorUtils.lighten(theme.oddStripeBackground, 0.06f));
			SPLASH_BACKGROUND_COLOR_2 = ColorUtils.toHexStringRGB(theme.oddStripeBackground);
			SPLASH_BACKGROUND_COLOR_3 = ColorUtils.toHexStringRGB(ColorUtils.darken(theme.oddStripeBackground, 0.06f));				

			THEME_TEXT = ColorUtils.toHexStringRGB(theme.secondaryStripeText);

			// Load the cards according to the kind of card set we were launched with.
			int cardsetType = getIntent().getIntExtra(CARDSET_TYPE, REGULAR_CARDS); 

			if(cardsetType == MARKED_CARDS) {
				cm = FlashcardsDatabase.loadCardManagerFromMarkedCards(this);
			}
			else if(cardsetType == SPACED_REPETITION) {
				cm = FlashcardsDatabase.loadSpacedRepetitionCards(this);
			}
			else if(cardsetType == PROBLEM_CARDS) {
				float percent = getIntent().getFloatExtra(FlashcardsView.PERCENT, 0);
				cm = FlashcardsDatabase.loadProblemCards(percent, this);
			}
			else if(cardsetType == BRUSHUP_CARDS) {
				int days = getIntent().getIntExtra(FlashcardsView.DAYS, 0);
				cm = FlashcardsDatabase.loadBrushupCards(days, this);
			}
			else {
				String selectedTags = getIntent().getStringExtra("selectedTags");
				String selectedItems = getIntent().getStringExtra("selectedItems");

				Log.debug("Starting flashcards w/id "+selectedItems+" and tags "+selectedTags);
				loadCardManager(selectedItems, selectedTags);
			}

			FrameLayout layout = (FrameLayout)findViewById(R.id.FrameLayout02);
			vf = layout;

			webview = new WebView(this);
			webview2 = new WebView(this);

			// White stays as the card background if parsing the configured colour throws.
			int bgcolor = Color.WHITE;

			try {
				bgcolor = ColorUtils.fromHexRGBX(prefs.useThemeColorsForCards?(theme.cardBackgroundColor):prefs.backgroundColor);
			} catch(Exception e) {
				System.out.println("Fix background colors");
			}

			webview.setBackgroundColor(bgcolor);
			webview2.setBackgroundColor(bgcolor);

			// webview starts as the visible page and webview2 as the hidden one.
			currentWebview = webview;
			hiddenWebview = webview2;

			// JavaScript is needed because card pages run showAnswer() and showHint and navigate
			// to marker URLs. File access lets pages use resources under the file base URL set in
			// setWebviewText.
			webview.getSettings().setJavaScriptEnabled(true);
			webview2.getSettings().setJavaScriptEnabled(true);

			webview.getSettings().setAllowFileAccess(true);
			webview2.getSettings().setAllowFileAccess(true);

			// Disable web view caching.
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);            
			webview2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			webview.setVerticalScrollBarEnabled(false);
			webview2.setVerticalScrollBarEnabled(false);

			// Each view has its own client, so page-loaded state and queued scripts are tracked
			// per view.
			webview.setWebViewClient(wvc);
			webview2.setWebViewClient(wvc2);

			ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webview.setLayoutParams(flp);
			webview2.setLayoutParams(flp);

			// Touches go to gd, which is created further down. The listener reads the field only
			// when a touch arrives.
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gd.onTouchEvent(event);
				}};

				webview.setOnTouchListener(touchListener);
				webview2.setOnTouchListener(touchListener);

				// webview2 is added first, so webview lies on top. webview2 starts GONE until the
				// first flip.
				layout.addView(webview2);
				layout.addView(webview);

				webview2.setVisibility(View.GONE);

				ViewGroup buttonsLayout = (ViewGroup )findViewById(R.id.buttons_layout);

				// The grey button opens the options dialog built in onLongClick.
				greyButton = (ImageButton )findViewById(R.id.grey_button);
				greyButton.setBackgroundColor(Color.TRANSPARENT);
				greyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							onLongClick();
						}
						catch(Exception e) {
							Log.warn(e);
						}						
					}
				});

				greenButton = new ImageButton(this);
				greenButton.setBackgroundColor(Color.TRANSPARENT);
				greenButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							greenButtonPressed();
						}
						catch(Exception e) {
							Log.warn(e);
						}						
					}
				});

				// Grading buttons are 96dp squares with an empty view of the same size between
				// them.
				int size = OSUtils.getPixelsFromDP(96, this);

				buttonsLayout.addView(greenButton, size,size);

				View mySpacer = new View(this);
				buttonsLayout.addView(mySpacer, size,size);

				redButton = new ImageButton(this);
				redButton.setBackgroundColor(Color.TRANSPARENT);
				redButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							redButtonPressed();
						}
						catch(Exception e) {
							Log.warn(e);
						}						
					}
				});

				buttonsLayout.addView(redButton, size,size);

				reloadRightWrongButtons();

				// The grading buttons stay hidden until loadAnswer shows an answer in a mode that
				// grades.
				showRightWrongButtons(false);

				if(autoMultipleChoiceMode) {

					multipleChoiceAnswersBank = MultipleChoiceAnswerBank.extractAnswers(cm.cards);
				}

				// A fling with more than 100px of vertical drift is ignored. dX is start x minus
				// end x. Moving right by more than 150px (dX < -150) goes to the previous card.
				// Moving left by more than 150px acts as a tap; for example, a fling from x=400 to
				// x=200 gives dX=200 and advances.
				gd = new GestureDetector(this,  new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						try {
							 float dX = e1.getX() - e2.getX();
					            float dY = e1.getY() - e2.getY();
					                        
					            if (Math.abs(dY) > SWIPE_MAX_OFF_PATH)
					                return false;
	                
					            if(dX < -SWIPE_HORIZONTAL_DISTANCE) {
					                attemptGoPreviousCard();
					            }
					            else if(dX > SWIPE_HORIZONTAL_DISTANCE) {
					            	return FlashcardsView.this.onSingleTapUp();
					            }				
						}
						catch(Exception e) {
							Log.warn(e);
						}
						return false;
					}
				});

				// Called last because it needs cm, both web views, the buttons and the
				// preferences.
				startTest();

		}
		catch(Exception e) {
			MyAlert.errorAlert(e, this);
		}

	}

	/**
	 * The single handler for taps, left flings and body clicks from the page, and it always
	 * returns false. It does nothing while results are shown or no test mode is set. On the splash
	 * page it flips to the preloaded first question. While running, a tap on a hidden answer
	 * reveals it unless the card is interactive. Once the answer is shown, an interactive card is
	 * graded from the recorded choice, and a plain card advances by tap only in skim mode; other
	 * modes wait for the grading buttons.
	 */
	public boolean onSingleTapUp() {
		try {
			Log.debug("onSingleTapUp");
			Log.debug("cm.mode: "+cm.myMode);
			Log.debug("mode: "+myMode);

			if(waitingForHTMLView) {
				return false;
			}

			if(cm.myMode == CardManager.eTestMode.none) {
				// Testing is not running
				return false;
			}

			// showSplash already preloaded the first question into the hidden view, so only a flip
			// is needed.
			if(myMode==kModeShowingSplash) {
				myMode = kModeRunning;
				flipView(true);
				return false;
			}

			else {
				// kModeRunning
				if(cm.answerDisplayed) {
					// null means the interactive card was not answered inside the page yet, so the
					// tap is ignored.
					if(ccache.currentCard.questionIsInteractive && interactiveAnsweredCorrectly == null)
						return false;

					if(ccache.currentCard.questionIsInteractive) {
						if(interactiveAnsweredCorrectly)
							greenButtonPressed();
						else
							redButtonPressed();
					}
					else {
						if(cm.myMode == CardManager.eTestMode.skim)
							nextQuestion();
					}
				}
				else {
					// For interactive cards the reveal comes from the INTERACTIVE_CLICK URLs
					// instead.
					if(!ccache.currentCard.questionIsInteractive)
						loadAnswer();
					// else, wait for the click events from the web view to signal
					// they answered correctly or incorrectly.
				}
			}
		}
		catch(Exception e) {
			Log.warn(e);
		}
		return false;	
	}
	
	/**
	 * Assumes we are waiting for the user to indicate
	 * if they answered correctly on the card.
	 * @throws Exception 
	 */
	public void greenButtonPressed() throws Exception {
		// The current card is read before MarkAnswer and nextQuestion move cm on. The mark is
		// written to the card's database row and to the study statistics for its set.
		Card cur = cm.getCurrentCard();
		FlashcardsDatabase.markCardRightWrong(cur.cardsetDatabaseID, cur.cardID, CardMark.RIGHT, this);
		StudyStats.markCardStat(FlashcardsApp.getDatabase(this), cur.cardsetDatabaseID, CardMark.RIGHT);
		cm.MarkAnswer(true);
		nextQuestion();	
	}
	/**
	 * Assumes we are waiting for the user to indicate
	 * if they answered incorrectly on the card.
	 * @throws Exception 
	 */
	public void redButtonPressed() throws Exception {	
		// Same order as greenButtonPressed, with a WRONG mark and a false answer.
		Card cur = cm.getCurrentCard();
		FlashcardsDatabase.markCardRightWrong(cur.cardsetDatabaseID, cur.cardID, CardMark.WRONG, this);
		
		StudyStats.markCardStat(FlashcardsApp.getDatabase(this), cur.cardsetDatabaseID, CardMark.WRONG);
		
		cm.MarkAnswer(false);
		nextQuestion();	
	}
	/**
	 * A top-level method for testing has been called.
	 * From here we will start up the test/game.
	 * @throws Exception 
	 */
	void startTest() throws Exception {
		// Sets up and starts a test on the cards already in cm; restartCards also calls it to
		// rerun the test. vocabTest from the intent overrides the stored swap preference.
		boolean immutableOrder = prefs.inOrder;
		String vocabTest = getIntent().getStringExtra("vocabTest");
		CardManager.eSwapQuestionAnswerMode swapMode = CardManager.getSwapModeFromString(vocabTest != null ? vocabTest : prefs.swapQuestionAnswer);

		// Override the user's selections for these kinds of tests
		if(cm.header.initialCardSet == MARKED_CARDS ||
				cm.header.initialCardSet == SPACED_REPETITION
				) {
			myTestModeString = "skim";
			immutableOrder=true;
			swapMode=CardManager.eSwapQuestionAnswerMode.no;
		}
		else if(cm.header.spacedRepetition) {
			myTestModeString = "medium";
		}

		cm.StartTest(CardManager.getTestModeFromString(myTestModeString), immutableOrder, swapMode, prefs.autoformat);

		// Initialize the cached cards in an undefined state
		ccache.setParams(cm, autoMultipleChoiceMode, multipleChoiceAnswersBank, prefs.multipleChoiceCount);
		
		// Start the questions.
		Pair <CardManager.eTestState,Boolean> result = cm.NextQuestion();
		
		// Generate the cached cards now we know what the state is.
		ccache.refreshAll();

		// With nothing to ask, no page is loaded and the activity stays as it is.
		if(result.first == CardManager.eTestState.kStateNoMoreQuestions) {
			Log.debug("no more questions");
		}
		else {
			// The splash is skipped when turned off in preferences or for marked-card sets. In
			// that case the first card goes straight into the visible view.
			if(prefs.showSplashScreen && cm.header.initialCardSet!=MARKED_CARDS) {
				showSplash();
			}
			else {
				myMode = kModeRunning;    

				loadCard(getCurrentQuestionHTML(), getCurrentHint(), getCurrentAnswerHTML(), currentWebview, false);
			}
		}
	}	
	/**
	 * Show the splash page for the test and preload the first question.
	 * @throws Exception 
	 */
	public void showSplash() throws Exception {
		// The test mode's display name comes from the list in the first settings group of the
		// preferences format.
		myMode = kModeShowingSplash;    

		JSONSettingsActivity.DisplayName dn = JSONSettingsActivity.getDisplayNameForValue(
				FlashcardsApp.getPreferencesFormat(this).getJSONArray("settings").getJSONObject(0).getJSONArray("list"),
				myTestModeString);

		String file = cm.header.fileName;

		// Strips the last extension: "spanish.txt" becomes "spanish", and a name with no dot stays
		// whole.
		int pos = cm.header.fileName.lastIndexOf('.');
		if(pos!=-1)
			file = file.substring(0, pos);

		// Each ${key} in the template is replaced with its value. quoteReplacement makes any $ or
		// \ in a value literal. The description is HTML-encoded except for spaced-repetition
		// headers, whose markup is meant to render.
		String TEMPLATE = FileUtils.readAssetAsString("splash_start.html", this);
		Map<String,String> replace = new HashMap<String,String>();
		replace.put("question_color",prefs.useThemeColorsForCards?(theme.questionColor):prefs.questionColor);
		replace.put("theme_color",THEME_TEXT);
		replace.put("background_1",SPLASH_BACKGROUND_COLOR_1);
		replace.put("background_2",SPLASH_BACKGROUND_COLOR_2);
		replace.put("background_3",SPLASH_BACKGROUND_COLOR_3);
		replace.put("filename",TextUtils.htmlEncode(file));
		replace.put("test_mode",dn.name);
		replace.put("author",TextUtils.htmlEncode(cm.header.author));
		replace.put("tags",TextUtils.htmlEncode(cm.header.tags));
		replace.put("card_count",""+cm.cards.size());
		replace.put("description",cm.header.spacedRepetition?cm.header.description:TextUtils.htmlEncode(cm.header.description));

		for(String key : replace.keySet())
			TEMPLATE = TEMPLATE.replaceAll("\\$\\{"+key+"\\}", Matcher.quoteReplacement(replace.get(key)));

		setWebviewText(TEMPLATE, currentWebview, false);

		// Preloading the first question here is what lets the tap off the splash page just flip.
		loadCurrentQuestion(hiddenWebview);    
	}

	public void loadCurrentQuestion(WebView view) throws Exception {
		loadCard(getCurrentQuestionHTML(), getCurrentHint(), getCurrentAnswerHTML(), view, false);
	}

	/**
	 * Wraps the question with its hint and the answer in one card div. noAnimation is passed on as
	 * the reviewed-card flag that selects the CSS in setWebviewText.
	 */
	public void loadCard(String question, String hint, String answer, WebView webview, boolean noAnimation) throws Exception {
		String html = getCardDiv(getQuestionDiv(question, hint),
				getAnswerDiv(answer)
				);			

		setWebviewText(html, webview, noAnimation);
	}
	/**
	 * Flip length in milliseconds. "none" gives 0, which skips the animation, and null or unknown
	 * values give 750.
	 */
	float getAnimationSpeed(String animationSpeed) {
		if("none".equals(animationSpeed)) return 0;
		else if("slow".equals(animationSpeed)) return 1000;
		else if("medium".equals(animationSpeed)) return 750;
		else if("fast".equals(animationSpeed)) return 500;        
		else return 750;

	}


	/**
	 * The roles are swapped first, so afterwards currentWebview is the page that was just loaded.
	 * The interactive choice and the grading buttons are reset for the new card. The speed is read
	 * from preferences on each flip. At 0 only visibility changes; otherwise Flip3dAnimation turns
	 * from the old page to the new one about half the view width, reversed when going back.
	 */
	public void flipView(boolean forward) throws Exception {
		Log.debug("flipping view "+forward);
		Log.debug("webview: "+webview);
		Log.debug("currentWebview: "+currentWebview);
		Log.debug("hiddenWebview: "+hiddenWebview);

		if(currentWebview== webview) {
			currentWebview=webview2;
			hiddenWebview = webview;
		}
		else {
			currentWebview=webview;
			hiddenWebview = webview2;
		}

		interactiveAnsweredCorrectly = null;
		showRightWrongButtons(false);

		String animationSpeed = FlashcardsApp.getPreferences(this).getJSONObject("cards").getString("animationSpeed");

		float animationMs = getAnimationSpeed(animationSpeed);

		if(animationMs <= 0) {
			hiddenWebview.setVisibility(View.GONE);
			currentWebview.setVisibility(View.VISIBLE);
		}
		else {
			Flip3dAnimation rotation = new Flip3dAnimation(
					(int) animationMs, 
					hiddenWebview, 
					currentWebview, 
					webview.getWidth() / 2, 
					webview2.getWidth() / 2, 
					!forward);  

			vf.startAnimation(rotation);   
		}
	}

	/**
	 * Swipe thresholds in pixels, compared against raw MotionEvent coordinates.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_HORIZONTAL_DISTANCE = 150;

	public String getCardDiv(String question, String answer) {
		String ret = "";
		ret += "<div class='card'>";

		ret += question;
		ret += answer;

		ret += "</div>";

		return ret;		
	}
	/**
	 * null until an interactive card is answered inside the page. It is set by the
	 * INTERACTIVE_CLICK URLs and cleared on every flip.
	 */
	Boolean interactiveAnsweredCorrectly = null;

	/**
	 * Marks the answer as shown and runs the page's showAnswer(). Grading buttons appear only for
	 * non-interactive cards in test, medium or thorough mode, so skim shows none. It then preloads
	 * the next card into the hidden view.
	 */
	public void loadAnswer() throws Exception {
		cm.answerDisplayed = true;

		WebUtils.runJavascript(currentWebview, "showAnswer()");

		if(!ccache.currentCard.questionIsInteractive) {
			if(cm.myMode == CardManager.eTestMode.test ||
					cm.myMode == CardManager.eTestMode.medium ||
					cm.myMode == CardManager.eTestMode.thorough) {
				showRightWrongButtons(true);
			}
		}
		attemptPreloadQuestion();
	}
	/**
	 * If there is no next card, the hidden view gets an empty card and questionPreloaded is false.
	 * nextQuestion then renders the new current card itself before flipping.
	 */
	void attemptPreloadQuestion() throws Exception {

		if(ccache.nextCard!=null) {
			loadCard(ccache.nextCard.htmlQuestion, ccache.nextCard.htmlHint, ccache.nextCard.htmlAnswer, hiddenWebview, false);			
			questionPreloaded = true;
		}
		else {
			questionPreloaded = false;
			loadCard("", "", "", hiddenWebview, false);

		}
	}
	ImageButton greenButton;
	ImageButton redButton;
	ImageButton greyButton;
	/**
	 * Showing the buttons also offers a tip whose inline icons are resolved by ImageGetter.
	 */
	public void showRightWrongButtons(boolean show) throws Exception {
		Log.debug("showing green/red buttons "+show);

		if(show) {
			FlashcardsApp.showTip(Tips.TIP_TOUCH_CIRCLES_FOR_RIGHT_WRONG, Html.fromHtml(
					"If you got this flashcard right, touch the circle <img src='greeno2'>" +
					" icon. If you got the flashcard wrong, touch the <img src='redx2'>" +
					" icon.<P>" +
					"Cards you get wrong will be shown more often.",
					new ImageGetter(), null), this);

			greenButton.setVisibility(View.VISIBLE);
			redButton.setVisibility(View.VISIBLE);
		}
		else {
			greenButton.setVisibility(View.GONE);
			redButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Advances cm. A true second value means the cache must be rebuilt at the new index; otherwise
	 * the cache shifts forward and is rebuilt only if that leaves no current card. At the end it
	 * shows results; otherwise it shows a note for chunk and review transitions, renders the card
	 * if it wasn't preloaded, and flips forward.
	 */
	public void nextQuestion() throws Exception {
		Pair <CardManager.eTestState,Boolean> result = cm.NextQuestion();

		// If asked to, rebuild the card at the current index
		if(result.second)
			ccache.refreshAll();
		else {
			ccache.moveNext();
			if(ccache.currentCard == null)
				ccache.refreshAll();
		}

		if(result.first == CardManager.eTestState.kStateNoMoreQuestions) {
			showRightWrongButtons(false);
			showResults();
		}
		else {
			if (result.first == CardManager.eTestState.kStateStartingNewChunk) {
				myAlert("Testing new chunk of 7 cards...");
			}
			else if (result.first == CardManager.eTestState.kStateStartingMissedQuestionsReview) {
				myAlert("Reviewing "+cm.testQuestions.size()+" missed question(s)...");
			}
			else if (result.first == CardManager.eTestState.kStateStartingCumulativeReview) {
				myAlert("Starting cumulative review with "+cm.testQuestions.size()+" question(s)...");
			}

			if(!questionPreloaded) {
				// The cache has already moved, so the current card here is the new question.
				loadCard(getCurrentQuestionHTML(), getCurrentHint(), getCurrentAnswerHTML(), hiddenWebview, false);
			}
			flipView(true);
		}
	}

	/**
	 * Failures showing the note are only logged, so the caller carries on.
	 */
	private void myAlert(String string) {
		Log.debug(string);
		try
		{
			MyAlert.noButtonAlert("Note",string , this, 2000);
		}
		catch(Exception e) {
			Log.warn(e);
		}
	}

	/**
	 * Sets waitingForHTMLView so taps are ignored until restartCards clears it. The percent is
	 * GetPercentRight times 100 to one decimal place, and right is reviewed minus wrong: 20
	 * reviewed with 3 wrong gives 17 right.
	 */
	private void showResults() throws Exception {


		myMode = kModeShowingResults;

		waitingForHTMLView = true;

		String percent = NumberUtil.formatDecimal(cm.GetPercentRight()*100, 1)+"%";

		String file = cm.header.fileName;

		int pos = cm.header.fileName.lastIndexOf('.');
		if(pos!=-1)
			file = file.substring(0, pos);

		String TEMPLATE = FileUtils.readAssetAsString("splash_results.html", this);
		Map<String,String> replace = new HashMap<String,String>();
		replace.put("question_color",prefs.useThemeColorsForCards?(theme.questionColor):prefs.questionColor);
		replace.put("theme_color",THEME_TEXT);
		replace.put("background_1",SPLASH_BACKGROUND_COLOR_1);
		replace.put("background_2",SPLASH_BACKGROUND_COLOR_2);
		replace.put("background_3",SPLASH_BACKGROUND_COLOR_3);
		replace.put("filename",TextUtils.htmlEncode(file));
		replace.put("reviewed", cm.totalReviewed+"");
		replace.put("right", (cm.totalReviewed-cm.finalNumWrong)+"");
		replace.put("wrong", cm.finalNumWrong+"");
		replace.put("final", percent+"");

		for(String key : replace.keySet())
			TEMPLATE = TEMPLATE.replaceAll("\\$\\{"+key+"\\}", Matcher.quoteReplacement(replace.get(key)));

		// Results go into the hidden view and are flipped in like a card.
		setWebviewText(TEMPLATE, hiddenWebview, false);

		flipView(true);

		attemptPreloadQuestion();
	}

	/**
	 * Optional centering follows prefs.center, as in getQuestionDiv.
	 */
	public String getAnswerDiv(String answerHTML) {
		String ret = "";

		if(prefs.center)
			ret += "<center>";

		ret += "<div class='answer'>"+answerHTML+"</div>";

		if(prefs.center)
			ret += "</center>";

		return ret;
	}

	/**
	 * hint must not be null. With a hint, a button in the question div calls the page's
	 * showHint(this), and the hint itself goes in a container after the question. An empty hint
	 * adds neither.
	 */
	public String getQuestionDiv(String question, String hint) {
		String ret = "";

		if(prefs.center)
			ret += "<center>";

		ret += "<div class='question'>";

		ret += question;		

		if(hint.length() > 0) {
			ret += "<BR><button class='btn btn-default' onclick='showHint(this);'>Show Hint</button>";	

		}
		ret += "</div>";

		if(hint.length() > 0) {

			ret += "<P>";
			ret += "<div class='hint_container'>";
			ret += "<div class='hint'>";
			ret += hint;
			ret += "</div>";
			ret += "</div>";
		}
		ret += "<P>";

		
		if(prefs.center)
			ret += "</center>";

		return ret;
	}
	/**
	 * Wraps the body in a full page with CSS from CardsPreviewView and the shared script. The
	 * script is read from assets once into the static FLASHCARD_JS and reused after that. The base
	 * URL is the flashcards view base path as a file URL, so relative resources in cards resolve
	 * there.
	 */
	public void setWebviewText(String maintext, WebView webview, 
			boolean isAreviewedCard
			) throws Exception {
		String css = CardsPreviewView.getCardlistStyle(prefs, theme, isAreviewedCard, this);		
		
		String html = "<html><head>" +
				"<meta content='text/html; charset=utf-8'>" +
				"<style type='text/css'>" +
				css+
				"</style>\n";

		if(FLASHCARD_JS.length() == 0) {
			FLASHCARD_JS = FileUtils.readAssetAsString("flashcardsview.js", this);
		}

		html += "<script>\n"+FLASHCARD_JS+"</script>\n";

		html += "</head>\n";

		// Every click on the body becomes a navigation to BODYCLICKED, which the web view client
		// catches and turns into a tap.
		html += "<body onclick='location.href=\"BODYCLICKED\"'>\n";

		html += maintext;

		html += "</body></html>";

		webview.loadDataWithBaseURL(FlashcardsApp.getFlashcardsViewBasePath(this).toURI().toURL().toString(), 
				html, 
				"text/html", "utf-8", "");

		webview.invalidate();
	}

	/**
	 * Clears the force-not-fullscreen flag, drops the title bar, then sets the fullscreen flag.
	 */
	public void setFullscreen() {
		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN        
				);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	Theme theme;
	/**
	 * An empty string means the script isn't loaded yet. Being static, it is shared by every
	 * instance once read.
	 */
	public static String FLASHCARD_JS = "";
	/**
	 * Intent extra keys shared by the launchers and onCreate.
	 */
	public static final String DAYS = "days";
	public static final String PERCENT = "percent";
	public static final String CARDSET_TYPE = "cardset_type";	
	public static final String TESTTYPE = "testtype";
	
	/**
	 * Catches the marker URLs that pages navigate to and maps them to activity actions. It also
	 * holds scripts until its page finishes loading.
	 */
	class FlashcardsWebviewClient extends WebViewClient {
		WebView myWebview; 
		boolean pageLoaded = false;
		List<String> javascriptToRun = new ArrayList<String>();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			Log.debug("should override"+url);
			try
			{
				// Clears the results block, flips back and restarts the test on the same cards.
				if(url.contains("restartCards")){   
					waitingForHTMLView =false;
					flipView(true);
					startTest();
					return true;
				}
				else if(url.contains("doneCards")){                    
					// Close the activity.  This anchor link is the easiest way I can think 
					// of to respond to a button press on the result page.
					finish();
					return true;
				}
				else if(url.contains("studyStats")){                    
					LocalCardsByNameOrTagListView.pushStudyStatsActivity(FlashcardsView.this);
					return true;
				}				
				else if(url.contains("LOADPAIDURL")){                    
					// Open the store page of the paid version.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.dorletec.android.iFlashcards")));
					return true;
				}
				else if(url.contains("BODYCLICKED")){
					Log.info("BODYCLICKED");
					onSingleTapUp();
					return true;
				}
				else if (url.contains("INTERACTIVE_CLICK_CORRECT")) {
					if(interactiveAnsweredCorrectly == null ){
						interactiveAnsweredCorrectly = true;
						loadAnswer();
					}
					else
						onSingleTapUp();
					return true;
				}
				else if (url.contains("INTERACTIVE_CLICK_INCORRECT")) {
					if(interactiveAnsweredCorrectly == null ){
						interactiveAnsweredCorrectly = false;
						loadAnswer();
					}
					else
						onSingleTapUp();
					return true;
				}
			} catch(Exception e) {
				Log.warn(e);				
			}
			// URLs that match no marker, or whose handling threw, are left for the WebView to load
			// itself.
			return false;
		}


		@Override  
		public void onPageStarted(WebView view, String url, Bitmap favicon) {                                
			super.onPageStarted(view, url, favicon);                   
		} 

		@Override  
		public void onPageFinished(WebView view, String url) {  
			super.onPageFinished(view, url);  

			// Records that the page is loaded and which view it is, then runs queued scripts in
			// the order they were added.
			pageLoaded = true;
			myWebview = view;

			Log.info("page load finished for: "+myWebview);

			while(javascriptToRun.size()>0) {
				WebUtils.runJavascript(view, javascriptToRun.remove(0));
			}
		}
		
		/**
		 * Runs the script at once if the page has loaded; otherwise queues it for onPageFinished.
		 */
		public void runJavascript(String javascript) {
			if(pageLoaded) {
				WebUtils.runJavascript(myWebview, javascript);
			}
			else {
				javascriptToRun.add(javascript);
			}
		}
	}
	/**
	 * One client per web view, matching the setWebViewClient calls in onCreate.
	 */
	FlashcardsWebviewClient wvc = new FlashcardsWebviewClient();
	FlashcardsWebviewClient wvc2 = new FlashcardsWebviewClient();
	/**
	 * The first id is loaded straight into cm, and each further id into a temporary manager that
	 * is merged with AddCards. Before each merge the size is checked, and once cm holds over 10000
	 * cards a note is shown and merging stops. A non-numeric id throws from parseInt up to
	 * onCreate's error dialog. One set keeps its own header; several get a combined header.
	 */
	public void loadCardManager(String selitems, String selectedTags) throws Exception {
		String ids[] = selitems.split(" ");

		FlashcardsDatabase db = new FlashcardsDatabase(this);
		db.open();
		db.loadCards(Integer.parseInt(ids[0]), cm);

		for(int i=1; i<ids.length; i++) {
			CardManager cm2 = new CardManager();
			db.loadCards(Integer.parseInt(ids[i]), cm2);
			if(cm.cards.size() > 10000) {
				myAlert("Some cards were not included because the set is over 10,000 cards.");
				break;
			}
			cm.AddCards(cm2);
		}

		db.close();

		String msg = "Using "+cm.cards.size()+" cards from "+ids.length+" card set(s).";
		Log.debug(msg);
		if(ids.length > 1) {
			cm.header.fileName = "Multiple Card Sets";
			cm.header.tags = selectedTags;
			cm.header.author = "---";
			cm.header.description = msg;				
		}
		
	}

	/**
	 * Rebuilds whatever the current mode shows, so changed preferences take effect on resume.
	 * While running, the current card is redrawn into the visible view with cm.answerDisplayed as
	 * the reviewed flag, then the next card is preloaded.
	 */
	public void refreshView() throws Exception {
		if(myMode==kModeShowingSplash) 
			showSplash();
		else if(myMode==kModeShowingResults) 
			showResults();
		else {
			loadCard(
					getCurrentQuestionHTML(),  
					getCurrentHint(),
					getCurrentAnswerHTML(),
					currentWebview,
					cm.answerDisplayed
					);		
			attemptPreloadQuestion();
		}
	}

	String myTestModeString;
	/**
	 * These read the cache's current card, so they depend on the cache having been refreshed or
	 * moved onto the current card.
	 */
	String getCurrentHint() {
		return ccache.currentCard.htmlHint;
	}
	String getCurrentQuestionHTML() {
		return ccache.currentCard.htmlQuestion;
	}
	String getCurrentAnswerHTML() {
		return ccache.currentCard.htmlAnswer;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs after the default handling.
		super.onConfigurationChanged(newConfig);
		Log.debug("config change");	        
	}
	/**
	 * Resolves each img src in the tip HTML to a drawable resource of that name, sized as a square
	 * matching the default TextView text size.
	 */
	private class ImageGetter implements Html.ImageGetter {

		public Drawable getDrawable(String source) {
			int id;

			id = getResources().getIdentifier("drawable/"+source, null, getPackageName());            
			float fontSize = new TextView(FlashcardsView.this).getTextSize();


			Drawable d = getResources().getDrawable(id);


			d.setBounds(0, 0, (int )fontSize, (int )fontSize);
			return d;
		}

	}

	/**
	 * Context ids for the dialog rows. The order in the dialog comes from the order of the add
	 * calls, not from these values.
	 */
	public static final int ALERT_MENU_PREVIOUS_CARD = 100,
			ALERT_MENU_MARK_CARD = 200,
			ALERT_MENU_CARD_INDEX = 300,
			ALERT_MENU_CARD_SETTINGS = 400,
			ALERT_MENU_EDIT_CARD = 600,
			ALERT_MENU_EXIT_QUIZ = 500;

	public static final String MARK_CARD_FOR_REVIEW = "Mark Card for Review";

	/**
	 * Rows vary, because the mark and edit rows appear only when there is a current card, so each
	 * row carries a context id that maps a click back to its action. The index row is 1-based:
	 * with currentQuestion 4 of 10 it reads "Card 5/10", and choosing it reports 10-5=5 more
	 * cards.
	 */
	void onLongClick() {

		final MyDialogList items = new MyDialogList();


		items.add("Previous Card", ALERT_MENU_PREVIOUS_CARD);
		final Card card = cm.getCurrentCard();
		if(card != null) {        	
			items.add(card.isMarked()?"Unmark Card for Review":MARK_CARD_FOR_REVIEW, ALERT_MENU_MARK_CARD);
		}
		items.add("Card "+(cm.currentQuestion+1)+"/"+cm.testQuestions.size(),ALERT_MENU_CARD_INDEX);
		items.add("Card Settings",ALERT_MENU_CARD_SETTINGS);
		if(card != null)
			items.add("Edit Card",ALERT_MENU_EDIT_CARD);
		items.add("Exit Quiz",ALERT_MENU_EXIT_QUIZ);

		CharSequence[] itemsx = items.toItemSequence();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select an option");
		builder.setItems(itemsx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				try
				{
					int row = items.getContextFromRow(pos);

					switch (row) {
					case ALERT_MENU_PREVIOUS_CARD:
						attemptGoPreviousCard();
						break;
					case ALERT_MENU_MARK_CARD:
						if(card == null)
							return;
						FlashcardsDatabase db = new FlashcardsDatabase(FlashcardsView.this);
						db.open();
						// The database returns the new mark, which is copied to the card so the
						// next menu shows the right label.
						card.userMark = db.toggleCardMark(card.cardsetDatabaseID, card.cardID);
						db.close();
						break;
					case ALERT_MENU_CARD_INDEX:
						String msg = (cm.testQuestions.size() - (cm.currentQuestion+1))+" more cards to go.";        				
						MyAlert.okAlert(msg, FlashcardsView.this);
						break;
					case ALERT_MENU_EDIT_CARD:
						if(card != null) {
							EditSingleCardView.launchIntentForResult(card.cardsetDatabaseID, card.cardID, FlashcardsView.this, 0);
						}
						break;
					case ALERT_MENU_CARD_SETTINGS:
						// Edits the "cards" preferences using settings group 1 of the format.
						// onResume reloads the preferences on return.
						JSONSettingsActivity.startIntent("Card Settings",
								FlashcardsApp.getPreferences(FlashcardsView.this).getJSONObject("cards"),
								FlashcardsApp.getPreferencesFormat(FlashcardsView.this).getJSONArray("settings").getJSONObject(1),
								FlashcardsView.this);
						break;
					case ALERT_MENU_EXIT_QUIZ:        				
						finish();
						break;
					}	
				}
				catch(Exception e) {
					MyAlert.errorAlert(e, FlashcardsView.this);
				}
			}
		});
		AlertDialog alert = builder.create();                
		alert.show();
	}

	/**
	 * Options menu ids, counted up from Menu.FIRST.
	 */
	private final static int POPUP_MENU_GO_PREVIOUS_CARD = Menu.FIRST;
	private final static int POPUP_MENU_CARD_INDEX = Menu.FIRST + 1;
	private final static int POPUP_MENU_CARD_SETTINGS = Menu.FIRST + 2;
	private final static int POPUP_MENU_MARK_CARD = Menu.FIRST + 3;
	/**
	 * Updates the index title each time the menu opens; that item is always added in
	 * onCreateOptionsMenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem menuCardIndexToGo = menu.findItem(POPUP_MENU_CARD_INDEX);
		menuCardIndexToGo.setTitle((cm.currentQuestion+1)+"/"+cm.testQuestions.size());

		return true;
	}   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		Log.debug("options menu created");

		menu.add(0, POPUP_MENU_GO_PREVIOUS_CARD, 0, "Previous Card");
		menu.add(0, POPUP_MENU_CARD_INDEX, 0, "Card Index");
		menu.add(0, POPUP_MENU_CARD_SETTINGS, 0, "Card Settings");
		// The mark label is chosen here when the menu is built; onPrepareOptionsMenu only updates
		// the index title.
		final Card card = cm.getCurrentCard();
		if(card != null) {
			menu.add(0, POPUP_MENU_MARK_CARD, 0, card.isMarked()?"Unmark Card for Review":MARK_CARD_FOR_REVIEW);			
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	

		try
		{
			Log.debug("options menu item selected "+item.getItemId());

			switch (item.getItemId()) {
			case POPUP_MENU_GO_PREVIOUS_CARD:
				attemptGoPreviousCard();  				
				return true;
			case POPUP_MENU_CARD_INDEX:   	
				String msg = (cm.testQuestions.size() - (cm.currentQuestion+1))+" more cards to go.";
				MyAlert.okAlert(msg, FlashcardsView.this);
				return true;
			case POPUP_MENU_CARD_SETTINGS:
				JSONSettingsActivity.startIntent("Card Settings",
						FlashcardsApp.getPreferences(this).getJSONObject("cards"),
						FlashcardsApp.getPreferencesFormat(this).getJSONArray("settings").getJSONObject(1),
						FlashcardsView.this);
				return true;
			case POPUP_MENU_MARK_CARD:
				// Same toggle as the dialog's mark row.
				FlashcardsDatabase db = new FlashcardsDatabase(this);
				db.open();
				Card card = cm.getCurrentCard();
				card.userMark = db.toggleCardMark(card.cardsetDatabaseID, card.cardID);
				db.close();
				return true;
			}
		}
		catch(Exception e) {
			MyAlert.errorAlert(e, FlashcardsView.this);
		}        
		return false;
	}

	GestureDetector gd;

	/**
	 * Also runs right after onCreate. Preferences are read again, and a vocabTest extra still
	 * overrides the swap preference. The current card is reread because it may have been edited,
	 * then the cache is rebuilt and the page redrawn.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try
		{
			stopWatch.start();

			prefs = FlashcardsApp.getFlashcardsPreferences(this);
			cm.swapQuestionAnswerOption = CardManager.getSwapModeFromString(prefs.swapQuestionAnswer);
			cm.autoFormatCards = prefs.autoformat;
			String vocabTest = getIntent().getStringExtra("vocabTest");
			if(vocabTest != null) {
				cm.swapQuestionAnswerOption = CardManager.getSwapModeFromString(vocabTest);
			}

			// This method gets called by Android when returning from the "Edit this card" Android activity. 
			// Reload the current card from the database because the card might have changed
			// or might have been deleted...
			reloadCurrentCardFromDatabase(cm);
			ccache.refreshAll();


			reloadRightWrongButtons();

			refreshView();

			FlashcardsApp.showTip(Tips.TIP_TAP_TO_CONTINUE, "Tap each flashcard to continue to the next step.\n\nYou can also swipe left and right to move between cards.", this);

		}
		catch(Exception e) {			
			MyAlert.errorAlert(e, FlashcardsView.this);
		}
		Log.debug("reload our settings here");
	}

	/**
	 * Returns early when the index is out of range, as when no question is current. Otherwise it
	 * builds a new Card from the stored question, answer and hint, keeps the ids and the current
	 * mark, and puts it back at the same index.
	 */
	private void reloadCurrentCardFromDatabase(CardManager cm) throws Exception {
		int index = cm.currentQuestion;
		if(!cm.testQuestions.IsValidIndex(index))
			return;

		FlashcardsDatabase db = new FlashcardsDatabase(this);
		db.open();

		Card c = cm.testQuestions.get(index);

		Card reloadedCard = db.getCard(c.cardsetDatabaseID, c.cardID);

		Card c2 = new Card(reloadedCard.getQuestion(), reloadedCard.getAnswer(), reloadedCard.hint);

		// Reload these parameters if the user changed the card
		c2.cardID = c.cardID;
		c2.cardsetDatabaseID = c.cardsetDatabaseID;
		c2.userMark = db.getCardMark(c.cardsetDatabaseID, c.cardID);

		cm.testQuestions.set(index, c2);

		db.close();    	
	} 
	/**
	 * Saves preferences, then adds the elapsed time as whole seconds, truncated by the cast (12.9s
	 * counts as 12), to the study time for cm.getDbID().
	 */
	@Override
	public void onPause() {
		super.onPause();

		Log.debug("on pause write prefs");

		try
		{
			FlashcardsApp.writePrefs(this);

			stopWatch.stop();
			float seconds = stopWatch.getElapsedSeconds();
			StudyStats.incrementStudyStatTime(FlashcardsApp.getDatabase(this), cm.getDbID(), (long )seconds);
		}
		catch(Exception e) {
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.debug("stopping ...");
	}


}
