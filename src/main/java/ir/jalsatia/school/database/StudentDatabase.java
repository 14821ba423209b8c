/*
 * Stores the students list, keyed by _id, with flags for presence, driver-recorded absence and
 * parent-reported absence, plus a pickup code for each student. insert loads a batch from pushed
 * branch notices in one transaction. setPresent, setAbsence and setPickUpCode each update the
 * passed model object and then its row. Every write notifies the student URI that getStudents
 * registers on its cursors.
 */
package ir.jalsatia.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;
import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.network.push.NoticeBranch;

import java.util.List;

public class StudentDatabase extends Database {
    private static final String TABLE_NAME = "student";
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String PICK_UP_CODE = "pickUpCode";
    public static final String PRESENT = "present";
    public static final String ABSENCE_PARENT = "absence_parent";
    public static final String ABSENCE = "absence";
    /**
     * The flag columns hold 1 or 0, and they and the pickup code all default to 0.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY, " +
                    NAME + " TEXT, " +
                    IMAGE + " TEXT, " +
                    PICK_UP_CODE + " INTEGER DEFAULT 0, " +
                    PRESENT + " INTEGER DEFAULT 0, " +
                    ABSENCE_PARENT + " INTEGER DEFAULT 0, " +
                    ABSENCE + " INTEGER DEFAULT 0);";

    StudentDatabase(Context context, SQLSimpleOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    /**
     * CONFLICT_REPLACE deletes any existing row with the same _id and inserts a new one. So only
     * name, image and absence_parent come from the notice, while present, absence and pickUpCode
     * of a re-inserted student fall back to 0. An exception in the loop rolls back the whole
     * batch, and no listener is notified.
     */
    public void insert(List<NoticeBranch.Student> students) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (NoticeBranch.Student student : students) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ID, student.id);
                contentValues.put(NAME, student.name);
                contentValues.put(IMAGE, student.imageName);
                contentValues.put(ABSENCE_PARENT, student.getAbsenceParent());

                database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            notifyStudentListeners();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The caller owns the cursor and must close it. Writes through this class requery it via the
     * student URI.
     */
    public Cursor getStudents() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        setNotifyStudentListeners(cursor);
        return cursor;
    }

    public void clear() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
        notifyStudentListeners();
    }

    /**
     * The boolean is stored as 1 or 0 in the row whose _id equals the model's id. If no row
     * matches, nothing changes, but listeners are still notified. setAbsence follows the same
     * steps for the absence column.
     */
    public void setPresent(DriverStudent student, boolean present) {
        student.setPresent(present);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(PRESENT, present);

        database.update(TABLE_NAME, contentValues, ID + " = ?", new String[]{String.valueOf(student.getId())});

        notifyStudentListeners();
    }

    public void setAbsence(DriverStudent student, boolean absence) {
        student.setAbsence(absence);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(ABSENCE, absence);

        database.update(TABLE_NAME, contentValues, ID + " = ?", new String[]{String.valueOf(student.getId())});

        notifyStudentListeners();
    }

    /**
     * The code is stored as an integer, and a stored 0 is the same as the column default.
     */
    public void setPickUpCode(DriverStudent student, long pickUpCode) {
        student.setPickUpCode(pickUpCode);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(PICK_UP_CODE, pickUpCode);

        database.update(TABLE_NAME, contentValues, ID + " = ?", new String[]{String.valueOf(student.getId())});
        notifyStudentListeners();
    }
}
