package ir.jalsatia.school.tasks;

import android.os.AsyncTask;

import ir.jalsatia.school.network.push.ForgotPassword;

/**
 * This class is a request to retrieve the password
 */
public class DriverForgottenPasswordTask extends AsyncTask<String, Void, Boolean> {

    private Delegate delegate;
    private Exception exception;

    /**
     * A class constructor that takes the delegate
     *
     * @param delegate instance of the {@link DriverForgottenPasswordTask.Delegate},Implemented by the view for informing corresponding status of this task when it is finished
     */
    public DriverForgottenPasswordTask(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Request a new password for the driver
     *
     * @param mobiles The first element identifies the driver whose password is recovered
     * @return {@link ForgotPassword#recoveryDriverPassword(String)} Status of Operation
     */
    @Override
    protected Boolean doInBackground(String... mobiles) {
        try {
            // Needs at least one element; an empty call throws inside the try and is reported as
            // failure.
            return ForgotPassword.recoveryDriverPassword(mobiles[0]);
        } catch (Exception exception) {
            // The exception is stored only when one is thrown. A plain false result leaves it
            // null.
            DriverForgottenPasswordTask.this.exception = exception;
            return false;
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
        // A null argument means either success or a false result from the server that threw
        // nothing.
        delegate.completion((success) ? null : exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     * Implemented by other classes that make use of DriverForgottenPasswordTask
     */
    public interface Delegate {
        void completion(Exception exception);
    }
}
