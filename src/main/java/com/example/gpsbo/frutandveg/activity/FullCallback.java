/*
 * Callback that receives a permission request's outcome as four PermissionEnum lists;
 * SplashActivity implements it to react to denials.
 */
package com.example.gpsbo.frutandveg.activity;

import java.util.ArrayList;

public interface FullCallback {
    void result(ArrayList<PermissionEnum> permissionGranted, ArrayList<PermissionEnum> permissionDenied, ArrayList<PermissionEnum> permissionDeniedForever, ArrayList<PermissionEnum> permissionAsked);
}
