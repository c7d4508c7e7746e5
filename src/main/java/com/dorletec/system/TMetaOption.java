/*
 * One option record: a type code, three strings, a nested TMetaList and an optional byte buffer.
 * Assign copies another option into this one's existing objects, reusing its own list through
 * OperatorEquals. Duplicate builds a fresh option with a duplicated list.
 */
package com.dorletec.system;

class TMetaOption {
	int					type;
	XString			mstring;
	XString			mValue;
	XString			mTag;
	TMetaList		mlist;
	XBufferP		mBuffer;
	
	TMetaOption() {
		type = 0;
	  mstring = new XString();
	  mValue = new XString();
	  mTag = new XString();
		mlist = new TMetaList();
		mBuffer = null;
	}
	
	void Assign(TMetaOption o) throws XException {
		type = o.type;
		mstring.Assign(o.mstring.CString());
		mValue.Assign(o.mValue.CString());
		mTag.Assign(o.mTag.CString());
		// A null source buffer leaves this one null; otherwise the copy gets its own XBufferP, so
		// the two never share one.
		mBuffer = null;
		if (o.mBuffer != null) {
			mBuffer = o.mBuffer.Duplicate();
		}
		mlist.OperatorEquals(o.mlist);
	}
	
	TMetaOption Duplicate() throws XException {
		TMetaOption 	o = new TMetaOption();
		
		o.type = type;
		o.mstring.Assign(mstring.CString());
		o.mValue.Assign(mValue.CString());
		o.mTag.Assign(mTag.CString());
		o.mlist = mlist.Duplicate();
		o.mBuffer = null;
		if (mBuffer != null) {
  		o.mBuffer = mBuffer.Duplicate();
		}
		return o;
	}
}
