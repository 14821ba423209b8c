/*
 * Carries one stored location sample read back from the tracking point table. get is the only way
 * to build one. It reads the readings and the timestamp as text and parses each, keeping null
 * where the column is SQL NULL, and it reads the GPS and data flags as integers. There are no
 * setters, so a point keeps the values of the row it came from.
 */
package ir.jalsatia.school.database.model;

import android.database.Cursor;

import ir.jalsatia.school.database.TrackingPointDatabase;

import java.util.Date;

/**
 * One stored location sample. The table keeps the readings as text, so they are parsed back here;
 * SQL NULL stays null.
 */
public class DriverTrackingPoint {
    private Integer id;
    private Double latitude;
    private Double longitude;
    private Float accuracy;
    private Float speed;
    private Float battery;
    private Date timeStamp;
    private Boolean enableGps;
    private Boolean enableData;

    private DriverTrackingPoint() {
    }

    /**
     * Reads the row the cursor is on. The timestamp column holds epoch milliseconds as text.
     */
    public static DriverTrackingPoint get(Cursor cursor) {
        DriverTrackingPoint point = new DriverTrackingPoint();
        point.id = cursor.getInt(cursor.getColumnIndexOrThrow(TrackingPointDatabase.ID));
        // Each reading is parsed with valueOf, e.g. "35.7" gives 35.7; text that is not a number
        // throws NumberFormatException instead of becoming null.
        String latitude = getText(cursor, TrackingPointDatabase.LATITUDE);
        String longitude = getText(cursor, TrackingPointDatabase.LONGITUDE);
        String accuracy = getText(cursor, TrackingPointDatabase.ACCURACY);
        String speed = getText(cursor, TrackingPointDatabase.SPEED);
        String battery = getText(cursor, TrackingPointDatabase.BATTERY);
        String timeStamp = getText(cursor, TrackingPointDatabase.TIMESTAMP);
        point.latitude = latitude == null ? null : Double.valueOf(latitude);
        point.longitude = longitude == null ? null : Double.valueOf(longitude);
        point.accuracy = accuracy == null ? null : Float.valueOf(accuracy);
        point.speed = speed == null ? null : Float.valueOf(speed);
        point.battery = battery == null ? null : Float.valueOf(battery);
        // Long.parseLong needs whole epoch milliseconds; text with a decimal part would throw.
        point.timeStamp = timeStamp == null ? null : new Date(Long.parseLong(timeStamp));
        // Only 1 reads as true, so after get both flags are set and never null, despite their
        // Boolean type.
        point.enableGps = cursor.getInt(cursor.getColumnIndexOrThrow(TrackingPointDatabase.ENABLE_GPS)) == 1;
        point.enableData = cursor.getInt(cursor.getColumnIndexOrThrow(TrackingPointDatabase.ENABLE_DATA)) == 1;
        return point;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
     */
    private static String getText(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public Integer getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Float getSpeed() {
        return speed;
    }

    public Float getBattery() {
        return battery;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public Boolean getEnableGps() {
        return enableGps;
    }

    public Boolean getEnableData() {
        return enableData;
    }
}
