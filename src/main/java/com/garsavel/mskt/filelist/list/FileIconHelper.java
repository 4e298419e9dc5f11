package com.garsavel.mskt.filelist.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.R;

/**
 * Sets the icon of a file row from the file's category: the film icon for videos, the default
 * textbook icon for the other files (speaking-test and sync-study files). File rows show no frame.
 */
public class FileIconHelper {

    public FileIconHelper(Context context) {
    }

    public void setIcon(FileDownloaderModel fileInfo, ImageView fileImage, ImageView fileImageFrame) {
        String path = fileInfo.getPath() != null ? fileInfo.getPath() : fileInfo.getFileName();
        if (FileCategoryHelper.getCategoryFromPath(path) == FileCategoryHelper.FileCategory.Video) {
            fileImage.setImageResource(R.drawable.ic_movie);
        } else {
            fileImage.setImageResource(R.drawable.icon_keben_default);
        }
        fileImageFrame.setVisibility(View.GONE);
    }
}
