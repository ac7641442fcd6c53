/*
 * Stores delay timers in a SQLite table keyed by device id, so each write replaces the device's
 * earlier row. Each instance is bound to one device id, which delete and read use; createItem
 * instead takes the id from inside the record. Every method opens the database through the helper
 * and closes it before returning.
 */
package com.melsatra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Delay timer records of one device in the phone's database; a device has at most one.
 */
public class DelayTimeDao {
    private static final String DB_NAME = "delaytime.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "delay_time";

    private final DbHelper helper;
    private final String deviceID;

    public DelayTimeDao(Context context, String deviceID) {
        // Keeps the application context, so the helper does not hold on to a shorter-lived context
        // such as an activity.
        this.helper = new DbHelper(context.getApplicationContext());
        this.deviceID = deviceID;
    }

    /**
     * Stores the record, replacing the one its device had.
     */
    public void createItem(DelayUnit unit) {
        ContentValues values = new ContentValues();
        values.put("device_id", unit.deviceID);
        values.put("delay_minute", unit.delayMinute);
        values.put("init_time", unit.initTime);
        // SQLite has no boolean column, so the state is stored as 1 or 0 and any non-zero value
        // reads back as on.
        values.put("is_on", unit.isOn ? 1 : 0);
        SQLiteDatabase db = helper.getWritableDatabase();
        // device_id is the primary key, so CONFLICT_REPLACE removes the device's old row and
        // inserts this one; for example, a second 30-minute timer replaces an earlier 10-minute
        // one.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Deletes this device's record.
     */
    public void deleteIDHistory() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE, "device_id = ?", new String[] {deviceID});
        db.close();
    }

    /**
     * This device's record, or null when there is none.
     */
    public DelayUnit retrieveUnit() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(TABLE, new String[] {"device_id", "delay_minute", "init_time", "is_on"},
                "device_id = ?", new String[] {deviceID}, null, null, null);
        DelayUnit unit = null;
        // moveToFirst returns false on an empty result, which leaves unit null; the primary key
        // allows at most one row.
        if (c.moveToFirst()) {
            unit = new DelayUnit();
            // These column indexes follow the order of the projection above.
            unit.deviceID = c.getString(0);
            unit.delayMinute = c.getInt(1);
            unit.initTime = c.getLong(2);
            unit.isOn = c.getInt(3) != 0;
        }
        c.close();
        db.close();
        return unit;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (device_id TEXT PRIMARY KEY, delay_minute INTEGER,"
                    + " init_time INTEGER, is_on INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
