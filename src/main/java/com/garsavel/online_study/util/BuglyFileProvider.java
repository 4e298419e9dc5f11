/*
 * A FileProvider subclass that adds nothing; onCreate defers to FileProvider.
 */
package com.garsavel.online_study.util;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
}
