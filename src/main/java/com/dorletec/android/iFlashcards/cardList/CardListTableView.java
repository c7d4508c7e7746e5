/*
 * Base activity for card-list screens. It reads the title, folder path and header text from the
 * launching intent, inflates the list layout with a search field and a button, and binds myList to
 * a striped CardAdapter. Subclasses fill myList in refreshDataList and call notifyDataSetChanged
 * on m_adapter. A tapped row goes to rowSelected, while the button passes every listed dbid plus
 * the search text to FlashcardsView. onResume reloads the theme and repaints the backgrounds, the
 * search field and the action bar; because getView reads theme on every call, rows drawn after a
 * resume use the new colours.
 */
package com.dorletec.android.iFlashcards.cardList;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletec.android.iFlashcards.FlashcardsApp;
import com.dorletec.android.iFlashcards.FlashcardsView;
import com.dorletec.android.iFlashcards.R;
import com.dorletec.android.iFlashcards.themes.Theme;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;

import java.util.ArrayList;

public class CardListTableView extends Activity {


	/**
	 * Intent extra key for the header text; onCreate copies its value into headerItemText.
	 */
	public static final String ACTIVITY_HEADER_ITEM_TEXT = "headerItemText";
	
	

	CardAdapter m_adapter;
    ArrayList<CardListItem> myList = new ArrayList<CardListItem>();

    Intent myIntent;
    
    
	EditText searchText;
	Button useListedButton;
	String folders = ""; // folder path to search
	String headerItemText; // header text passed in by the launching activity
	
	int addResults = 0;  // how many more results to get when the More Results button is clicked
	
	private ListView mListView;
	
