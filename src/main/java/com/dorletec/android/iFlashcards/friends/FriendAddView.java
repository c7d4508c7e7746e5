/*
 * Shows a form for a friend's name and note and sends it to the friends service when Save is
 * chosen. launch passes an id, name and note as extras, and onCreate reads them back into the two
 * fields and keeps the id in myID. saveFriend builds a JSON "post" request and adds the id only
 * when it is positive, so a form opened with id 0 sends no id. A successful response closes the
 * form; an error shows the message and leaves the form open.
 */
package com.dorletec.android.iFlashcards.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dorletec.android.iFlashcards.R;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.DownloaderInterface;
import com.calvovel.system.OSUtils;

import org.json.JSONObject;

public class FriendAddView extends Activity implements DownloaderInterface
{
	/**
	 * Id taken from the launch extras; it is 0 when opened for a new friend or when the extra is
	 * absent.
	 */
	long myID;
	public static void launch(Context context, long id, String email, String note)
	{
    	Intent i = new Intent(context, FriendAddView.class);
		i.putExtra("id", id);
		i.putExtra("name", email);
		i.putExtra("note", note);
		context.startActivity(i);
	}
	public static void launch(Context context)
	{
		// Opens an empty form; with id 0, saveFriend leaves the "id" field out.
		launch(context, 0, "", "");
	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_add_view);
        OSUtils.setupActionBarBackIfApplicable(this);
    	setTitle("Add Friend");
    	Intent i = getIntent();
    	myID = i.getLongExtra("id", 0);
    	String name = i.getStringExtra("name");
    	String note = i.getStringExtra("note");
    	EditText emailText = (EditText)findViewById(R.id.friend_email);
    	EditText noteText = (EditText)findViewById(R.id.friend_note);
    	emailText.setText(name);
    	noteText.setText(note);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        MenuItem item;
        
        // Menu.FIRST is the item id that onOptionsItemSelected matches to call saveFriend.
        item = menu.add(0, Menu.FIRST, Menu.NONE, "Save");
        item.setIcon(android.R.drawable.ic_menu_save);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// An exception from saveFriend, such as a failed JSON put or post, is shown as an error
    	// alert, and the method returns false.
    	try
    	{
    		Log.debug("options menu item selected " + item.getItemId());
            // Handle all of the possible menu actions.
            switch (item.getItemId()) {
                case Menu.FIRST:
                	saveFriend();
                    return true;
                    
        		case android.R.id.home:
                    onBackPressed();
                	return true;
        	}
    	}
    	catch(Exception e)
    	{
    		MyAlert.errorAlert(e, this);
    	}
    	return false;
    }
    
    void saveFriend() throws Exception
    {
    	EditText emailText = (EditText)findViewById(R.id.friend_email);
    	EditText noteText = (EditText)findViewById(R.id.friend_note);

    	String email = emailText.getText().toString();
    	String note = noteText.getText().toString();
		JSONObject data = new JSONObject();
		data.put("method", "post");
		data.put("friend_name", email);
		data.put("note", note);
		if(myID > 0)
		{
			data.put("id", myID);
		}
		// postToFriendsService adds the account credentials to data; request id 0 comes back to
		// the two callbacks below, which ignore it.
		FriendsListView.postToFriendsService(this, this, 0, data);
    }
	@Override
	public void downloadError(int id, String err) {
		com.calvovel.system.MyAlert.okAlert(err, this);
	}
	@Override
	public void downloadComplete(int id, String resources) {
		// Any successful response closes the form, whatever its contents.
		finish();
	}


}
