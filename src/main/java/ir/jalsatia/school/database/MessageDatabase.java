/*
 * Keeps received messages, each with a body and a millisecond timestamp. insert adds a row and
 * notifies listeners, getMessages returns a live cursor with the newest first, and clear empties
 * the table. The message count is trimmed only when the wrapper is constructed, which
 * DatabaseFactory does once.
 */
package ir.jalsatia.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;

import java.util.Date;

public class MessageDatabase extends Database {
    private static final String TABLE_NAME = "message";
    public static final String ID = "_id";
    public static final String BODY = "body";
    public static final String TIMESTAMP = "timestamp";
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY, " +
                    BODY + " TEXT, " +
                    TIMESTAMP + " INTEGER);";

    MessageDatabase(Context context, SQLSimpleOpenHelper databaseHelper) {
        super(context, databaseHelper);

        clearIfNeeded();
    }

    /**
     * _id is left out, so SQLite assigns the next row id. date.getTime() stores milliseconds since
     * the epoch, and a null date throws before anything is written.
     */
    public void insert(String body, Date date) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(BODY, body);
        contentValues.put(TIMESTAMP, date.getTime());

        database.insert(TABLE_NAME, null, contentValues);
        notifyMessageListeners();
    }

    public Cursor getMessages() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // Descending timestamps put the newest message first. The caller must close the cursor.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + TIMESTAMP + " DESC", null);

        setNotifyMessageListeners(cursor);
        return cursor;
    }

    // Once more than 100 messages are stored, drops the 100 oldest ones.
    private void clearIfNeeded() {
        // The count comes from a full query whose cursor is closed at once. With 150 rows, the
        // subquery picks the 100 smallest timestamps and leaves 50; with exactly 100 rows nothing
        // is deleted.
        Cursor messages = this.getMessages();
        int count = messages.getCount();
        messages.close();
        if (count > 100) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            database.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + ID + " IN (SELECT " + ID + " FROM " + TABLE_NAME + " ORDER BY " + TIMESTAMP + " ASC LIMIT 100)");
            notifyMessageListeners();
        }
    }

    public void clear() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
        notifyMessageListeners();
    }
}
