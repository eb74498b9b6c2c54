// Stand-in for LitePal's entry point (LitePal is served by no registry here): opens the SQLite
// database that DataSupport rows are stored in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static SQLiteOpenHelper helper;
    private static Context appContext;

    public static synchronized void initialize(Context context) {
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            helper = new SQLiteOpenHelper(appContext, "litepal.db", null, 1) {
                public void onCreate(SQLiteDatabase db) {
                }

                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /** The database, with a table (id, data) made for the row class on first use. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> rowClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + rowClass.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        return db;
    }
}
