/*
 * Wraps a native decoder handle that is opened from a stream's leading bytes. The handle turns
 * encrypted bytes at a given stream offset into plain bytes. A handle of zero means open refused
 * the head, and then every decrypt call copies input to output unchanged. All handle access goes
 * through mLock, so release and the decrypt methods do not interleave.
 */
package com.solnovik.engine.decrypt;

class Decrypt {
	private static final String TAG = "Decrypt";
	
	private static final int INVALID_HANDLE = 0;
	private Object mLock = new Object();
	private long mDecHandle = INVALID_HANDLE;
	
	public Decrypt(byte[] head) {
		mDecHandle = open(head);
	}
	
	/**
	 * When fewer than head.length bytes were read, only the first readLen bytes are passed to
	 * open. The probe handle is closed at once, and only whether it was nonzero is reported.
	 */
	public static boolean isEncrypted(byte[] head, int readLen) {
		if (readLen < head.length) {
			int i = 0;
			byte[] head2 = new byte[readLen];
			for (; i < head2.length; i++) {
				head2[i] = head[i];
			}
			head = head2;
		}
		long handle = open(head);
		close(handle);
		return handle != INVALID_HANDLE;
	}
	
	public boolean initCheck() {
		synchronized (mLock) {
			return mDecHandle != INVALID_HANDLE;
		}
	}
	
	public void release() {
		synchronized (mLock) {
			if (mDecHandle != INVALID_HANDLE) {
				close(mDecHandle);
				mDecHandle = INVALID_HANDLE;
			}
		}
	}
	
	public long decrypt(byte[] inBuf, long offset, byte[] outBuf) {
		synchronized (mLock) {
			if (mDecHandle == INVALID_HANDLE) {
				// Without a valid handle the data is copied through unchanged
				int i = 0;
				for (; i < inBuf.length && i < outBuf.length; i++) {
					outBuf[i] = inBuf[i];
				}
				// Returns the number of bytes copied, which is the length of the shorter array.
				return i;
			} else {
				return decode(mDecHandle, offset, inBuf, outBuf);
			}
		}
	}
	
	public long decrypt(
			long offset,
			byte[] inBuf, int inPos, int inLen,
			byte[] outBuf, int outPos, int outLen) {
		synchronized (mLock) {
			if (mDecHandle == INVALID_HANDLE) {
				// Without a valid handle the data is copied through unchanged
				if (inLen > outLen) {
					// Clamps to the output space: inLen 4096 with outLen 1000 copies 1000 bytes
					// and returns 1000.
					inLen = outLen;
				}
				for (int i = 0; i < inLen; i++) {
					outBuf[outPos + i] = inBuf[i + inPos];
				}
				return inLen;
			} else {
				return decode_ext(
						mDecHandle,
						offset,
						inBuf, inPos, inLen,
						outBuf, outPos, outLen);
			}
		}
	}
	
	private static native long open(byte[] head);
	private static native void close(long handle);
	
	private static native long decode(long handle, long offset, byte[] inBuf, byte[] outBuf);
	
	private static native long decode_ext(
			long handle,
			long offset,
			byte[] inBuf, int inPos, int inLen,
			byte[] outBuf, int outPos, int outLen);
	
	static {
		System.loadLibrary("DecryptNative");
	}
}
