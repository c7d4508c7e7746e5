/*
 * An ArrayList with length, push_back, back, pop_back and resize as extra names for list
 * operations.
 */
package com.dorletec.system;

import java.util.ArrayList;

public class xvector <E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;
	public int length() {
		return this.size();
	}
	public void push_back(E o) {
		this.add(o);
	}
	public E get(int i) {
		return super.get(i);
	}
	/**
	 * Only grows the list, padding it with nulls; a smaller size leaves the list unchanged.
	 */
	public void resize(int size) {
		this.ensureCapacity(size);
		while(this.size()<size)
			this.add(null);
	}
	
	public E back() {
		return super.get(this.length()-1);
	}
	
	public void pop_back ()  {
		super.remove(this.length()-1);
	}
}
