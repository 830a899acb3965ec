/*
 * Opens the SQLite file tassistive_db at schema version 1 and, when it is first created, makes
 * table tassistive with auto-numbered ids and a package-name text column. onUpgrade does nothing,
 * so raising the version keeps the existing table unchanged.
 */
package com.solvitix.tassistive;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
        super(context, "tassistive_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("create table tassistive(id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT);");
        }
        catch (Exception ex) {}
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
