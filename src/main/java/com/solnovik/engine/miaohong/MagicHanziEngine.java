/*
 * Java side of a native character engine that is tracked by a long handle. open loads a data file
 * and stores the handle, search fills a MagicHanzi, and getImage, getAudio and getFlash return raw
 * bytes for an integer id. close releases the handle when the app exits.
 */
package com.solnovik.engine.miaohong;

/**
 * 精彩汉字引擎
 * */
public class MagicHanziEngine {
    static {
        // Runs when the class is first initialized; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and nothing here catches it.
        System.loadLibrary("MagicHanziJni");
    }

    /**
     * @param dataFilename 数据文件名
     * */
    public boolean open(String dataFilename) {

        // Reopening first releases the earlier native handle so it is not overwritten while still
        // open.
        if (mHandle != 0) {
            close();
        }

        mHandle = nativeOpen(dataFilename);

        // A zero handle means the native open failed; the zero is kept, so the engine stays
        // closed.
        return mHandle != 0;
    }

    /**
     * 关闭：在退出应用的时候需要关闭
     * */
    public void close() {
        // The handle is reset here, but the engine must not be searched or read after close.
        nativeClose(mHandle);
        mHandle = 0;
    }

    /**
     * 搜索汉字
     * @param hanzi，汉字
     * @param pinyin 拼音
     * */
    public MagicHanzi search(String hanzi, String pinyin) {
        MagicHanzi magicHanzi = new MagicHanzi();


        // The query is set on the object before the native call, so it goes in both as arguments
        // and as fields; on failure the partly filled object is dropped and null is returned.
        magicHanzi.mPinYin = pinyin;
        magicHanzi.mHanzi = hanzi;

        if (!nativeSearch(mHandle, hanzi, pinyin, magicHanzi)) {
            return null;
        }

        return magicHanzi;
    }

    /**
     * No handle check here: the current handle, even zero, goes straight to native code.
     */
    public byte[] getImage(int imgId) {
        return nativeGetImage(mHandle, imgId);
    }

    public byte[] getAudio(int audioId) {
        return nativeGetAudio(mHandle, audioId);
    }

    public byte[] getFlash(int flashId) {
        return nativeGetFlash(mHandle, flashId);
    }

    /**
     * Zero means no data file is open.
     */
    private long mHandle;

    private native long nativeOpen(String dataFilename);

    private native boolean nativeSearch(long handle,
                                        String hanzi, String pinyin, MagicHanzi magicHanzi);

    private native void nativeClose(long handle);

    private native byte[] nativeGetImage(long handle, int imgId);

    private native byte[] nativeGetAudio(long handle, int audioId);

    private native byte[] nativeGetFlash(long handle, int flashId);
}
