/*
 * The with, permissions, askagain and callback chain fills one manager, and with() also stores it
 * in a static field, so only the newest manager can be answered. ask() checks each listed
 * permission and requests the missing ones under KEY_PERMISSION. The answer must be passed to
 * handleResult, which sorts it over the whole list. It then reports, or, when askagain is on,
 * first asks the user through AskagainCallback. Configure the manager before ask(), since sort
 * reads the same fields later.
 */
package com.example.gpsbo.frutandveg.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks for runtime permissions and sorts the answer into granted, denied, denied forever and
 * asked for a FullCallback. The manager of the latest with() answers handleResult.
 */
public class PermissionManager {

    /**
     * Replaced by every with(), so an answer to a request made by an earlier manager is sorted by
     * the new one.
     */
    private static PermissionManager instance;

    private final Activity activity;
    /**
     * Empty by default: ask() then reports four empty lists without requesting anything.
     */
    private ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private boolean askagain;
    private AskagainCallback askagainCallback;
    private FullCallback fullCallback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        instance = new PermissionManager(activity);
        return instance;
    }

    public PermissionManager permissions(ArrayList<PermissionEnum> permissions) {
        // The list is kept as given, not copied, and sort() walks it again when the answer
        // arrives.
        this.permissions = permissions;
        return this;
    }

    public PermissionManager askagain(boolean askagain) {
        this.askagain = askagain;
        return this;
    }

    public PermissionManager askagainCallback(AskagainCallback askagainCallback) {
        this.askagainCallback = askagainCallback;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    /**
     * Requests the listed permissions that are not granted yet. When all are granted it reports at
     * once and requests nothing.
     */
    public void ask() {
        ArrayList<PermissionEnum> notGranted = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (!PermissionUtils.isGranted(activity, permission)) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            // With both storage permissions held, granted holds both and denied, denied forever
            // and asked are all empty.
            report(new ArrayList<>(permissions), new ArrayList<PermissionEnum>(),
                    new ArrayList<PermissionEnum>(), new ArrayList<PermissionEnum>());
        } else {
            request(notGranted);
        }
    }

    private void request(ArrayList<PermissionEnum> toAsk) {
        String[] names = new String[toAsk.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = toAsk.get(i).toString();
        }
        // The answer is not returned here; it must reach handleResult with the same request code.
        ActivityCompat.requestPermissions(activity, names, PermissionConstant.KEY_PERMISSION);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (instance != null && requestCode == PermissionConstant.KEY_PERMISSION) {
            instance.sort(permissions, grantResults);
        }
    }

    private void sort(String[] answered, int[] grantResults) {
        final ArrayList<PermissionEnum> granted = new ArrayList<>();
        final ArrayList<PermissionEnum> denied = new ArrayList<>();
        final ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        final ArrayList<PermissionEnum> asked = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            // Permissions are matched by name, so the answer's order need not follow the list.
            int i = Arrays.asList(answered).indexOf(permission.toString());
            if (i < 0) {
                // not asked this time: granted before the request
                if (PermissionUtils.isGranted(activity, permission)) {
                    granted.add(permission);
                }
                continue;
            }
            asked.add(permission);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, answered[i])) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        if (askagain && !denied.isEmpty() && askagainCallback != null) {
            askagainCallback.showRequestPermission(new AskagainCallback.UserResponse() {
                @Override
                public void result(boolean allowed) {
                    if (allowed) {
                        // Only the denied ones are asked again; the next answer is sorted over the
                        // whole list, so those granted earlier are picked up through isGranted.
                        request(denied);
                    } else {
                        report(granted, denied, deniedForever, asked);
                    }
                }
            });
        } else {
            report(granted, denied, deniedForever, asked);
        }
    }

    private void report(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                        ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {
        if (fullCallback != null) {
            fullCallback.result(granted, denied, deniedForever, asked);
        }
    }
}
