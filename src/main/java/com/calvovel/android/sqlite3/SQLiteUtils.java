/*
 * Small helpers over SQLiteDatabase. One tells whether a table name is listed in sqlite_master,
 * and the other runs a query that yields a single number.
 */
package com.calvovel.android.sqlite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SQLiteUtils {

	public static boolean doesTableExist(SQLiteDatabase db, String tableName) {
	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{ String.valueOf(tableName) });
	    boolean found = false;
	    if(cursor != null) {
	        found = cursor.getCount() > 0;
	        cursor.close();
	    }
	    return found;
	}	
	
	public static int simpleQueryForInt( SQLiteDatabase db, String query ){
		SQLiteStatement s = db.compileStatement( query );
		// simpleQueryForLong reads the first column of the first row. The long is then narrowed to
		// int, so values outside int range wrap.
		return (int)s.simpleQueryForLong();
	}
	
}
