/*
 * Collects labelled rows for a list dialog, each tagged with a unique integer context. Rows keep
 * insertion order, so the label at index i from toItemSequence belongs to getContextFromRow(i).
 */
package com.calvovel.system;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyDialogList {
	List<MyDialogItem> items = new ArrayList<MyDialogItem>();
	Set<Integer> contexts = new HashSet<Integer>();
	
	public void add(String text , int context){
		// Rejects a repeated context so each context maps back to exactly one row.
		if(contexts.contains(context)){
			throw new RuntimeException("Context already set: " + context);
		}
		contexts.add(context);
		
		items.add(new MyDialogItem(text, context));
	}
	
	public int getContextFromRow(int row){
		// A row outside 0 to size-1 throws IndexOutOfBoundsException from the list.
		MyDialogItem dialogItem = items.get(row);
		return dialogItem.context;
	}
	
	public CharSequence[] toItemSequence(){
		List<CharSequence> strings = new ArrayList<CharSequence>();
		
		for(MyDialogItem item : items){
			strings.add(item.text);
		}
		
		return strings.toArray( (new CharSequence[strings.size()]) );
		
	}
	
	class MyDialogItem{
		MyDialogItem(String text2, int context2){
			text = text2;
			context = context2;
		}
		String text;
		int context;
	}
	
}
