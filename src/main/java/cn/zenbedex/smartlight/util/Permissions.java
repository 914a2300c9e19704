/*
 * Checks and requests the Bluetooth advertise permission, treating it as granted before Android
 * 12, where it is not a runtime permission.
 */
package cn.zenbedex.smartlight.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission checks and requests for Bluetooth advertising.
 */
public class Permissions {

    /**
     * Identifies this request when the activity receives the permission result.
     */
    public static final int REQUEST_BLUETOOTH_ADVERTISE_PERMISSION = 9360;

    /**
     * BLUETOOTH_ADVERTISE is a runtime permission from Android 12 on; before that it is not needed.
     */
    public static boolean checkAdvertisePermissionGranted(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestBluetoothAdvertise(Activity activity) {
        // Below Android 12 nothing is requested, matching the check that reports the permission as
        // granted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.BLUETOOTH_ADVERTISE},
                    REQUEST_BLUETOOTH_ADVERTISE_PERMISSION);
        }
    }
}
