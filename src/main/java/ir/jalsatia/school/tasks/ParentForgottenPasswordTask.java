package ir.jalsatia.school.tasks;

import android.os.AsyncTask;

import ir.jalsatia.school.network.push.ForgotPassword;

/**
 * This class is a request to retrieve the password of the parent
 */
public class ParentForgottenPasswordTask extends AsyncTask<String, Void, Boolean> {

    private Delegate delegate;
    private Exception exception;

    /**
     * A class constructor that takes the delegate
     *
     * @param delegate instance of the {@link ParentForgottenPasswordTask.Delegate},Implemented by the view for informing corresponding status of this task when it is finished
     */
    public ParentForgottenPasswordTask(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Request a new password for the parent
     *
     * @param mobiles The first element identifies the parent whose password is recovered
     * @return {@link ForgotPassword#recoveryParentPassword(String)} Status of Operation
     */
    @Override
    protected Boolean doInBackground(String... mobiles) {
        try {
            return ForgotPassword.recoveryParentPassword(mobiles[0]);
        } catch (Exception exception) {
            ParentForgottenPasswordTask.this.exception = exception;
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
        delegate.completion((success) ? null : exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     * Implemented by other classes that make use of ParentForgottenPasswordTask
     */
    public interface Delegate {
        void completion(Exception exception);
    }
}
