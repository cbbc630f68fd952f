/*
 * Shows a splash layout, asks for the storage permissions, and then moves on to Databaseload. A
 * background thread waits up to _splashTime in 100 ms steps and stops early when a touch clears
 * _active. It then finishes this activity and starts the next one. The permission request runs
 * alongside the timer, so the next screen opens whether or not the user has answered. Permission
 * outcomes come back through onRequestPermissionsResult, PermissionManager and then result(),
 * which offers to ask again.
 */
package com.example.gpsbo.frutandveg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import java.util.ArrayList;

public class SplashActivity extends Activity implements FullCallback {

    /**
     * Cleared by a touch to end the splash screen early
     */
    protected boolean _active = true;
    /**
     * waited grows by 100 after each sleep, so 3000 allows at most 30 sleeps.
     */
    protected int _splashTime = 3000; // time to display the splash screen in ms

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash);

        // hide the action bar
        try {
            // getActionBar() returns null when the theme has no action bar. The catch lets
            // onCreate carry on in that case.
            getActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called before the timer starts. The timer does not wait for the user's answer.
        askRequiredPermissions();
        // thread for showing full screen for 3 seconds
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Ends when a touch clears _active or when waited reaches _splashTime.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        // If a touch lands during a sleep, waited is not increased and the loop
                        // exits at its next check.
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs on both normal exit and interruption, so Databaseload is always
                    // started. finish() is called from the worker thread.
                    finish();
                    Intent i = new Intent(SplashActivity.this, Databaseload.class);
                    startActivity(i);
                }
            }
        };

        splashTread.start();
    }


    /**
     * Processing touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only ACTION_DOWN ends the splash. Returning true consumes every touch event.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        return true;
    }


    private void askRequiredPermissions() {

        // Asks when either permission is missing.
        if (!PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE) || !PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ArrayList<PermissionEnum> permissionEnums = new ArrayList<>();
                permissionEnums.add(PermissionEnum.WRITE_EXTERNAL_STORAGE);
                permissionEnums.add(PermissionEnum.READ_EXTERNAL_STORAGE);

                // Registers showDialog as the ask-again prompt and this activity as the receiver
                // of the final outcome in result().
                PermissionManager.with(this)
                        .permissions(permissionEnums)
                        .askagain(true)
                        .askagainCallback(new AskagainCallback() {
                            @Override
                            public void showRequestPermission(UserResponse response) {
                                showDialog(response);
                            }
                        })
                        .callback(this)
                        .ask();

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's answer to PermissionManager, which owns the pending request.
        PermissionManager.handleResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE) && PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE)) {
        }
    }

    /**
     * response.result carries the user's choice: true for ALLOW, false for CANCEL.
     */
    private void showDialog(final AskagainCallback.UserResponse response) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Request")
                .setMessage("Application really needs this permission to run all function properly, Allow this permission?")
                .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        response.result(true);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        response.result(false);
                    }
                })
                .show();
    }

    @Override
    public void result(ArrayList<PermissionEnum> permissionGranted, ArrayList<PermissionEnum> permissionDenied, ArrayList<PermissionEnum> permissionDeniedForever, ArrayList<PermissionEnum> permissionAsked) {
        // The dialog appears only when something was asked and something was denied. Permissions
        // denied forever, with nothing else denied, show nothing.
        boolean isAsked = !permissionAsked.isEmpty();
        boolean isDenied = !permissionDenied.isEmpty();
        if (isAsked && isDenied) {
            String message = "You haven't allowed all permission requested by " + getString(R.string.app_name);
            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage(message)
                    .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-runs the check, which asks again only if a permission is still
                            // missing.
                            askRequiredPermissions();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
