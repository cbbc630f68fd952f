package com.example.gpsbo.frutandveg.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import shop.ShopServer;

/**
 * Starts the app here, where Robolectric is Android's host: does the host's part and no more.
 * It starts the shop stand-in, mounts external storage, opens the launcher activity, answers the
 * storage permission request as a user who allows it, starts each activity that the app starts,
 * and prints what each screen shows. Not a test: run it with mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        ShopServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        System.out.println("Splash: " + text(splash.findViewById(android.R.id.content)));
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(PermissionConstant.KEY_PERMISSION, asked, granted);
        System.out.println("Permission: allowed " + String.join(", ", asked));

        Activity databaseload = start(nextStart(null));
        Activity board = start(nextStart(databaseload.findViewById(R.id.downcount)));
        for (String page : new String[] {"first page", "after 8 s", "after 16 s"}) {
            printBoard(board, page);
        }
        ShopServer.stop();
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app's next start of one of its activities, printing what progress shows. */
    private Intent nextStart(TextView progress) throws InterruptedException {
        String shown = "";
        while (true) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // the permission request's intent names no component: the host answers it above
            if (next != null && next.getComponent() != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (progress != null && !progress.getText().toString().equals(shown)) {
                shown = progress.getText().toString();
                System.out.println("Databaseload: " + shown);
            }
            Thread.sleep(20);
        }
    }

    private void printBoard(Activity board, String when) throws InterruptedException {
        // let Picasso's fetches land: its dispatcher waits on the looper's clock, so 1 s of the
        // page's 8 s passes in small steps, then the other 7 s before the next page
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Fruits_list, " + when + ":");
        String[] prefixes = {"friutsName", "fruitsPrice", "fruitsUnit"};
        for (int n = 1; n <= 6; n++) {
            StringBuilder cell = new StringBuilder("  " + n + ":");
            for (String prefix : prefixes) {
                TextView view = board.findViewById(app.getResources().getIdentifier(prefix + n, "id", app.getPackageName()));
                cell.append(" | ").append(view.getText());
            }
            ImageView image = board.findViewById(app.getResources().getIdentifier("fruitsImage" + n, "id", app.getPackageName()));
            cell.append(" | picture ").append(image.getDrawable() != null ? "shown" : "none");
            System.out.println(cell);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    private static String text(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(text(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
