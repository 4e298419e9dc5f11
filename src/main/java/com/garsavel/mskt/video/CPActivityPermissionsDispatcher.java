/*
 * Runs CPActivity.storageNeed once phone state and both storage permissions are held, and asks for
 * them when any is missing. The activity must pass its permission results on to
 * onRequestPermissionsResult. There, request code 1 leads to storageNeed when all are granted, to
 * storageNever when no rationale would be shown, and to storageDenied otherwise. Other request
 * codes are ignored.
 */
package com.garsavel.mskt.video;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CPActivityPermissionsDispatcher {
    /**
     * The activity must not use this request code for its own requests, or their results would be
     * read as this one.
     */
    private static final int REQUEST_STORAGENEED = 1;

    private static final String[] PERMISSION_STORAGENEED = new String[]{"android.permission.READ_PHONE_STATE","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

    private CPActivityPermissionsDispatcher() {
    }

    static void storageNeedWithPermissionCheck(CPActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGENEED)) {
            target.storageNeed();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGENEED, REQUEST_STORAGENEED);
        }
    }

    static void onRequestPermissionsResult(CPActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGENEED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.storageNeed();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGENEED)) {
                        target.storageNever();
                    } else {
                        target.storageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
