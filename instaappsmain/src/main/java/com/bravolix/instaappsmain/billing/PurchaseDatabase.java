package com.bravolix.instaappsmain.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The products bought in-app, kept on the device. */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	private static final String PURCHASED_PRODUCT_ID_COL = "_id";

	private final SQLiteDatabase mDb;
	private final DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/** Records a bought product; buying it again changes nothing. */
	public void updatePurchase(Purchase purchase) {
		ContentValues values = new ContentValues();
		values.put(PURCHASED_PRODUCT_ID_COL, purchase.getSku());
		mDb.insertWithOnConflict(PURCHASED_ITEMS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** Every bought product; column 0 is its product id. */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] { PURCHASED_PRODUCT_ID_COL }, null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " (" + PURCHASED_PRODUCT_ID_COL
					+ " TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
