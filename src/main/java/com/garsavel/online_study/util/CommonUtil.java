/*
 * Helpers for turning an implicit service intent into an explicit one, throttling clicks and
 * reading a key out of a play record string.
 */
package com.garsavel.online_study.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class CommonUtil {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * Resolves implicitIntent against installed services and sets the first match's package and
     * class on a copy of it. Returns null when nothing matches.
     */
    public static Intent createExplicitFromImplicitIntent(Context ctx, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        Log.e("zzj","resolveInfo="+resolveInfo);
        // Make sure at least one match was found
        if (resolveInfo == null || resolveInfo.size() == 0) {
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Log.e("zzj","packageName="+packageName);
        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Returns true when at least 1000 ms have passed since the previous call, the opposite
        // sense of ClickTimeUtil.isFastClick. The first call returns true, and every call resets
        // the timestamp.
        boolean flag = curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME;
        lastClickTime = curClickTime;
        return flag;
    }
    /**
     * 从以"|"分隔的播放记录中取最后一个"d:"项的内容
     *
     * @param playRec
     * @return
     */
    public static String getBookRecordKey(String playRec){
        String recordKey = null;
        if(playRec == null)
        {
            return null;
        }
        // Only a record that itself starts with d: is searched. For example, d:abc|x:1|d:def gives
        // def. A bare d: item is skipped, so d: alone gives null.
        if(playRec != null && playRec.startsWith("d:"))
        {
            String[] itemArray = playRec.split("\\|");
            for(int i = 0; i < itemArray.length; i++)
            {
                if(itemArray[i] != null && itemArray[i].length() > "d:".length() &&
                        itemArray[i].startsWith("d:"))
                {
                    recordKey = itemArray[i].substring("d:".length());
                }
            }
        }
        return recordKey;
    }
}
