package com.garsavel.mskt.filelist.fileinfo;

import android.content.Context;
import android.content.res.Resources;

import com.garsavel.mskt.video.R;

public class ModuleFactory {
    /**
     * Only MODULE_VIDEO_ROOM and MODULE_HD_CLASS are built. Every other id, including the other
     * MODULE_ constants, throws IllegalArgumentException.
     */
    public static Module create(Context context, int moduleId) {
        Module obj = new Module(moduleId);
        Resources resources = context.getResources();
        switch (moduleId) {
            case Module.MODULE_VIDEO_ROOM:
                obj.setIconResId(R.drawable.ic_movie);
                obj.setNameResId(R.string.module_video_room);
                obj.setStoreResId(R.string.store_video);
                // The video room reuses its display-name string as the root path, while the HD
                // module uses a separate path string.
                obj.setRootPath(resources.getString(R.string.module_video_room));
                break;
            case Module.MODULE_HD_CLASS:
                obj.setIconResId(R.drawable.ic_anime_classroom);
                obj.setNameResId(R.string.module_hd_video);
                obj.setStoreResId(R.string.store_haidian);
                obj.setRootPath(resources.getString(R.string.module_hd_video_path));
                break;
            default:
                throw new IllegalArgumentException("Unkown moduleId:" + moduleId);
        }
        return obj;
    }
}
