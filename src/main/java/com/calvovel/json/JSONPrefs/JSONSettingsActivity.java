/*
 * Shows a list of settings described by one JSON object and edits the values held in a second JSON
 * object in place. startIntent puts the title, format and values into the static params map and
 * starts the screen; onCreate reads them back, or reads the retained array after a recreation, and
 * hands both objects to MyAdapter. Each entry of the format's "settings" array becomes one row,
 * built by getView according to its "type". onListItemClick acts on the same entry by position: it
 * toggles a boolean, prompts for a string, or opens a list screen or a nested settings screen.
 * onResume rebuilds the rows so that changes made in child screens appear on return.
 */
package com.calvovel.json.JSONPrefs;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvovel.json.JSONUtils;
import com.calvovel.system.MyAlert;
import com.calvovel.system.OSUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSettingsActivity extends ListActivity
{
	/**
	 * Minimum row height in dp, converted to pixels in getView.
	 */
	public static final int MINIMUM_HEIGHT=50;
	/**
	 * Largest width and height, in dp, of the image shown for a list value.
	 */
	public static final int IMAGE_MAXIMUM_HEIGHT = 50;
	/**
	 * Padding in dp, applied on all four sides of the list.
	 */
	public static final int LAYOUT_PADDING=10;

	/**
	 * Describes the rows: its "settings" array holds one entry per row, each with displayName and
	 * type, and with keyName on every type except header.
	 */
	JSONObject prefsFormat;
	/**
	 * Holds the values being edited, keyed by each entry's keyName; every change is written
	 * straight into this object.
	 */
	JSONObject prefs;

	MyAdapter myAdapter;

	/**
	 * Shared by every instance: startIntent writes the three keys and onCreate reads them, so each
	 * call replaces whatever the previous call left.
	 */
	public static HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * The objects go through params by reference, so edits made by the started screen land in the
	 * caller's prefs object.
	 */
	public static void startIntent(String resName, JSONObject prefs, JSONObject prefsFormat, Context context)
	{
		Intent it = new Intent(context, JSONSettingsActivity.class);
		params.put("title", resName);
		params.put("prefsFormat", prefsFormat);
		params.put("prefs", prefs);

		context.startActivity(it);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		OSUtils.setupActionBarBackIfApplicable(this);
		try
		{
			// These are the values from the most recent startIntent call, or this screen's own
			// when it is recreated, since a subsetting screen may have replaced them.
			Object[] kept = (Object[])getLastNonConfigurationInstance();
			prefsFormat = (JSONObject)(kept != null ? kept[0] : params.get("prefsFormat"));
			prefs = (JSONObject)(kept != null ? kept[1] : params.get("prefs"));
			setTitle(kept != null ? (CharSequence)kept[2] : (String)params.get("title"));

			int pad = OSUtils.getPixelsFromDP(LAYOUT_PADDING, this);
			getListView().setPadding(pad,pad,pad,pad);
			myAdapter = new MyAdapter(prefs, prefsFormat);
			setListAdapter(myAdapter);
		}
		catch (Exception e)
		{
			MyAlert.errorAlert(e, this);
		}
	}

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Kept in the order onCreate reads it back: format at index 0, values at 1 and title at 2.
        return new Object[] { prefsFormat, prefs, getTitle() };
    }

    @Override
    protected void onResume()
    {
        super.onResume();
		try
		{
			// Rebuilds every row so that values changed by a list screen or a nested settings
			// screen show once this screen is back in front.
			myAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			MyAlert.errorAlert(e, this);
		}
    }

    /**
     * Label and optional asset image path shown for a list value.
     */
    public static class DisplayName
	{
		public String name;
		public String image;

		public DisplayName(String name, String image)
		{
			this.name = name;
			this.image = image;
		}
	}

	/**
	 * Returns the displayName and optional displayImage of the first item whose "value" equals
	 * valueForKeyValue; with no match, the raw value becomes the name and there is no image. For
	 * example, items [{value:"a",displayName:"Alpha"}] with the value "b" give the name "b". Each
	 * item needs a "value", or getString throws.
	 */
	public static DisplayName getDisplayNameForValue(JSONArray list, String valueForKeyValue) throws JSONException
	{
		for (int i=0; i<list.length(); i++)
		{
			JSONObject jobj = list.getJSONObject(i);
			String value = jobj.getString("value");
			if (valueForKeyValue.equals(value))
			{
				return new DisplayName(	jobj.getString("displayName"), jobj.optString("displayImage", null));
			}
		}

		return new DisplayName(valueForKeyValue, null);
	}
	@Override
	protected void onListItemClick(ListView l, final View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		try
		{
			// Uses the row position as an index into "settings", the same mapping getView uses to
			// build that row.
			final JSONObject entry = prefsFormat.getJSONArray("settings").getJSONObject(position);
			final String displayName = entry.getString("displayName");
			final String type = entry.getString("type");
			boolean disabled = entry.optBoolean("disabled", false);
			// Disabled rows and headers ignore the click before keyName is read, so headers need
			// no keyName.
			if (disabled)
				return;

			if ("header".equals(type))
				return;

			final String key = entry.getString("keyName");

			switch (type)
			{
				// Opens this screen again on the nested object stored under key, with the entry
				// itself as the format, so the entry must carry its own "settings" array.
				case "subsetting":
					// TODO this could end up a circular references if someone isn't careful.
					startIntent(displayName, prefs.getJSONObject(key), entry, this);
					break;

				// Flips the stored value and the row's checkbox together; the checkbox is found by
				// the tag that getView set on it.
				case "boolean":
					boolean val = JSONUtils.getBoolean(prefs, key);
					JSONUtils.setBoolean(prefs, key, !val);
					CheckBox checkBox = (CheckBox)v.findViewWithTag("checkbox");
					checkBox.setChecked(!val);
					break;

				// The list screen gets prefs and key so it can write the chosen value, which this
				// screen picks up in onResume.
				case "list":
					JSONListActivity.startIntent(displayName, key, prefs, entry.getJSONArray("list"), this);
					break;

				// Prompts with an EditText filled with the current value; password entries mask
				// the characters as they are typed.
				case "string":
					final EditText input = new EditText(this);
					boolean isPassword = entry.optBoolean("password", false);
					if (isPassword)
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					input.setText(JSONUtils.getString(prefs, key));

					MyAlert.promptForUserInput(displayName, entry.optString("prompt", "Enter value:"), "Cancel", "Ok", input, this,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Only the Ok button stores the text, and it also updates the
									// row's label, found by its "string" tag.
									if (which == DialogInterface.BUTTON_POSITIVE)
									{
										try
										{
											String value = input.getText().toString();
											JSONUtils.put(prefs, key, value);
											TextView vdisplayName = (TextView) v.findViewWithTag("string");
											vdisplayName.setText(value);
										}
										catch (Exception e)
										{
											MyAlert.errorAlert(e, JSONSettingsActivity.this);
										}
									}
								}
							});
					break;

				default:
					// Reached by any type other than the five handled here and in getView.
					throw new RuntimeException("Unknown type: " + type);
			}
		}
		catch (JSONException e)
		{
			// A missing or wrongly typed field in the entry or in prefs only prints the trace, and
			// the click has no further effect.
			e.printStackTrace();
		}
	}

	/**
	 * Pins v to the right edge of its RelativeLayout parent, leaving the label on the left.
	 */
	static void alignRight(View v)
	{
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		v.setLayoutParams(layoutParams);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action bar's home button acts as Back and closes this screen.
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return false;
	}

	/**
	 * Builds a new row view on every call and never reuses convertView, so each row shows the
	 * values prefs holds at that moment.
	 */
	class MyAdapter extends BaseAdapter
	{
		JSONObject mprefsFormat;
		JSONObject mprefs;
		MyAdapter(JSONObject mprefs, JSONObject mprefsFormat)
		{
			this.mprefs = mprefs;
			this.mprefsFormat = mprefsFormat;
		}
		@Override
		public int getCount()
		{
			try
			{
				// The row count is the length of the "settings" array, or 0 when the array is
				// missing.
				return prefsFormat.getJSONArray("settings").length();
			}
			catch (JSONException e) {}

			return 0;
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				// Each row is a vertical stack: a RelativeLayout with the label and the value,
				// then optional help text below it.
				LinearLayout lv = new LinearLayout(JSONSettingsActivity.this);
				lv.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout rlevel1 = new RelativeLayout(JSONSettingsActivity.this);

				rlevel1.setMinimumHeight(OSUtils.getPixelsFromDP(MINIMUM_HEIGHT, JSONSettingsActivity.this));
				rlevel1.setGravity(Gravity.CENTER_VERTICAL);

				JSONObject pref = mprefsFormat.getJSONArray("settings").getJSONObject(position);
				boolean disabled = pref.optBoolean("disabled", false);
				TextView displayName = new TextView(JSONSettingsActivity.this);
				displayName.setText(pref.getString("displayName"));
				displayName.setTextAppearance(JSONSettingsActivity.this, android.R.style.TextAppearance_Medium);

				if (disabled)
				{
					rlevel1.setBackgroundColor(Color.LTGRAY);
					displayName.setTextColor(Color.DKGRAY);
				}

				// Headers get an italic label and no value view.
				final String type = pref.getString("type");
				if ("header".equals(type))
					displayName.setTypeface(null,Typeface.ITALIC);

				rlevel1.addView(displayName);

				if ("header".equals(type))
				{
					// all done
				}
				else
				{
					final String key = pref.getString("keyName");
					if ("subsetting".equals(type))
					{
						TextView arrow = new TextView(JSONSettingsActivity.this);
						// A bold glyph on the right marks a row that opens a nested screen.
						arrow.setText("\u3009");
						arrow.setTypeface(Typeface.DEFAULT_BOLD);
						alignRight(arrow);
						rlevel1.addView(arrow);

					}
					else if ("boolean".equals(type))
					{
						CheckBox checkBox = new CheckBox(JSONSettingsActivity.this);
						boolean val = JSONUtils.getBoolean(prefs, key);
						checkBox.setChecked(val);
						checkBox.setTag("checkbox");
						// Kept unfocusable so that the row itself still receives list item clicks.
						checkBox.setFocusable(false);

						alignRight(checkBox);

						checkBox.setEnabled(!disabled);

						// A tap on the checkbox itself toggles the stored value; the checkbox
						// already shows its new state.
						checkBox.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									JSONUtils.setBoolean(prefs, key, !JSONUtils.getBoolean(prefs, key));
								}
								catch (JSONException j)
								{
									MyAlert.errorAlert(j, JSONSettingsActivity.this);
								}
							}
						});

						rlevel1.addView(checkBox);
					}
					else if ("list".equals(type))
					{
						JSONArray list = pref.getJSONArray("list");
						// The current value is matched against the list items so that their name
						// or image is shown; a missing key throws and falls into the catch below.
						String valueForKeyValue = prefs.getString(key);
						DisplayName dnn = getDisplayNameForValue(list, valueForKeyValue);
						if (dnn.image != null)
						{
							ImageView imageView = new ImageView(JSONSettingsActivity.this);
							// The image path is opened from the app's assets.
							imageView.setImageDrawable(Drawable.createFromStream(getAssets().open(dnn.image), null));
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							// Both limits use IMAGE_MAXIMUM_HEIGHT, so the image fits in a square
							// of that many dp, and adjustViewBounds keeps its aspect ratio.
							imageView.setMaxWidth(OSUtils.getPixelsFromDP(IMAGE_MAXIMUM_HEIGHT, JSONSettingsActivity.this));
							imageView.setMaxHeight(OSUtils.getPixelsFromDP(IMAGE_MAXIMUM_HEIGHT, JSONSettingsActivity.this));

							alignRight(imageView);
							rlevel1.addView(imageView);
						}
						else
						{
							TextView p = new TextView(JSONSettingsActivity.this);
							p.setText(dnn.name);

							p.setTypeface(Typeface.DEFAULT_BOLD);
							alignRight(p);
							rlevel1.addView(p);
						}
					}
					else if ("string".equals(type))
					{
						TextView p = new TextView(JSONSettingsActivity.this);
						String prefValue = JSONUtils.getString(prefs, key);
						boolean isPassword = pref.optBoolean("password", false);
						// A non-empty password shows as four asterisks, while an empty or null
						// value is shown as it is.
						if (isPassword && prefValue != null && prefValue.length() > 0)
							p.setText("****");
						else
							p.setText(prefValue);
						// The tag lets onListItemClick find this label after an edit.
						p.setTag("string");

						p.setTypeface(Typeface.DEFAULT_BOLD);
						alignRight(p);
						rlevel1.addView(p);
					}
					else
					{
						throw new RuntimeException("Unknown type: " + type);
					}
				}

				lv.addView(rlevel1);
				// When present, helpText goes under the row in a plain TextView.
				if (pref.has("helpText"))
				{
					TextView helpText = new TextView(JSONSettingsActivity.this);
					helpText.setText(pref.getString("helpText"));
					lv.addView(helpText);
				}

				return lv;
			}
			catch (Exception e)
			{
				// The cause is shown, and an empty row stands in for this one.
				MyAlert.errorAlert(e, JSONSettingsActivity.this);
				return new View(JSONSettingsActivity.this);
			}
		}
	}
}
