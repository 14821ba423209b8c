package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.network.push.Authentication;
import ir.jalsatia.school.session.SessionDriver;

import java.util.Date;

/**
 * This class checks the user driver credentials. in this class we send driver credentials to server and wait for answers.
 *
 * @see Authentication.Credential  Credential class
 */
public class DriverSignInTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private Delegate delegate;
    private Exception exception;

    /**
     * Constructs a sign-in task
     *
     * @param context  A context of the caller, It's purpose is to access to the application environment.
     * @param delegate An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public DriverSignInTask(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * A request sends username and password to server to receive credentials. If we receive credential, we save it in the driver session
     *
     * @param  credentials An array of String including mobile and password
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... credentials) {
        try {
            // Expects the mobile then the password. Fewer elements throw inside the try and are
            // reported as failure.
            final String mobile = credentials[0];
            final String password = credentials[1];

            final Authentication.Credential credential = Authentication.driverSignIn(mobile, password);
            final Long checkTime_Stamp = credential.resultSet.checkTime_Stamp;
            // Only the exact status "checkIn" counts as checked in; every other value is treated
            // as checked out.
            final Boolean isCheckIn = credential.resultSet.status.equals("checkIn");
            // The check time is kept only when checked in. Unboxing a null stamp there throws, and
            // sign-in fails.
            final Date checkTime = (isCheckIn) ? new Date(checkTime_Stamp) : null;

            final SessionDriver.Account account = new SessionDriver.Account(credential.resultSet.id, credential.resultSet.fName, credential.resultSet.lName,
                    credential.resultSet.imageName, credential.resultSet.companyId, (isCheckIn) ? SessionDriver.Account.Check.IN : SessionDriver.Account.Check.OUT, checkTime);

            // A driver who is already checked in resumes tracking with the server's time report id
            // as the session id, so later point pushes continue under it.
            final SessionDriver.Tracking tracking = (isCheckIn) ? new SessionDriver.Tracking(String.valueOf(credential.resultSet.timeReportId)) : null;
            final SessionDriver instance = SessionDriver.getInstance(context);
            // Replaces the account, tracking and token, and persists them together.
            instance.create(context, account, tracking, credential.resultSet.token);

            // Crash reports are tagged with the driver's mobile only after sign-in succeeds.
            Crashlytics.setUserIdentifier("driver:" + mobile);
            return true;
        } catch (Exception exception) {
            DriverSignInTask.this.exception = exception;
            Crashlytics.logException(exception);
            return false;
        }
    }

    /**
     * Executed after running doInBackground
     *
     * @param success instance of {@link Boolean}
     */
    @Override
    protected void onPostExecute(Boolean success) {
        // The delegate receives null on success and the stored exception otherwise.
        delegate.completion((success) ? null : exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public interface Delegate {
        /**
         * Informs the creator of the driverSignIn task that the execution caused an error or not
         *
         * @param exception instance of {@link Exception}
         */
        void completion(Exception exception);
    }
}
