/*
 * Forwards SQLiteOpenHelper's create and upgrade hooks to the adapter that built it. It uses the
 * database name and version the adapter passes in, and the default cursor factory.
 */
package com.drataro.sdk.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLiteOpenHelper that {@link EDBAdapter} opens; creating and upgrading are left to the
 * adapter.
 */
public class EDBOpenHelper extends SQLiteOpenHelper {
	private final EDBAdapter mAdapter;

	public EDBOpenHelper(Context context, String name, int version, EDBAdapter adapter) {
		super(context, name, null, version);
		// Kept for the two hooks, which the platform calls when the database is first opened or
		// its version changes.
		mAdapter = adapter;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mAdapter.onDBCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mAdapter.onDBUpgrade(db, oldVersion, newVersion);
	}
}
