/*
 * Keeps one row per school name, with that school's branches stored as a JSON list in the branches
 * column. insert replaces whole schools from pushed data. updateBranchState and
 * resetAllBranchesToNotReached read a row, decode it through DriverSchool.get, change branches,
 * and write the JSON back. The two hasRunningSchoolService methods only read, looking for a branch
 * in the ENTER state. Writes notify the school URI that getSchools registers on its cursors.
 */
package ir.jalsatia.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;
import ir.jalsatia.school.database.model.BranchState;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.network.push.SchoolBranch;
import ir.jalsatia.school.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolDatabase extends Database {
    /**
     * The unique index on name lets CONFLICT_REPLACE in insert replace a school with the same
     * name, since the table declares no key. TABLE_NAME and NAME are used before their
     * declarations through the class name, which works because both are compile-time constants.
     */
    public static final String[] CREATE_INDEXES = {
            "CREATE UNIQUE INDEX IF NOT EXISTS school_database_index ON " + SchoolDatabase.TABLE_NAME + " (" + SchoolDatabase.NAME + ");"
    };
    private static final String TABLE_NAME = "school";
    public static final String NAME = "name";
    public static final String BRANCHES = "branches";
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    NAME + " TEXT NOT NULL, " +
                    BRANCHES + " TEXT);";

    SchoolDatabase(Context context, SQLSimpleOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    /**
     * Each entry maps a school name to its branches, and each branch becomes a DriverSchool.Branch
     * with its status mapped by BranchState.getInstance. A failure in any entry rolls back the
     * whole batch through the finally block. Listeners are notified only after success.
     */
    public void insert(List<Map.Entry<String, List<SchoolBranch.Branches>>> schools) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (Map.Entry<String, List<SchoolBranch.Branches>> school : schools) {
                String schoolName = school.getKey();
                List<SchoolBranch.Branches> branches = school.getValue();
                List<DriverSchool.Branch> branchList = new ArrayList<>(branches.size());

                for (SchoolBranch.Branches branch : branches) {
                    branchList.add(new DriverSchool.Branch(branch.id, branch.schoolName, branch.branchName, BranchState.getInstance(branch.status)));
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put(NAME, schoolName);
                contentValues.put(BRANCHES, JsonUtil.toJson(branchList));

                database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            notifySchoolListeners();
        } finally {
            database.endTransaction();
        }
    }

    public Cursor getSchools() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        setNotifySchoolListeners(cursor);
        return cursor;
    }

    /**
     * The method reads through the readable database and switches to the writable one only when
     * there is a change to write. If the school or a branch with the target's id is missing,
     * nothing is written and listeners are not notified. Only the first branch with a matching id
     * changes, and the cursor is closed on every path.
     */
    public void updateBranchState(DriverSchool.Branch target, BranchState state) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String schoolName = target.getSchoolName();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + NAME + " = ?", new String[]{schoolName});
        if (cursor.moveToFirst()) {
            DriverSchool school = DriverSchool.get(cursor);
            Optional<DriverSchool.Branch> branch = Stream.of(school.getBranches()).filter(item -> item.getId().equals(target.getId())).findFirst();

            if (branch.isPresent()) {
                branch.get().setState(state);

                database = databaseHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(BRANCHES, JsonUtil.toJson(school.getBranches()));

                database.update(TABLE_NAME, contentValues, NAME + " = ?", new String[]{schoolName});
                notifySchoolListeners();
            }
        }
        cursor.close();
    }

    /**
     * Schools are scanned in query order, and the first branch in ENTER whose id differs from
     * excluded's is returned. An empty table, or no such branch, gives Optional.empty.
     */
    public Optional<DriverSchool.Branch> hasRunningSchoolServiceWithExclude(DriverSchool.Branch excluded) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);


        while (cursor.moveToNext()) {
            DriverSchool school = DriverSchool.get(cursor);
            Optional<DriverSchool.Branch> branch = Stream.of(school.getBranches()).filter(item -> item.getState() == BranchState.ENTER && !item.getId().equals(excluded.getId())).findFirst();
            if (branch.isPresent()) {
                cursor.close();
                return branch;
            }
        }
        cursor.close();
        return Optional.empty();
    }

    /**
     * This is the same scan as hasRunningSchoolServiceWithExclude, but no branch is skipped.
     */
    public Optional<DriverSchool.Branch> hasRunningSchoolService() {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);


        while (cursor.moveToNext()) {
            DriverSchool school = DriverSchool.get(cursor);
            Optional<DriverSchool.Branch> branch = Stream.of(school.getBranches()).filter(item -> item.getState() == BranchState.ENTER).findFirst();
            if (branch.isPresent()) {
                cursor.close();
                return branch;
            }
        }
        cursor.close();
        return Optional.empty();
    }

    /**
     * Each row is rewritten by name while the read cursor is still open, one update at a time and
     * outside any transaction. Listeners are notified once at the end, even when the table is
     * empty.
     */
    public void resetAllBranchesToNotReached() {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (cursor.moveToNext()) {
            DriverSchool school = DriverSchool.get(cursor);

            for (DriverSchool.Branch branch : school.getBranches()) {
                branch.setState(BranchState.NOT_REACHED);
            }

            SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(BRANCHES, JsonUtil.toJson(school.getBranches()));

            writableDatabase.update(TABLE_NAME, contentValues, NAME + " = ?", new String[]{school.getName()});
        }
        cursor.close();
        notifySchoolListeners();
    }

    public void clear() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
        notifySchoolListeners();
    }

}
