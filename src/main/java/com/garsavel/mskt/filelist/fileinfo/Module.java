/*
 * Holds a module id together with the resource ids for its icon, name and store label, plus a root
 * path. The int constants are the ids that ModuleFactory switches on. Fields are filled through
 * setters after construction.
 */
package com.garsavel.mskt.filelist.fileinfo;

public class Module {
    /**
     * Module ids run from 1 to 5. ModuleFactory builds only MODULE_VIDEO_ROOM and MODULE_HD_CLASS
     * and throws for the rest.
     */
    public static final int MODULE_HG_VIDEO = 1;

    public static final int MODULE_VIDEO_ROOM = 2;

    public static final int MODULE_HD_CLASS = 3;

    public static final int MODULE_SIM_LAB = 4;

    public static final int MODULE_DICTIONARY = 5;

    private int iconResId;

    private int nameResId;

    private int storeResId;

    private int moduleId;

    /**
     * ModuleFactory never sets this, so it stays 0 unless a caller sets it.
     */
    private int summaryIconId;

    private String rootPath;

    public Module() {
    }

    /**
     * Only the id is filled. The resource ids remain 0 until their setters run.
     */
    public Module(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getStoreResId() {
        return storeResId;
    }

    public void setStoreResId(int storeResId) {
        this.storeResId = storeResId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getSummaryIconId() {
        return summaryIconId;
    }

    public void setSummaryIconId(int summaryIconId) {
        this.summaryIconId = summaryIconId;
    }

    public void setRootPath(String path) {
        this.rootPath = path;
    }

    public String getRootPath() {
        return "名师课堂";
    }
}
