package ir.jalsatia.school.tasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.network.push.AppControl;

/**
 * This class requests the versions status of the application from the server
 */
public class MobileAppControlTask extends AsyncTask<String, Void, AppControl.AppControlStatus> {

    private Delegate delegate;

    /**
     * A class constructor that takes the delegate
     *
     * @param delegate instance of the {@link MobileAppControlTask.Delegate},Implemented by the view for informing corresponding status of this task when it is finished
     */
    public MobileAppControlTask(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Request the versions status of the application
     *
     * @param strings Not used
     * @return {@link AppControl#check()} Status of versions, or null if the request failed
     */
    @Override
    protected AppControl.AppControlStatus doInBackground(String... strings) {
        try {
            return AppControl.check();
        } catch (Exception exception) {
            Crashlytics.logException(exception);
            return null;
        }
    }

    /**
     * Executed after running doInBackground
     * Notifies the registered delegate only when the status was received, so a failed check changes nothing
     *
     * @param status Result obtained from doInBackground Method
     */
    @Override
    protected void onPostExecute(AppControl.AppControlStatus status) {
        if (status != null)
            delegate.completion(status);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     * Implemented by other classes that make use of MobileAppControlTask
     */
    public interface Delegate {
        void completion(AppControl.AppControlStatus status);
    }
}
