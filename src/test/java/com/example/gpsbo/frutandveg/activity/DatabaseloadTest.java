package com.example.gpsbo.frutandveg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseloadTest {

    @Before
    public void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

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

    @Test
    public void failedFetchStoresNothingAndStays() throws Exception {
        ShopServer.stop();
        FruitvegDataSource store = new FruitvegDataSource(RuntimeEnvironment.getApplication());
        store.open();
        store.save("old.png", "Old", "1", "kg", "1");

        Databaseload load = Robolectric.buildActivity(Databaseload.class).setup().get();

        assertNull(SplashActivityTest.awaitStart(2000));
        assertFalse(load.isFinishing());
        assertTrue(stored().isEmpty());
    }
}
