package ir.jalsatia.school.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import ir.jalsatia.school.database.DatabaseFactory;

/**
 * Loads the driver's schools off the main thread. The
 * cursor watches the table's notification URI, so every insert, update or clear of the table
 * loads the list again while the loader is started.
 * CursorLoader delivers the cursor and closes the one it replaces.
 */
public class DriverSchoolLoader extends CursorLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public DriverSchoolLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = DatabaseFactory.getSchoolDatabase(getContext()).getSchools();
        // Fills the cursor window here rather than on the main thread.
        cursor.getCount();
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
