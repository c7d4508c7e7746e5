/*
 * Copies card display, general and theme settings out of the raw preferences JSON into public
 * fields, and picks the active theme identifier from them.
 */
package com.dorletec.android.iFlashcards;

import android.content.Context;

import com.calvovel.system.OSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashcardsPrefs {

    /**
     * Keeps the raw object it was built from; the fields below are copied once and do not follow
     * later changes to it.
     */
    JSONObject originalPrefs;

    public String questionFontSize;
    public String questionColor;
    public String answerColor;
    public String answerFontSize;
    public String backgroundColor;
    public boolean stripes;
    public boolean autoformat;
    public boolean inOrder;
    /**
     * Held as a string, unlike the other on/off card settings.
     */
    public String swapQuestionAnswer;
    public boolean center;
    public boolean questionBold;

    public boolean useThemeColorsForCards;

    public boolean debugEnabled;
    public boolean showSplashScreen;
    public boolean showLegacyOptions;

    /**
     * Always 4: the constructor sets it again and reads no preference for it.
     */
    int multipleChoiceCount = 4;

    public String themeMode;
    public String lightThemeIdentifier;
    public String darkThemeIdentifier;

    /**
     * Every key except debugEnabled is read with a throwing getter, so a missing or mistyped entry
     * in cards, themes or the root makes construction fail with JSONException.
     */
    public FlashcardsPrefs(JSONObject rawPrefs) throws JSONException {
        this.originalPrefs = rawPrefs;

        JSONObject cards = rawPrefs.getJSONObject("cards");

        this.questionFontSize = cards.getString("questionFontSize");
        this.questionColor = cards.getString("questionColor");
        this.answerColor = cards.getString("answerColor");
        this.answerFontSize = cards.getString("answerFontSize");
        this.backgroundColor = cards.getString("backgroundColor");
        this.stripes = cards.getBoolean("stripes");
        this.autoformat = cards.getBoolean("autoformat");
        this.inOrder = cards.getBoolean("inOrder");
        this.swapQuestionAnswer = cards.getString("swapQuestionAnswer");
        this.center = cards.getBoolean("center");
        this.questionBold = cards.getBoolean("questionBold");

        this.useThemeColorsForCards = cards.getBoolean("use_theme_colors_for_cards");

        // The only optional setting, defaulting to false.
        this.debugEnabled = rawPrefs.optBoolean("debugEnabled", false);
        this.showSplashScreen = rawPrefs.getBoolean("showSplashScreen");
        // Read from the key showLegacyOptions2.
        this.showLegacyOptions = rawPrefs.getBoolean("showLegacyOptions2");
        this.multipleChoiceCount = 4;

        JSONObject themes = rawPrefs.getJSONObject("themes");
        this.themeMode = themes.getString("theme_mode");
        this.lightThemeIdentifier = themes.getString("light_theme");
        this.darkThemeIdentifier = themes.getString("dark_theme");
    }

    /**
     * A mode of light or dark picks that theme directly; any other mode follows the system,
     * returning the dark identifier in dark mode and the light one otherwise.
     */
    public String getThemeIdentifier(Context ctx) {
        if(this.themeMode.equals("light")) {
            return this.lightThemeIdentifier;
        }
        if(this.themeMode.equals("dark")) {
            return this.darkThemeIdentifier;
        }
        boolean darkMode = OSUtils.isDarkMode(ctx);

        return darkMode ? this.darkThemeIdentifier : this.lightThemeIdentifier;
    }
}
