/*
 * Requests read and write external storage plus phone state for MainActivity, and calls
 * getWriteStorage once all three are held. MainActivity must forward its permission result here
 * with the request code so the outcome is routed back.
 */
package com.garsavel.mskt.video;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_GETWRITESTORAGE = 1;

    private static final String[] PERMISSION_GETWRITESTORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"};

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * Runs getWriteStorage at once if all three permissions are already held; otherwise asks for
     * them with request code 1.
     */
    static void getWriteStorageWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETWRITESTORAGE)) {
            target.getWriteStorage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETWRITESTORAGE, REQUEST_GETWRITESTORAGE);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETWRITESTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getWriteStorage();
                } else {
                    // If no rationale should be shown after a denial, the user chose not to be
                    // asked again, so storageNeverAsk runs; otherwise storageDenied runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETWRITESTORAGE)) {
                        target.storageNeverAsk();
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
