/*
 * Checks the item store on its own: saved rows come back in id order with all five fields,
 * deletemsg removes one row by id and deleteall empties the table.
 */
package com.example.gpsbo.frutandveg.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FruitvegDataSourceTest {

    @Test
    public void savesReadsInIdOrderAndDeletes() {
        FruitvegDataSource store = new FruitvegDataSource(RuntimeEnvironment.getApplication());
        store.open();
        store.save("apple.png", "Apple", "120", "kg", "1");
        store.save("banana.png", "Banana", "40", "pcs", "12");
        store.save("potato.png", "Potato", "30", "kg", "1");

        List<FruitsModel> items = store.getDataItems();
        assertEquals(3, items.size());
        FruitsModel banana = items.get(1);
        assertEquals("banana.png", banana.getItemimage());
        assertEquals("Banana", banana.getItemname());
        assertEquals("40", banana.getItemprice());
        assertEquals("pcs", banana.getBaseunit());
        assertEquals("12", banana.getBaseqty());
        assertEquals("Potato", items.get(2).getItemname());

        // Id 2 is the second save, Banana, since the ids of this fresh table count up from 1, as
        // the remaining Apple and Potato show.
        store.deletemsg(2);
        items = store.getDataItems();
        assertEquals(2, items.size());
        assertEquals("Apple", items.get(0).getItemname());
        assertEquals("Potato", items.get(1).getItemname());

        store.deleteall();
        assertEquals(0, store.getDataItems().size());
    }
}
