package com.garsavel.online_study.util;

import android.content.Context;
import android.media.SoundPool;

import com.garsavel.mskt.video.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A SoundPool that also loads from an http URL (the word sounds come from the local resource
 * server, http://127.0.0.1:8099/wtb/...): the sound is saved to a file in the cache directory and
 * loaded from there. Any other path is loaded as a file, as SoundPool does.
 */
public class SoundPoolEx extends SoundPool {

    private static final String CACHE_DIR = "soundpool";

    private Context mContext;

    @SuppressWarnings("deprecation")
    public SoundPoolEx(int maxStreams, int streamType, int srcQuality, Context context) {
        super(maxStreams, streamType, srcQuality);
        mContext = context;
    }

    /**
     * Returns the sound id, or 0 when the URL cannot be fetched.
     */
    @Override
    public int load(String path, int priority) {
        if (path == null || !(path.startsWith("http://") || path.startsWith("https://"))) {
            return super.load(path, priority);
        }
        File file = new File(new File(mContext.getCacheDir(), CACHE_DIR),
                Integer.toHexString(path.hashCode()) + ".mp3");
        if (!fetch(path, file)) {
            return 0;
        }
        return super.load(file.getAbsolutePath(), priority);
    }

    /**
     * Downloads url to file on a worker thread and waits for it: the callers load on the main
     * thread, where Android refuses network access.
     */
    private boolean fetch(final String url, final File file) {
        final boolean[] ok = new boolean[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ok[0] = download(url, file);
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return ok[0];
    }

    private static boolean download(String url, File file) {
        byte[] data = CommonUtil.sendGetForFile(url);
        if (data == null) {
            return false;
        }
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
