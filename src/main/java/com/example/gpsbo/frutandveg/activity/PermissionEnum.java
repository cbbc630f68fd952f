package com.example.gpsbo.frutandveg.activity;

import android.Manifest;

/**
 * The runtime permissions that the app asks for.
 */
public enum PermissionEnum {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    /**
     * The manifest name of the permission, as checkSelfPermission takes it.
     */
    @Override
    public String toString() {
        return permission;
    }
}
