/*
 * List with 1-based indexes that tells each registered XArrayIterator when an item is added or
 * removed, so iterators keep their place while the list changes. An item at index i is stored at
 * mList position i minus index_First. index_Bad (0) is never valid, and GetItem returns null for
 * any index outside 1..count.
 */
package com.dorletec.system;

public class XArray {
	final static int 	index_Bad = 0;
	public final static int	index_First = 1;
	
	MyArrayList						mList = new MyArrayList();
	MyArrayList 	        mIterators = new MyArrayList();

	public Object FetchItemAt(int index) {
		return GetItem(index);
	}

	public Object GetItem(int index) {
		if (IsValidIndex(index)) {
			return mList.get(index - index_First);
		} else {
	  	return null;
		}	
	}

	boolean IsValidIndex(int index) {
		if (index < index_First) return false;
		if (index >= index_First + mList.size()) return false;
		return true;
	}
	
	public boolean RemoveItem(int index) {
		if (IsValidIndex(index)) {
			mList.remove(index - index_First);
			IteratorsItemEdited(index, false);
			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Removes only the first match found by indexOf and turns its 0-based position into a 1-based
	 * index before notifying.
	 */
	public boolean RemoveItem(Object item) {
		int result = mList.indexOf(item);
		
		if (result != -1) {
			mList.remove(result);
			IteratorsItemEdited(result + index_First, false);
			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Returns the new count, which is also the new item's 1-based index: adding to an empty array
	 * notifies index 1 and returns 1.
	 */
	public int AddItem(Object item) {
		int result;

		mList.add(item);
		result = mList.size();
		
		IteratorsItemEdited(result - 1 + index_First, true);
		
		return result;
	}
	
	public int GetCount() {
		return mList.size();
	}
	
	void IteratorsItemEdited(int index, boolean added) {
		int 									i, len;
	  XArrayIterator 				iter;
		
		len = mIterators.size();
		
		for (i = 0; i < len; i++) {
			iter = (XArrayIterator)(mIterators.get(i));
			if (added) {
				iter.ItemAddedToArray(index);
			} else {
		  	iter.ItemRemovedFromArray(index);
			}
		}
	}

	void AddIterator(XArrayIterator i) {
		mIterators.add(i);
	}

	void RemoveIterator(XArrayIterator i) {
		mIterators.remove(i);
	}
}
