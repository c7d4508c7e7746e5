/*
 * Keeps a 1-based list whose reads and edits run under a lock on mList, and reports each add or
 * remove to every registered iterator so its cursor stays on the same next item. Notifications run
 * while mList is still held and then lock mIterators, so the locks are always taken in that order.
 */
package com.dorletec.system;

public class XThreadSafeList
{
	XArray mList = new XArray();
	MyArrayList mIterators = new MyArrayList();
	
	// 1 base index
	public Object GetItem(int i) 
	{
		synchronized(mList){
			if (IsValidIndex(i))
				return mList.GetItem(i);
			else 
				return null;
			}
		}
	
	private boolean IsValidIndex(int i)
	{
		return i >=1 && i< mList.GetCount() + 1;
	}
	
	public void RemoveItem(int i)
	{
		synchronized(mList){
			if (IsValidIndex(i))
			{
				mList.RemoveItem(i);
				IteratorsItemEdited(i,false);
			}
		}
	}
		
	public boolean RemoveItem(Object o)
	{
		synchronized(mList){
			// indexOf is 0-based, so ++index converts it to the 1-based position that RemoveItem
			// and the iterators use.
			int index = mList.mList.indexOf(o);
			if(index != -1){
				mList.RemoveItem(++index);
				IteratorsItemEdited(index,false);
				return true;
			} else {
				return false;
			}
		}
	}
	
	public void AddItem(Object p)
	{
		synchronized(mList){	
			mList.AddItem(p);
			// Reports the appended item's position, derived from the new count, to the iterators.
			IteratorsItemEdited(mList.GetCount() - 1 + XArray.index_First, true);
		}
	}
	
	public int GetCount()
	{
		synchronized(mList){
			return mList.GetCount();
		}
	}
	
	/**
	 * Notifies all iterators that an item was added or removed.
	 * @param index 1 based index of the edited item
	 */
	private void IteratorsItemEdited(int index, boolean added)
	{
		synchronized(mIterators){
			int i=0;
			int size = mIterators.size();
			for (i=0; i<size; ++i)
			{
				XThreadSafeListIterator it = (XThreadSafeListIterator)mIterators.get(i);
				if (added) 
				{
					it.ItemAddedToArray(index);
				}
				else
				{
					it.ItemRemovedFromArray(index);
				}
			}
		}
	}
	
	void AddIterator(XThreadSafeListIterator it)
	{
		synchronized(mIterators){
			mIterators.add(it);
		}
	}
	
	void RemoveIterator(XThreadSafeListIterator it)
	{
		synchronized(mIterators){
			mIterators.remove(it);
		}
	}

}
