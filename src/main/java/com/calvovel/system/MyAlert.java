/*
 * Builds and shows AlertDialogs for a given Context: plain and auto-dismissing notes, one-, two-
 * and three-button choices, text and password prompts, and a dialog driven by an Options object.
 * Every builder first calls loadIcon, so all dialogs share one icon cached in a static field from
 * the first context seen. The buttons of a dialog share a single click listener, which tells them
 * apart by the which argument Android passes to onClick. showAlert also records which command id
 * sits behind each button position in a static map, and the listener reads it back through
 * getCommandFromButton.
 */
package com.calvovel.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyAlert {	
	/**
	 * Shared by every dialog; once set it is never reloaded, even for a different context.
	 */
	public static Drawable icon;
	
	public static void loadIcon(Context context){		
		// Only the first call fetches the icon; later calls reuse the cached drawable.
		if(icon == null){
			icon =  OSUtils.getThisAppIcon(context);
		}
	}
	
	/**
	 * Holds the dialog so the timer can dismiss it once the delay has passed.
	 */
	static class CloseDialogTask extends TimerTask{
		AlertDialog ad;
		CloseDialogTask(AlertDialog dialog){
			ad = dialog;
		}

		@Override
		public void run() {
			ad.dismiss();
		}
	}
	
	public static AlertDialog noButtonAlert(String title, String msg, Context context){
		return noButtonAlert(title, msg, context, 0);
	}
	
	//same as the alert but auto dismisses after given milliseconds
	public static AlertDialog noButtonAlert(String title, String msg, Context context, int milliseconds){
		Log.debug("no button alert: " + msg);
		loadIcon(context);
		
		AlertDialog ad = new AlertDialog.Builder(context)
		    .setIcon(icon)
		    .setTitle(title)
		    .setMessage(msg)
		    .create();
		ad.show();
		
		// Zero means the dialog stays until the user closes it; for example 3000 schedules a
		// dismiss three seconds after show. Each call creates its own Timer.
		if(milliseconds != 0){			
			Timer timer = new Timer();
			timer.schedule(new CloseDialogTask(ad), milliseconds);
		}
		
		return ad;
	}
	
	//shortcut for a basic alert
	public static void okAlert(CharSequence msg, Context context){
		MyAlert.okAlert("Note", msg, context);
	}
	
	public static void okAlert(String title, CharSequence msg, Context context){
		// An empty listener, so pressing Ok only closes the dialog.
		MyAlert.okAlert(title, msg, context, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//doesn't do anything
			}
		});
	}
	
	///Smart error alert
	public static void errorAlert(Exception e, Context context){
		Log.warn(e);
		// toString() puts the exception class name in front of its message, so the user sees the
		// type of failure.
		okAlert("An error occurred: " + e.toString(), context);
	}
	
	//Standard okAlert shows up almost anywhere we go
	public static void okAlert(String title, CharSequence msg, Context context, DialogInterface.OnClickListener onClickListener){
		// Shown with a single negative button labelled Ok; the caller's listener gets
		// BUTTON_NEGATIVE as which.
		loadIcon(context);
		Log.debug("okAlert: " + msg);
		
		new AlertDialog.Builder(context)
		.setIcon(icon)
		.setTitle(title)
		.setMessage(msg)
		.setNegativeButton("Ok", onClickListener)
		.create()
		.show();
	}
	
	//This version allows you to pass in button text
	public static void twoButtonAlert2(String title, String msg, String button1, String button2, Context context, DialogInterface.OnClickListener onClickListener){
		loadIcon(context);
		Log.debug("2 button alert: " + msg);
		
		new AlertDialog.Builder(context)
		.setIcon(icon)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(button2, onClickListener)
		.setNegativeButton(button1, onClickListener)  
		.create()
		.show();
	}
	
	public static void threeButtonAlert(String title, String msg, String button1, String button2, String button3, Context context, DialogInterface.OnClickListener onClickListener){
		loadIcon(context);
		Log.debug("3 button alert: " + msg);
		
		new AlertDialog.Builder(context)
		.setIcon(icon)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(button3, onClickListener)
		.setNeutralButton(button2, onClickListener)  
		.setNegativeButton(button1, onClickListener)
		.create()
		.show();
	}
	
	public static MyDialog promptForPassword(
			String title, String msg, String button1, String button2, 
			EditText editText, Context context, DialogInterface.OnClickListener onClickListener){
		//hide password field
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return promptForUserInput(title, msg, button1, button2, editText, context, onClickListener);
	}
	
	//Prompt the user for some text
	//button1 and onClickListener.onclick are negative, button2 is positive
	public static MyDialog promptForUserInput(
			String title, String msg,  String button1, String button2, 
			EditText editText, Context context, DialogInterface.OnClickListener onClickListener
			){

		loadIcon(context);
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setIcon(icon);
		alert.setTitle(title);
		alert.setMessage(msg);

		// The caller's EditText becomes the dialog body, so the listener reads the typed text from
		// that same EditText.
		alert.setView(editText);
		alert.setPositiveButton(button2, onClickListener);
		alert.setNegativeButton(button1, onClickListener);

		// show() both creates and displays the dialog. It is wrapped in a MyDialog so the caller
		// can dismiss it later or attach properties.
		AlertDialog ad = alert.show();
		MyDialog md = new MyDialog();
		md.ad = ad;

		return md;
	}
	
	public static void okCancelAlert(String title, String msg, Context context, DialogInterface.OnClickListener onClickListener){
		loadIcon(context);

		new AlertDialog.Builder(context)
		.setIcon(icon)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("Ok", onClickListener)
		.setNegativeButton("Cancel", onClickListener)
		.create()
		.show();
	}
	
	
	
	//BEGIN Generic code to fill in buttons depending on the message
	public static class Options{
		/**
		 * Pairs a button label with a command id that getCommandFromButton later returns for that
		 * button's position.
		 */
		public static class Button{
			public Button(String name, int commandId){
				this.name = name;
				this.commandId = commandId;
			}
			
			public String name;
			public int commandId;
		}
		
		/**
		 * Defaults give a titled, empty, cancelable dialog with no buttons until the caller fills
		 * them in.
		 */
		public String title = "Note";
		public String msg = "";
		public boolean cancelable = true;
		public Button positiveButton;
		public Button neutralButton;
		public Button cancelButton;
	}
	
	/**
	 * These equal the which values Android passes to onClick, so a listener can hand its which
	 * straight to getCommandFromButton.
	 */
	public static final int RIGHT_BUTTON_INDEX = DialogInterface.BUTTON_POSITIVE;
	public static final int MIDDLE_BUTTON_INDEX = DialogInterface.BUTTON_NEUTRAL;
	public static final int LEFT_BUTTON_INDEX = DialogInterface.BUTTON_NEGATIVE;
	
	/**
	 * Static and shared, so it describes only the dialog from the latest showAlert call.
	 */
	static Map<Integer, Integer> commandMap = new HashMap<Integer, Integer>();	
	
	public static int getCommandFromButton(int index){
		// If no button was registered at this index, the map returns null and unboxing it to int
		// throws NullPointerException.
		return commandMap.get(index);
	}
	
	//Use this when it has up to 3 buttons
	public static void showAlert(Options options, DialogInterface.OnClickListener onClickListener, Context context){
		// A fresh map each call keeps command ids from an earlier dialog from answering for
		// buttons this one lacks. For example, with only a positive button the map holds just
		// RIGHT_BUTTON_INDEX.
		commandMap = new HashMap<Integer, Integer>();
		
		loadIcon(context);
		
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(context)
		.setIcon(icon)
		.setTitle(options.title)
		.setMessage(options.msg);
		
		// Each button is added only when set, and its command id is stored under that button's
		// position.
		if(options.positiveButton != null){
			builder.setPositiveButton(options.positiveButton.name, onClickListener);  
			commandMap.put(RIGHT_BUTTON_INDEX, options.positiveButton.commandId);
		}
		
		if(options.neutralButton != null){
			builder.setNeutralButton(options.neutralButton.name, onClickListener);
			commandMap.put(MIDDLE_BUTTON_INDEX, options.neutralButton.commandId);
		}
		
		if(options.cancelButton != null){
			builder.setNegativeButton(options.cancelButton.name, onClickListener);
			commandMap.put(LEFT_BUTTON_INDEX, options.cancelButton.commandId);
		}
		
		// When false, the back key and outside taps do not close the dialog, so a button must be
		// pressed.
		builder.setCancelable(options.cancelable);
		
		builder.create().show();
	}
	
}
