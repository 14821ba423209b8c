/*
 * Stores the children list in the children table, one row per _id, with each child's driver saved
 * as JSON text in one column. insert writes a batch in one transaction, getChildren returns a live
 * cursor, and clear and setAbsence change rows. Every write ends with notifyChildrenListeners,
 * which reaches the cursors registered through setNotifyChildrenListeners so they can requery.
 */
package ir.jalsatia.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;
import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.network.push.ChildrenDriver;
import ir.jalsatia.school.util.JsonUtil;

import java.util.List;

public class ChildrenDatabase extends Database {
    private static final String TABLE_NAME = "children";
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String DRIVER = "driver";
    public static final String ABSENCE = "absence";
    /**
     * ABSENCE defaults to 0, meaning not absent, when a row is written without it.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY, " +
                    NAME + " TEXT, " +
                    IMAGE + " TEXT, " +
                    DRIVER + " TEXT, " +
                    ABSENCE + " INTEGER DEFAULT 0);";

    ChildrenDatabase(Context context, SQLSimpleOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    /**
     * Each child replaces any row with the same _id through CONFLICT_REPLACE. An exception in the
     * loop, for example from a child whose driver is null, skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch and no listener is notified.
     */
    public void insert(List<ChildrenDriver.Child> children) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (ChildrenDriver.Child child : children) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ID, child.id);
                contentValues.put(NAME, child.name);
                contentValues.put(IMAGE, child.imageName);
                contentValues.put(ABSENCE, child.getAbsenceParent());
                // The driver's first and last names are joined with one space, so "A" and "B"
                // become "A B", before the driver is turned into JSON.
                contentValues.put(DRIVER, JsonUtil.toJson(new ParentChild.Driver(child.driver.id, child.driver.fName + " " + child.driver.lName,
                        child.driver.imageName, child.driver.carName, child.driver.carType, child.driver.carPelak,
                        child.driver.mobile)));

                database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            notifyChildrenListeners();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The caller owns the returned cursor and must close it. Its notification URI lets it hear
     * later writes to this table.
     */
    public Cursor getChildren() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        setNotifyChildrenListeners(cursor);
        return cursor;
    }

    public void clear() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
        notifyChildrenListeners();
    }

    /**
     * The in-memory child is changed first, then the row with its id. The boolean is stored as 1
     * or 0. If no row has that id, nothing is written, but listeners are still notified.
     */
    public void setAbsence(ParentChild child, boolean absence) {
        child.setAbsence(absence);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(ABSENCE, absence);

        database.update(TABLE_NAME, contentValues, ID + " = ?", new String[]{String.valueOf(child.getId())});

        notifyChildrenListeners();
    }
}
