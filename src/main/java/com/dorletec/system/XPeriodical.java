/*
 * Static scheduler for Idleable objects: GiveIdlersTime blocks its caller while the idler count is
 * zero or less, then calls SpendTime on every registered object. The count is changed by
 * IncreaseIdlerCount and DecreaseIdlerCount and only controls sleeping. StartIdling and StopIdling
 * set membership separately.
 */
package com.dorletec.system;

public class XPeriodical implements Idleable {
	static XArray mArray = new XArray();
	static int mIdlerCount = 0;
	static Object sem = new Object();
	static Thread sleepy = null;

	public XPeriodical() {
	}

	static void GiveIdlersTime() {
		XArrayIterator iter;
		
		try {
			synchronized(sem) {
				if (mIdlerCount <= 0) {
		  		sleepy = Thread.currentThread();
				}
			}
			if (sleepy != null) {
				// no idlers: sleep until IncreaseIdlerCount interrupts us
				Thread.sleep(1000000000);
			}
		} catch (InterruptedException e) {
		}
		sleepy = null;
			
		if (mArray.GetCount() > 0) {
			// Iterating through XArrayIterator lets a SpendTime call remove itself via StopIdling
			// without skipping the next item.
			iter = new XArrayIterator(mArray);
			while (iter.HasNext()) {
 	  		((Idleable)(iter.Next())).SpendTime();
			}
			iter.Delete();
		}
	}

	public static void IncreaseIdlerCount(Idleable idlee) {
		synchronized(sem) {
		  mIdlerCount++;
			// Only the step from 0 to 1 wakes the sleeper; a later increase to 2 sends no
			// interrupt.
			if (mIdlerCount == 1) {
			  if (sleepy != null)
					sleepy.interrupt();
			}
		}
	}
	
	public static void DecreaseIdlerCount(Idleable idlee) {
		synchronized(sem) {
		  mIdlerCount--;
			if (mIdlerCount < 0) System.out.println("Bad, idler count below 0!");	
		}
	}

	public static void StartIdling(Idleable idlee) {
		mArray.AddItem(idlee);
	}
	
	static void StopIdling(Idleable idlee) {
		mArray.RemoveItem(idlee);
	}
	
	@Override
	public void SpendTime() {
	}
}
