/*
 * Wraps a raw Vector. Each method delegates to the matching Vector call, so access is synchronized
 * and out-of-range indices throw.
 */
package com.dorletec.system;

import java.util.Vector;

class MyArrayList {

	Vector storage;

	MyArrayList() {
		storage = new Vector();
	}

	public void remove(int index) {
		storage.removeElementAt(index);
	}

	public void remove(Object ele) {
		storage.removeElement(ele);
	}

	public int size() {
		return storage.size();
	}

	public int indexOf(Object ele) {
		return storage.indexOf(ele);
	}

	public void add(Object o) {
		storage.addElement(o);
	}

	public Object get(int index) {
		return storage.elementAt(index);
	}
}
