package ir.jalsatia.school.tasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.network.push.TrackingDriver;

/**
 * This class requests the last position of the driver of a child
 */
public class ParentTrackingDriverTask extends AsyncTask<ParentChild.Driver, Void, TrackingDriver.Tracking> {

    private Delegate delegate;
    private Exception exception;

    /**
     * A class constructor that takes the delegate
     *
     * @param delegate instance of the {@link ParentTrackingDriverTask.Delegate},Implemented by the caller for informing corresponding status of this task when it is finished
     */
    public ParentTrackingDriverTask(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Request the last position of the driver
     *
     * @param drivers The first element is the driver to track
     * @return {@link TrackingDriver#get(ParentChild.Driver)} The position of the driver, or null if the request failed
     */
    @Override
    protected TrackingDriver.Tracking doInBackground(ParentChild.Driver... drivers) {
        try {
            return TrackingDriver.get(drivers[0]);
        } catch (Exception exception) {
            ParentTrackingDriverTask.this.exception = exception;
            Crashlytics.logException(exception);
            return null;
        }
    }

    /**
     * Executed after running doInBackground
     * Notifies the registered delegate to operate result
     *
     * @param tracking Result obtained from doInBackground Method
     */
    @Override
    protected void onPostExecute(TrackingDriver.Tracking tracking) {
        // The delegate receives the position and null on success, and null and the exception otherwise.
        delegate.completion(tracking, exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public interface Delegate {
        void completion(TrackingDriver.Tracking tracking, Exception exception);
    }
}
