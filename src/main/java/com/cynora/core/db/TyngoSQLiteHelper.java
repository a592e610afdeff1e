/*
 * Creates the local database with one table for each class in TABLES, using
 * SerializableObjectDb.getCreateTable, and on a version change drops them all and creates them
 * again.
 */
package com.cynora.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynora.core.app.ws.SerializableObjectDb;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.content.obj.User;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One table per saved class: USER, APPSESSION, APPLOGINCACHE and APPLOG.
 */
public class TyngoSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cynora.db";
    /**
     * Raising this runs onUpgrade, which drops all four tables along with their data.
     */
    private static final int DB_VERSION = 1;

    private static final List<Class<? extends SerializableObjectDb>> TABLES =
            Arrays.<Class<? extends SerializableObjectDb>>asList(User.class, AppSession.class,
                    AppLoginCache.class, AppLog.class);

    public TyngoSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new saved class must be added to TABLES to get a table.
        for (Class<? extends SerializableObjectDb> cls : TABLES)
            db.execSQL(SerializableObjectDb.getCreateTable(cls));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops each table by its upper-cased simple class name, so this works only if
        // getCreateTable names the tables the same way.
        for (Class<? extends SerializableObjectDb> cls : TABLES)
            db.execSQL("DROP TABLE IF EXISTS " + cls.getSimpleName().toUpperCase(Locale.US));
        onCreate(db);
    }
}
