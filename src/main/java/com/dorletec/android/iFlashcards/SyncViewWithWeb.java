/*
 * Screen that checks card sets downloaded from the website for newer versions and re-downloads
 * them on request. On creation CheckForSync runs in the background: it reads the locally linked
 * sets from the database, posts their ids and last update times to the check endpoint, and stores
 * the returned sets in toGet with the local file name added. If any returned set is private it
 * also raises needsPassword. The sync button then either asks for a password first or starts
 * Syncer at once. Syncer downloads each pending set, stores it in the database and keeps only the
 * failures in toGet. Both tasks end by redrawing the list through buildScreen.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.dorletec.system.android.ProgressThread;
import com.dorletec.system.android.WebUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncViewWithWeb extends Activity implements DialogInterface.OnClickListener {
    /**
     * Pending sets as returned by the server, each with calvovel_id and private and usually a
     * filename; Syncer replaces it with the sets that failed.
     */
    JSONArray toGet = new JSONArray();
    /**
     * Created only when the sync button is pressed while needsPassword is set. Because
     * needsPassword rises whenever a private set is pending, Syncer's private branch finds it set.
     */
    EditText et;
    /**
     * Set by CheckForSync when any returned set is private and never cleared afterwards.
     */
    boolean needsPassword = false;

    /**
     * Plain start with no result expected back.
     */
    public static void launchActivity(Context ctx) {
        Intent i = new Intent(ctx, SyncViewWithWeb.class);
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            this.setContentView(R.layout.syncview);

            LinearLayout ll = (LinearLayout)this.findViewById(R.id.sync_background);
            ll.setBackgroundColor(FlashcardsApp.getThemeColorLight(this));

            TextView tv = (TextView)this.findViewById(R.id.sync_fine_print);
            String text = "Cards you have downloaded from <b>calvovel.com</b> will be checked for new updates.<BR><BR>" +
                    "Any cards that you have edited on your device will not be synced to prevent overwriting changes.";
            // Html.fromHtml turns the bold and line-break tags into styled text.
            tv.setText(Html.fromHtml(text));

            Button syncButton = (Button)this.findViewById(R.id.sync_button);
            syncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(SyncViewWithWeb.this.needsPassword) {
                        SyncViewWithWeb.this.et = new EditText(SyncViewWithWeb.this);
                        // This activity is the dialog's click listener, so OK reaches onClick and
                        // starts the sync, while Cancel does nothing.
                        MyAlert.promptForPassword("Password", "Please enter password for protected files:", "Cancel", "Ok", SyncViewWithWeb.this.et, SyncViewWithWeb.this, SyncViewWithWeb.this);
                    } else {
                        SyncViewWithWeb.this.startSync();
                    }
                }
            });

            // The update check starts as soon as the screen is built.
            CheckForSync t = new CheckForSync(this);
            t.startProgressThread();
        } catch(Exception e) {
            MyAlert.errorAlert(e, this);
        }
    }

    void buildScreen() throws JSONException {
        String output = "";
        // For an entry with calvovel_id 12 and filename Spanish, the loop renders an indented bold
        // "12." followed by Spanish in red. getString throws if no local file matched the id, and
        // onResult then shows that as an error.
        if(this.toGet.length() == 0) {
            output += "<p><font color=red>All cards are synced.</font>";
        } else {
            output += "<P>The following files have been updated. Press the sync button to update your device:<P>";
            for(int x=0; x < this.toGet.length(); x++) {
                JSONObject publicSet = this.toGet.getJSONObject(x);
                int calvoVelID = publicSet.getInt("calvovel_id");
                String fileName = publicSet.getString("filename");
                output += "&nbsp;&nbsp;&nbsp;&nbsp;<b>" + calvoVelID + ".</b><font color=red> " + fileName + "</font><BR>";
            }
        }

        TextView output_text = (TextView)this.findViewById(R.id.sync_output_text);
        output_text.setText(Html.fromHtml(output));
    }

    class CheckForSync extends ProgressThread {

        public CheckForSync(Context ctx) {
            super(ctx, "Checking", "Please wait...");
        }

        @Override
        public void run() {
            String msg = null;
            FlashcardsDatabase database = new FlashcardsDatabase(SyncViewWithWeb.this);
            try {
                database.open();
                // Each entry carries the local id, last update time and file name of a set linked
                // to the website.
                List<FlashcardsDatabase.CalvoVelSyncList> list = database.getCalvoVelList();
                // With nothing linked locally, no request is sent and only the message is shown.
                if(list.size() == 0) {
                    msg = "You have no cards to sync.";
                } else {
                    JSONArray sets = new JSONArray();
                    for(FlashcardsDatabase.CalvoVelSyncList l : list) {
                        // The body looks like
                        // {"cardsets":[{"calvovel_id":12,"client_last_updated":...}]}.
                        JSONObject set = new JSONObject();
                        set.put("calvovel_id", l.calvoVelID);
                        set.put("client_last_updated", l.lastCalvoVelUpdate);
                        sets.put(set);
                    }

                    JSONObject sync = new JSONObject();
                    sync.put("cardsets", sets);

                    Log.debug("Checking dates " + sync);

                    String url = FlashcardsApp.getWebsite(SyncViewWithWeb.this) + "/flashcards/ajax/check_dates.cgi";
                    String s = WebUtils.postData(url, sync.toString());

                    Log.debug("sync web result " + s);

                    // optJSONArray gives null when the key is missing or is not an array, which is
                    // read as everything being up to date. A reply that is not JSON throws and is
                    // caught below.
                    JSONArray results = (new JSONObject(s)).optJSONArray("cardsets");
                    if(results == null) {
                        msg = "All cards are synced.";
                    } else {
                        Log.debug("web results str: " + s);
                        for(int x=0; x < results.length(); x++) {
                            JSONObject re = results.getJSONObject(x);
                            // getBoolean throws if the server leaves out the private flag.
                            boolean privateFile = re.getBoolean("private");
                            if(privateFile) {
                                SyncViewWithWeb.this.needsPassword = true;
                            }

                            // Copies the file name from the first local entry with the same id.
                            for(FlashcardsDatabase.CalvoVelSyncList l : list) {
                                if(l.calvoVelID == re.getInt("calvovel_id")) {
                                    re.put("filename", l.fileName);
                                    break;
                                }
                            }

                            // Every returned set is queued, even one with no matching local entry.
                            SyncViewWithWeb.this.toGet.put(re);
                        }
                    }
                }
 
            } catch(Exception e) {
                // Any entries queued before the failure stay in toGet and are still listed.
                msg = e.toString();
            }
            // Reached after success and after a caught failure alike, so the database is always
            // closed.
            database.close();
            postResult(msg);
        }

        @Override
        public void onResult(String msg, boolean isException) {
            // A null message means sets were found and only the list needs drawing.
            if(msg != null) {
                MyAlert.okAlert(msg, SyncViewWithWeb.this);
            }
            try {
                buildScreen();
            } catch(Exception e) {
                MyAlert.errorAlert(e, SyncViewWithWeb.this);
            }
        }
    }
    
    class Syncer extends ProgressThread {

        public Syncer(Context ctx) {
            super(ctx, "Syncing", "Please wait...");
        }
        
        @Override
        public void run() {
                FlashcardsDatabase database = new FlashcardsDatabase(SyncViewWithWeb.this);
                // Collects one line per failure; an empty string at the end means every set
                // synced.
                String errorText = "";
                try {
                    database.open();
                    JSONArray failed = new JSONArray();
                    for(int x=0; x < SyncViewWithWeb.this.toGet.length(); x++) {
                        try {
                            JSONObject publicSet = SyncViewWithWeb.this.toGet.getJSONObject(x);
                            int calvoVelID = publicSet.getInt("calvovel_id");
                            String url = FlashcardsApp.getCardsetDownloadURL(SyncViewWithWeb.this, calvoVelID);
                            String contents;
                            // A private set is fetched by posting {"password": ...} to the same
                            // address; a public one is a plain download.
                            if(publicSet.getBoolean("private")) {
                                JSONObject json = new JSONObject();
                                json.put("password", SyncViewWithWeb.this.et.getText().toString());
                                contents = WebUtils.postData(url, json.toString());
                            } else {
                                contents = WebUtils.downloadFromURL(url);
                            }
                            
                            JSONObject json = new JSONObject(contents);
                            // Resources named in the set are fetched before the cards are parsed
                            // and stored.
                            CardsetDownloader.downloadAnyResources(json, this.ctx);
                            CardManager manager = new CardManager();
                            manager.parseFromJSON(json);
                            // The header's card count is set from the parsed cards before the
                            // database update.
                            manager.header.cardCount = manager.cards.size();

                            database.updateCardsFileWithCalvoVelID(calvoVelID, manager.header, manager.cards);
                        } catch(Exception e) {
                            errorText += e.toString() + "\n";
                            failed.put(SyncViewWithWeb.this.toGet.opt(x));
                        }
                    }
                    // Sets that failed stay pending, so another sync can retry them.
                    SyncViewWithWeb.this.toGet = failed;
                } catch(Exception e) {
                    // If opening the database fails, toGet is not replaced, so every set stays
                    // pending.
                    errorText += e.toString();
                }
                database.close();
                if(errorText.equals("")) {
                    // With two sets where one throws, the message is "Error: " plus that
                    // exception, and toGet keeps only that set for the redrawn list.
                    this.postResult("Done syncing.");
                } else {
                    this.postResult("Error: " + errorText);
                }
        }
        
        @Override
        public void onResult(String message, boolean isException) {
            if(message != null) {
                MyAlert.okAlert(message, SyncViewWithWeb.this);
            }
            try {
                SyncViewWithWeb.this.buildScreen();
            } catch(Exception e) {
                MyAlert.errorAlert(e, SyncViewWithWeb.this);
            }
        }
    }

    public void startSync() {
        // A new Syncer is made for each request.
        Syncer syncer = new Syncer(this);
        syncer.startProgressThread();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts syncing; any other button is ignored.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            this.startSync();
        }
    }

}
