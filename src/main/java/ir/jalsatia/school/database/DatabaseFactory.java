/*
 * Builds one wrapper per table, once per process, with all of them sharing a single
 * SQLSimpleOpenHelper, and exposes them through static getters. Each getter goes through
 * getInstance, which creates the factory lazily under a lock. The first call from any thread pays
 * for construction, and later calls reuse the same instance.
 */
package ir.jalsatia.school.database;

import android.content.Context;
import android.support.annotation.NonNull;

import ir.jalsatia.school.database.helper.SQLSimpleOpenHelper;

public class DatabaseFactory {
    private static DatabaseFactory instance;
    private static final Object lock = new Object();
    private final SQLSimpleOpenHelper databaseHelper;
    private final TrackingPointDatabase trackingPointDatabase;
    private final SchoolDatabase schoolDatabase;
    private final StudentDatabase studentDatabase;
    private final ChildrenDatabase childrenDatabase;
    private final MessageDatabase messageDatabase;

    private static DatabaseFactory getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is kept so the singleton holds no shorter-lived context.
                // Contexts passed on later calls are ignored.
                instance = new DatabaseFactory(context.getApplicationContext());
            }
            return instance;
        }
    }

    private DatabaseFactory(@NonNull Context context) {
        databaseHelper = new SQLSimpleOpenHelper(context);
        trackingPointDatabase = new TrackingPointDatabase(context, databaseHelper);
        schoolDatabase = new SchoolDatabase(context, databaseHelper);
        studentDatabase = new StudentDatabase(context, databaseHelper);
        childrenDatabase = new ChildrenDatabase(context, databaseHelper);
        // Constructing MessageDatabase opens the database and may prune messages, so the first
        // getter call of any kind can touch disk.
        messageDatabase = new MessageDatabase(context, databaseHelper);
    }

    public static TrackingPointDatabase getTrackingPointDatabase(Context context) {
        return getInstance(context).trackingPointDatabase;
    }

    public static SchoolDatabase getSchoolDatabase(Context context) {
        return getInstance(context).schoolDatabase;
    }

    public static StudentDatabase getStudentDatabase(Context context) {
        return getInstance(context).studentDatabase;
    }

    public static ChildrenDatabase getChildrenDatabase(Context context) {
        return getInstance(context).childrenDatabase;
    }

    public static MessageDatabase getMessageDatabase(Context context) {
        return getInstance(context).messageDatabase;
    }
}
