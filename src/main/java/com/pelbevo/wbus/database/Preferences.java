/*
 * Stores typed settings as text in the single pref_setting table, prefixing each key with a
 * namespace name so several Preferences objects can share that table. Booleans, ints and longs are
 * converted to strings and back, and every getter and setter ends in getPrefString, setPrefString
 * or removePref.
 */
package com.pelbevo.wbus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Preferences是存储键值对的数据类 主要存储一些系统的参数信息
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "preferencesdata";
    private String preferencesName = PREFERENCES_NAME;
    private DatabaseHelper databaseHelper;

    private static final String TABLE_NAME = "pref_setting";

    /**
     * Drops and recreates pref_setting, so each call loses every stored setting in all namespaces.
     */
    public static void init(SQLiteDatabase db){
        String sql = "DROP TABLE IF EXISTS pref_setting;";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS pref_setting ( key VARCHAR,value VARCHAR)";
        db.execSQL(sql);
    }

    public Preferences(DatabaseHelper databaseHelper) {
        this(databaseHelper, PREFERENCES_NAME);
    }

    public Preferences(DatabaseHelper databaseHelper, String preferencesName) {
        this.preferencesName = preferencesName;
        this.databaseHelper = databaseHelper;
    }

    /**
     * Returns true only when a non-null value is stored for the key.
     */
    public boolean contains(String key) {
        String value = getPrefString(key, null);
        return value != null;
    }

    public void setPrefBoolean(String key, boolean value) {
        setPrefInt(key, value ? 1 : 0);
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        // A stored 1 reads as true and any other integer as false; the default is encoded the same
        // way, with true as 1.
        return getPrefInt(key, defValue ? 1 : 0) == 1;
    }

    public void setPrefInt(String key, int value) {
        setPrefString(key, String.valueOf(value));
    }

    /**
     * A stored value that is not a decimal integer, or a row holding null, makes Integer.parseInt
     * throw NumberFormatException to the caller; only a missing row yields the default.
     */
    public int getPrefInt(String key, int defValue) {
        String value = getPrefString(key, String.valueOf(defValue));
        return Integer.parseInt(value);
    }

    public void setPrefLong(String key, long value) {
        setPrefString(key, String.valueOf(value));
    }

    public long getPrefLong(String key, long defValue) {
        String value = getPrefString(key, String.valueOf(defValue));
        return Long.parseLong(value);
    }

    public void setPrefString(String key, String value) {
        // Deleting first keeps at most one row per key, since the table has no unique constraint;
        // the delete and the insert are separate statements, not one transaction.
        removePref(key);
        // Keys are namespaced, e.g. key city in the default namespace is stored as
        // preferencesdata.city.
        String sql = preferencesName + "." + key;
        ContentValues values = new ContentValues();
        values.put("key", sql);
        values.put("value", value);
        databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public String getPrefString(String key, String defValue) {
        String value = defValue;
        Cursor cursor = null;
        String sql = preferencesName + "." + key;
        cursor = databaseHelper.getReadableDatabase().rawQuery(
                "select value from " + TABLE_NAME + " where key = ?",
                new String[] { sql });
        try {
            // Only the first matching row is read; a missing row leaves defValue, and an error
            // while reading is swallowed and also returns defValue.
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public void removePref(String key) {
        String sql = preferencesName + "." + key;
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, "key=?",
                new String[] { sql });
    }
}
