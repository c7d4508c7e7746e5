/*
 * Cursor over an XArray: mIndex is the 1-based index of the next item, and it shifts when items
 * before it are added or removed.
 */
package com.dorletec.system;

public class XArrayIterator {
	XArray 						mArray;
	int 							mIndex;

	public XArrayIterator(XArray array) {
		mArray = array;
		mIndex = XArray.index_First;
		array.AddIterator(this);
	}

	public boolean HasNext() {
  	return mIndex < mArray.GetCount() + XArray.index_First;
	}

	public Object Next() {
		return mArray.GetItem(mIndex++);
	}

	public void Delete() {
		mArray.RemoveIterator(this);
	}

	void ItemAddedToArray(int index) {
		if (index < mIndex) mIndex++;
	}

	/**
	 * E.g. with mIndex 3, removing item 1 makes it 2, so Next still returns the item that was
	 * third.
	 */
	void ItemRemovedFromArray(int index) {
		if (index < mIndex) mIndex--;
	}
}
