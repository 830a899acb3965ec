/*
 * Adds and removes package names in the tassistive table. Each call opens a fresh helper and
 * writable database, writes, then closes it. Failures are reported as a toast through
 * ErrorNotifier instead of being thrown to the caller.
 */
package com.solvitix.tassistive;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {
    SQLiteDatabase database;
    DbHelper helper;

    public void open(Context context) {
        try {
            helper = new DbHelper(context);
            database = helper.getWritableDatabase();
        }
        catch (Exception ex) {
            ErrorNotifier errorNotifier = new ErrorNotifier();
            errorNotifier.showError(context, "ER", "DbMngr", "open", ex.getMessage());
        }
    }

    /**
     * Inserts one row per call with no duplicate check, so adding the same name twice stores it
     * twice.
     */
    public void addRow(Context context, String v_packagename) {
        try {
            open(context);

            ContentValues data = new ContentValues();
            data.put("packagename", v_packagename);

            database.insert("tassistive", null, data);
            close(context);
        }
        catch (Exception ex) {
            ErrorNotifier errorNotifier = new ErrorNotifier();
            errorNotifier.showError(context, "ER", "DbMngr", "add_row", ex.getMessage());
        }
    }

    /**
     * Closing the helper also closes the database it handed out.
     */
    public void close(Context context) {
        try {
            helper.close();
        }
        catch (Exception ex) {
            ErrorNotifier errorNotifier = new ErrorNotifier();
            errorNotifier.showError(context, "ER", "DbMngr", "close", ex.getMessage());
        }
    }

    /**
     * Removes every row whose package name matches, passing the name as a bound argument.
     */
    public void deleteRow(Context context, String v_packagename) {
        try {
            open(context);
            database.delete("tassistive", "packagename = ?", new String[]{String.valueOf(v_packagename)});
            close(context);
        }
        catch (Exception ex) {
            ErrorNotifier errorNotifier = new ErrorNotifier();
            errorNotifier.showError(context, "ER", "DbMngr", "delete_row", ex.getMessage());
        }
    }
}
