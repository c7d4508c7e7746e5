/*
 * Wraps a compiled SQLite statement so that arguments bind in call order. Each bind moves to the
 * next 1-based index, and executing or clearing resets the count for the next row.
 */
package com.calvovel.android.sqlite3;

import android.database.sqlite.SQLiteStatement;

public class DSQLiteStatement {

	public DSQLiteStatement( SQLiteStatement s ){
		this.statement = s;
	}

	public SQLiteStatement statement;

	int myInternalIndex = 0;

	public void bind( String str ){
		myInternalIndex++;
		statement.bindString( myInternalIndex, str );
	}
	public void bind( int i ){
		myInternalIndex++;
		// The int is widened to long. A boolean is bound the same way, as 1 or 0.
		statement.bindLong( myInternalIndex, i );		
	}
	public void bind( boolean b ){
		myInternalIndex++;
		statement.bindLong( myInternalIndex, b ? 1 : 0 );		
	}	
	public void bind( long l ){
		myInternalIndex++;
		statement.bindLong( myInternalIndex, l );		
	}	
	
	public long executeInsert(){
		long res = statement.executeInsert();
		// The throw comes before clearBindings, so the index count is not reset after a failed
		// insert.
		if( res == -1 ){
			throw new RuntimeException( "Could not insert row." );
		}
		clearBindings();
		return res;
	}

	public int executeUpdateDelete(){
		int res = statement.executeUpdateDelete();
		clearBindings();
		return res;
	}

	public void clearBindings(){
		myInternalIndex = 0;
		statement.clearBindings();
	}
	
}
