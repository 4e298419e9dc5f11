/*
 * Implements the engine methods over a second native library. open gets a handle from nativeOpen.
 * Each accessor forwards that handle, plus the section name where it takes one, to its native
 * counterpart and returns the bytes that come back. open and close keep the rule that a nonzero
 * handle is a live one.
 */
package com.garsavel.engine;

public class JwfdEngine extends BaseEngine
{
    /**
     * 0 means no archive is open; isOpen reads it directly.
     */
    private long mHandle = 0;
    /**
     * Sent to nativeOpen together with the password.
     */
    private final static long ACCESS_CODE = -1981399254L;
    private final static String ACCESS_PASSWORD = "**3450982!!!UKX!@#$-=-**";

    static
    {
        System.loadLibrary("JwfdEngineJNI");
    }

    @Override
    public boolean open(String file)
    {
        // Closes first on every open; close itself skips the native call when nothing is open.
        close();
        mHandle = nativeOpen(file, ACCESS_PASSWORD, ACCESS_CODE);
        return 0 != mHandle;
    }

    @Override
    public boolean isOpen()
    {
        return 0 != mHandle;
    }

    @Override
    public void close()
    {
        // The guard on 0 lets close be called repeatedly, as open does on every call.
        if (0 != mHandle)
        {
            nativeClose(mHandle);
            mHandle = 0;
        }
    }

    // 同步学习
    @Override
    public byte[] getCoverImg()
    {
        // The accessors do not check the handle; with no archive open they pass 0 to the native
        // side.
        return nativeGetCoverImg(mHandle);
    }

    @Override
    public byte[] getPublishXml()
    {
        return nativeGetPublishXml(mHandle);
    }

    @Override
    public byte[] getMenuXml()
    {
        return nativeGetMenuXml(mHandle);
    }

    @Override
    public byte[] getSynXml(String sec)
    {
        // sec names the section to fetch and is passed through unchanged.
        return nativeGetSynXml(mHandle, sec);
    }

    @Override
    public byte[] getSynJpg(String sec)
    {
        return nativeGetSynJpg(mHandle, sec);
    }

    @Override
    public byte[] getSynPng(String sec)
    {
        return nativeGetSynPng(mHandle, sec);
    }

    @Override
    public byte[] getSynMp3(String sec)
    {
        return nativeGetSynMp3(mHandle, sec);
    }

    // 教材回顾
    @Override
    public byte[] getCRXml(String sec)
    {
        return nativeGetCRXml(mHandle, sec);
    }

    @Override
    public byte[] getCRJpg(String sec)
    {
        return nativeGetCRJpg(mHandle, sec);
    }

    @Override
    public byte[] getCRPng(String sec)
    {
        return nativeGetCRPng(mHandle, sec);
    }

    @Override
    public byte[] getCRMp3(String sec)
    {
        return nativeGetCRMp3(mHandle, sec);
    }

    private native long nativeOpen(String file, String password, long code);
    private native void nativeClose(long handle);
    private native byte[] nativeGetCoverImg(long handle);
    private native byte[] nativeGetPublishXml(long handle);
    private native byte[] nativeGetMenuXml(long handle);
    private native byte[] nativeGetSynXml(long handle, String sec);
    private native byte[] nativeGetSynJpg(long handle, String sec);
    private native byte[] nativeGetSynPng(long handle, String sec);
    private native byte[] nativeGetSynMp3(long handle, String sec);
    private native byte[] nativeGetCRXml(long handle, String sec);
    private native byte[] nativeGetCRJpg(long handle, String sec);
    private native byte[] nativeGetCRPng(long handle, String sec);
    private native byte[] nativeGetCRMp3(long handle, String sec);
}
