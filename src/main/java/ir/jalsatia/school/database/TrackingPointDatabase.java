/*
 * Holds location samples, each with accuracy, speed, battery level and GPS and data flags, until
 * they are read and removed. insert appends one sample and returns its row id. getTrackingPoints
 * reads all rows into DriverTrackingPoint objects, and delete takes such a list back and removes
 * those rows by id. Unlike the other tables, this one notifies no listener on any write.
 */
package ir.jalsatia.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.annimon.stream.Stream;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;
import ir.jalsatia.school.database.model.DriverTrackingPoint;

import java.util.ArrayList;
import java.util.List;

public class TrackingPointDatabase extends Database {
    private static final String TABLE_NAME = "tracking_point";
    public static final String ID = "_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ACCURACY = "accuracy";
    public static final String SPEED = "speed";
    public static final String BATTERY = "battery";
    public static final String ENABLE_GPS = "is_gps";
    public static final String ENABLE_DATA = "enable_data";
    public static final String TIMESTAMP = "timestamp";
    /**
     * SQLite's column affinity stores numbers put into the TEXT columns as text. The gps and data
     * flags go to INTEGER columns as 1 or 0.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY, " +
                    LATITUDE + " TEXT, " +
                    LONGITUDE + " TEXT, " +
                    ACCURACY + " TEXT, " +
                    SPEED + " TEXT, " +
                    BATTERY + " TEXT, " +
                    ENABLE_GPS + " INTEGER, " +
                    ENABLE_DATA + " INTEGER, " +
                    TIMESTAMP + " TEXT);";

    TrackingPointDatabase(Context context, SQLSimpleOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    /**
     * SQLite assigns _id. The result is the new row id, or -1 if SQLiteDatabase.insert reports a
     * failure. Null boxed arguments are stored as NULL.
     */
    public long insert(Double latitude, Double longitude, Float accuracy, Float speed, Long timestamp, float battery, boolean gps, boolean data) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(LATITUDE, latitude);
        contentValues.put(LONGITUDE, longitude);
        contentValues.put(ACCURACY, accuracy);
        contentValues.put(SPEED, speed);
        contentValues.put(BATTERY, battery);
        contentValues.put(ENABLE_GPS, gps);
        contentValues.put(ENABLE_DATA, data);
        contentValues.put(TIMESTAMP, timestamp);

        return database.insert(TABLE_NAME, null, contentValues);
    }

    public List<DriverTrackingPoint> getTrackingPoints() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        // The list is sized to the row count up front, and the cursor is closed before the list is
        // returned.
        List<DriverTrackingPoint> trackingPoints = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            trackingPoints.add(DriverTrackingPoint.get(cursor));
        }
        cursor.close();
        return trackingPoints;
    }

    public void delete(List<DriverTrackingPoint> trackingPoints) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // The empty check skips the delete call entirely when the list has no points.
        if (!trackingPoints.isEmpty()) {
            // The ids are joined as quoted literals, so ids 3 and 7 give '3', '7' inside IN (...).
            String ids = "'" + TextUtils.join("', '", Stream.of(trackingPoints).map(DriverTrackingPoint::getId).toList()) + "'";

            database.delete(TABLE_NAME, ID + " IN (" + ids + ")", null);
        }
    }

    public void clear() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
    }
}
