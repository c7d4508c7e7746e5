package com.dorletec.system;

class XThreadSafeListIterator
{
	XThreadSafeList mArray;
	/**
	 * 1-based index of the next item to return.
	 */
	int mIndex;
	
	public XThreadSafeListIterator(XThreadSafeList a)
	{
		mArray = a;
		mIndex = 1;
		mArray.AddIterator(this);
	}
	
	/**
	 * Must be called when done. Until then the list keeps notifying this iterator.
	 */
	public void Delete()
	{
		mArray.RemoveIterator(this);
		mArray = null;
	}
	
	Object Next()
	{
		// Under the list's lock, as the notifications that move mIndex are.
		synchronized(mArray.mList){
			return mArray.GetItem(mIndex++);
		}
	}
	
	void ItemAddedToArray(int index)
	{
		if(index < mIndex){
			mIndex++;
		}
	}
	
	void ItemRemovedFromArray(int index)
	{
		// Removing item 1 while mIndex is 3 makes it 2, which is still the same next item. Removing
		// the next item itself leaves mIndex, where the item after it now stands.
		if(index < mIndex){
			mIndex--;
		}
	}

}
