/*
 * Static helpers that check runtime permissions and build or start an intent for this app's system
 * settings page.
 */
package com.example.gpsbo.frutandveg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean isGranted(Context context, PermissionEnum permission) {
        // Before API 23 (M), permissions are granted at install time, so the result is true
        // without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, PermissionEnum... permission) {
        // Stops at the first permission not granted. An empty argument list returns true.
        for (PermissionEnum e : permission) {
            // A single enum argument selects the non-varargs overload, so this does not recurse
            // into itself.
            boolean status = PermissionUtils.isGranted(context, e);
            if (!status) {
                return false;
            }
        }
        return true;
    }

    public static Intent openApplicationSettings(String packageName) {
        // Below Gingerbread this returns an empty Intent with no action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.parse("package:" + packageName));
            return appSettingsIntent;
        } else {
            return new Intent();
        }
    }

    public static void openApplicationSettings(Context context, String packageName) {
        // Below Gingerbread nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            context.startActivity(PermissionUtils.openApplicationSettings(packageName));
        }
    }

}
