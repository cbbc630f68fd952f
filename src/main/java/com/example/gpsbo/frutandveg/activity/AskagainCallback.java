/*
 * Lets the permission flow ask the screen whether to request again, with the answer given back
 * through UserResponse.
 */
package com.example.gpsbo.frutandveg.activity;

public interface AskagainCallback {
    void showRequestPermission(UserResponse response);

    interface UserResponse {
        void result(boolean allowed);
    }
}
