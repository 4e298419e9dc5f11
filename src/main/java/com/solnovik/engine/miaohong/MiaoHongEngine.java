/*
 * Java side of a native tracing engine tracked by a long handle. open closes any earlier handle
 * and then opens the data file, search fills a MiaohongHanzi, and getImage and getAudio return raw
 * bytes by id. Every accessor returns null while the handle is zero, so calls made before open or
 * after close never reach native code.
 */
package com.solnovik.engine.miaohong;

/**
 * 描红引擎
 * */
public class MiaoHongEngine {

    /**
     * Zero means no data file is open.
     */
    private long mHandle;

    static {
        System.loadLibrary("MiaohongJni");
    }

    /**
     * 打开汉字数据文件。
     * @param dataFile 汉字数据文件
     * */
    public boolean open(String dataFile) {
        // close does nothing when nothing is open, so open may be called repeatedly.
        close();
        mHandle = nativeOpen(dataFile);
        return mHandle != 0;
    }

    /**
     * 关闭汉字数据文件, 不使用的时候请调用close()关闭数据文件
     * */
    public void close() {
        // The guard makes close idempotent: a second call leaves the handle at zero and skips
        // nativeClose.
        if (mHandle != 0) {
            nativeClose(mHandle);
            mHandle = 0;
        }
    }

    /**
     * Returns null when no file is open or when the native search reports no match.
     */
    public MiaohongHanzi search(String hanzi) {
        if (mHandle == 0) return null;

        MiaohongHanzi hanziItem = new MiaohongHanzi();
        if (!nativeSearch(mHandle, hanzi, hanziItem)) {
            return null;
        }

        return hanziItem;
    }

    public byte[] getImage(int imgId) {
        if (mHandle == 0) return null;

        return nativeGetImage(mHandle, imgId);
    }

    public byte[] getAudio(int audioId) {
        if (mHandle == 0) return null;

        return nativeGetAudio(mHandle, audioId);
    }

    private native long nativeOpen(String dataFile);
    private native boolean nativeSearch(long handle,
                                        String hanzi, MiaohongHanzi hanziItem);
    private native void nativeClose(long handle);
    private native byte[] nativeGetImage(long handle, int imgId);
    private native byte[] nativeGetAudio(long handle, int audioId);
}
