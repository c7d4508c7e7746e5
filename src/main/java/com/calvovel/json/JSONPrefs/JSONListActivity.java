package com.calvovel.json.JSONPrefs;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovel.json.JSONUtils;
import com.calvovel.system.MyAlert;
import com.calvovel.system.OSUtils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one list-type setting as radio rows. Picking a row writes that row's value into prefs at
 * key.
 */
public class JSONListActivity extends ListActivity
{
	/**
	 * Arguments pass through this shared static map, not the Intent. onCreate reads whatever was
	 * stored last, and the activity edits the same prefs object the caller passed in.
	 */
	public static HashMap<String,Object> params = new HashMap<String,Object>();
	public static void startIntent(String title, String key, JSONObject prefs, JSONArray prefsFormat, Context context)
	{
		Intent intent = new Intent(context, JSONListActivity.class);
		params.put("key", key); // prefs key to set.
		params.put("prefsFormat", prefsFormat);
		params.put("prefs", prefs);
		params.put("title", title);
		context.startActivity(intent);		
	}

	/**
	 * The button that getView built last for each row; setControls treats index i here as the
	 * button for format entry i.
	 */
	Vector<RadioButton> controls = new Vector<RadioButton>(); // Control handles
	MyAdapter myAdapter;
	String key;
	JSONArray prefsFormat;
	JSONObject prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    OSUtils.setupActionBarBackIfApplicable(this);
	    try
	    {
			// Retrieve our static params.
			key = (String) params.get("key");
			prefsFormat = (JSONArray) params.get("prefsFormat");
			prefs = (JSONObject) params.get("prefs");
			setTitle((String)params.get("title"));
		    
		    int padding = OSUtils.getPixelsFromDP(10, this);
		    getListView().setPadding(padding,padding,padding,padding);

		    // A failure reading params or building the adapter is shown as an alert, and the
		    // activity stays open.
		    setListAdapter(myAdapter = new MyAdapter(prefs, prefsFormat, key));
	    } catch (Exception ex)
	    {
	    	MyAlert.errorAlert(ex, this);
	    }
	}
	
	/**
	 * Clears every button, then checks only the first entry whose "value" equals value. If nothing
	 * matches, no button stays checked.
	 */
	public void setControls(String value, JSONArray prefsFormat) throws JSONException
	{
		for (RadioButton radio : controls)
			if (radio != null) radio.setChecked(false);
		for (int i = 0; i < prefsFormat.length(); i++)
		{
			JSONObject setting = prefsFormat.getJSONObject(i);
			String curValue = setting.getString(JSONPrefs.FORMAT_VALUE);
			if (value.equals(curValue))
			{
				if (i < controls.size() && controls.get(i) != null) controls.get(i).setChecked(true);
				break;
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		// When a list item is clicked, set the pref to the given value, and update the checkbox states.
		try 
		{
			JSONObject setting = prefsFormat.getJSONObject(position);
			String value = setting.getString(JSONPrefs.FORMAT_VALUE);
			
			// The stored value keeps its JSON type. Integer is tested before the general Number
			// case so that 3 stays 3; other numbers such as 2.5 are stored as doubles.
			Object objVal = setting.get(JSONPrefs.FORMAT_VALUE);
			if (objVal instanceof String)
				JSONUtils.put(prefs, key, (String)objVal);
			else if (objVal instanceof Integer)
				JSONUtils.put(prefs, key, (Integer)objVal);
			else if (objVal instanceof Number)
				JSONUtils.put(prefs, key, ((Number)objVal).doubleValue());
			else if (objVal instanceof Boolean)
				JSONUtils.put(prefs, key, (Boolean)objVal);		
			else
				JSONUtils.put(prefs, key, value);
			
			// Rows are matched by the string form of "value".
			setControls(value, prefsFormat);
		} catch (JSONException e) 
		{
			// Errors are only printed, and the pref may be left unchanged.
			e.printStackTrace();
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    	
       int itemCode = item.getItemId();
       switch (itemCode)
       {
       case android.R.id.home:
    	   onBackPressed();
    	   return true;
       }
       // Other menu items fall through unhandled.
       return false;
    }
	
	/** 
	 * Builds one row per list option, showing its name, optional image, and a radio button for the selected value.
	 */
	class MyAdapter extends BaseAdapter
	{
		JSONObject mprefs;
		JSONArray mprefsFormat;
		String key;
		
		MyAdapter(JSONObject prefs, JSONArray prefsFormat, String key)
		{
			this.mprefs = prefs;
			this.mprefsFormat = prefsFormat;
			this.key = key;
		}
		
		/** 
		 * Creates the row for the option at position, checking its radio button if it holds the current pref value.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
 			try
 			{
 				// A new row is built on every call; convertView is not reused.
 				final RelativeLayout layout = new RelativeLayout(JSONListActivity.this);
 				final JSONListActivity activity = JSONListActivity.this;
 				layout.setMinimumHeight(OSUtils.getPixelsFromDP(50, activity));
 				layout.setGravity(Gravity.CENTER_VERTICAL);
 				layout.setPadding(10, 10, 20, 10);
 				
 				// The current pref is read as a string and compared with each option's "value" as
 				// a string.
 				String value = JSONUtils.getString(mprefs, key);
 				final JSONObject setting = mprefsFormat.getJSONObject(position);
 				
				TextView prefTitle = new TextView(JSONListActivity.this);
				layout.addView(prefTitle);

				prefTitle.setText(setting.getString(JSONPrefs.FORMAT_DISPLAYNAME));
				prefTitle.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
				
				final RadioButton valueCheck = new RadioButton(JSONListActivity.this);
				// Not focusable, so a tap on the row still reaches onListItemClick.
				valueCheck.setFocusable(false);
				if (controls.size() <= position) controls.setSize(position + 1);
				controls.set(position, valueCheck);
				
				if (value.equals(setting.getString(JSONPrefs.FORMAT_VALUE)))
					valueCheck.setChecked(true);
				
				valueCheck.setOnClickListener(new View.OnClickListener() 
			    {
					public void onClick(View v) 
					{
						try 
						{
							// Set the json pref value, and set all of the checked values.  This way other items don't need to be coded.
							String value = setting.getString(JSONPrefs.FORMAT_VALUE);
							// A radio click always stores the value as a string, while a row click
							// keeps its JSON type.
							JSONUtils.put(mprefs, key, value);
							setControls(value, mprefsFormat);
						} catch (JSONException e) 
						{
							MyAlert.errorAlert(e, JSONListActivity.this);
						}
			    	}
			    });
				
				if (setting.has(JSONPrefs.FORMAT_DISPLAYIMAGE))
				{
					// If this has an image, make a layout and right align it.
					LinearLayout imageLayout = new LinearLayout(JSONListActivity.this);
					
					// Set the image
					ImageView img = new ImageView(JSONListActivity.this);
					// displayImage names a file in the app assets.
					Drawable d = Drawable.createFromStream(getAssets().open(setting.getString(JSONPrefs.FORMAT_DISPLAYIMAGE)), null);
					img.setImageDrawable(d);
					img.setAdjustViewBounds(true);
					img.setMaxWidth(OSUtils.getPixelsFromDP(50, activity));
					imageLayout.addView(img);
					
					// Add the radio button to imageLayout
					imageLayout.addView(valueCheck);
	
					JSONSettingsActivity.alignRight(imageLayout);
					layout.addView(imageLayout);
				} else
				{
					// If no image, simply add the valueCheck
					JSONSettingsActivity.alignRight(valueCheck);
					layout.addView(valueCheck);
				}
				return layout;
	 		} catch (Exception ex)
 			{
 				// The cause is shown, and an empty row stands in for this one.
 				MyAlert.errorAlert(ex, JSONListActivity.this);
 				return new View(JSONListActivity.this);
 			}
		}
		public int getCount() 
		{
			// One row per format entry.
			return mprefsFormat.length();
		}
		
		public Object getItem(int position) 
		{
			return null;
		}
		
		public long getItemId(int position) 
		{
			return position;
		}
	}
}
