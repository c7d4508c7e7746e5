/*
 * Wraps an Android Cursor so that a row's columns are read by name. Each getter looks the column
 * index up again and throws if the column is absent.
 */
package com.calvovel.android.sqlite3;

import android.database.Cursor;

public class DSQLiteCursor {

	public Cursor cursor;
	
	public DSQLiteCursor( Cursor cursor ){
		this.cursor = cursor;
	}
	
	public int getInt( String str ){
		return( cursor.getInt(cursor.getColumnIndexOrThrow(str)) );		
	}
	
	public boolean getBoolean( String str ){
		// Any nonzero integer reads as true.
		return( cursor.getInt(cursor.getColumnIndexOrThrow(str)) != 0 );		
	}	
	
	public String getString( String str ){
		return cursor.getString(cursor.getColumnIndexOrThrow(str));		
	}
	
	public float getFloat( String str ){
		return cursor.getFloat(cursor.getColumnIndexOrThrow(str));		
	}	

	public boolean moveToNext(){
		return cursor.moveToNext();
	}

	public void close(){
		cursor.close();
	}
	
}
