/*
 * Static helpers that build and immediately show Android AlertDialogs with the app icon, a title
 * and a message, plus zero to three buttons or a text field. Each builder first calls loadIcon,
 * which caches the icon in a static field that all dialogs share. Button presses go to the
 * caller's single listener, and its which argument matches one of the three index constants. Only
 * the noButtonAlert and prompt methods return the dialog, and a timer task can dismiss the
 * buttonless one.
 */
package com.dorletec.system.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.widget.EditText;

import com.calvovel.system.OSUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyAlert {
	
	/**
	 * Aliases of AlertDialog's positive, negative and neutral button ids, for comparing with which
	 * in a listener; the button set with setPositiveButton reports RIGHT_BUTTON_INDEX.
	 */
	public static final int RIGHT_BUTTON_INDEX = AlertDialog.BUTTON1;
	public static final int LEFT_BUTTON_INDEX = AlertDialog.BUTTON2;
	public static final int MIDDLE_BUTTON_INDEX = AlertDialog.BUTTON3;

	public static Drawable icon;
	
	/**
	 * Only the first call loads the icon, from whichever context it gets; later calls with other
	 * contexts reuse that icon.
	 */
	public static void loadIcon(Context ctx) {
		if(icon == null) {
			icon = OSUtils.getThisAppIcon(ctx);
		}
	}
	
	/**
	 * Passes 0, so the dialog stays until it is dismissed.
	 */
	public static AlertDialog noButtonAlert(String title, String msg,
			 Context ctx){
		return noButtonAlert(title, msg, ctx, 0); 
	}
	
	/**
	 * The dialog has no buttons, so it closes only through dismiss() on the returned dialog, the
	 * back key or the timer. An autoclose_millis of 0 means no timer is started.
	 */
	public static AlertDialog noButtonAlert(String title, String msg,
			Context ctx, int autoclose_millis) {
		
		Log.debug("no button alert: " + msg);

		loadIcon(ctx);
		
		AlertDialog alertDialog
		  = new AlertDialog.Builder(ctx)
		  .setIcon(icon)
		  .setTitle(title)
		  .setMessage(msg)		  
		  .create();
		
		alertDialog.show();
		
		// A negative delay makes Timer.schedule throw IllegalArgumentException after the dialog is
		// already showing. Each call starts a new Timer, whose thread runs CloseDialogTask once.
		if(autoclose_millis != 0) {
			Timer timer = new Timer();
			TimerTask task = new CloseDialogTask(alertDialog);
			timer.schedule(task, autoclose_millis);		
		}
		
		
		return alertDialog;
	}

	public static void okAlert(CharSequence msg,  
			Context ctx) {
		
		// The title is fixed to Note.
		okAlert("Note", msg, ctx);
	}
	
	public static void okAlert(String title, CharSequence msg,  
			Context ctx) {
		// The listener does nothing; the AlertDialog closes itself when the button is pressed.
		DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
		    }  };
		    
		okAlert(title, msg, ctx, ls);
	};
	
	public static void errorAlert(Exception e, Context ctx) 
	{
		Log.warn(e);
		// Shows the exception's toString, e.g. "An error occurred: java.io.IOException: timeout",
		// under the title Note.
		okAlert("An error occurred: " + e.toString(), ctx);
	}
	
	public static void okAlert(String title, CharSequence msg,  
			Context ctx, DialogInterface.OnClickListener ls) {	
		loadIcon(ctx);
		
		Log.debug("okAlert: " + msg);
		
		new AlertDialog.Builder(ctx)
		  .setIcon(icon)
		     .setTitle(title)
			  .setMessage(msg)		  
		     
		     .setNegativeButton("Ok",ls)
		     .create()
		     
		     .show();
	}
	
	public static void twoButtonAlert2(String title, String msg, String lbl1,
			String lbl2, Context ctx, DialogInterface.OnClickListener ls) {
		loadIcon(ctx);
		
		 Log.debug("2 button alert: " + msg);
		 
		 new AlertDialog.Builder(ctx)
		.setIcon(icon)
	     .setTitle(title)
		  .setMessage(msg)		  
	     
	      .setPositiveButton(lbl2,ls)
	     .setNegativeButton(lbl1,ls)
	     .create()
	     
	     .show();
	}

	public static void threeButtonAlert(String title, String msg, String lbl1, String lbl3,
			String lbl2, Context ctx, DialogInterface.OnClickListener ls) {
		loadIcon(ctx);
		
		 Log.debug("2 button alert: " + msg);
		 
		 new AlertDialog.Builder(ctx)
		.setIcon(icon)
	     .setTitle(title)
		  .setMessage(msg)		  
	     
	      .setPositiveButton(lbl2,ls)
	      .setNeutralButton(lbl3, ls)
	     .setNegativeButton(lbl1,ls)
	     .create()
	     
	     .show();
	}
	
	public static MyDialog promptForPassword(String title, String msg,
			String lbl1, String lbl2, EditText txt,
			Context ctx, DialogInterface.OnClickListener ls) {		
		// Replaces any input type txt already had, so typed characters are masked.
		txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return promptForUserInput(title, msg, lbl1, lbl2, txt, ctx, ls);
	}
	
	public static MyDialog promptForUserInput(String title, String msg,
			String lbl1, String lbl2, EditText txt,
			Context ctx, DialogInterface.OnClickListener ls) {
		loadIcon(ctx);		
		
		AlertDialog.Builder builder
		   = new AlertDialog.Builder(ctx);
				      builder.setIcon(icon);
				      builder.setTitle(title);
				      builder.setMessage(msg);
				     // txt becomes the dialog body, so it must not already belong to another view;
				     // the listener reads the entered text from txt itself.
				     builder.setView(txt);
				     
		    builder.setPositiveButton(lbl2, ls);
		    builder.setNegativeButton(lbl1, ls);	    		
		    
		    // show() creates and displays the dialog in one step and returns it for MyDialog to
		    // hold.
		    AlertDialog ad = builder.show();
		    
		    MyDialog md = new MyDialog();
		    md.ad = ad;
		    return md;
	}

	public static void okCancelAlert(String title, String msg, Context ctx,
			DialogInterface.OnClickListener ls) {
		loadIcon(ctx);
		
		 new AlertDialog.Builder(ctx)
		 .setIcon(icon)
	     .setTitle(title)
		  .setMessage(msg)		  
	     .setNegativeButton("Cancel",ls)
	     .setPositiveButton("Ok",ls)
	     .create()
	     
	     .show();
		 
	}
	
	/**
	 * Runs on the Timer's own thread and dismisses the dialog once, when the delay has elapsed.
	 */
	static class CloseDialogTask extends TimerTask
	{
		AlertDialog ad;
		
		CloseDialogTask(AlertDialog ad) {
			super();
			this.ad = ad;
		}
		
		public void run() {
			this.ad.dismiss();
		}
		
	}
	
}
