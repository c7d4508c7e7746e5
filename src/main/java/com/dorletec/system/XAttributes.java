/*
 * Set of bit flags in one int; a target may combine several bits, and HasAttribute is true if any
 * of them is set.
 */
package com.dorletec.system;

class XAttributes {
	int attribs;

	XAttributes() {
		attribs = 0;
	}
	
	void Clear() {
		attribs = 0;
	}
	
	void ClearAttribute(int target) {
		attribs = attribs & ~target;
	}
	
	void SetAttribute(int target) {
		attribs = attribs | target;
	}
	
	boolean HasAttribute(int target) {
		return ((target & attribs) != 0);
	}
}
