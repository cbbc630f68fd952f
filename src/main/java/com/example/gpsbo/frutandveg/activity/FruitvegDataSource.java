/*
 * Stores and reads item rows (image, name, price, base unit, base quantity) in one SQLite table.
 * open() gets a writable database from MySQLiteHelper, and save, deleteall, deletemsg and
 * getDataItems then act on that table until close() releases the helper. getDataItems walks a
 * cursor and builds each FruitsModel through cursorToItem.
 */
package com.example.gpsbo.frutandveg.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FruitvegDataSource {

	/**
	 * Null until open() runs, and every table method uses it, so open() must be called before any
	 * of them.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private static final String tag = "FruitvegDataSource";
	/**
	 * This order must match the indexes 0 to 5 read in cursorToItem.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_itemimage, MySQLiteHelper.COLUMN_itemname,
			MySQLiteHelper.COLUMN_itemprice, MySQLiteHelper.COLUMN_baseunit,MySQLiteHelper.COLUMN_baseqty };

	public FruitvegDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		dbHelper.onOpen(database);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * To close the database
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * To save an item in to the database
	 */
	public void save(String itemimage, String itemname, String itemprice, String baseunit, String baseqty) {
		Log.e("GCMDATA SOURCE", "in save()");
		ContentValues values = new ContentValues();
		// Every value, price and quantity included, is stored as the string it is passed.
		values.put(MySQLiteHelper.COLUMN_itemimage, itemimage);
		values.put(MySQLiteHelper.COLUMN_itemname, itemname);
		values.put(MySQLiteHelper.COLUMN_itemprice, itemprice);
		values.put(MySQLiteHelper.COLUMN_baseunit, baseunit);
		values.put(MySQLiteHelper.COLUMN_baseqty, baseqty);
		database.insert(MySQLiteHelper.TABLE_GCM_MESSAGE, null, values);

	}
	public void deleteall()
	{
		// A null where clause removes every row in the table.
		database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, null, null);
	}
	/**
	 * To delete the particular row from database
	 * 
	 * @param id
	 */
	public void deletemsg(int id) {

		Log.i(tag, "delete:message:" + id);
		// The id is an int joined into the clause, so 7 matches only the row whose id column is 7.
		// Matching no row is not an error.
		database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE,
				MySQLiteHelper.COLUMN_ID + "=" + id, null);
	}

	/**
	 * To get all the items from database
	 * 
	 * @return items
	 */
	public List<FruitsModel> getDataItems() {

		List<FruitsModel> items = new ArrayList<FruitsModel>();

		// Rows come back in ascending id order, and the limit string caps the result at 10000
		// rows.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_GCM_MESSAGE,
				allColumns, null, null, null, null, MySQLiteHelper.COLUMN_ID
						+ " ASC", "10000");

		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			FruitsModel item = cursorToItem(cursor);
			items.add(item);
			cursor.moveToNext();
		}

		cursor.close();
		return items;
	}

	/**
	 * Converts the current cursor row in to a FruitsModel
	 * 
	 * @param cursor
	 * @return
	 */
	private FruitsModel cursorToItem(Cursor cursor) {

		FruitsModel item = new FruitsModel();
		item.setId(cursor.getInt(0));
		item.setItemimage(cursor.getString(1));
		item.setItemname(cursor.getString(2));
		item.setItemprice(cursor.getString(3));
		item.setBaseunit(cursor.getString(4));
		item.setBaseqty(cursor.getString(5));
		return item;
	}

}
