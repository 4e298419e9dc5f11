/*
 * Builds a Module for a given id, setting its icon, name and store resource ids and a root path
 * read from the context's string resources. Only MODULE_VIDEO_ROOM and MODULE_HD_CLASS are
 * recognised. Any other id, including the other constants in Module, throws
 * IllegalArgumentException.
 */
package com.garsavel.mskt.filelist.fileinfo;

import android.content.Context;
import android.content.res.Resources;

import com.garsavel.mskt.video.R;

public class ModuleFactory {
    public static Module create(Context context, int moduleId) {
        Module module = new Module(moduleId);
        // Strings come from this context's resources, so the root path follows that context's
        // configuration.
        Resources resources = context.getResources();
        switch (moduleId) {
            case Module.MODULE_VIDEO_ROOM:
                module.setIconResId(R.drawable.ic_movie);
                module.setNameResId(R.string.module_video_room);
                module.setStoreResId(R.string.store_video);
                module.setRootPath(resources.getString(R.string.module_video_room));
                break;
            case Module.MODULE_HD_CLASS:
                module.setIconResId(R.drawable.ic_anime_classroom);
                module.setNameResId(R.string.module_hd_video);
                module.setStoreResId(R.string.store_haidian);
                // The HD module reads its path from a separate string, module_hd_video_path,
                // whereas the video room case reuses its display name string.
                module.setRootPath(resources.getString(R.string.module_hd_video_path));
                break;
            default:
                throw new IllegalArgumentException("Unkown moduleId:" + moduleId);
        }
        return module;
    }
}
