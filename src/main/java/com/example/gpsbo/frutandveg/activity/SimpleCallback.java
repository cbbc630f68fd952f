/*
 * Callback that reports a single boolean for whether the permissions were granted.
 */
package com.example.gpsbo.frutandveg.activity;

public interface SimpleCallback {
    void result(boolean permissionsGranted);
}
