package com.garsavel.mskt.filelist.list;

import com.garsavel.mskt.filelist.utils.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Sorts files into categories by their extension (case ignored) and gives a filter for the
 * current category. Video files are the ones the video module plays: .mp4, .avi and .MSKT.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        All, Video, Other
    }

    private static final Set<String> VIDEO_EXTS = new HashSet<>(Arrays.asList("mp4", "avi", "mskt"));

    private FileCategory mCurCategory = FileCategory.All;

    public void setCurCategory(FileCategory category) {
        mCurCategory = category;
    }

    /**
     * Accepts the files of the current category; with All, every file.
     */
    public FilenameFilter getFilter() {
        final FileCategory category = mCurCategory;
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return category == FileCategory.All || getCategoryFromPath(name) == category;
            }
        };
    }

    public static FileCategory getCategoryFromPath(String path) {
        String ext = Util.getExtFromFilename(path).toLowerCase();
        return VIDEO_EXTS.contains(ext) ? FileCategory.Video : FileCategory.Other;
    }
}
