/*
 * Shows a progress dialog, runs the subclass's run() on a new thread and brings its result back
 * through a Handler. The worker calls postResult or postException; the handler dismisses the
 * dialog and passes the text and an exception flag to onResult. If onResult throws, an error alert
 * is shown instead.
 */
package com.calvovel.system;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class ProgressThread implements Runnable {
	final static String MSG_KEY = "msg";
	final static String ISEXCEPTION_KEY = "isException";
	
    ProgressDialog pd;
    String title;
    String msg;    
    protected Context ctx;
    
    public ProgressThread(Context ctx, String title, String msg){
    	this.title = title;
    	this.msg = msg;    	
    	this.ctx = ctx;
    }
    
    public void startProgressThread(){
		// The dialog must exist before the thread starts, because the handler dismisses pd. The
		// arguments make it indeterminate and not cancelable by the user.
		pd = ProgressDialog.show(ctx, title, msg, true, false);
		
        Thread thread = new Thread(this);
        thread.start();
    }
    
    public abstract void onResult(String msg, boolean isException);
    
	/**
	 * Created with no Looper argument, so it binds to the thread that builds this object. Build it
	 * on the UI thread so the dismiss and onResult run there.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
        	pd.dismiss();
        	
        	Bundle data = msg.getData();
        	String msgText = data.getString(MSG_KEY);
        	// Defaults to false, so messages from postResult, which leave the key out, count as
        	// normal results.
        	boolean isException = data.getBoolean(ISEXCEPTION_KEY, false);
        	
        	try{
        		onResult(msgText, isException);
        	}catch(Exception e){
        		// Stops an exception thrown by onResult from escaping the handler and shows it to
        		// the user instead.
        		MyAlert.okAlert("Error", e.toString(), ctx);
        	}
        }
	};
    
	//Should be called from subclassed run method
    public void postResult(String msg){
    	// Each call sends one message, and every message dismisses the same dialog.
    	Message message = new Message();

        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY, msg);

        message.setData(bundle);
        handler.sendMessage(message);
    }
    
    public void postException(Exception e){
    	Message message = new Message();

        Bundle bundle = new Bundle();
        // Only the message text crosses threads, not the exception object, so onResult cannot see
        // the stack trace.
        bundle.putString(MSG_KEY, e.getMessage());
        bundle.putBoolean(ISEXCEPTION_KEY, true);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
