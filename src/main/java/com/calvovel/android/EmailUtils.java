/*
 * Starts email apps through the system chooser. sendEmail builds a mailto send with a subject and
 * text. sendFiles builds a multi-item send to one recipient with the text and, when files are
 * given, attaches them as content URIs from the FileProvider named by applicationId. Both return
 * once the chooser is started.
 */
package com.calvovel.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmailUtils {

  public static void sendEmail( String to, String subject, String body, Context context ){
    String action = Intent.ACTION_SENDTO;
    // This gives the data mailto:to, so only apps that handle mailto links are offered in the
    // chooser.
    Uri uri = Uri.fromParts( "mailto", to, null );
    Intent i = new Intent( action );
    i.setData( uri );
    i.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
    i.putExtra( android.content.Intent.EXTRA_TEXT, body );
    
    String chooserTitle = "Send email...";
    Intent chooser = Intent.createChooser(i, chooserTitle );;
    context.startActivity(chooser);
  }

  public static void sendFiles( String to, String subject, String body, List<File> files, String chooserTitle, 
      String applicationId, Context context ) {
    String action = Intent.ACTION_SEND_MULTIPLE;
    Intent i = new Intent( action );
    // A send of files matches mail apps by type; mailto data would match none of them.
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ to } );
    i.putExtra(Intent.EXTRA_SUBJECT, subject );
    List<String> emailStrings = new ArrayList<String>();
    emailStrings.add( body );
    // EXTRA_TEXT goes in as a one-element string list here, not as a plain string as in sendEmail.
    i.putStringArrayListExtra(Intent.EXTRA_TEXT, (ArrayList<String>) emailStrings );
    if( files != null ){
      ArrayList<Uri> uris = new ArrayList<Uri>();
      for( File f : files ){
        // One missing file aborts the whole send with a RuntimeException before any chooser opens.
        if( !f.exists() ){
          throw new RuntimeException( "File does not exist: " + f );
        }
        // applicationId is used as the FileProvider authority
        Uri uriFromFile = FileProvider.getUriForFile(context, 
            applicationId, f );
        uris.add( uriFromFile );
        
      }
      // With a null file list no stream extra is added, and only the text is sent.
      i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris );
    }
    Intent chooser = Intent.createChooser(i, chooserTitle );;
    context.startActivity(chooser);
  }


}
