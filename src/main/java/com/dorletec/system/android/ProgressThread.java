/*
 * Runs a subclass's run() on a new background thread while a progress dialog, indeterminate and
 * not cancelable, covers the screen. The worker reports by calling postResult or postException,
 * which pack the text and an exception flag into a Bundle and send it to handler. handler
 * dismisses the dialog and calls onResult on the thread that created this object. The object must
 * therefore be built on the UI thread, and startProgressThread must run before any result is
 * posted.
 */
package com.dorletec.system.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class ProgressThread implements Runnable {

    ProgressDialog pd;

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
             // Dismiss the progress dialog
             pd.dismiss();
             Bundle b = msg.getData();
             String r = b.getString("msg");
             boolean isEx = b.getBoolean("isException", false);
             onResult(r, isEx);
        }

    };

    String msg, title;
    protected Context ctx;
     
     public ProgressThread(Context ctx, String title, String msg) {
          this.title = title;
          this.msg = msg;
          this.ctx = ctx;
    }

    public void startProgressThread() {

             // Show a progress dialog to the user
             this.pd = ProgressDialog.show(this.ctx, this.title, this.msg, true, false);

             Thread thread = new Thread(this);
             // Start the thread
             thread.start();

    }

     public void postResult(String result) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg", result);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
   }

	public void postResult(Exception e) {
		postException(e);
	}

	
	public void postException(Exception e) 
	{
		Message msg = new Message();
        Bundle bundle = new Bundle();
        // getMessage() may be null, so onResult can receive a null result with isException true.
        bundle.putString("msg", e.getMessage());
        bundle.putBoolean("isException", true);
        msg.setData(bundle);
        this.handler.sendMessage(msg);	
	}

    public abstract void onResult(String result, boolean isException);
}
