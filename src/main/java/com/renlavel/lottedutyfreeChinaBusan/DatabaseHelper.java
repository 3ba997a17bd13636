/*
 * Opens the SQLite file named by NotificationHelper.DB_FILE_NAME and builds five tables: branch,
 * br_msg, br_msg_history, remote_push and msgbox. onCreate drops each table before creating it,
 * and onUpgrade only calls onCreate, so any version increase wipes every stored row.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    Context context;

    /**
     * version goes straight to SQLiteOpenHelper; a value above the file's stored version makes the
     * next open run onUpgrade.
     */
    public DatabaseHelper(Context context, int version) {
        super(context, NotificationHelper.DB_FILE_NAME, null, version);
        this.context = context;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // On a new database these drops do nothing; they matter when onUpgrade reuses onCreate to
        // rebuild every table.
        db.execSQL("DROP TABLE IF EXISTS branch");
        db.execSQL("CREATE TABLE IF NOT EXISTS branch (CD VARCHAR, CN INT, UDT VARCHAR);");
        db.execSQL("DROP TABLE IF EXISTS br_msg");
        db.execSQL("CREATE TABLE IF NOT EXISTS br_msg (CD CHAR, CDNM VARCHAR, POI VARCHAR, MT CHAR, ST CHAR, SCNT NUMERIC, R NUMERIC, DURL VARCHAR, IURL VARCHAR, MSG VARCHAR, MSD VARCHAR, MED VARCHAR, SEX NUMERIC, DDT VARCHAR, TOCD VARCHAR, UDT VARCHAR, VCNT NUMERIC DEFAULT 0, LD DATETIME);");
        db.execSQL("DROP TABLE IF EXISTS br_msg_history");
        db.execSQL("CREATE TABLE IF NOT EXISTS br_msg_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT,  CD CHAR, SD DATETIME, MSG VARCHAR, READ_YN INTEGER , DEL_YN INTEGER);");
        db.execSQL("DROP TABLE IF EXISTS remote_push");
        db.execSQL("CREATE TABLE IF NOT EXISTS remote_push ( _id INTEGER PRIMARY KEY AUTOINCREMENT, SD DATETIME, MSG VARCHAR);");
        db.execSQL("DROP TABLE IF EXISTS msgbox");
        db.execSQL("CREATE TABLE IF NOT EXISTS msgbox ( _id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE VARCHAR NOT NULL , MIDX INT NOT NULL);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades reach here; a lower version goes to SQLiteOpenHelper's onDowngrade, which
        // this class does not override.
        onCreate(db);
    }
}
