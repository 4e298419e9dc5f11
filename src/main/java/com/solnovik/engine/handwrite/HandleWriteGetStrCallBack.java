/*
 * Receives recognized strings, or null when recognition fails, after writing pauses.
 */
package com.solnovik.engine.handwrite;

import java.util.List;

public interface HandleWriteGetStrCallBack {
	void getStrCallBack(List<String> list);
}
