/*
 * Presents a decrypted view of an encrypted input stream. The constructor reads a fixed 512-byte
 * head, opens a Decrypt on it and decodes it up front. Reads then serve those decoded head bytes
 * first and decode the rest chunk by chunk, passing each chunk's position in the raw stream as the
 * offset. mPos counts the bytes handed out, and mHeadSize holds how many head bytes produce no
 * output.
 */
package com.solnovik.engine.decrypt;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class DecryptStream extends InputStream {
	private static final String TAG = "DecryptStream";
	private static final int HEAD_LEN = 512;

	private InputStream mInStream;
	private Decrypt mDecoder;
	private int mPos = 0;
	private int mLength = 0;
	private int mHeadSize = 0;
	private byte[] mHead;
	public DecryptStream(InputStream in, int length) {
		Log.e(TAG, "DecryptStream================length: " + length);
		mInStream = in;
		mLength = length;
		byte[] buffer = new byte[HEAD_LEN];
		byte[] head = new byte[HEAD_LEN];
		try {
			int len = mInStream.read(buffer);
			// Keeps reading until the head is full or the stream ends, since a single read may
			// return fewer bytes than asked.
			while (len >= 0 && len < buffer.length) {
				int n = mInStream.read(buffer, len, buffer.length - len);
				if (n < 0) {
					break;
				}
				len += n;
			}
			if (len >= 0) {
				for (; len < buffer.length; len++) {
					buffer[len] = 0;
				}
			}
			mDecoder = new Decrypt(buffer);
			mHeadSize = (int) mDecoder.decrypt(buffer, 0, head);
			mHead = new byte[mHeadSize];
			int i = 0;
			for (; i < mHeadSize; i++) {
				mHead[i] = head[i];
			}
			// mHeadSize now holds the head's overhead. If decoding 512 bytes yields 400, mHead
			// holds 400 bytes and mHeadSize is 112. With no valid handle the head is copied
			// unchanged, so mHeadSize is 0.
			mHeadSize = buffer.length - mHeadSize;
		} catch (Exception e) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
			// On failure the stream serves nothing: the source is empty and so is the head.
			mInStream = new ByteArrayInputStream(new byte[0]);
			mHead = new byte[0];
			e.printStackTrace();
		}
	}
	
	public int getLength() {
		if (mLength == -1) {
			return -1;
		}
		// The reported length is the raw length minus the head overhead, or -1 when the length is
		// unknown.
		return mLength - mHeadSize;
	}
	
	@Override
	public int read() throws IOException {
		if (mPos < mHead.length) {
			return mHead[mPos++] & 0xFF;
		}
		byte[] buffer = new byte[1];
		if (mInStream.read(buffer, 0, 1) > 0) {
			byte[] out = new byte[1];
			mPos++;
			if ((int) mDecoder.decrypt(buffer, mPos - 1 + mHeadSize, out) > 0) {
				return out[0] & 0xFF;
			}
		}
		return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		if (length < 0 || offset < 0
				|| (offset  + length) > buffer.length) {
			Log.i(TAG, "read [], invalid arguments. offset: "
					+ offset + ", len: " + length + ", length: " + buffer.length);
			return 0;
		}
		
		// Serve the already decrypted head first
		int count = 0;
		while (count < length && mPos < mHead.length) {
			buffer[offset] = mHead[mPos];
			offset++;
			count++;
			mPos++;
		}
		
		int remain = length - count;
		
		if (remain == 0) {
			Log.i(TAG, "readData, read all the data from mHead!");
			return length;
		}
		
		byte[] data = new byte[remain];
		int read = mInStream.read(data, 0, data.length);
		
		if (read != -1) {
			mPos += read; 
			// This is the raw offset of the chunk. After the 400-byte head and k more bytes, mPos
			// - read + 112 equals 512 + k, the chunk's position in the source.
			return count + (int)mDecoder.decrypt(mPos - read + mHeadSize, data, 0, read, buffer, offset, remain);
		} else {
			return -1;
		}
		
	}
	
	@Override
	public long skip(long byteCount) throws IOException {
		Log.e(TAG, "==============skip: " + byteCount);
		long count = byteCount;
		if ((mLength != -1) && ((mPos + byteCount + mHeadSize) > mLength)) {
			count = mLength - mHeadSize - mPos;
		}
		if (count < 0) {
			return 0;
		}
		// The count is clamped to the bytes left when the length is known. The default skip reads
		// through this class's read, so mPos and the decrypt offsets stay in step.
		return super.skip(count);
	}
	
	@Override
	public int available() throws IOException {
		if (mLength != -1) {
			// Bytes still to be handed out: raw length minus head overhead minus what has been
			// served.
			return mLength - mHeadSize - mPos;
		}
		return super.available();
	}
	
	@Override
	public void close() throws IOException {
		Log.e(TAG, "close====================================0");
		super.close();
		Log.e(TAG, "close====================================1, mInStream: " + mInStream);
		if (mInStream != null) {
			mInStream.close();
		}
		Log.e(TAG, "close====================================0");
	}

}
