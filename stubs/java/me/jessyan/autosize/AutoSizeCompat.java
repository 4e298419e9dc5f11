package me.jessyan.autosize;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Stand-in for AndroidAutoSize's AutoSizeCompat (the library is not served here), with only
 * autoConvertDensityOfGlobal. Like the library it adapts density to the width: the design width in
 * dp comes from the application's manifest meta-data "design_width_in_dp", and the given Resources'
 * DisplayMetrics get density = widthPixels / design width (scaledDensity keeps the system's font
 * scale, densityDpi follows). Without that meta-data the metrics are left as they are.
 */
public final class AutoSizeCompat {
    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";
    private static int sDesignWidthInDp = -1;
    private static float sFontScale;

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        int designWidthInDp = getDesignWidthInDp();
        if (designWidthInDp <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (sFontScale == 0) {
            sFontScale = metrics.scaledDensity / metrics.density;
        }
        float targetDensity = metrics.widthPixels * 1.0f / designWidthInDp;
        metrics.density = targetDensity;
        metrics.densityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = targetDensity * sFontScale;
    }

    /** Reads the design width once from the application's manifest, as the library does at start. */
    private static synchronized int getDesignWidthInDp() {
        if (sDesignWidthInDp < 0) {
            sDesignWidthInDp = 0;
            try {
                // The library finds the Application through a ContentProvider of its own; this
                // stand-in asks the framework for it.
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(
                        app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    sDesignWidthInDp = metaData.getInt(KEY_DESIGN_WIDTH_IN_DP);
                }
            } catch (Exception e) {
                // Stays 0: densities are left unchanged.
            }
        }
        return sDesignWidthInDp;
    }
}
