/*
 * Checks SplashActivity. It moves on to Databaseload after 3 s, or at once on a touch. It asks for
 * both storage permissions unless they are held. Denials go through PermissionManager: an
 * explanation dialog appears when the rationale may be shown, a retry dialog after Cancel, and no
 * dialog for a denial forever. awaitStart, also used by DatabaseloadTest, waits for the next
 * activity the app starts.
 */
package com.example.gpsbo.frutandveg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Both refused, in the order of STORAGE.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /**
     * Kept so endSplash can stop the splash this test started.
     */
    private SplashActivity splash;

    private SplashActivity start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return splash;
    }

    /** Waits for the splash to start the next screen, as the app's own thread does. */
    static Intent awaitStart(long timeoutMs) throws InterruptedException {
        // Polls every 20 ms, running the main looper's due tasks in between, and returns null once
        // timeoutMs has passed without a start.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped, so only an activity start counts.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click left on the main looper before the test reads the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch() {
        // A single ACTION_DOWN at 0,0 is enough to end the splash.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @After
    public void endSplash() throws InterruptedException {
        // the splash thread outlives a test unless it is ended here
        if (splash != null && !splash.isFinishing()) {
            // A touch makes the splash move on at once, after which its start is collected.
            touch();
            awaitStart(1000);
        }
    }

    @Test
    public void touchEndsSplashEarlyAndTimeOutEndsItAfter3s() throws InterruptedException {
        long begun = System.currentTimeMillis();
        start();
        assertNull(awaitStart(1500));
        Intent next = awaitStart(3000);
        // The first call saw nothing in 1.5 s, and the start came at least 2.9 s after creation,
        // the 3 s timeout with 100 ms of slack.
        assertTrue(System.currentTimeMillis() - begun >= 2900);
        assertEquals(Databaseload.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        start();
        begun = System.currentTimeMillis();
        touch();
        next = awaitStart(1000);
        // A touch ends it well within 1 s.
        assertTrue(System.currentTimeMillis() - begun < 1000);
        assertEquals(Databaseload.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void asksForBothStoragePermissionsWithKey100() {
        PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(PermissionConstant.KEY_PERMISSION, request.requestCode);
        // Write is asked for before read.
        assertEquals(java.util.Arrays.asList(STORAGE), java.util.Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void grantedPermissionsAreNotAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void explainedDenialAsksAgainOnAllowAndOffersRetryOnCancel() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (String permission : STORAGE) {
            // With the rationale allowed, a refusal sorts as denied, not denied forever, so the
            // ask-again path runs.
            shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, true);
        }
        PermissionsRequest first = shadowOf(start()).getLastRequestedPermission();

        splash.onRequestPermissionsResult(PermissionConstant.KEY_PERMISSION, STORAGE, DENIED);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explanation).getMessage().toString().startsWith("Application really needs"));
        // Positive on the explanation asks again, giving a new request under the same code.
        click(explanation, DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(PermissionConstant.KEY_PERMISSION, again.requestCode);

        // another request code is not the manager's
        splash.onRequestPermissionsResult(7, STORAGE, DENIED);
        // The explanation is still the latest dialog, so nothing was sorted.
        assertEquals(explanation, ShadowAlertDialog.getLatestAlertDialog());

        splash.onRequestPermissionsResult(PermissionConstant.KEY_PERMISSION, STORAGE, DENIED);
        // Negative ends the ask-again path, and the report that follows shows the retry dialog.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You haven't allowed all permission requested by Fruit and Veg",
                shadowOf(retry).getMessage().toString());
        click(retry, DialogInterface.BUTTON_POSITIVE);
        // The retry dialog's positive button makes a fresh request.
        assertNotSame(again, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void denialForeverShowsNoDialog() {
        start();
        // No rationale is set here, so both refusals sort as denied forever.
        splash.onRequestPermissionsResult(PermissionConstant.KEY_PERMISSION, STORAGE, DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void openApplicationSettingsStartsTheAppsDetailsPage() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).create().get();
        PermissionUtils.openApplicationSettings(activity, "com.example.shop");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package name goes into a package: URI for the app details settings screen.
        assertEquals("package:com.example.shop", settings.getDataString());
    }
}
