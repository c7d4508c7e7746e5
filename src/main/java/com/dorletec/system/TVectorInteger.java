/*
 * Raw TVector of boxed ints; get unboxes and reboxes, so a non-Integer element makes it throw
 * ClassCastException.
 */
package com.dorletec.system;

public class TVectorInteger extends TVector {
	public void Append(int i) {
		this.Append(new Integer(i));
	}
	@Override
	public Integer get(int i) {
		return ((Integer)super.get(i)).intValue();
	}
	public void incrementIndex(int i) {
		this.incrementIndex(i, 1);
	}
	/**
	 * Adds n in place, e.g. [3, 5] with incrementIndex(1, 2) becomes [3, 7].
	 */
	public void incrementIndex(int i, int n) {
		this.set(i, this.get(i)+n);
	}
}
