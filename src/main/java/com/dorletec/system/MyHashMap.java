/*
 * put appends without checking for an existing key, so get, scanning in insertion order, returns
 * the earliest value for a duplicate key, or null if absent.
 */
package com.dorletec.system;

public class MyHashMap {
	/**
	 * A very limited int-to-String map backed by an XArray
	 */

	XArray storage;

	public MyHashMap() {
		storage = new XArray();
	}

	public void put(int key, String val) {
		HashData node = new HashData();
		node.key = key;
		node.value = val;
		storage.AddItem(node);
	}

	public String get(int key) {
		HashData d;
		XArrayIterator i = new XArrayIterator(storage);
		while (i.HasNext()) {
			d = (HashData) i.Next();
			if (d.key == key) {
				i.Delete();
				return d.value;
			}
		}
		i.Delete();
		return null;
	}

}
