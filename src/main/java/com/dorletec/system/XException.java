/*
 * Checked exception carrying only a message, declared by TMetaOption's copy methods.
 */
package com.dorletec.system;

public class XException extends Exception {
	public XException(String message) {
		super(message);
	}
}
