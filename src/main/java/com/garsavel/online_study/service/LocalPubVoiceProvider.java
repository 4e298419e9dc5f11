/*
 * Serves voice clips from one zip archive whose location is resolved once, when the class loads,
 * by probing several storage roots in turn. The constructor opens that archive and builds a list
 * of its file entries plus a map from entry name to list position. getData looks a name up in that
 * map and reads the entry's bytes, first reopening the archive if the earlier open left no
 * ZipFile. isLocalPubVoice is a separate static test on a name and does not touch the archive.
 */
package com.garsavel.online_study.service;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.garsavel.online_study.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LocalPubVoiceProvider {
    private static final String TAG = "LocalPubVoiceProvider";
    private static final String LOCAL_PUBLIC_VOICE_PATH;
    /**
     * This is only the first candidate; the static block below may replace it before the final
     * constant is copied from it.
     */
    static String voicePath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/ansystem/PublicVoice.bin";

    static {
        // Probes primary external storage, then /mnt/oem, then /mnt/extsd1, then the FileUtil path
        // chosen by API level; each later step runs only when the current candidate does not
        // exist.
        if (!(new File(voicePath).exists())) {
            voicePath = "/mnt/oem/ansystem/PublicVoice.bin";
            if (!(new File(voicePath).exists())) {
                voicePath = "/mnt/extsd1/ansystem/PublicVoice.bin";
            }
            if (!(new File(voicePath).exists())) {
                // The last candidate is taken without an existence check, so if it is missing too,
                // setZipFilePath logs "file not exists" and getData returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    voicePath = FileUtil.getPhysicalExternalFilePathAboveM()
                            + "/ansystem/PublicVoice.bin";
                } else {
                    voicePath = FileUtil.getSDCardPath()
                            + "/ansystem/PublicVoice.bin";
                }
            }
        }
        LOCAL_PUBLIC_VOICE_PATH = voicePath;
    }


    /**
     * Stays null when the path is empty, the file is missing or opening fails; getData treats null
     * as a reason to try opening again.
     */
    private ZipFile mZipFile = null;
    /**
     * Holds only non-directory entries; the values in mNameIndexMap are positions in this list.
     */
    private List<ZipEntry> mZipEntryList = null;
    private Map<String, Integer> mNameIndexMap = null;

    public LocalPubVoiceProvider() {
        this.setZipFilePath(LOCAL_PUBLIC_VOICE_PATH);
    }

    /**
     * Example: "P200abc.MP3" ends in ".MP3", which lowercases to ".mp3", and starts with "P200",
     * so it passes; "a.mp3" fails because its first four characters are "a.mp".
     */
    public static boolean isLocalPubVoice(String name) {
        if (TextUtils.isEmpty(name)) {
            Log.i(TAG, "isLocalPubVoice(): name is empty");
            return false;
        }
        if (4 > name.length()) {
            Log.i(TAG, "isLocalPubVoice(): name too short");
            return false;
        }
        String ext = name.substring(name.length() - 4);
        if (!ext.toLowerCase().equals(".mp3")) {
            Log.i(TAG, name + " isLocalPubVoice(): ext is not mp3");
            return false;
        }
        // The prefix test is case-sensitive and compares the first four characters against eleven
        // fixed codes, while the extension test above ignores case.
        String dir = name.substring(0, 4);
        if (dir.equals("NP00") || dir.equals("P000") || dir.equals("P200")
                || dir.equals("P300") || dir.equals("P666") || dir.equals("P888")
                || dir.equals("P901") || dir.equals("P999") || dir.equals("U000")
                || dir.equals("Y000") || dir.equals("Z000")) {
            return true;
        }
        return false;
    }

    public static String getLocalPubVoicePath() {
        return LOCAL_PUBLIC_VOICE_PATH;
    }

    /**
     * On an empty path or a missing file it returns before touching mZipFile or the entry
     * structures, so their earlier values remain; a failed open sets mZipFile to null and then
     * clears both structures through updateZipEntryList.
     */
    private void setZipFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "setZipFilePath(): path is empty");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.i(TAG, "setZipFilePath(): file not exists");
            return;
        }
        try {
            mZipFile = new ZipFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            mZipFile = null;
        }
        this.updateZipEntryList();
    }

    public byte[] getData(String name) {
        // This is a lazy retry: a provider whose constructor found no archive tries the same fixed
        // path again on each call until one opens.
        if (null == mZipFile) {
            Log.i(TAG, "getData(): null == mZipFile, load data");
            this.setZipFilePath(LOCAL_PUBLIC_VOICE_PATH);
        }
        if (null == mNameIndexMap || null == mZipEntryList) {

            Log.i(TAG, "getData(): not have data");
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            Log.i(TAG, "getData(): fileName is empty");
            return null;
        }
        // Lookup uses the exact entry name inside the archive, including any folder part, so a
        // bare file name matches only entries at the archive root.
        Integer index = mNameIndexMap.get(name);
        if (null == index) {
            Log.i(TAG, "getData(): null == index");
            return null;
        }
        ZipEntry entry = mZipEntryList.get(index);
        BufferedInputStream bufferedStream = null;
        byte[] data = null;
        try {
            bufferedStream = new BufferedInputStream(mZipFile.getInputStream(entry));
            // The buffer is sized from available() and filled by one read call, so the array holds
            // what that single call delivers; when available() reports zero, data stays null and
            // null is returned.
            int available = bufferedStream.available();
            if (available > 0) {
                data = new byte[available];
                bufferedStream.read(data);
            }
            bufferedStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedStream) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    // 建立文件名到条目列表下标的索引, 目录条目不计入
    private void updateZipEntryList() {
        if (null == mZipFile) {
            Log.i(TAG, "updateZipEntryList(): null == mZipFile");
            mZipEntryList = null;
            mNameIndexMap = null;
            return;
        }

        List<ZipEntry> zipEntryList = new ArrayList<ZipEntry>();
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        int i = 0;
        ZipEntry zipEntry;
        for (Enumeration<? extends ZipEntry> zList = mZipFile.entries(); zList
                .hasMoreElements();) {
            zipEntry = zList.nextElement();
            if (!zipEntry.isDirectory()) {
                zipEntryList.add(zipEntry);
                indexMap.put(zipEntry.getName(), i);
                i++;
            }
        }
        // Both fields are assigned together after the walk ends, so the list and the map describe
        // the same archive.
        mZipEntryList = zipEntryList;
        mNameIndexMap = indexMap;
    }
}
