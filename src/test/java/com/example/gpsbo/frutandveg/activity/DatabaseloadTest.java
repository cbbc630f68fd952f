package com.example.gpsbo.frutandveg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseloadTest {

    @Before
    public void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A new source on the app's database each time, so it reads what the activity under test
     * stored.
     */
    private static List<FruitsModel> stored() {
        FruitvegDataSource store = new FruitvegDataSource(RuntimeEnvironment.getApplication());
        store.open();
        return store.getDataItems();
    }

    @Test
    public void downloadsFruitsThenVegetablesAndOpensTheBoard() throws Exception {
        ShopServer.start();
        Databaseload load = Robolectric.buildActivity(Databaseload.class).setup().get();
        Intent next = SplashActivityTest.awaitStart(10000);

        assertEquals(Fruits_list.class.getName(), next.getComponent().getClassName());
        assertTrue(load.isFinishing());
        // Nine rows in all: five fruits, Apple at index 0 to Mango at 4, then four vegetables from
        // Potato at 5, so the last progress text counts vegetable item 4.
        assertEquals("Veg Downloading item 4", ((TextView) load.findViewById(R.id.downcount)).getText().toString());
        List<FruitsModel> items = stored();
        assertEquals(9, items.size());
        assertEquals("Apple", items.get(0).getItemname());
        assertEquals("Mango", items.get(4).getItemname());
        assertEquals("Potato", items.get(5).getItemname());
        FruitsModel grapes = items.get(3);
        assertEquals("grapes.png", grapes.getItemimage());
        assertEquals("60", grapes.getItemprice());
        assertEquals("g", grapes.getBaseunit());
        assertEquals("500", grapes.getBaseqty());
    }

    /** Answers the fruit (category 2) and the vegetable queries on the shop's port with the given replies. */
    private static HttpServer shopReplying(String fruits, String vegs) throws Exception {
        ShopServer.stop();
        HttpServer shop = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
        shop.createContext("/categoryitems", exchange -> {
            // Any query ending in category_id=2 gets the fruit reply, every other query the
            // vegetable one.
            String reply = exchange.getRequestURI().getQuery().endsWith("category_id=2") ? fruits : vegs;
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        shop.start();
        return shop;
    }

    @Test
    public void anEmptyListIsPassedOverAndTheBoardStillOpens() throws Exception {
        String one = "{\"items\":[{\"itemimage\":\"a.png\",\"itemname\":\"A\",\"baseqty\":\"1\",\"itemprice\":\"5\",\"baseunit\":\"kg\"}]}";
        String none = "{\"items\":[]}";
        // Two rounds: no fruits and one vegetable, then one fruit and no vegetables; each time the
        // single item A is the first stored row.
        for (String[] replies : new String[][] {{none, one}, {one, none}}) {
            HttpServer shop = shopReplying(replies[0], replies[1]);
            try {
                Robolectric.buildActivity(Databaseload.class).setup();
                Intent next = SplashActivityTest.awaitStart(10000);

                assertEquals(Fruits_list.class.getName(), next.getComponent().getClassName());
                assertEquals("A", stored().get(0).getItemname());
            } finally {
                shop.stop(0);
            }
        }
    }

    @Test
    public void failedFetchStoresNothingAndStays() throws Exception {
        ShopServer.stop();
        // Confirms the fruit URL really fails while nothing listens, before the activity is tried.
        assertThrows(Exception.class, () -> CustomHttpClient.executeHttpGet(AppUtils.Fruit_URL_DATA));
        FruitvegDataSource store = new FruitvegDataSource(RuntimeEnvironment.getApplication());
        store.open();
        // A row saved beforehand, so the empty table at the end shows the failed load also cleared
        // old data.
        store.save("old.png", "Old", "1", "kg", "1");

        Databaseload load = Robolectric.buildActivity(Databaseload.class).setup().get();

        // No activity start within 2 s, and the screen itself is not finishing.
        assertNull(SplashActivityTest.awaitStart(2000));
        assertFalse(load.isFinishing());
        assertTrue(stored().isEmpty());
    }
}
