package com.dorletec.system;

/**
 * Only the first mDataSize bytes of mData are valid; the array may be longer.
 */
class XBufferP {
	public byte[]		mData;
	int							mInc;
	int							mDataSize;
	
	XBufferP() {
		mData = null;
		mInc = 500;
		mDataSize = 0;
	}

	XBufferP(int inc) {
		mData = null;
		mInc = inc;
		mDataSize = 0;
	}

	void Clear() {
		mDataSize = 0;
		mData = null;
	}

	XBufferP Duplicate() {
		XBufferP  b = new XBufferP();
		
		// Only the first mDataSize bytes are data; an empty buffer has no array.
		if (mDataSize > 0) b.AppendData(java.util.Arrays.copyOf(mData, mDataSize));
	  return b;
	}

	void	AppendData(byte data) {
		AllocateMoreSpace(1);
  	mData[mDataSize] = data;
		mDataSize++;
	}

	void	AppendData(byte[] data) {
		AllocateMoreSpace(data.length);
		System.arraycopy(data,0,mData,mDataSize,data.length);
  	mDataSize += (data.length);
	}

	/**
	 * Example: with mInc 500, appending 10 bytes to an empty buffer allocates 510.
	 */
	void AllocateMoreSpace(int more) {
		AllocateSpace(mDataSize + more);
	}

	// grows the buffer, with mInc spare bytes, when size no longer fits
	void AllocateSpace(int size) {
		if (mData == null) {
			mData = new byte[size+mInc];
		} else if (size > mData.length) {
			byte[]	data;
			
			data = new byte[size+mInc];
			System.arraycopy(mData,0,data,0,mDataSize);
			mData = data;
		}
	}
	
	int GetDataSize() {
		return mDataSize;
	}
}
