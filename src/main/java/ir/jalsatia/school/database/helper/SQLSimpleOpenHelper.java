package ir.jalsatia.school.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.jalsatia.school.database.ChildrenDatabase;
import ir.jalsatia.school.database.MessageDatabase;
import ir.jalsatia.school.database.SchoolDatabase;
import ir.jalsatia.school.database.StudentDatabase;
import ir.jalsatia.school.database.TrackingPointDatabase;

/**
 * The one open helper that DatabaseFactory shares between all table wrappers. It creates the five
 * tables and the school name index.
 */
public class SQLSimpleOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "school.db";
    private static final int DATABASE_VERSION = 1;

    public SQLSimpleOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TrackingPointDatabase.CREATE_TABLE);
        db.execSQL(SchoolDatabase.CREATE_TABLE);
        db.execSQL(StudentDatabase.CREATE_TABLE);
        db.execSQL(ChildrenDatabase.CREATE_TABLE);
        db.execSQL(MessageDatabase.CREATE_TABLE);

        for (String createIndex : SchoolDatabase.CREATE_INDEXES)
            db.execSQL(createIndex);
    }

    /**
     * There is only the first version of the schema, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