	int tintColor = 0xffe6f3ff;
	/**
	 * Default theme until onResume replaces it with the app's current theme.
	 */
	Theme theme = new Theme();

	
	/**
	 * Caches the list view on first use, so setContentView must already have run before the first
	 * call.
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

	/**
	 * If header or footer views were added, the list wraps the adapter in HeaderViewListAdapter;
	 * unwrapping returns the CardAdapter itself.
	 */
	protected ListAdapter getListAdapter() {
		ListAdapter adapter = getListView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		} else {
			return adapter;
		}
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	super.onCreate(savedInstanceState);
	// Any failure during setup, such as a view missing from the layout, is shown as an error
	// alert, and the steps after it are skipped.
	try {
	    myIntent = getIntent();
	    if (myIntent.hasExtra("title"))
	    	setTitle(myIntent.getStringExtra("title"));
	    if (myIntent.hasExtra("folders"))
	    	folders = myIntent.getStringExtra("folders");
	    if (myIntent.hasExtra(ACTIVITY_HEADER_ITEM_TEXT))
	    	headerItemText = myIntent.getStringExtra(ACTIVITY_HEADER_ITEM_TEXT);

	    
		// Inflate the layout
		setContentView(R.layout.cardlist);
		
		// Setup Name or tags
		searchText = (EditText)findViewById(R.id.name_or_tags_input);
		
		// Use listed Button
		useListedButton = (Button)findViewById(R.id.useListedButton);

		useListedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightButtonClicked();
			}
		});
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			    try
			    	{
					// Exceptions from a subclass's rowSelected are logged rather than shown to the
					// user.
					rowSelected(position);
				    } catch (Exception e)
				    {
				    Log.warn(e);
				    }
				}
		    });
		
		// Created here so that subclasses can call m_adapter.notifyDataSetChanged from
		// refreshDataList.
		m_adapter = new CardAdapter(this, R.layout.cardlistitem);
		setListAdapter(m_adapter);
	}
    catch (Exception e)
	    {
	    MyAlert.errorAlert(e, this);
	    }
		
	}
    
    
    /**
     * Makes the list focusable in touch mode and requests focus, logging whether the request
     * succeeded; onResume calls it as its last step.
     */
    public void focusList()
    	{
		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setFocusableInTouchMode(true);
		boolean result = listView.requestFocus();
		Log.debug("request list focus: " + result);
		}


    /**
     * Reads rows straight from myList by position, so every change to myList must be followed by
     * notifyDataSetChanged.
     */
    protected class CardAdapter extends BaseAdapter   {

		public CardAdapter(Context context, int textViewResourceId) {
		}

		public int getCount() {
		    return myList.size();
		}

		public Object getItem(int index) {
			return null;
		}

		public long getItemId(int position) {
		    return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    // Reuses the recycled row view when the list supplies one and inflates only when none
		    // is given; every text view below is set again so a reused row shows no leftover text.
		    if (v == null) {
		    	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	v = vi.inflate(R.layout.cardlistitem, null);
		    }


		    // Position 0 is the first row, counted as odd when numbering from one, so even
		    // positions get the odd-stripe colour.
		    if (position % 2 == 0)
				{
				// this is an odd stripe
				v.setBackgroundColor(theme.oddStripeBackground);
				}
			else 
				{
				// this is an even stripe
				v.setBackgroundColor(theme.evenStripeBackground);
				}
		    
		    try 
		    {
		    	TextView tv1a, tv1;
				tv1 = (TextView)v.findViewById(R.id.fileName);
				tv1.setTextColor(theme.stripeText);
				tv1 = (TextView)v.findViewById(R.id.cardCount);
				tv1.setTextColor(theme.stripeText);
				tv1 = (TextView)v.findViewById(R.id.tags);
				tv1.setTextColor(theme.secondaryStripeText);

				CardListItem i = myList.get(position);
				// Placeholder rows show only the prompt with the current addResults count and
				// blank the other two views, which a recycled row may still fill.
				if (i.isMoreResults)
					{
					tv1a = (TextView)v.findViewById(R.id.fileName);
					tv1a.setText("Get " + addResults + " more results ...");
					tv1a = (TextView)v.findViewById(R.id.cardCount);
					tv1a.setText("");
					tv1a = (TextView)v.findViewById(R.id.tags);
					tv1a.setText("");
					}
		    	else {
		    		String fileName = i.fileName;
		    		String fileNameExtension = ".txt";
		    		// Strips a trailing .txt, then adds the number and folder star: spanish.txt
		    		// with displayID 3 becomes "3. spanish", and as a folder "★  3. spanish".
		    		if (fileName.endsWith(fileNameExtension))
		    			{
		    			fileName = fileName.substring(0, fileName.length() - fileNameExtension.length());
		    			}
					if (i.displayID > 0)
						fileName = i.displayID + ". " + fileName;
					if (myList.get(position).isFolder)
						fileName = "\u2605  " + fileName;
					
					String cardCount = i.cardCountDisplay;
					String tags = i.tags;

					tv1a = (TextView)v.findViewById(R.id.fileName);
					tv1a.setText(fileName);
		                    
					tv1a = (TextView)v.findViewById(R.id.cardCount);
					tv1a.setText(cardCount);
					tv1a.setTextColor(theme.cardCountText);
		                    
					tv1a = (TextView)v.findViewById(R.id.tags);
					tv1a.setText(tags);

		    		}
			}
		    catch (Exception e)
				{
				Log.warn(e);
				}
			
		    
		    return v;
		}
    }

	
    /**
     * Joins each row's dbid into a space-separated string, so dbids 4, 7 and 9 give "4 7 9 " with
     * a trailing space, then launches FlashcardsView on all of them with the search text.
     */
    public void rightButtonClicked()
	    {
	    try
		    {
			String dbids = "";
			for (CardListItem cli : myList)
				{
				dbids = dbids + cli.dbid + " ";
				}
			
			FlashcardsView.launchActivity(dbids, searchText.getText().toString(), false, this);
		    }
	    catch (Exception e)
	    	{
	    	MyAlert.errorAlert(e, this);
	    	}
	    }

	
	/**
	 * Launches FlashcardsView for only the tapped row's dbid, passing that row's tags; any
	 * exception is logged only.
	 */
	public void rowSelected(int position)
	    {
	    try
		    {
	    	long dbid = myList.get(position).dbid;
	    	String tags = myList.get(position).tags;
			FlashcardsView.launchActivity(dbid + "", tags, false, this);
		    } 
	    catch (Exception e)
	    	{
	    	Log.warn(e);
	    	}
	    }

	
	/**
	 * Appends a folder name to a comma-separated path: "" and "Spanish" give "Spanish", while
	 * "Lang" and "Spanish" give "Lang,Spanish".
	 */
	public static String getNewFolderPath(String oldPath, String newElement)
		{
		if (oldPath.length() > 0)
			return oldPath + "," + newElement;
		else
			return newElement;
	    }

	/**
	 * Reads the preference on each call, so a change to showFolders applies without recreating the
	 * activity.
	 */
	public String getFoldersToSearch() throws Exception
	    {
		// return null for no limit, or the folder path if the showFolders preference is enabled
		if (FlashcardsApp.getPreferences(this).getBoolean("showFolders")) return folders;

		return null;
	    }
	
	
	
	protected void onResume()
	    {
	    super.onResume();
	    try
		    {
		    // Reloads the theme on each resume so that a changed theme is applied when this screen
		    // returns.
		    theme = FlashcardsApp.getTheme(this);
			
			findViewById(R.id.cardlist_background).setBackgroundColor(theme.evenStripeBackground);
			getListView().setBackgroundColor(theme.evenStripeBackground);
			searchText.setTextColor(theme.stripeText);
			searchText.setHintTextColor(Color.GRAY);

		    getWindow().getDecorView().setBackgroundColor(theme.evenStripeBackground);		    
			ActionBar actionBar = getActionBar();
			if (actionBar != null)
				{
				// The header colour is the bottom layer, with the swirl drawable drawn over it.
				Drawable d1 = new ColorDrawable(theme.headerBackground);
				Drawable d2 = getResources().getDrawable(R.drawable.swirl);
				Drawable[] layers ={ d1, d2 };
				LayerDrawable ld = new LayerDrawable(layers);
				actionBar.setBackgroundDrawable(ld);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
				CharSequence title = actionBar.getTitle();
				// The title is rebuilt as HTML with a font colour taken from theme.headerText, so
				// the title text follows the theme.
				actionBar.setTitle(Html.fromHtml("<font color=\"" + theme.headerText + "\">" + title + "</font>"));
				}

		    
	    	focusList();
		
		    } 
	    catch (Exception e)
	    	{
	    	Log.warn(e);
	    	}
		

	    }


	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        onBackPressed();  // the home button behaves like the back button
	        return true;
	    }
	    return false;
	}
	
	
	
	/**
	 * Empty here; subclasses such as AdditionalCardReview override it to rebuild myList.
	 */
	public void refreshDataList() throws Exception
    {
    }
	
	
 }
