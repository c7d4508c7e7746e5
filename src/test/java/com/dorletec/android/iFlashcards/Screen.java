package com.dorletec.android.iFlashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as its launcher does and reads back what a screen shows.
 */
public class Screen {

	/**
	 * Robolectric keeps static fields from test to test: forget the preferences loaded by an
	 * earlier one, and the FileProvider roots that lay in its storage folders.
	 */
	public static void reset() throws Exception {
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		com.calvovel.json.JSONPrefs.JSONPrefs.prefs = null;
		controllers.clear();
		startedForResult.clear();
	}

	/** The activity the manifest's MAIN/LAUNCHER entry names, created, started and resumed. */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	static Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	/**
	 * Pauses the given activity and builds, starts and resumes the one it started last, as
	 * Android does when a screen opens another.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		if (forResult != null && forResult.intent == intent)
			shadowOf(from).getNextStartedActivityForResult();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		if (controllers.containsKey(from))
			controllers.get(from).pause();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		if (forResult != null && forResult.intent == intent && forResult.requestCode >= 0)
			startedForResult.add(controller.get());
		settle();
		return controller.get();
	}

	static java.util.Set<Activity> startedForResult = new java.util.HashSet<Activity>();

	/** The user comes back to an activity that another had covered; the other's result, if any, is handed on. */
	public static void back(Activity to, Activity from) throws Exception {
		if (controllers.containsKey(from))
			controllers.get(from).pause();
		if (startedForResult.contains(from))
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		controllers.get(to).resume();
		settle();
	}

	/** The position of the first row of the list whose text holds the given text. */
	public static int row(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
				return i;
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	public static void tapRow(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int position = row(activity, text);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, position);
	}

	public static void longPressRow(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int position = row(activity, text);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Taps the item of the dialog on top whose text starts with the given text. */
	public static void choose(String item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().startsWith(item)) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + item + " in " + describe(dialog));
	}

	/** Types into the text field of the prompt on top and presses its positive button. */
	public static void answerPrompt(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses a button of the alert dialog on top. */
	public static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until no progress dialog is showing, so background work has posted its result. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof ProgressDialog) || !dialog.isShowing())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("progress dialog still showing");
	}

	/** The text of each row of the list, its TextViews joined by " | ". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (text.length() > 0)
					sb.append(sb.length() > 0 ? " | " : "").append(text);
			}
		}
		return sb.toString();
	}

	/** Title, list rows and the dialog on top, as lines of text. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder();
		CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
		sb.append("Title: ").append(title).append('\n');
		View list = activity.findViewById(android.R.id.list);
		if (list instanceof ListView) {
			for (String row : rows((ListView) list))
				sb.append("  ").append(row).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			sb.append(describe(dialog));
		return sb.toString();
	}

	public static String describe(Dialog dialog) {
		StringBuilder sb = new StringBuilder("Dialog: ");
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			sb.append(shadowOf(alert).getTitle()).append(" - ").append(shadowOf(alert).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE)
					sb.append(" [").append(button.getText()).append(']');
			}
			ListView items = alert.getListView();
			if (items != null) {
				for (int i = 0; i < items.getAdapter().getCount(); i++)
					sb.append("\n  - ").append(items.getAdapter().getItem(i));
			}
		}
		return sb.append('\n').toString();
	}
}
