/*
 * Shows the user's friends from the friends service and lets the user open a friend's sets, edit
 * or remove a friend, or add one. Each onResume posts a "list" request tagged GET_FRIENDS.
 * downloadComplete then rebuilds myList with a header row at position 0, and FriendAdapter draws
 * rows straight from myList. Tap and long-press handlers index the same list and skip rows whose
 * id is not positive, which covers the header. Removal posts a "delete" request and drops the row
 * locally at once. postToFriendsService is shared with FriendAddView and adds the account email
 * and password to every request.
 */
package com.dorletec.android.iFlashcards.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.FlashcardsApp;
import com.dorletec.android.iFlashcards.CalvoVelAccountDetails;
import com.dorletec.android.iFlashcards.R;
import com.dorletec.android.iFlashcards.cardList.DBBrowserList;
import com.dorletec.android.iFlashcards.themes.Theme;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.calvovel.system.DownloaderInterface;
import com.calvovel.system.DownloaderProgressThread;
import com.calvovel.system.MyDialogList;
import com.calvovel.system.OSUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsListView extends Activity implements DownloaderInterface 
{
    private ListView mListView;
	FriendAdapter m_adapter;
	/**
	 * Request ids passed to postToFriendsService and handed back to downloadComplete; only a
	 * GET_FRIENDS response is parsed.
	 */
	final int GET_FRIENDS = 100;
	final int REMOVE_FRIEND = 200;
	/**
	 * Default theme until onResume loads the app's theme; getView reads its stripe colours on
	 * every row.
	 */
	Theme theme = new Theme();
	/**
	 * Shared by the adapter, the click handlers and downloadComplete, so a position always means
	 * the same row in each.
	 */
	ArrayList<FriendListItem> myList = new ArrayList<FriendListItem>();
	Intent myIntent;
    public static void launchActivity(Context context)
    {
    	context.startActivity(new Intent(context, FriendsListView.class));
    }
 
    /**
     * Finds the list with id android.R.id.list on first use and caches it.
     */
    protected ListView getListView() {
	if (mListView == null) {
	    mListView = (ListView) findViewById(android.R.id.list);
	} 
	return mListView;
    }
 
    protected void setListAdapter(ListAdapter adapter) {
	getListView().setAdapter(adapter);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
 
        // onContentChanged runs after setContentView, so the empty view is attached before any
        // data arrives. It shows while myList is empty, which holds until the first list response
        // adds the header.
        View emptyView = findViewById(R.id.empty);
        ListView lv = (ListView)findViewById(android.R.id.list);
        lv.setEmptyView(emptyView);
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
        	OSUtils.setupActionBarBackIfApplicable(this);
        	setTitle("Friends List");
    		myIntent = getIntent();
    		setContentView(R.layout.friendslist);
            ListView lv = ( ListView )findViewById(android.R.id.list);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position,
                        long id) {
                	try
                	{
                		rowSelected(position);
                	}
                	catch(Exception e)
                	{
                		Log.warn(e);
                	}
                }
                
               }); 
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            	@Override
            	public boolean onItemLongClick(AdapterView<?> parent,
            			View view, final int position, long id) {
            		// Long-pressing the header, or any row with a non-positive id, shows no menu.
            		// Returning true consumes the press, so no click follows.
            		if(myList.get(position).id <= 0)
            			return true;
            		// Each label is paired with a menu constant, and getContextFromRow turns the
            		// tapped dialog row back into that constant.
            		final MyDialogList items = new MyDialogList();
            		items.add("Edit Friend", MENU_EDIT_FRIEND);
            		items.add("Remove Friend", MENU_REMOVE_FRIEND);

            		AlertDialog.Builder builder = new AlertDialog.Builder(FriendsListView.this);
            		builder.setTitle("Select an option");
            		builder.setItems(items.toItemSequence(), new DialogInterface.OnClickListener()
            		{
            			@Override
            			public void onClick(DialogInterface dialog, int item)
            			{
            				try
            				{
            					int mnu = items.getContextFromRow(item);
            					switch(mnu)
            					{
            					case MENU_EDIT_FRIEND:
                            		FriendListItem fli = myList.get(position);
                					// Passing the id makes FriendAddView include it in its save.
                					// onResume reloads the list when this screen returns.
                					FriendAddView.launch(FriendsListView.this, fli.id, fli.user, fli.note);
            						break;
            					case MENU_REMOVE_FRIEND:
            						removeFriend(position);
            						break;
            					}
            				}
            				catch(Exception e)
            				{
            					MyAlert.errorAlert(e, FriendsListView.this);
            				}
            			}
            		});
            		AlertDialog alert = builder.create();
            		alert.show();
            		return true;
            	}
            });
            m_adapter = new FriendAdapter(this, R.layout.cardlistitem);
    	    setListAdapter(m_adapter);
        }
        catch(Exception e)
        {
        	MyAlert.errorAlert(e, this);
        }
    }
    
    public static final int MENU_EDIT_FRIEND = 100;
    public static final int MENU_REMOVE_FRIEND = 200;

    /**
     * The friend is read from myList before the dialog opens; position is used again when the user
     * confirms.
     */
    private void removeFriend(final int position) 
    {
    	final FriendListItem item = myList.get(position);
    	com.calvovel.system.MyAlert.twoButtonAlert2("Remove", "Remove " + item.user + " from friends list?", "Cancel", "Remove", this,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which)
    				{
    					if(which == DialogInterface.BUTTON_POSITIVE)
    					{
    						try
    						{    							
    							JSONObject data = new JSONObject();
    							data.put("method", "delete");
    							data.put("id", item.id);
    	    					postToFriendsService(FriendsListView.this, FriendsListView.this, REMOVE_FRIEND, data);
    	    					// The row is removed as soon as the request is started, not when
    	    					// the service answers; the next onResume reload shows what the
    	    					// service holds.
    	    					myList.remove(position);
    	    					m_adapter.notifyDataSetChanged();
    						}
    						catch(Exception e)
    						{
    							com.calvovel.system.MyAlert.errorAlert(e, FriendsListView.this);
    						}
    					}
    				}
    			});
    }
    
    public void rowSelected(int position)
    {
    	try
    	{
    		if(myList.get(position).id <= 0)
    			return;
    		// Opens the set browser for the friend's user name, with a heading that prompts for a
    		// set to download.
    		DBBrowserList.launchActivity(this, myList.get(position).user, true, "FRIENDS SETS: select a set to download");
    	}
    	catch(Exception e)
    	{
    		Log.warn(e);
    	}
    }
	@Override
	protected void onResume() {
		super.onResume();
    	try
    	{
    		// The theme and the list are both reloaded on every resume, so edits and additions
    		// made in FriendAddView appear on return.
    		theme = FlashcardsApp.getTheme(this);
    		JSONObject data = new JSONObject();
    		data.put("method", "list");
    		postToFriendsService(this, this, GET_FRIENDS, data);
    	}
    	catch(Exception e)
    	{
    		Log.warn(e);
    	}
	}
	
	/**
	 * Builds the URL from the site base and writes the stored email and password into the caller's
	 * data object. It then posts the object through DownloaderProgressThread. The id given here is
	 * the one the listener's downloadComplete and downloadError receive, as both activities rely
	 * on.
	 */
	static void postToFriendsService(Context context, DownloaderInterface listener, int id, JSONObject data) throws Exception
	{
		String url = FlashcardsApp.getWebsite(context) + "/flashcards/friends.cgi";
		CalvoVelAccountDetails accountDetails = FlashcardsApp.getCalvoVelAccountDetails(context);
		data.put("user", accountDetails.email);
		data.put("password", accountDetails.password);
		
		DownloaderProgressThread dpt = new DownloaderProgressThread(context, "Loading", "Please wait...", listener, id);
		dpt.postJSON(url, data);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        MenuItem item;
        
        // Menu.FIRST opens an empty FriendAddView.
        item = menu.add(0, Menu.FIRST, Menu.NONE, "Add New");
        item.setIcon(android.R.drawable.ic_menu_add);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	try
    	{
    		Log.debug("options menu item selected " + item.getItemId());
            // Handle all of the possible menu actions.
            switch (item.getItemId()) {
            	case Menu.FIRST:
            		FriendAddView.launch(this);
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

	@Override
	public void downloadError(int id, String err) {
		com.calvovel.system.MyAlert.okAlert(err, this);
	}
	@Override
	public void downloadComplete(int id, String data) {
		try
		{
			JSONObject res = new JSONObject(data);
			// Only the list response is parsed; a REMOVE_FRIEND response falls through with no
			// action. A missing "friends" key throws and is shown by okAlert.
			if(id == GET_FRIENDS)
			{
				JSONArray ja = res.getJSONArray("friends");
				if(ja != null)
				{
					myList.clear();
					// Header row with default id 0 and a null note. With two friends, for example,
					// the count is 3 and friends sit at positions 1 and 2.
					FriendListItem item = new FriendListItem();
					item.user = "  FRIENDS: select a friend to view sets";
					myList.add(item);
					for(int i = 0; i < ja.length(); ++i)
					{
						JSONObject obj = ja.getJSONObject(i);
						item = new FriendListItem();
						// The id is read as an int and widened to the long field.
						item.id = obj.getInt("id");
						item.user = obj.getString("friend_name");
						item.note = obj.getString("note");
						myList.add(item);
					}
					m_adapter.notifyDataSetChanged();
				}
			}
		}
		catch(Exception e)
		{
			com.calvovel.system.MyAlert.okAlert(e.getMessage(), this);
		}
	}
	class FriendListItem
	{
		long id;
		String user;
		String note;
	}
	/**
	 * Reads the outer myList directly. getItem returns null and getItemId returns the position, so
	 * callers use the position to look up myList.
	 */
	protected class FriendAdapter extends BaseAdapter
	{
		
		public FriendAdapter(Context context, int i)
		{
		}


		@Override
		public int getCount()
		{
			return myList.size();
		}

		@Override
		public Object getItem(int position)
		{
		    return null;
		}

		@Override
		public long getItemId(int position)
		{
		    return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    if (v == null) {
		        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Reuses the card-list row layout: fileName shows the user, tags shows the note,
		        // and cardCount is blanked.
		        v = vi.inflate(R.layout.cardlistitem, null);
                v.setPadding(10, 10, 10, 10);
		    }
            // Colours alternate by position parity, so the header at position 0 gets
            // oddStripeBackground.
            if(position % 2 == 0)
                v.setBackgroundColor(theme.oddStripeBackground);
            else
                v.setBackgroundColor(theme.evenStripeBackground);

		    try
		    {
	            TextView fileNameView = (TextView)v.findViewById(R.id.fileName);
	            fileNameView.setTextColor(theme.stripeText);

	            TextView cardCountView = (TextView)v.findViewById(R.id.cardCount);
	            cardCountView.setTextColor(theme.stripeText);

	            TextView tagsView = (TextView)v.findViewById(R.id.tags);
	            tagsView.setTextColor(theme.secondaryStripeText);

		    	FriendListItem f = myList.get(position);
		    	fileNameView.setText(f.user);
		    	tagsView.setText(f.note);
		    	// Cleared so the card-count slot stays empty on friend rows.
		    	cardCountView.setText("");
		    }
		    catch(Exception e)
		    {
		    	Log.warn(e);
		    }
		    
		    return v;
		}

	}
	
}
