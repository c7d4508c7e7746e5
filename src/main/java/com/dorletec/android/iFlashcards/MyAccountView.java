/*
 * Screen where the user enters an account email and password and saves them after a login request
 * to the website. Choosing Save posts the login request on a DownloaderProgressThread tagged with
 * E_MY_ACCOUNT_LOGIN. When the download completes, this activity, acting as the
 * DownloaderInterface, reads the fields again, stores them in the account object of the
 * preferences and finishes with RESULT_OK. A download error is shown as an alert and leaves the
 * screen open.
 */
package com.dorletec.android.iFlashcards;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dorletec.system.android.Log;
import com.calvovel.system.DownloaderInterface;
import com.calvovel.system.DownloaderProgressThread;
import com.calvovel.system.MyAlert;
import com.calvovel.system.OSUtils;

import org.json.JSONObject;

public class MyAccountView extends Activity implements DownloaderInterface {
/**
 * Tag passed to the downloader and checked in downloadComplete to recognise the login reply.
 */
final int E_MY_ACCOUNT_LOGIN = 100;


    /**
     * The resultCode argument is used as the request code, which the caller later receives in
     * onActivityResult.
     */
    public static void launch(Activity ctx, int resultCode) {
        Intent i = new Intent(ctx, MyAccountView.class);
        ctx.startActivityForResult(i, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_account_view);
        OSUtils.setupActionBarBackIfApplicable(this);
        this.setTitle("My Account");
    }
    


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuItem item;

        // Item id 1 is the id that onOptionsItemSelected treats as Save.
        item = menu.add(0, 1, 0, "Save");
        item.setIcon(android.R.drawable.ic_menu_save);
        // setShowAsAction exists only from Honeycomb on, so older versions keep the item in the
        // plain menu.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

    
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            Log.debug("options menu item selected " + item.getItemId());
            int itemId = item.getItemId();
            if(itemId == 1) {
                this.accountLogin();
                return true;
            }
            // The home id is the action bar's up button, handled like Back.
            if(itemId == android.R.id.home) {
                this.onBackPressed();
                return true;
            }
        } catch (Exception e) {
            MyAlert.errorAlert(e, this);
        }
        // Other items, and actions that threw, return false.
        return false;
    }
    


    void accountLogin() throws Exception {

        EditText email = (EditText) this.findViewById(R.id.my_email);
        EditText password = (EditText) this.findViewById(R.id.my_password);

        String em = email.getText().toString();
        String pw = password.getText().toString();

        // The request body carries method, cmd, user and password keys.
        JSONObject json = new JSONObject();
        json.put("method", "post");
        json.put("cmd", "login");
        json.put("user", em);
        json.put("password", pw);

        String url = FlashcardsApp.getWebsite(this) + "/accounts/accounts.cgi";
        DownloaderProgressThread th = new DownloaderProgressThread(this, "Loading", "Please wait...", this, this.E_MY_ACCOUNT_LOGIN);
        th.postJSON(url, json);
    }

    @Override
    public void downloadError(int resultCode, String errorText) {
        MyAlert.okAlert(errorText, this);
    }

    @Override
    public void downloadComplete(int resultCode, String result) {
        // Only replies tagged as the login request are handled, and the reply text itself is not
        // read.
        if(resultCode == this.E_MY_ACCOUNT_LOGIN) {
            try {
                EditText email = (EditText) this.findViewById(R.id.my_email);
                EditText password = (EditText) this.findViewById(R.id.my_password);

                String em = email.getText().toString();
                String pw = password.getText().toString();

                JSONObject prefs = FlashcardsApp.getPreferences(this);
                JSONObject acct = prefs.getJSONObject("calvovel");

                // The values go into the account object of the JSON returned by getPreferences.
                acct.put("email", em);
                acct.put("password", pw);

                // Tells the launching activity the account was saved, then closes the screen.
                this.setResult(RESULT_OK);
                this.finish();
            } catch(Exception e) {
                MyAlert.okAlert(e.getMessage(), this);
            }
        }
    }

}
