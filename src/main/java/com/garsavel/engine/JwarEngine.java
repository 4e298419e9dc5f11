/*
 * Reads entries from an archive held by a native library and plays its audio. One long handle from
 * nativeOpen ties the calls together: open must succeed before getItemTotal, getItemData,
 * getItemObject or the searches return anything, and close zeroes it. An entry is addressed by a
 * four-character table tag plus an index. The search methods binary-search a table whose JSON
 * entries are ordered by a text field. playVoice pulls an entry's bytes and stages them in a temp
 * file for the shared MediaPlayer, and the prepared listener set in the constructor starts
 * playback.
 */
package com.garsavel.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class JwarEngine
{
    /**
     * Table tags passed to the native calls. Each is four characters, so the short names "eps ",
     * "mp3 ", "ins " and "gif " keep a trailing space that must not be trimmed.
     */
    static public final String TOP_CLASSIFY_SDC = "g6wd";//小学单词
    static public final String TOP_CLASSIFY_FDC = "g4wd";//初中单词
    static public final String TOP_CLASSIFY_WORD = "word";//词汇表
    static public final String TOP_CLASSIFY_ENGMP3 = "peng";//英文读音
    static public final String TOP_CLASSIFY_EPS = "eps ";//音标表
    static public final String TOP_CLASSIFY_USAMP3="pusa";
    static public final String TOP_CLASSIFY_EPSI = "epsi";//音标图
    static public final String TOP_CLASSIFY_LJ = "exmp";//单词例句
    static public final String TOP_CLASSIFY_HANZ = "hanz";//汉字发音表
    static public final String TOP_CLASSIFY_GALL = "gall";//汉英辞典
    static public final String TOP_CLASSIFY_MP3 = "mp3 ";
    static public final String TOP_CLASSIFY_INS = "ins ";
    static public final String TOP_CLASSIFY_GIF = "gif ";
    static public final String TOP_CLASSIFY_KWLD = "kwld";//拼读规则
    static public final String TOP_CLASSIFY_JJIE = "jjie";
    static public final String TOP_CLASSIFY_PD = "pind";
    static public final String TOP_CLASSIFY_BHTP="bhtp";//绕口绕

    public static final String[] TOP_CLASSIFY_LIST = {TOP_CLASSIFY_FDC,TOP_CLASSIFY_SDC,TOP_CLASSIFY_WORD,TOP_CLASSIFY_ENGMP3,TOP_CLASSIFY_USAMP3};
    /**
     * One player per instance, reused by every playVoice call through reset().
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Two independent lazily built instances, each with its own player and native handle, so two
     * archives can be open at the same time.
     */
    private static JwarEngine mJwarEngine;
    private static JwarEngine mJwarEngine2;
    public JwarEngine()
    {
        // Playback starts only here, once asynchronous preparation finishes; playVoice only queues
        // prepareAsync.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * Builds the shared instance on the first call, with no locking.
     */
    static public JwarEngine getInstance()
    {
        if(mJwarEngine == null)
        {
            mJwarEngine = new JwarEngine();
        }
        return mJwarEngine;
    }

    static public JwarEngine getInstance2()
    {
        if(mJwarEngine2 == null)
        {
            mJwarEngine2 = new JwarEngine();
        }
        return mJwarEngine2;
    }

    /**
     * Plays entry indexOfSoundId of table topClassify and reports the end through listener. It
     * returns quietly when getItemData gives null, as with no archive open. Every caught error is
     * only printed, so in those cases the caller gets neither sound nor callback.
     */
    public void playVoice(Context context,String topClassify,
                          int indexOfSoundId,MediaPlayer.OnCompletionListener listener)
    {
        Log.e("zzj","type="+topClassify+"，index="+indexOfSoundId);
        byte[] mp3SoundByteArray = getItemData(topClassify,indexOfSoundId);
        if(mp3SoundByteArray == null)
            return;
        try
        {
            // The player is given a file descriptor, so the raw bytes are first written to a temp
            // file in the external cache. If getExternalCacheDir returns null, createTempFile
            // falls back to the default temp directory.
            File tempMp3 = File.createTempFile("artmp", "mp3", context.getExternalCacheDir());
            tempMp3.deleteOnExit();//文件自动删除
            FileOutputStream fos= new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();
            FileInputStream fis = new FileInputStream(tempMp3);
            // reset() returns the player to idle from any earlier state, which setDataSource
            // requires; without it a second call would throw IllegalStateException.
            mMediaPlayer.reset();
            mMediaPlayer.setOnCompletionListener(listener);
            try
            {
                mMediaPlayer.setDataSource(fis.getFD());
            }
            finally
            {
                // The stream is closed and the file deleted as soon as setDataSource returns; the
                // player keeps its own reference to the descriptor, so preparation can still read
                // the data.
                fis.close();
                tempMp3.delete();
            }
            // Prepares in the background; the constructor's listener then calls start.
            mMediaPlayer.prepareAsync();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the overload above, but it sets no completion listener of its own.
     */
    public void playVoice(Context context,String topClassify,
                          int indexOfSoundId)
    {
        Log.e("zzj","type="+topClassify+"，index="+indexOfSoundId);
        byte[] mp3SoundByteArray = getItemData(topClassify,indexOfSoundId);
        Log.e("zzj","mp3SoundByteArray="+mp3SoundByteArray);
        if(mp3SoundByteArray == null)
            return;
        try
        {
            File tempMp3 = File.createTempFile("artmp", "mp3", context
                    .getExternalCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();
            FileInputStream fis = new FileInputStream(tempMp3);

            mMediaPlayer.reset();
            try
            {
                mMediaPlayer.setDataSource(fis.getFD());
            }
            finally
            {
                fis.close();
                tempMp3.delete();
            }
            mMediaPlayer.prepareAsync();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Pauses rather than stops, so the player stays usable; the next playVoice resets it anyway.
     */
    public void stopVoice()
    {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.pause();
        }
    }

    /**
     * After release the player cannot be used again, so no play or stop call should follow on this
     * instance.
     */
    public void release()
    {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.release();
        }
    }

    //对当前打开的语料库，查找关键字
    public int searchKeyWord(String key)
    {
        // Binary-searches the gall table and then the ins table, comparing key case-insensitively
        // with each entry's nm, and returns the matching entry's id, or -1 if neither table has
        // it. Both tables must be sorted by nm in that same order. With 0 entries high starts at
        // -1 and the loop is skipped.
        int hight1 = getItemTotal(TOP_CLASSIFY_GALL)-1;
        Log.e("zzj", "hight1=" + hight1);
        int low1 = 0;
        int mid1;
        JSONObject jsonObject;
        while (low1 <= hight1) {
            // The shift halves the sum. With low 0 and high 4, mid is 2; if key sorts after entry
            // 2's nm, low becomes 3 and the next mid is 3.
            mid1 = (low1 + hight1) >> 1;
            jsonObject = getItemObject(TOP_CLASSIFY_GALL, mid1);
            // An entry that cannot be read or parsed is treated as sorting after the key, so the
            // search moves to the lower half.
            if (jsonObject == null) {
                hight1 = mid1-1;
            } else {
                String value = jsonObject.getString("nm");
                    Log.e("zzj", "nm=====" + value);
                    if (key.compareToIgnoreCase(value) == 0) {
                        return jsonObject.getIntValue("id");
                    } else if (key.compareToIgnoreCase(value) > 0) {
                        low1 = mid1 + 1;
                    } else if (key.compareToIgnoreCase(value) < 0) {
                        hight1 = mid1 - 1;
                    }
                }
            }


            // Reached only when the first table had no match; it runs the same search over the ins
            // table.
            int hight2 = getItemTotal(TOP_CLASSIFY_INS) - 1;
            Log.e("zzj", "hight2=" + hight2);
            int low2 = 0;
            int mid2;
            while (low2 <= hight2) {
                mid2 = (low2 + hight2) >> 1;
                jsonObject = getItemObject(TOP_CLASSIFY_INS, mid2);
                if (jsonObject == null) {
                    hight2 = mid2 - 1;
                } else {
                    String value = jsonObject.getString("nm");
                    if (key.compareToIgnoreCase(value) == 0) {
                        return jsonObject.getIntValue("id");
                    } else if (key.compareToIgnoreCase(value) > 0) {
                        low2 = mid2 + 1;
                    } else if (key.compareToIgnoreCase(value) < 0) {
                        hight2 = mid2 - 1;
                    }
                }
            }
            return -1;
        }


    public JSONObject searchKeyHZWord(String key)
    {
        // Binary search of the eps table by nm that returns the whole matching JSON entry rather
        // than an id, or null if there is none.
        int hight1 =  getItemTotal(TOP_CLASSIFY_EPS)-1;
        Log.e("zzj",key+",hight1=" + hight1);
        int low1 = 0;
        int mid1 ;
        JSONObject jsonObject;
        while (low1 <= hight1) {
            mid1 = (low1 + hight1) >> 1;
            jsonObject = getItemObject(TOP_CLASSIFY_EPS, mid1);
            if (jsonObject == null)
            {
                hight1 = mid1-1;
            }
            else
            {
                Log.e("zzj","jsonObject="+jsonObject);
                String value =jsonObject.getString("nm");
                // An entry with no nm field ends the search with null instead of continuing.
                if(value == null)
                    return null;
                if(key.compareToIgnoreCase(value) == 0)
                    return jsonObject;
                else if(key.compareToIgnoreCase(value) > 0)
                    low1 = mid1+1;
                else if(key.compareToIgnoreCase(value) < 0)
                    hight1 = mid1-1;
            }
        }
        return null;
    }

    //对当前打开的语料库，查找关键字
    public JSONObject searchKeyHanZiWord(String key)
    {
        // Same search over the hanz table, but keyed on the k field, so that table must be sorted
        // case-insensitively by k.
        int hight1 =  getItemTotal(TOP_CLASSIFY_HANZ)-1;
        Log.e("zzj",key+",hight1=" + hight1);
        int low1 = 0;
        int mid1 ;
        JSONObject jsonObject;
        while (low1 <= hight1) {
            mid1 = (low1 + hight1) >> 1;
            jsonObject = getItemObject(TOP_CLASSIFY_HANZ, mid1);
            if (jsonObject == null)
            {
                hight1 = mid1-1;
            }
            else
            {
                Log.e("zzj","jsonObject="+jsonObject);
                String value =jsonObject.getString("k");
                if(key.compareToIgnoreCase(value) == 0)
                    return jsonObject;
                else if(key.compareToIgnoreCase(value) > 0)
                    low1 = mid1+1;
                else if(key.compareToIgnoreCase(value) < 0)
                    hight1 = mid1-1;
            }
        }
        return null;
    }

    /**
     * Passed to nativeOpen along with the file path on every open.
     */
    private final static String ACCESS_PASSWORD = "z$$1ehE0RS5e3R10OfdTmBIqT2hdYAkI";
    /**
     * Native archive handle. 0 means no archive is open, and every item call passes the handle as
     * it is.
     */
    public long mHandle = 0;

    static
    {
        // Loads the native library when the class is initialized; without it every native method
        // throws UnsatisfiedLinkError.
        System.loadLibrary("JwarEngineJNI");
    }

    public boolean open(String file)
    {
        // Closes any archive already open, so reopening does not drop a live handle.
        if (mHandle != 0)
            close();
        mHandle = nativeOpen(file, ACCESS_PASSWORD);
        // nativeOpen gives 0 on failure, which leaves the engine closed.
        return 0 != mHandle;
    }

    public void close()
    {
        // Forwards the handle even when it is 0, then marks the engine closed.
        nativeClose(mHandle);
        mHandle = 0;
    }

    public int getPageOddEvenAttr()
    {
        int re = nativeItemAttr(mHandle, TOP_CLASSIFY_KWLD);
        // Keeps the low four bits of the kwld table attribute: a raw value of 0x23 gives 3.
        return re & 0x0F;
    }

    public int getItemTotal(String topClassify)
    {
        return nativeItemTotal(mHandle, topClassify);
    }

    public byte[] getItemData(String topClassify, int itemIndex)
    {
        return nativeItemContent(mHandle, topClassify, itemIndex);
    }

    /**
     * Decodes the entry bytes with the platform default charset and parses them as a JSON object.
     * A missing entry and malformed JSON both give null; the malformed case prints the error
     * first.
     */
    public JSONObject getItemObject(String topClassify, int itemIndex) {
        byte[] b = nativeItemContent(mHandle, topClassify, itemIndex);
        if (b == null)
            return null;
        String s = new String(b);
        try {
            return JSONObject.parseObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getItemObject, but returns the decoded text without parsing it.
     */
    public String getItemString(String topClassify, int itemIndex) {
        byte[] b = nativeItemContent(mHandle, topClassify, itemIndex);
        if (b == null)
            return null;
        return new String(b);
    }

    private native long nativeOpen(String file, String password);
    private native void nativeClose(long handle);
    private native int nativeItemTotal(long handle, String topClassify);
    private native byte[] nativeItemContent(long handle, String topClassify, int itemIndex);
    private native int nativeItemAttr(long handle, String topClassify);


}
