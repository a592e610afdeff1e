/*
 * Maps a subclass to one SQLite table by reflection over its public fields. getColumns picks the
 * non-static public fields of type String, Integer, int, Long, long, Boolean or boolean, inherited
 * ones included. getCreateTable turns those fields into a CREATE TABLE statement, getContentValues
 * turns them into a row to write, and readCursor fills them back from a row. Column names equal
 * field names, so renaming a field renames its column.
 */
package com.cynora.core.app.ws;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An object kept in a table of its own: the table is named after the class in upper case, and its
 * columns are the public String, Integer, Long and Boolean fields. Rows are told apart by the
 * column getKeyName() names.
 */
public abstract class SerializableObjectDb {

    public String getTableName() {
        // Locale.US keeps the upper-casing independent of the device language, so the name matches
        // the one getCreateTable builds.
        return getClass().getSimpleName().toUpperCase(Locale.US);
    }

    public String getKeyName() {
        return "id";
    }

    public String getKeyValue() {
        // Throws IllegalStateException when the subclass has no public field named by
        // getKeyName(); a null field value gives null.
        Object value = getField(getKeyName());
        return value == null ? null : value.toString();
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        for (Field field : getColumns(getClass())) {
            Object value = getField(field.getName());
            // Primitive fields are never null, so only String and wrapper fields can be written as
            // NULL.
            if (value == null)
                values.putNull(field.getName());
            else if (value instanceof Boolean)
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            else
                values.put(field.getName(), value.toString());
        }
        return values;
    }

    public void readCursor(Cursor cursor) {
        try {
            for (Field field : getColumns(getClass())) {
                int index = cursor.getColumnIndex(field.getName());
                // A column missing from the cursor, or holding NULL, leaves the field at its
                // current value.
                if (index < 0 || cursor.isNull(index))
                    continue;
                // Only Boolean and boolean can reach the last branch, since getColumns admits no
                // other type, and any non-zero integer reads as true.
                Class<?> type = field.getType();
                if (type == String.class)
                    field.set(this, cursor.getString(index));
                else if (type == Integer.class || type == int.class)
                    field.set(this, cursor.getInt(index));
                else if (type == Long.class || type == long.class)
                    field.set(this, cursor.getLong(index));
                else
                    field.set(this, cursor.getInt(index) != 0);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCreateTable(Class<? extends SerializableObjectDb> cls) {
        // Columns are listed in the order getFields() returns them, with TEXT for String and
        // INTEGER for every other admitted type. A class Foo with public String name and Integer
        // id gives, for example, CREATE TABLE FOO (name TEXT, id INTEGER). No key or constraint is
        // declared.
        StringBuilder sql = new StringBuilder("CREATE TABLE ")
                .append(cls.getSimpleName().toUpperCase(Locale.US)).append(" (");
        List<Field> columns = getColumns(cls);
        for (int i = 0; i < columns.size(); i++) {
            Class<?> type = columns.get(i).getType();
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).getName())
                    .append(type == String.class ? " TEXT" : " INTEGER");
        }
        return sql.append(")").toString();
    }

    private Object getField(String name) {
        try {
            // getField finds public fields only, inherited ones included; any failure is rethrown
            // unchecked.
            return getClass().getField(name).get(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> getColumns(Class<?> cls) {
        List<Field> columns = new ArrayList<>();
        for (Field field : cls.getFields()) {
            Class<?> type = field.getType();
            if (!Modifier.isStatic(field.getModifiers()) && (type == String.class
                    || type == Integer.class || type == int.class || type == Long.class
                    || type == long.class || type == Boolean.class || type == boolean.class))
                columns.add(field);
        }
        return columns;
    }
}
