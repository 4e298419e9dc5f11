package com.welsara.engine.platsign;

/**
 * One launch spec from a subject tile: the package and class to start and the StartArgs handed to it.
 */
public class ApplicationInfo {
    private final String mStartArgs;

    public ApplicationInfo(String packageName, String className, String startArgs) {
        mStartArgs = startArgs;
    }

    public String getStartArgs() {
        return mStartArgs;
    }
}
