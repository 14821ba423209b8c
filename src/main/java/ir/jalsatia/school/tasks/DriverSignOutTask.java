package ir.jalsatia.school.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.SignInActivity;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.services.JalsatiaTrackerService;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.util.Util;

/**
 * This class is driver logout function
 */
public class DriverSignOutTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = DriverSignOutTask.class.getSimpleName();

    private Context context;

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public DriverSignOutTask(Context context) {
        this.context = context;
    }

    /**
     * Check if driver is check-in, stop the tracking service.
     * Removes all information about driver and students, including Database and session values
     *
     * @param userNames Not used
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... userNames) {
        try {
            final SessionDriver session = SessionDriver.getInstance(context);

            // Requires a stored account. When the session has none this throws, and sign-out is
            // reported as failed with nothing cleared.
            final Boolean isCheckedIn = session.getAccount().getCheckStatus() == SessionDriver.Account.Check.IN;
            // The tracker is stopped only when the driver is checked in and the service is
            // actually running.
            if (isCheckedIn && Util.isServiceRunning(context, JalsatiaTrackerService.class))
                context.stopService(new Intent(context, JalsatiaTrackerService.class));

            // Local data is cleared before the session. If any clear throws, the driver stays
            // signed in.
            DatabaseFactory.getSchoolDatabase(context).clear();
            DatabaseFactory.getStudentDatabase(context).clear();
            DatabaseFactory.getTrackingPointDatabase(context).clear();

            session.destroy(context);

            // Runs after the session is destroyed. context must be an AppCompatActivity, or the
            // cast fails and the task returns false with the session already gone.
            openLogin();
            return true;
        } catch (Exception exception) {
            Log.e(TAG, String.valueOf(exception.getMessage()));
            Crashlytics.logException(exception);
            return false;
        }
    }

    /**
     * Opens the sign-in screen and finishes the current activity
     */
    private void openLogin() {
        context.startActivity(new Intent(context, SignInActivity.class));
        ((AppCompatActivity) context).finish();
    }
}
