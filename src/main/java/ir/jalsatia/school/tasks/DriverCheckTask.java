package ir.jalsatia.school.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.annimon.stream.Optional;
import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.SchoolDatabase;
import ir.jalsatia.school.database.StudentDatabase;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.exeptions.BranchRunningException;
import ir.jalsatia.school.network.push.Check;
import ir.jalsatia.school.services.JalsatiaTrackerService;
import ir.jalsatia.school.services.CurrentLocationService;
import ir.jalsatia.school.session.SessionDriver;

import java.util.Date;

/**
 * This class registers the start and end of the transfer.
 * Register the Check-in or Check-out from the driver
 * Final existing students are deleted and school branches are reset
 */
public class DriverCheckTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = DriverCheckTask.class.getSimpleName();

    private Context context;
    private Delegate delegate;
    private Exception exception;

    /**
     * A class constructor that takes the application context, and delegate
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     * @param delegate instance of the {@link DriverCheckTask.Delegate},Implemented by the view for informing corresponding status of this task when it is finished
     */
    public DriverCheckTask(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Get information of session driver about check status.
     * get the current location. and check the driver's location status
     * Before checking out, the remaining tracking points are pushed by the
     * {@link #pushRemainingTrackingPoints()} method
     * Start the tracking service. if the driver has entered
     * Stop the tracking service. if the driver has exited
     * Reset all school branches to not reached and delete the students entered
     *
     * @param strings Not used
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            final SessionDriver.Account account = SessionDriver.getInstance(context).getAccount();
            // The current status sets the direction: IN means this run checks out, anything else
            // checks in.
            final Boolean isCheckedIn = account.getCheckStatus() == SessionDriver.Account.Check.IN;

            final StudentDatabase studentDatabase = DatabaseFactory.getStudentDatabase(context);
            final SchoolDatabase schoolDatabase = DatabaseFactory.getSchoolDatabase(context);

            // Checking out is refused while a branch service is still running. The exception
            // carries the branch name for the delegate.
            final Optional<DriverSchool.Branch> runningBranch = schoolDatabase.hasRunningSchoolService();
            if (isCheckedIn && runningBranch.isPresent())
                throw new BranchRunningException("a service branch school is running", runningBranch.get().getBranchName());

            // The location is fetched once and sent for either direction.
            final Location currentLocation = new CurrentLocationService(context).get();
            String sessionId = null;
            if (isCheckedIn) { // check-out
                // Points must be pushed while the session still holds the tracking id. The update
                // below sets tracking to null, after which DriverPushPointTask sends nothing.
                pushRemainingTrackingPoints();
                Check.out(context, currentLocation);
                account.setCheckStatus(SessionDriver.Account.Check.OUT);
                account.setCheckTime(new Date());
                SessionDriver.getInstance(context).update(context, account, null);

                context.stopService(new Intent(context, JalsatiaTrackerService.class));
            } else { // check-in
                // Leftover points are dropped before check-in so they are not pushed under the new
                // session id.
                DatabaseFactory.getTrackingPointDatabase(context).clear();

                // The id returned by the server is saved as the tracking session that later point
                // pushes use.
                sessionId = Check.in(context, currentLocation);
                account.setCheckStatus(SessionDriver.Account.Check.IN);
                account.setCheckTime(new Date());
                final SessionDriver.Tracking tracking = new SessionDriver.Tracking(sessionId);
                SessionDriver.getInstance(context).update(context, account, tracking);

                context.startService(new Intent(context, JalsatiaTrackerService.class));
            }

            // Runs after either direction and only if every step above succeeded, so branches and
            // students start fresh for the next run.
            schoolDatabase.resetAllBranchesToNotReached();
            studentDatabase.clear();

            return true;
        } catch (Exception exception) {
            // Kept for onPostExecute, which passes it to the delegate only on failure.
            DriverCheckTask.this.exception = exception;
            Crashlytics.logException(exception);
            return false;
        }
    }

    /**
     * Push the remaining tracking points and wait until the push task has finished
     */
    private synchronized void pushRemainingTrackingPoints() {
        // This method holds the monitor until wait releases it, so the callback's notify cannot
        // arrive before the wait starts. The callback runs in the push task's onPostExecute on the
        // main thread, so this must be called off the main thread.
        new DriverPushPointTask(context, () -> {
            synchronized (DriverCheckTask.this) {
                DriverCheckTask.this.notify();
            }
        }).executeOnExecutor(THREAD_POOL_EXECUTOR);
        try {
            wait();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Check-out then continues without knowing whether the
            // push finished.
            Thread.currentThread().interrupt();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Executed after running doInBackground
     * Notifies the registered delegate to operate result
     *
     * @param success Result obtained from doInBackground Method
     */
    @Override
    protected void onPostExecute(Boolean success) {
        // The delegate receives null on success and the caught exception otherwise.
        delegate.completion((success) ? null : exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     * Implemented by other classes that make use of DriverCheckTask
     */
    public interface Delegate {
        void completion(Exception exception);
    }
}
