package ir.jalsatia.school.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import ir.jalsatia.school.database.DatabaseFactory;

/**
 * Loads the parent's children off the main thread. The
 * cursor watches the table's notification URI, so every insert, update or clear of the table
 * loads the list again while the loader is started.
 * CursorLoader delivers the cursor and closes the one it replaces.
 */
public class ParentChildrenLoader extends CursorLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public ParentChildrenLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = DatabaseFactory.getChildrenDatabase(getContext()).getChildren();
        // Fills the cursor window here rather than on the main thread.
        cursor.getCount();
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
