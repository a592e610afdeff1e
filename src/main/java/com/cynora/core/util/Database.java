package com.cynora.core.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.core.app.ws.SerializableObjectDb;

public class Database {

    /**
     * Updates the row with the object's key, or inserts a new row when there is none (or the key is
     * null).
     */
    public static void saveData(SQLiteDatabase db, SerializableObjectDb obj) {
        ContentValues values = obj.getContentValues();
        String key = obj.getKeyValue();
        if (key == null || db.update(obj.getTableName(), values, obj.getKeyName() + "=?", new String[]{key}) == 0)
            db.insert(obj.getTableName(), null, values);
    }
}
