/*
 * Application object that owns the app-wide card database and offers static helpers that the rest
 * of the code reaches through a Context. Preferences are read as JSON through JSONPrefs and
 * wrapped in FlashcardsPrefs, and the theme and its colors are derived from them. One-time tips
 * record themselves in the same preferences. onCreate must run first: it stores the static
 * application context, opens and upgrades the database, and creates the local web folder with its
 * bundled images, so getDatabase and getAppContext depend on it. Every server address is built on
 * getWebsite, which a system property can override.
 */
package com.dorletec.android.iFlashcards;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.android.iFlashcards.themes.Theme;
import com.dorletec.android.iFlashcards.themes.Themes;
import com.dorletec.system.android.MyAlert;
import com.calvovel.json.JSONPrefs.JSONPrefs;
import com.calvovel.system.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class FlashcardsApp extends Application {
    FlashcardsDatabase database;
    /**
     * Set to true only by the free-edition subclass, before the shared startup runs; read through
     * isFree.
     */
    public boolean kFreeVersion = false;
    /**
     * Assigned in onCreate and null before that, so getAppContext returns null if called earlier.
     */
    static Context appContext;

    public static Context getAppContext() {
        return FlashcardsApp.appContext;
    }

    public static boolean isFree(Context ctx) {
        return FlashcardsApp.getApp(ctx).kFreeVersion;
    }

    public static FlashcardsApp getApp(Context ctx) {
        // Casts the application context, so this works only when the app's application class is
        // this type or a subclass such as the free edition.
        return (FlashcardsApp)ctx.getApplicationContext();
    }

    public static String getCardsetDownloadURL(Context ctx, long calvoVelID) {
        // For id 42 this yields the website followed by
        // /flashcards/get_card_set.cgi?cardsetID=42&external_images=true&normalize_images=true.
        return FlashcardsApp.getWebsite(ctx) + "/flashcards/get_card_set.cgi?cardsetID=" + calvoVelID + "&external_images=true&normalize_images=true";
    }

    public static CalvoVelAccountDetails getCalvoVelAccountDetails(Context context) throws Exception {
        JSONObject prefs = FlashcardsApp.getPreferences(context);
        // getJSONObject and getString throw JSONException when the account object or either key is
        // missing, so callers get an exception rather than nulls.
        JSONObject acct = prefs.getJSONObject("calvovel");
        return new CalvoVelAccountDetails(acct.getString("email"), acct.getString("password"));
    }

    public static FlashcardsPrefs getFlashcardsPreferences(Context ctx) throws Exception {
        JSONObject rawPrefs = FlashcardsApp.getPreferences(ctx);
        return new FlashcardsPrefs(rawPrefs);
    }

    public static JSONObject getPreferences(Context ctx) throws Exception {
        // Both preference calls name the same format file.
        return JSONPrefs.getPrefs("flashcards", "flashcardsFormat.json", ctx);
    }
    public static JSONObject getPreferencesFormat(Context ctx) throws Exception {
        return JSONPrefs.getFormat("flashcardsFormat.json", ctx);
    }
    public static void writePrefs(Context ctx) throws Exception {
        JSONPrefs.write(ctx);
    }

    public static Theme getTheme(Context ctx) throws Exception {
        FlashcardsPrefs prefs = FlashcardsApp.getFlashcardsPreferences(ctx);
        // The identifier depends on the chosen theme mode and, for modes other than light or dark,
        // on the system's dark setting.
        String id = prefs.getThemeIdentifier(ctx);

        return Themes.getThemeOrDefault(id, ctx);
    }

    public static int getThemeColor(Context ctx) throws Exception {
        // Each call re-reads the preferences and builds a new FlashcardsPrefs; the header
        // background then serves as the main color.
        Theme t = FlashcardsApp.getTheme(ctx);
        return t.headerBackground;
    }

    public static int getThemeColorLight(Context ctx) throws Exception {
        Theme t = FlashcardsApp.getTheme(ctx);
        // The light color is the theme's odd stripe background.
        return t.oddStripeBackground;
    }

    private static JSONObject getTipsViewedPrefs(Context ctx) throws Exception {
        JSONObject prefs = FlashcardsApp.getPreferences(ctx);
        // Creates the tips object in the preferences on first use; it reaches storage only when
        // markTipViewed later calls writePrefs.
        if(!prefs.has("tips_viewed")) {
            prefs.put("tips_viewed", new JSONObject());
        }
        return prefs.getJSONObject("tips_viewed");
    }
    public static boolean hasSeenTip(String tipName, Context ctx) throws Exception {
        // A tip with no stored entry counts as unseen.
        return FlashcardsApp.getTipsViewedPrefs(ctx).optBoolean(tipName, false);
    }
    public static boolean shouldShowTip(String tipName, Context ctx) throws Exception {
        return !FlashcardsApp.hasSeenTip(tipName, ctx);
    }
    public static boolean showTip(String tipName, CharSequence message, Context ctx) throws Exception {
        return FlashcardsApp.showTip(tipName, message, "Note", ctx);
    }
    public static void markTipViewed(String tipName, Context ctx) throws Exception {
        JSONObject prefs = FlashcardsApp.getTipsViewedPrefs(ctx);
        prefs.put(tipName, true);
        FlashcardsApp.writePrefs(ctx);
    }
    public static boolean showTip(String tipName, CharSequence message, String title, Context ctx) throws Exception {
        // The tip is marked and the preferences written before the alert, so the tip counts as
        // seen even if showing the alert throws; returns true only when the alert was shown.
        if(FlashcardsApp.shouldShowTip(tipName, ctx)) {
            FlashcardsApp.markTipViewed(tipName, ctx);
            MyAlert.okAlert(title, message, ctx);
            return true;
        }
        return false;
    }

    public static String getWebsite(Context context) {
        // The context is not used; the address comes from the flashcards.website system property,
        // with a built-in default when the property is unset.
        return System.getProperty("flashcards.website", "https://www.calvovel.com");
    }

    public static File getFlashcardsViewBasePath(Context context) {
        // All local web content lives in a web folder under the app's private files directory.
        File base = context.getFilesDir();
        return new File(base, "web");
    }
    public static File getCardsetImagesLocalPath(Context context) {
        return new File(FlashcardsApp.getFlashcardsViewBasePath(context), "cardset_images");
    }

    public static SQLiteDatabase getDatabase(Context ctx) {
        FlashcardsApp app = FlashcardsApp.getApp(ctx);
        // Returns the raw handle of the database opened in onCreate.
        return app.database.db;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlashcardsApp.appContext = getApplicationContext();

        try {
            // Preferences load first, so a preferences error skips database setup and folder
            // creation and goes straight to the error alert.
            FlashcardsApp.getPreferences(this);

            database = new FlashcardsDatabase(this);
            database.open();
            // The upgrade steps run in this fixed order after open, each on the opened database.
            database.upgradeToFolders();
            database.upgradeToInitialCardsetColumn();
            database.upgradeToStudyStats();

            this.initializeLocalWebDirs();

            // Remote WebView debugging is on only when the FLAG_DEBUGGABLE bit is set in the app's
            // flags.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        } catch(Exception e) {
            // Startup failures are shown in an alert instead of crashing the application.
            MyAlert.errorAlert(e, this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Closing and then nulling the field means a second call does nothing.
        if(database != null) {
            database.close();
            database = null;
        }
    }

    private void initializeLocalWebDirs() throws IOException {
        File imagesPath = FlashcardsApp.getCardsetImagesLocalPath(this);
        // mkdirs also creates the parent web folder, so the base path exists before the images are
        // copied into it.
        imagesPath.mkdirs();
        File basePath = FlashcardsApp.getFlashcardsViewBasePath(this);
        File background = new File(basePath, "fcbg.png");
        FileUtils.copyAssetFile("fcbg.png", background, false, this);
        File playButton = new File(basePath, "play_button_min.png");
        FileUtils.copyAssetFile("play_button_min.png", playButton, false, this);
    }

    public static File getBaseResourcesPath(boolean create, Context ctx) {
        File basePath = FlashcardsApp.getFlashcardsViewBasePath(ctx);
        File resPath = new File(basePath, "resources");
        // With create set to false the path is only computed and the disk is left untouched.
        if(create && !resPath.exists()) {
            resPath.mkdirs();
        }
        return resPath;
    }

    public static File getResourcesPath(String resourcePath, boolean create, Context ctx) {
        File basePath = FlashcardsApp.getBaseResourcesPath(create, ctx);
        File resPath = new File(basePath, resourcePath);
        // resourcePath may span several levels: audio/set1 with create set to true yields
        // files/web/resources/audio/set1, and mkdirs creates every missing folder.
        if(create && !resPath.exists()) {
            resPath.mkdirs();
        }
        return resPath;
    }

    void unitTests() throws Exception {
        this.saveTests();
    }
    void saveTests() throws Exception {
    }

}
