package com.torranor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local cart: one row per product in the table "cart" of the database "cart.db", every column
 * text, rows in the order they were added.
 */
public class appDao extends SQLiteOpenHelper {
	private static final String TABLE = "cart";
	private static final String[] COLUMNS = {"tid", "did", "pic", "title", "oprice", "bprice", "addtime",
			"amount", "tsn", "source", "protype", "promo"};

	public appDao(Context context) {
		super(context, "cart.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (" + TextUtils.join(" text, ", COLUMNS) + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Every row, each a map of the twelve columns to their text. */
	public List<Map<String, Object>> getCartRecord() {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null)) {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<>();
				for (int i = 0; i < COLUMNS.length; i++) {
					row.put(COLUMNS[i], cursor.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The number of rows; with a did, the rows of that product. */
	public int getCartNumber(String did) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE,
				did == null ? null : "did=?", did == null ? null : new String[]{did});
	}

	/** Adds a row from the values in column order: tid, did, pic, title, oprice, bprice, addtime, amount, tsn, source, protype, promo. */
	public void insertToMyCart(String[] values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], values[i]);
		}
		getWritableDatabase().insert(TABLE, null, row);
	}

	public boolean hasAddInCART(String did) {
		return getCartNumber(did) > 0;
	}

	/** Runs "update cart set <set> where <where>" with the caller's SQL pieces. */
	public void updateCart(String set, String where) {
		getWritableDatabase().execSQL("update " + TABLE + " set " + set + " where " + where);
	}

	public void deleteRowInCart(String did) {
		getWritableDatabase().delete(TABLE, "did=?", new String[]{did});
	}

	public void deleteAllCart() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	/** Clears the local data kept for the logged-in user at logout: the cart. */
	public void deleteDatabase() {
		deleteAllCart();
	}
}
