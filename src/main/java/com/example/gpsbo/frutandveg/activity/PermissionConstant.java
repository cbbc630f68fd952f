/*
 * Holds the integer 100 under the name KEY_PERMISSION for shared use.
 */
package com.example.gpsbo.frutandveg.activity;

public class PermissionConstant {
    public static final int KEY_PERMISSION = 100;
}
