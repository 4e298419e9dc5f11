package com.welsara.engine.platsign;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded APKs go: finished files in appResource/ (where ItemOnClickListener looks for
 * them), parts still loading in its temp/ folder.
 */
public class FileHelper {
    public static String baseFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appResource/";

    public static String getTempDirPath() {
        String path = baseFilePath + "temp/";
        new File(path).mkdirs();
        return path;
    }
}
