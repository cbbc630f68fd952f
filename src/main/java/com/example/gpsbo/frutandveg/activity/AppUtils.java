/*
 * Holds the server base address and the endpoints built from it; the fruit and vegetable item
 * queries differ only in their category id.
 */
package com.example.gpsbo.frutandveg.activity;

public class AppUtils {
    public static String BASE_URL = "http://shop-server.example:";
    public static String IMAGE_PATH = BASE_URL + "8083/FarmerSon/";

    public static final String Fruit_URL_DATA = BASE_URL + "8082/categoryitems?status=open&company_id=1&category_id=2";
    public static final String Vegatable_URL_DATA = BASE_URL + "8082/categoryitems?status=open&company_id=1&category_id=1";

}
