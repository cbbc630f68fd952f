/*
 * A checked exception that only passes a message string to Exception.
 */
package com.example.gpsbo.frutandveg.activity;

public class PermissionException extends Exception {
    public PermissionException(String e) {
        super(e);
    }
}
