package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.annimon.stream.Stream;
import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.SchoolDatabase;
import ir.jalsatia.school.network.push.SchoolBranch;

import java.util.List;

/**
 * This class collects schools on the server-side and into the local database
 */
public class DriverSchoolBranchTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = DriverSchoolBranchTask.class.getSimpleName();

    private Context context;

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public DriverSchoolBranchTask(Context context) {
        this.context = context;
    }

    /**
     * Request data from the server to get schools and branches that driver covers the transfer to them,
     * grouped by school name
     *
     * @param usernames Not used
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... usernames) {
        try {
            // Branches are grouped by schoolName. Each element is a map entry from a school name
            // to that school's branches.
            final List schools = Stream.of(SchoolBranch.get(context)).groupBy(branch -> branch.schoolName).toList();

            final SchoolDatabase schoolDatabase = DatabaseFactory.getSchoolDatabase(context);
            // Inserted only after the fetch succeeds, so a network failure leaves the local
            // schools unchanged.
            schoolDatabase.insert(schools);
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            Crashlytics.logException(e);
        }

        // There is no onPostExecute, so nothing in this class reads this result.
        return false;
    }
}
