package com.example.gpsbo.frutandveg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class Fruits_listTest {

    private FruitvegDataSource store;
    private Fruits_list board;

    @Before
    public void openStore() {
        store = new FruitvegDataSource(RuntimeEnvironment.getApplication());
        store.open();
    }

    /**
     * Finds a cell by resource name, e.g. fruitsPrice plus 3 gives fruitsPrice3.
     */
    private String cell(String prefix, int n) {
        int id = board.getResources().getIdentifier(prefix + n, "id", board.getPackageName());
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    private ImageView picture(int n) {
        return board.findViewById(board.getResources().getIdentifier("fruitsImage" + n, "id", board.getPackageName()));
    }

    /**
     * Advances the paused main looper by 8 s and runs what falls due, which is one page turn.
     */
    private static void turn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    @Test
    public void showsSixItemsAPageTurnsEvery8sStartsOverAndStopsAfterBack() {
        for (int i = 1; i <= 9; i++) {
            // Item i costs 10 times i per kg for quantity i, e.g. Item 3 shows price 30 and unit
            // kg / 3.
            store.save("item" + i + ".png", "Item " + i, String.valueOf(10 * i), "kg", String.valueOf(i));
        }
        board = Robolectric.buildActivity(Fruits_list.class).setup().get();
        for (int n = 1; n <= 6; n++) {
            assertEquals("Item " + n, cell("friutsName", n));
        }
        assertEquals("₹  30", cell("fruitsPrice", 3));
        assertEquals("kg / 3", cell("fruitsUnit", 3));

        // Nine items give two pages: 1 to 6, then 7 to 9 in cells 1 to 3, with cells 4 to 6 blank
        // and without a picture.
        turn();
        assertEquals("Item 7", cell("friutsName", 1));
        assertEquals("Item 9", cell("friutsName", 3));
        assertEquals("₹  90", cell("fruitsPrice", 3));
        assertEquals("", cell("friutsName", 4));
        assertEquals("", cell("fruitsPrice", 4));
        assertNull(picture(4).getDrawable());

        // The third page is the first again.
        turn();
        assertEquals("Item 1", cell("friutsName", 1));
        assertEquals("Item 6", cell("friutsName", 6));

        board.onBackPressed();
        // Had turning gone on, this would show Item 7.
        turn();
        assertEquals("Item 1", cell("friutsName", 1));
    }

    @Test
    public void aFullLastPageStartsOverAndLeavingTheBoardStopsTheTurning() {
        // Twelve items fill exactly two pages, so the turn after Item 12's page goes back to Item
        // 1 with no blank page between.
        for (int i = 1; i <= 12; i++) {
            store.save("item" + i + ".png", "Item " + i, String.valueOf(10 * i), "kg", String.valueOf(i));
        }
        ActivityController<Fruits_list> controller = Robolectric.buildActivity(Fruits_list.class).setup();
        board = controller.get();
        turn();
        assertEquals("Item 7", cell("friutsName", 1));
        assertEquals("Item 12", cell("friutsName", 6));

        turn();
        assertEquals("Item 1", cell("friutsName", 1));

        controller.pause().stop().destroy();
        // Destroyed, the board keeps page one through a further 8 s.
        turn();
        assertEquals("Item 1", cell("friutsName", 1));
    }

    @Test
    public void savedPictureIsShownFromStorageAndAMissingOneIsFetchedAndSaved() throws Exception {
        ShopServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saved = new File(Environment.getExternalStorageDirectory(), "FruitVeg/DownloadImages");
        // The directory must not exist yet, or mkdirs returns false.
        assertTrue(saved.mkdirs());
        // a name the shop does not hold: only storage can show it
        Files.copy(Paths.get("stubs/pictures/apple.png"), new File(saved, "kept.png").toPath());
        store.save("kept.png", "Kept", "1", "kg", "1");
        // carrot.png is not in storage, so the board must fetch it and write it there.
        store.save("carrot.png", "Carrot", "50", "kg", "1");

        board = Robolectric.buildActivity(Fruits_list.class).setup().get();
        assertNotNull(picture(1).getDrawable());

        File fetched = new File(saved, "carrot.png");
        // Up to 100 rounds of 100 ms, about 10 s, until the file is written and the picture set.
        for (int i = 0; i < 100 && (!fetched.exists() || picture(2).getDrawable() == null); i++) {
            Thread.sleep(100);
            // Picasso's dispatcher waits on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(fetched.length() > 0);
        assertNotNull(picture(2).getDrawable());
    }
}
