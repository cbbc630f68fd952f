/*
 * Carries one row of the item table between the data source and the screens: an int id and five
 * strings for image file name, name, price, base unit and base quantity. Every field starts null,
 * or 0 for the id, until its setter runs.
 */
package com.example.gpsbo.frutandveg.activity;

/**
 * One stored item of the price board, as FruitvegDataSource reads it back.
 */
public class FruitsModel {

    private int id;
    private String itemimage;
    private String itemname;
    /**
     * Price and quantity stay as the stored text, e.g. "60" and "500", not numbers.
     */
    private String itemprice;
    private String baseunit;
    private String baseqty;

    public void setId(int id) {
        this.id = id;
    }

    public String getItemimage() {
        return itemimage;
    }

    public void setItemimage(String itemimage) {
        this.itemimage = itemimage;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemprice() {
        return itemprice;
    }

    public void setItemprice(String itemprice) {
        this.itemprice = itemprice;
    }

    public String getBaseunit() {
        return baseunit;
    }

    public void setBaseunit(String baseunit) {
        this.baseunit = baseunit;
    }

    public String getBaseqty() {
        return baseqty;
    }

    public void setBaseqty(String baseqty) {
        this.baseqty = baseqty;
    }
}
