// Small replacement of ActiveAndroid written for this app: holds the app database.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    /** Tables Model.tableOf has made sure of in the current database. */
    static final Set<String> createdTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        createdTables.clear();
        // Here the file name and version are fixed and onCreate makes no tables, unlike
        // ActiveAndroid, which reads them from the manifest's meta-data and creates every model's
        // table when the database is made.
        helper = new SQLiteOpenHelper(context, "duidui.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use by Model.tableOf.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
