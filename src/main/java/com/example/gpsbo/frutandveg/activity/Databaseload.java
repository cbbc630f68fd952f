/*
 * Clears the local item store and refills it from two remote JSON lists, fruits first and
 * vegetables second, then replaces itself with the Fruits_list screen. Each list is fetched with a
 * blocking GET on a worker thread. The result goes to a Handler that was built on the main thread,
 * so parsing, saving and the progress text in downcount all happen on the UI thread. The vegetable
 * fetch starts only once the fruit list has been fully saved, and navigation happens only once the
 * vegetable list has been. Storage permissions are requested alongside this through the
 * PermissionManager callbacks, but the download does not wait for the user's answer.
 */
package com.example.gpsbo.frutandveg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Databaseload extends AppCompatActivity implements FullCallback {

    /**
     * Opened in onCreate and shared by both download stages to clear and save rows.
     */
    private FruitvegDataSource fruitvegDataSource;
    /**
     * Progress label; starts empty and then shows the 1-based count of the item last saved.
     */
    private TextView downcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dataload);
        try {
            getSupportActionBar().hide();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        // The permission request is asynchronous; the code below carries on without waiting for
        // the user's answer.
        askRequiredPermissions();

        downcount = findViewById(R.id.downcount);
        downcount.setText("");

        try {
            if (fruitvegDataSource == null) {
                fruitvegDataSource = new FruitvegDataSource(this);
                fruitvegDataSource.open();
            }
        } catch (Exception ew) {
            ew.printStackTrace();
        }

        try {
            // Empties the store so that the rows saved below are the only ones; loadAllDatafruits
            // clears it once more before fetching.
            fruitvegDataSource.deleteall();
        } catch (Exception ew) {
            ew.printStackTrace();
        }
        System.out.println("open activity databaseload=============----");
        loadAllDatafruits();
    }

    /**
     * First stage: clears the store, fetches the fruit list off the UI thread and, once every
     * fruit is saved, chains to loadAllDatavegs.
     */
    private void loadAllDatafruits() {
        System.out.println("open loadAllDatafruits=============----");
        try {
            fruitvegDataSource.deleteall();
        } catch (Exception ew){
            ew.printStackTrace();
        }
        new Thread() {
            // A field initializer, so it runs while new Thread() is evaluated on the UI thread;
            // the no-argument Handler binds to that thread's looper, which is what lets
            // handleMessage update downcount and the data source.
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 2) {
                        // Reads the thread's res field, not the message bundle. An empty res, from
                        // a failed GET or an empty body, ends here: no items are saved and the
                        // vegetable stage never starts.
                        if (res != null && !res.equals("")) {

                            try {
                                JSONObject json = new JSONObject(res);
                                JSONArray jar = json.getJSONArray("items");

                                // Expects an object with an "items" array whose entries have five
                                // string fields. A missing field throws JSONException, which stops
                                // the loop, keeps the items saved so far and leaves the next stage
                                // unstarted.
                                for (int ik = 0; ik < jar.length(); ik++) {
                                    JSONObject item = jar.getJSONObject(ik);
                                    String itemimage = item.getString("itemimage");
                                    String itemname = item.getString("itemname");
                                    String baseqty = item.getString("baseqty");
                                    String itemprice = item.getString("itemprice");
                                    String baseunit = item.getString("baseunit");

                                    fruitvegDataSource.save(itemimage, itemname, itemprice, baseunit, baseqty);

                                    // ik is zero-based, so for 3 items the label reads 1, 2, 3,
                                    // and the last pass (diffcount 3 == length 3) starts the
                                    // vegetable stage.
                                    int diffcount = ik + 1;
                                        downcount.setText("Fruits Downloading item "+diffcount);


                                    if (diffcount == jar.length()) {
                                        System.out.println("fruits endd=================" + diffcount);

                                        loadAllDatavegs();
                                    }
                                }
                                // With zero items the loop body never runs, so this starts the
                                // next stage directly.
                                if (jar.length() == 0) {
                                    loadAllDatavegs();
                                }
                            } catch (JSONException ec) {
                                ec.printStackTrace();
                            }
                        }
                    }
                }
            };

            // Written by run() on the worker thread before sendMessage and read by handleMessage
            // after it.
            String res = "";

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 2;
                try {
                    // Blocking network call, which is why it runs on this worker thread.
                    res = CustomHttpClient.executeHttpGet(AppUtils.Fruit_URL_DATA);
                    Bundle bundle = new Bundle();
                    bundle.putString("text", res);
                    message.setData(bundle);
                } catch (Exception ew) {
                    res = "";
                    Bundle bundle = new Bundle();
                    bundle.putString("text", res);
                    message.setData(bundle);
                    ew.printStackTrace();
                }

                // Sent in both the success and the failure case, so handleMessage runs once per
                // fetch.
                handler.sendMessage(message);
            }
        }.start();
    }


    /**
     * Second stage: the same fetch, parse and save flow on the vegetable URL, but instead of
     * chaining it closes this screen and opens Fruits_list once the last item is saved, or at once
     * when the list is empty.
     */
    private void loadAllDatavegs() {
        System.out.println("open loadAllDatavegs=============----");
        new Thread() {
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 2) {
                        if (res != null && !res.equals("")) {

                            try {
                                JSONObject json = new JSONObject(res);
                                JSONArray jar = json.getJSONArray("items");

                                for (int ik = 0; ik < jar.length(); ik++) {
                                    JSONObject item = jar.getJSONObject(ik);
                                    String itemimage = item.getString("itemimage");
                                    String itemname = item.getString("itemname");
                                    String baseqty = item.getString("baseqty");
                                    String itemprice = item.getString("itemprice");
                                    String baseunit = item.getString("baseunit");

                                    fruitvegDataSource.save(itemimage, itemname, itemprice, baseunit, baseqty);

                                    int diffcount = ik + 1;
                                    downcount.setText("Veg Downloading item "+diffcount);

                                    if (diffcount == jar.length()) {
                                        System.out.println("vegs endd=================" + diffcount);

                                        // finish() only marks this activity to close;
                                        // startActivity below still runs, so Fruits_list opens
                                        // with this loader screen gone from the back stack.
                                        finish();
                                        Intent information = new Intent(Databaseload.this, Fruits_list.class);
                                        startActivity(information);
                                    }
                                }
                                if (jar.length() == 0) {
                                    finish();
                                    startActivity(new Intent(Databaseload.this, Fruits_list.class));
                                }
                            } catch (JSONException ec) {
                                ec.printStackTrace();
                            }
                        }
                    }
                }
            };

            String res = "";

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 2;
                try {
                    res = CustomHttpClient.executeHttpGet(AppUtils.Vegatable_URL_DATA);
                    Bundle bundle = new Bundle();
                    bundle.putString("text", res);
                    message.setData(bundle);
                } catch (Exception ew) {
                    res = "";
                    Bundle bundle = new Bundle();
                    bundle.putString("text", res);
                    message.setData(bundle);
                    ew.printStackTrace();
                }

                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Returns early when both storage permissions are already granted, or below Android M where
     * they are granted at install time; otherwise asks for both, routing the rationale prompt to
     * showDialog and the outcome to result().
     */
    private void askRequiredPermissions() {
        if (!PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE)) {
        } else {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ArrayList<PermissionEnum> permissions = new ArrayList<>();
        permissions.add(PermissionEnum.WRITE_EXTERNAL_STORAGE);
        permissions.add(PermissionEnum.READ_EXTERNAL_STORAGE);
        PermissionManager.with(this)
                .permissions(permissions)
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's answer to PermissionManager, which was given this activity as its
        // callback in askRequiredPermissions.
        PermissionManager.handleResult(requestCode, permissions, grantResults);
        if (PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE)) {
            }
        }
    }

    /**
     * Asks whether to show the permission prompt again and reports the choice through response:
     * true for ALLOW, false for CANCEL.
     */
    private void showDialog(final AskagainCallback.UserResponse response) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Request")
                .setMessage("Application really needs this permission to run all function properly, Allow this permission?")
                .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        response.result(true);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        response.result(false);
                    }
                }).show();
    }

    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                       ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {
        // A dialog appears only when this round asked for something and at least one permission
        // was denied; ALLOW runs askRequiredPermissions again, so the user can be asked
        // repeatedly.
        final boolean asked = !permissionsAsked.isEmpty();
        boolean denied = !permissionsDenied.isEmpty();
        if (asked && denied) {
            String message = "You haven't allowed all permission requested by " + getString(R.string.app_name);
            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage(message)
                    .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // handle allow click here
                            askRequiredPermissions();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
