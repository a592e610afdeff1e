/*
 * Reads the newest saved AppLog, or the newest AppLoginCache for a session id, through one generic
 * query helper.
 */
package com.cynora.core.db;

import android.content.Context;
import android.database.Cursor;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.SerializableObjectDb;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;

public class CynoraData {

    public static AppLog getLastLog(Context ctx) {
        // There is no selection, so the newest AppLog row of any session is returned.
        return readLast(ctx, new AppLog(), null, null);
    }

    public static AppLoginCache getLastLoginEmail(Context ctx, String session_id) {
        return readLast(ctx, new AppLoginCache(), "session_id=?", new String[]{session_id});
    }

    /**
     * Fills obj from the newest row of its table that matches, or returns null when none does.
     */
    private static <T extends SerializableObjectDb> T readLast(Context ctx, T obj, String selection, String[] args) {
        Cursor cursor = CynoraApplication.getDbReadable(ctx).query(obj.getTableName(), null,
                selection, args, null, null, "rowid DESC", "1");
        try {
            if (!cursor.moveToFirst())
                return null;
            obj.readCursor(cursor);
            return obj;
        } finally {
            // The cursor is closed even when readCursor throws.
            cursor.close();
        }
    }
}
