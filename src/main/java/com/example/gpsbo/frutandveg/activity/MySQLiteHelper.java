/*
 * Defines the schema of a single item table in fruitsvegtvv.db and creates it the first time the
 * database is opened. When the version number rises, it drops and recreates the table, losing
 * every stored row. FruitvegDataSource uses the column constants for its queries.
 */
package com.example.gpsbo.frutandveg.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Table and column names of the item table
	 */
	public static final String TABLE_GCM_MESSAGE = "tbl_gcm_message";
	/**
	 * The id is the autoincrement primary key and the only non-text column.
	 */
	public static final String COLUMN_ID = "id";
	   public static final String COLUMN_itemimage  = "itemimage" ;
	    public static final String COLUMN_itemname  = "itemname" ;
	    public static final String COLUMN_itemprice  = "itemprice" ;
	    public static final String COLUMN_baseunit  = "baseunit" ;
	    public static final String COLUMN_baseqty  = "baseqty" ;

	private static final String DATABASE_NAME = "fruitsvegtvv.db";
	/**
	 * Raising this makes onUpgrade run on existing installs, which wipes the table.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_GCM_MESSAGE + "(" + COLUMN_ID
			+ " INTEGER primary key autoincrement, " + COLUMN_itemimage + " TEXT,"+ COLUMN_itemname + " TEXT ,"
		
			+ COLUMN_itemprice + " TEXT," +COLUMN_baseunit + " TEXT,"+COLUMN_baseqty + " TEXT);";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file does not exist yet.
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS stops the drop from failing when the table is missing.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GCM_MESSAGE);
		onCreate(db);
	}

}
