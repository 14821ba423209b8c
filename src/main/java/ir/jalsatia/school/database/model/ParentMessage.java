package ir.jalsatia.school.database.model;

import android.database.Cursor;

import ir.jalsatia.school.database.MessageDatabase;

/**
 * One stored message and the time it was stored.
 */
public class ParentMessage {
    private String body;
    private Long timestamp;

    private ParentMessage(String body, Long timestamp) {
        this.body = body;
        this.timestamp = timestamp;
    }

    /**
     * Reads the row the cursor is on. A NULL timestamp stays null.
     */
    public static ParentMessage get(Cursor cursor) {
        int timestampIndex = cursor.getColumnIndexOrThrow(MessageDatabase.TIMESTAMP);
        return new ParentMessage(
                cursor.getString(cursor.getColumnIndexOrThrow(MessageDatabase.BODY)),
                cursor.isNull(timestampIndex) ? null : cursor.getLong(timestampIndex));
    }

    public String getBody() {
        return body;
    }

    /**
     * @return Epoch milliseconds of the message, or null when it has none.
     */
    public Long getTimestamp() {
        return timestamp;
    }
}
