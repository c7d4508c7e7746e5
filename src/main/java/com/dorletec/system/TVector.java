/*
 * Generic ArrayList with capitalised wrapper methods; unlike XArray, its indexes start at 0.
 */
package com.dorletec.system;

import java.util.ArrayList;
import java.util.Collections;

public class TVector<E> extends ArrayList<E> {
	
	/**
	 * The index comes second here, the reverse of ArrayList.add.
	 */
	public void Insert(E o, int idx) {
		this.add(idx, o);
	}
	
	public void Append(E o)  {
		  this.add(o);
	}
	public int Length() {
		return this.size();
	}
	public int length() {
		return this.size();
	}
	public void Clear() {
		this.clear();
	}
	public boolean IsValidIndex(int i) {
		if (i < 0) return false;
		if (i >= this.size()) return false;
		return true;
	}
	/**
	 * Both arguments are ignored; the order comes from Collections.shuffle's own random source,
	 * not from XRandom.
	 */
	public void Shuffle(boolean r, int i) {
		Collections.shuffle(this);
	}
	public void RemoveItemAtIndex(int i) {
		this.remove(i);
	}
	
	public Object itemAt(int i) {
		return this.get(i);
	}
}
