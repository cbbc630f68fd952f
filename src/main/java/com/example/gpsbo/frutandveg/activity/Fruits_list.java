/*
 * Shows the stored items six at a time in a fixed grid of six cells, each with an image, name,
 * price and unit label. It moves to the next six every 8 seconds and wraps back to the first page
 * after the last. All items are read once from FruitvegDataSource in onCreate; loadAllData then
 * fills the cells for one index range and posts itself again through a Handler with the following
 * range. Images come from a folder on external storage when a file with the item's image name is
 * there; otherwise Picasso shows the remote image and a DownloadImageTask saves a JPEG copy into
 * that folder for later pages. onDestroy and onBackPressed remove the pending page change.
 */
package com.example.gpsbo.frutandveg.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Fruits_list extends AppCompatActivity {

    /**
     * The six cells: the fields ending in 1 to 6 hold the views of one cell each, filled in the
     * order of the page's indices.
     */
    private ImageView fruitsImage1;
    private TextView friutsName1;
    private TextView fruitsPrice1;

    private ImageView fruitsImage2;
    private TextView friutsName2;
    private TextView fruitsPrice2;

    private ImageView fruitsImage3;
    private TextView friutsName3;
    private TextView fruitsPrice3;

    private ImageView fruitsImage4;
    private TextView friutsName4;
    private TextView fruitsPrice4;

    private ImageView fruitsImage5;
    private TextView friutsName5;
    private TextView fruitsPrice5;

    private ImageView fruitsImage6;
    private TextView friutsName6;
    private TextView fruitsPrice6;

    private TextView fruitsUnit1;
    private TextView fruitsUnit2;
    private TextView fruitsUnit3;
    private TextView fruitsUnit4;
    private TextView fruitsUnit5;
    private TextView fruitsUnit6;

    /**
     * Snapshot of the stored rows taken once in onCreate; rows saved later are not picked up by
     * the paging.
     */
    private List<FruitsModel> allFruits = new ArrayList<>();
    /**
     * Created on the UI thread, so the paging runnable runs there and may update the views.
     */
    private Handler handler = new Handler();
    private FruitvegDataSource fruitvegDataSource;
    /**
     * Holds only the most recently posted page change. Each loadAllData call replaces it, and each
     * run posts exactly one successor, so at most one is pending for onDestroy and onBackPressed
     * to remove.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruits_linlay);

        try {
            getSupportActionBar().hide();
        } catch (Exception ec){
            ec.printStackTrace();
        }

        fruitsImage1 = findViewById(R.id.fruitsImage1);
        friutsName1 = findViewById(R.id.friutsName1);
        fruitsPrice1 = findViewById(R.id.fruitsPrice1);
        fruitsUnit1 = findViewById(R.id.fruitsUnit1);

        fruitsImage2 = findViewById(R.id.fruitsImage2);
        friutsName2 = findViewById(R.id.friutsName2);
        fruitsPrice2 = findViewById(R.id.fruitsPrice2);
        fruitsUnit2 = findViewById(R.id.fruitsUnit2);

        fruitsImage3 = findViewById(R.id.fruitsImage3);
        friutsName3 = findViewById(R.id.friutsName3);
        fruitsPrice3 = findViewById(R.id.fruitsPrice3);
        fruitsUnit3 = findViewById(R.id.fruitsUnit3);

        fruitsImage4 = findViewById(R.id.fruitsImage4);
        friutsName4 = findViewById(R.id.friutsName4);
        fruitsPrice4 = findViewById(R.id.fruitsPrice4);
        fruitsUnit4 = findViewById(R.id.fruitsUnit4);

        fruitsImage5 = findViewById(R.id.fruitsImage5);
        friutsName5 = findViewById(R.id.friutsName5);
        fruitsPrice5 = findViewById(R.id.fruitsPrice5);
        fruitsUnit5 = findViewById(R.id.fruitsUnit5);

        fruitsImage6 = findViewById(R.id.fruitsImage6);
        friutsName6 = findViewById(R.id.friutsName6);
        fruitsPrice6 = findViewById(R.id.fruitsPrice6);
        fruitsUnit6 = findViewById(R.id.fruitsUnit6);

        allFruits.clear();
        try {
            if (fruitvegDataSource == null){
                fruitvegDataSource = new FruitvegDataSource(this);
                fruitvegDataSource.open();
            }
        } catch (Exception ew){
            ew.printStackTrace();
        }

        // Replaces the list with every stored row; its size decides how many pages the cycle has.
        allFruits = fruitvegDataSource.getDataItems();
        System.out.println("allFruits=================="+allFruits.size());
        // First page: indices 0 to 5 inclusive.
        loadAllData(0 ,5);
    }

    /**
     * Fills the six cells with items start to start+5 and schedules the next page; end is start+5
     * in every call. For 14 items the pages are (0,5), (6,11) and (12,17). The last one shows
     * items 12 and 13 in the first two cells and leaves four empty, and because 17 >= 13 the
     * following call returns to (0,5). With no items every page is empty and (0,5) is redrawn
     * every 8 seconds.
     */
    private void loadAllData(int start, int end){
        boolean hasNextPage = true;
        // empty every cell first, so that a short last page shows no items of the page before
        for (TextView cell : new TextView[]{friutsName1, fruitsPrice1, fruitsUnit1, friutsName2, fruitsPrice2, fruitsUnit2,
                friutsName3, fruitsPrice3, fruitsUnit3, friutsName4, fruitsPrice4, fruitsUnit4,
                friutsName5, fruitsPrice5, fruitsUnit5, friutsName6, fruitsPrice6, fruitsUnit6}) {
            cell.setText("");
        }
        for (ImageView cell : new ImageView[]{fruitsImage1, fruitsImage2, fruitsImage3, fruitsImage4, fruitsImage5, fruitsImage6}) {
            // Cancels a Picasso load still running for this cell from an earlier page, so a late
            // remote image cannot land on a cell that now shows a different item.
            Picasso.with(this).cancelRequest(cell);
            cell.setImageDrawable(null);
        }
        // Walks from index 0 on each call and compares each index with the six slot positions, so
        // index start goes to cell 1, start+1 to cell 2 and so on.
        for (int i = 0; i < allFruits.size(); i++){
            FruitsModel dataModel = allFruits.get(i);
            if (start == i){
                String itemimage = dataModel.getItemimage();
                // A file with exactly this name in the download folder is decoded from disk. If
                // storage is not mounted the list is empty and the remote path is taken.
                if (listValidFiles(itemimage).size() > 0){
                    Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages/" + itemimage);
                    fruitsImage1.setImageBitmap(myBitmap);
                } else {
                    System.out.println("img not found else............");
                    // Picasso fills the cell from the server now; the task below fetches the same
                    // URL separately to keep a local copy for the next time this item comes round.
                    Picasso.with(this)
                            .load((AppUtils.IMAGE_PATH + itemimage))
                            .into(fruitsImage1);

                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    // On Honeycomb and later plain execute() runs tasks one after another, so the
                    // thread-pool executor lets the downloads for several cells run in parallel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.IMAGE_PATH + itemimage);
                    } else {
                        downloadImageTask.execute(AppUtils.IMAGE_PATH + itemimage);
                    }
                }
                friutsName1.setText(dataModel.getItemname());
                // A price of 40 reads "₹  40"; the unit label joins baseunit and baseqty, so "kg"
                // and "1" give "kg / 1".
                fruitsPrice1.setText("₹  " + dataModel.getItemprice());
                fruitsUnit1.setText(dataModel.getBaseunit() + " / " + dataModel.getBaseqty());
            }
            if (start + 1 == i){
                String itemimage = dataModel.getItemimage();
                if (listValidFiles(itemimage).size() > 0){
                    Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages/" + itemimage);
                    fruitsImage2.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(this)
                            .load((AppUtils.IMAGE_PATH + itemimage))
                            .into(fruitsImage2);

                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.IMAGE_PATH + itemimage);
                    } else {
                        downloadImageTask.execute(AppUtils.IMAGE_PATH + itemimage);
                    }
                }
                friutsName2.setText(dataModel.getItemname());
                fruitsPrice2.setText("₹  " + dataModel.getItemprice());
                fruitsUnit2.setText(dataModel.getBaseunit() + " / " + dataModel.getBaseqty());
            }

            if (start + 2 == i){
                String itemimage = dataModel.getItemimage();
                if (listValidFiles(itemimage).size() > 0){
                    Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages/" + itemimage);
                    fruitsImage3.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(this)
                            .load((AppUtils.IMAGE_PATH + itemimage))
                            .into(fruitsImage3);

                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.IMAGE_PATH + itemimage);
                    } else {
                        downloadImageTask.execute(AppUtils.IMAGE_PATH + itemimage);
                    }
                }
                friutsName3.setText(dataModel.getItemname());
                fruitsPrice3.setText("₹  " + dataModel.getItemprice());
                fruitsUnit3.setText(dataModel.getBaseunit() + " / " + dataModel.getBaseqty());
            }

            if (start + 3 == i){
                String itemimage = dataModel.getItemimage();
                if (listValidFiles(itemimage).size() > 0){
                    Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages/" + itemimage);
                    fruitsImage4.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(this)
                            .load((AppUtils.IMAGE_PATH + itemimage))
                            .into(fruitsImage4);

                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.IMAGE_PATH + itemimage);
                    } else {
                        downloadImageTask.execute(AppUtils.IMAGE_PATH + itemimage);
                    }
                }
                friutsName4.setText(dataModel.getItemname());
                fruitsPrice4.setText("₹  " + dataModel.getItemprice());
                fruitsUnit4.setText(dataModel.getBaseunit() + " / " + dataModel.getBaseqty());
            }

            if (start + 4 == i){
                String itemimage = dataModel.getItemimage();
                if (listValidFiles(itemimage).size() > 0){
                    Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages/" + itemimage);
                    fruitsImage5.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(this)
                            .load((AppUtils.IMAGE_PATH + itemimage))
                            .into(fruitsImage5);

                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.IMAGE_PATH + itemimage);
                    } else {
                        downloadImageTask.execute(AppUtils.IMAGE_PATH + itemimage);
                    }
                }
                friutsName5.setText(dataModel.getItemname());
                fruitsPrice5.setText("₹  " + dataModel.getItemprice());
                fruitsUnit5.setText(dataModel.getBaseunit() + " / " + dataModel.getBaseqty());
            }

            if (start + 5 == i){
                String itemimage = dataModel.getItemimage();
                if (listValidFiles(itemimage).size() > 0){
                    Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages/" + itemimage);
                    fruitsImage6.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(this)
                            .load((AppUtils.IMAGE_PATH + itemimage))
                            .into(fruitsImage6);

                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.IMAGE_PATH + itemimage);
                    } else {
                        downloadImageTask.execute(AppUtils.IMAGE_PATH + itemimage);
                    }
                }
                friutsName6.setText(dataModel.getItemname());
                fruitsPrice6.setText("₹  " + dataModel.getItemprice());
                fruitsUnit6.setText(dataModel.getBaseunit() + " / " + dataModel.getBaseqty());
            }
            // Stops once past the page: with end 5 the loop exits at i = 6, so later indices are
            // never visited.
            if (i > end){
                System.out.println("breakkkkkkkkkkk=========");
                break;
            }
        }
        // No next page once end reaches the last index; for 12 items end 11 >= 11 ends the cycle,
        // and the next call restarts at (0,5).
        if (end >= allFruits.size() - 1){
            hasNextPage = false;
        }
        // Copied to a final local because the anonymous Runnable can only capture effectively
        // final variables.
        final boolean finalHasNextPage = hasNextPage;
        // show the next page of six items after a delay, or start over from the first page
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (finalHasNextPage){
                        // Both bounds move by 6, so end stays start+5.
                        loadAllData(start + 6, end + 6);
                    } else {
                        loadAllData(0, 5);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // 8000 ms between pages.
        handler.postDelayed(runnable, 8000);
    }

    /**
     * Returns a list holding filename if a file with that exact name is in
     * /FruitVeg/DownloadImages on external storage, else an empty list. The folders are created
     * one level at a time first, since mkdir makes only the last one. The filter adds matches to
     * fileList itself and returns false for every name, so the result comes from fileList, not
     * from the array that list() returns.
     */
    private List<String> listValidFiles(final String filename) {
        List<String> fileList = new ArrayList<>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/FruitVeg");
            sdDir.mkdir();

            sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages");
            sdDir.mkdir();

            sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages");
            sdDir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    if (name.equals(filename)) {
                        fileList.add(name);
                    }
                    return false;
                }
            });
        }
        return fileList;
    }

    /**
     * Downloads one image off the UI thread and saves it as a JPEG in the download folder; bm and
     * imageName carry the results from doInBackground to onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, String> {

        Bitmap bm = null;
        String imageName = "";

        @Override
        protected String doInBackground(String... args) {
            String imageUrl = args[0];
            // Keeps everything from the last slash on, including the slash: a URL ending in /x.jpg
            // gives /x.jpg, used as the file name under the download folder.
            imageName = imageUrl.substring(imageUrl.lastIndexOf("/"));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // Any failure leaves bm null, and onPostExecute then writes nothing.
                bm = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute reads bm rather than this return value.
            return "";
        }

        @Override
        protected void onPostExecute(String file_path) {
            if (bm == null) {
                return;
            }

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/FruitVeg");
                sdDir.mkdir();

                sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/FruitVeg" + "/DownloadImages");
                sdDir.mkdir();

                File file = new File(new File(Environment.getExternalStorageDirectory().toString() + "/FruitVeg/DownloadImages"), imageName);
                // An existing copy is replaced by the new download.
                if (file.exists()) {
                    file.delete();
                }

                try (FileOutputStream out = new FileOutputStream(file)) {

                    // onPostExecute already runs on the UI thread, and runOnUiThread runs its
                    // action at once in that case, so compress writes the whole JPEG at quality 90
                    // before flush and the automatic close of out.
                    Fruits_list.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                    });
                    out.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the paging loop so no page change runs after the activity is gone.
        handler.removeCallbacks(runnable);
        fruitvegDataSource.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Removes the pending page change as the screen is left.
            handler.removeCallbacks(runnable);
            System.out.println("activity backkkkkkkkk----------");
        } catch (Exception ec){
        }
    }
}
