/*
 * An activity that shows a card set as a styled HTML page in a WebView, optionally with a Save
 * action. The static launchers pass a source code, a database id and a save flag as intent extras,
 * and put any large text into the shared LargeDataPasser map under "data". onCreate reads these
 * extras, fills or replaces the CardManager from the chosen source, and builds the page from the
 * stylesheet template, a header table and the card list. The menu item with id 1 either saves the
 * set through FlashcardsDatabase and shows an alert whose click finishes the activity, or sets
 * RESULT_OK and finishes directly.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.cardManager.CardParser;
import com.dorletec.android.iFlashcards.cardManager.CardSetHeader;
import com.dorletec.android.iFlashcards.cardManager.CardWriter;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.android.iFlashcards.themes.Theme;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.FileUtils;
import com.calvovel.system.LargeDataPasser;
import com.calvovel.system.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardsPreviewView extends Activity implements DialogInterface.OnClickListener {
	
	/**
	 * Source codes carried in the "source" extra and compared in onCreate; the problem, brush-up
	 * and spaced-repetition launchers use the bare values 30, 50 and 20 instead of named
	 * constants.
	 */
	public static int FROM_RAW = 2;  //launched with the card's raw content
	public static int FROM_LOCALDB = 3; //launched with card's db id.
	public static int FROM_DORLETEC_JSON = 4;  //launched with json
	public static int MARKED_CARDS = 5; 
	/**
	 * Read from the "saveButton" extra in onCreate; it picks the menu title and decides whether
	 * menu item 1 saves or only finishes.
	 */
	boolean mHasSaveButton;

	/**
	 * The card set on display; onCreate fills this instance for the raw, local-db and JSON sources
	 * but replaces it for every other source, and buildHeaderString reads its header flag.
	 */
	CardManager cm = new CardManager();

	public CardsPreviewView(){
	}
	
	/**
	 * The text travels through the static LargeDataPasser map rather than the intent, and dbid -1
	 * marks a set that is not in the database yet; every launcher uses request code 1.
	 */
	public static void launchWithRaw(String raw, boolean hasSaveButton, Activity activity){
		LargeDataPasser.objects.put("data", raw);

		Intent intent = new Intent(activity, CardsPreviewView.class);
		intent.putExtra("dbid", -1);
    	intent.putExtra("source", FROM_RAW);
    	intent.putExtra("saveButton", hasSaveButton );
    	activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Same as launchWithRaw, but the text is parsed as JSON and the given id is kept as the set's
	 * database id.
	 */
	public static void launchIntentWithJSON(int dbidBeingViewed, String raw, boolean hasSaveButton, Activity activity){
		LargeDataPasser.objects.put("data", raw);

		Intent intent = new Intent(activity, CardsPreviewView.class);
		intent.putExtra("dbid", dbidBeingViewed);
    	intent.putExtra("source", FROM_DORLETEC_JSON);
    	intent.putExtra("saveButton", hasSaveButton );
    	activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Puts nothing into LargeDataPasser, so the "data" value onCreate reads is whatever an earlier
	 * launch left there and is only logged for this source.
	 */
	public static void launchIntentFromLocalDB(int cardID, boolean hasSaveButton, Activity activity){
		Intent intent = new Intent(activity, CardsPreviewView.class);
		intent.putExtra("dbid", cardID);
    	intent.putExtra("source", FROM_LOCALDB);
    	intent.putExtra("saveButton", hasSaveButton );
    	activity.startActivityForResult(intent, 1 );	
	} 

	public static void launchIntentWithMarkedCards(Activity activity){
		Intent intent = new Intent(activity, CardsPreviewView.class);
    	intent.putExtra("source", MARKED_CARDS);
    	activity.startActivityForResult(intent, 1 );				
	}
	
	/**
	 * Problem-card source 30; onCreate reads the percentage with a default of 0 if it is missing.
	 */
	public static void launchProblemCards(float percentToSkip, Activity activity ){
		Intent intent = new Intent(activity, CardsPreviewView.class);
    	intent.putExtra("source", 30);
		intent.putExtra("percent", percentToSkip);
    	activity.startActivityForResult(intent, 1 );			
	}

	/**
	 * Brush-up source 50; onCreate reads the age in days with a default of 0 if it is missing.
	 */
	public static void launchBrushupCards(int daysOld, Activity activity ){
		Intent intent = new Intent(activity, CardsPreviewView.class);
    	intent.putExtra("source", 50);
		intent.putExtra("days", daysOld );
    	activity.startActivityForResult(intent, 1 );			
	}
	
	public static void launchSpacedRepetitionCards(Activity activity ){
		Intent intent = new Intent(activity, CardsPreviewView.class);
    	intent.putExtra("source", 20);
    	activity.startActivityForResult(intent, 1 );
	}

	
	/**
	 * Cached stylesheet template, loaded by getCardlistStyle while it is empty and then shared by
	 * every instance of the activity.
	 */
	public static String STYLE_TEMPLATE = "";
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			OSUtils.setupActionBarBackIfApplicable(this);
			this.setTitle("Preview");
			setContentView(R.layout.cards_preview);
			
			String rawData = (String) LargeDataPasser.objects.get("data");
			int dbidToDisplay = getIntent().getIntExtra("dbid", -1);
			// A missing source extra falls back to FROM_LOCALDB.
			int mySource = getIntent().getIntExtra("source", FROM_LOCALDB);
			mHasSaveButton = getIntent().getBooleanExtra("saveButton", false);

			Log.debug("Starting preview " + dbidToDisplay + " raw: " + rawData );
			
			//a value of -1 means there's no card set yet.
			cm.setDbID(dbidToDisplay);
			
			ViewGroup mainLayout = (ViewGroup)findViewById(R.id.LinearLayout01);
			
			// The WebView is built in code; file access is enabled so that relative references in
			// the page can resolve against the file base URL given to loadDataWithBaseURL below.
			WebView webview = new WebView(this);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			WebSettings settings = webview.getSettings();
			settings.setAllowFileAccess(true);
			webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainLayout.addView(webview);		
			
			
			//load the cards
			if (mySource == FROM_RAW)
				cm.cards = CardParser.parseCardsFromFlatFile(rawData).second;
			else if (mySource == FROM_LOCALDB)
				FlashcardsDatabase.loadCards(dbidToDisplay, cm, this );
			else if (mySource == FROM_DORLETEC_JSON) {
				// JSON is parsed into the existing cm and keeps the id set above; the marked,
				// problem, brush-up and spaced-repetition branches assign a new manager, so that
				// id does not apply to them.
				JSONObject json = new JSONObject (rawData);
				cm.parseFromJSON(json);
			}
			else if (mySource == MARKED_CARDS) 
				cm = FlashcardsDatabase.loadCardManagerFromMarkedCards( this );
			else if (mySource == 30) 
				cm = FlashcardsDatabase.loadProblemCards( getIntent().getFloatExtra("percent", 0) , this );
			else if (mySource == 50) 
				cm = FlashcardsDatabase.loadBrushupCards( getIntent().getIntExtra("days", 0) , this );
			else if (mySource == 20) 
				cm = FlashcardsDatabase.loadSpacedRepetitionCards(this);
			else
				throw new RuntimeException ("Unknown source: " + mySource);

			
			FlashcardsPrefs prefs = FlashcardsApp.getFlashcardsPreferences(this);
			StringBuilder sb = new StringBuilder();
			sb.append("<html><head><meta content='text/html; charset=utf-8' http-equiv='content-type'> ");
			sb.append("<style type='text/css'>\n");
			// showAnswer is true, so the template's ANSWER_OPACITY becomes 1 and answers are
			// visible in the preview.
			String style = CardsPreviewView.getCardlistStyle(prefs, FlashcardsApp.getTheme(this), true, this);
			sb.append(style);
			sb.append("</style>\n");
			sb.append(" </head><body>");	
			
			// The header is built after loading, so its card count reflects the cards actually
			// loaded.
			sb.append(buildHeaderTable(cm));
			
			sb.append(CardWriter.toHTMLList(cm.cards));

			sb.append("</body></html>");
			
			File base = FlashcardsApp.getFlashcardsViewBasePath(this);
			
			
			String htmlPage = sb.toString();
			com.calvovel.system.Log.info(htmlPage);
			
			String mimetype = "text/html";
			String encoding = "utf-8";
			String failUrl = "";
			webview.loadDataWithBaseURL(base.toURI().toURL().toString(), htmlPage, mimetype, encoding, failUrl);			
		} catch (Exception e) {
			// Any failure, including the unknown-source RuntimeException, is shown as an alert;
			// the activity stays open with whatever views were already added.
			MyAlert.errorAlert(e, this);
		}

	}

	/**
	 * Rows are added only for values that are non-null and non-empty, and the id row only when the
	 * id is positive; the card count always appears, because a size of 0 still gives the non-empty
	 * string "0".
	 */
	String buildHeaderTable(CardManager mycm){
		CardSetHeader h = mycm.header;
		StringBuilder sb = new StringBuilder();
		sb.append("<table style='padding: 5px;'>");
		sb.append(this.buildHeaderRowDBID(h.calvoVelDBID, "Card Set ID"));
		sb.append(this.buildHeaderRow(h.author, "Author"));
		sb.append(this.buildHeaderRow(h.tags, "Tags"));
		sb.append(this.buildHeaderRow(h.folders, "Folders"));
		sb.append(this.buildHeaderRow(h.modifiedDate, "Updated"));
		sb.append(this.buildHeaderRow(h.fileName, "Card Set"));
		sb.append(this.buildHeaderRow(h.description, "Description"));
		sb.append(this.buildHeaderRow("" + mycm.cards.size(), "Card Count"));
		sb.append("</table><HR>");
		return sb.toString();
	}

	

	/**
	 * A null id or one of 0 or below, such as -1 for an unsaved set, produces no row.
	 */
	String buildHeaderRowDBID(Integer propertyValue, String propertyName){
		if (propertyValue != null && propertyValue > 0)
			return buildHeaderRow(propertyValue, propertyName);
		else 
			return "";
	}
	
	/**
	 * The value is turned into text by string concatenation, so any object is shown through its
	 * toString.
	 */
	String buildHeaderRow(Object propertyValue, String propertyName){
		if (propertyValue != null)
			return buildHeaderString(propertyValue + "", propertyName);
		else
			return "";
	}
	
	String buildHeaderString(String propertyValue, String propertyName){
		if (propertyValue.length() > 0){
			// The value is HTML-escaped unless the spacedRepetition flag is set on the field cm's
			// header, not on the manager passed to buildHeaderTable; the property name is inserted
			// unescaped.
			return "<TR><TD><b class='question'>" + propertyName + ":</b></TD><TD><span class='answer'>" + (cm.header.spacedRepetition ? propertyValue : TextUtils.htmlEncode(propertyValue)) + "</span></TD></TR>\n";
		}else {
			return "";
		}
	}

	

	/**
	 * Gets style elements for formatting the card list.
	 * @return the stylesheet.
	 */
	public static String getCardlistStyle(FlashcardsPrefs prefs, Theme theme, boolean showAnswer, Context context) throws IOException{
        // The asset is read on the first call only, unless it comes back empty, in which case it
        // is read again on the next call.
        if (STYLE_TEMPLATE.length() == 0)
            STYLE_TEMPLATE = FileUtils.readAssetAsString("flashcards_style.css", context );
		
		String bgImage = prefs.stripes ? "fcbg.png" : "";

		Map<String, String> m = new HashMap<String, String> ();
		// Each colour comes from the theme when useThemeColorsForCards is on, and from the user's
		// own preference otherwise.
		m.put("background_color",  prefs.useThemeColorsForCards ? theme.cardBackgroundColor : prefs.backgroundColor);
		m.put("background_image", bgImage);
		m.put("image_max_width", getMaxImageWidth(context) + "px");

		String bgcolor = "inherit";
		// White is used only for a dark theme with theme colours on; in every other case the image
		// background inherits.
		if (prefs.useThemeColorsForCards && theme.isDarkTheme)
			bgcolor = "#FFFFFF";
		m.put("image_background_color", bgcolor );//needed so transparent images are visible in dark mode		
		m.put("multiple_choice_answer_background", "lightgreen" );
		m.put("multiple_choice_answer_color", "black");  //needed so multiple choice results can be visible
		
		m.put("question_font_weight", prefs.questionBold ? "bold" : "normal");
		m.put("question_size", prefs.questionFontSize);
		m.put("question_color", prefs.useThemeColorsForCards ? theme.questionColor : prefs.questionColor);
		m.put("answer_size", prefs.answerFontSize);			
		m.put("answer_color", prefs.useThemeColorsForCards ? theme.answerColor : prefs.answerColor);
		m.put("ANSWER_OPACITY", showAnswer? "1" : "0");
		
		String style = STYLE_TEMPLATE;
		
		//replace template elements with actual values.
		for (String key : m.keySet()){
			// Each key becomes a regex such as \$\{question_size\}, and every occurrence of it is
			// replaced; placeholders whose names are not in the map stay in the stylesheet
			// unchanged.
			String replace = "\\$\\{" + key + "\\}";
			style = style.replaceAll(replace, m.get(key));
		}
		
		return style;
	}
	
	public void saveCards(){
		try{
			// Captured before the save so the message can tell whether the set was new (id 0 or
			// below) or already stored.
			int oldDBID = cm.getDbID();
			FlashcardsDatabase.saveCards(cm, FlashcardsDatabase.SaveType.eSaveAll, false, this);
			
			String base = "\"" + com.dorletec.system.android.FileUtils.removeExtension( cm.header.fileName ) + "\"";
			String m;

			if (oldDBID <= 0) {  //this is a new card set.
				m = base + " has been added to your cards list.";
			}else{ 
				m = base + " has been updated. ";
			}
			
			// The result is set before the alert, and the alert gets this activity as its
			// listener, so clicking it calls onClick and finishes with RESULT_OK.
			setResult(Activity.RESULT_OK);
			MyAlert.okAlert("Save Cards", m, this, this);
			
		}catch (Exception e){
			MyAlert.errorAlert(e, this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button on the save alert closes the preview.
		finish();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		// Item id 1 is matched in onOptionsItemSelected; it is shown directly in the action bar
		// only when it saves and the platform is Honeycomb or later.
		MenuItem item = menu.add(0,1,0,mHasSaveButton ? "Save" : "Done");
		if (mHasSaveButton && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
	
	public static int getMaxImageWidth(Context ctx){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// The width is converted to density-independent pixels: 1080 px at density 3 gives 360, so
		// the limit is 300, while 1600 px at density 2 gives 800, so the limit is 600.
		float w = dm.widthPixels / dm.density;
		if (w > 600) //tablets
			return 600;
		else
			return 300;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    try{
			// Item 1 either saves or finishes with RESULT_OK, and the action-bar home button acts
			// as back; an exception shows an alert and returns false.
			if (item.getItemId() == 1){
				if (mHasSaveButton)
					saveCards();
				else{
					setResult(Activity.RESULT_OK);
					finish();
				}
				return true;
			} else if (item.getItemId() == android.R.id.home){
				this.onBackPressed();
				return true;
			}
	    }catch (Exception e){
	    	MyAlert.errorAlert(e, this);
	    }
	    return false;
	}

}
