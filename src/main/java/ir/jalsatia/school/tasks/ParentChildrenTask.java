package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.network.push.ChildrenDriver;

/**
 * This class collects the children of the parent and their drivers on the server-side and into the local database
 */
public class ParentChildrenTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = ParentChildrenTask.class.getSimpleName();

    private Context context;

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public ParentChildrenTask(Context context) {
        this.context = context;
    }

    /**
     * Request the children of the parent with their drivers from the server, and save them in
     * {@link ir.jalsatia.school.database.ChildrenDatabase}
     *
     * @param strings Not used
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // Inserted only after the fetch succeeds, so a failure leaves the stored children.
            DatabaseFactory.getChildrenDatabase(context).insert(ChildrenDriver.get(context));
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
            return false;
        }
    }
}
