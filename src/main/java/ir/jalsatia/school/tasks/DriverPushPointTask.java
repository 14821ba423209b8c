package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.model.DriverTrackingPoint;
import ir.jalsatia.school.network.push.PushPoint;
import ir.jalsatia.school.session.SessionDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * This class retrieves all the points recorded on the local database,
 * sends them to the remote database, and if successful, removes all the points recorded on the local database.
 */
public class DriverPushPointTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Delegate delegate;

    /**
     *
     * @param context Initialize context value of {@link Context}
     */
    public DriverPushPointTask(Context context) {
        this.context = context;
    }

    /**
     *
     * @param context Initialize their context values
     * @param delegate An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public DriverPushPointTask(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Push Driver's point to the remote database
     *
     * @param strings Not used, the session id is taken from the driver session
     * @return null
     */
    @Override
    protected Void doInBackground(String... strings) {

        final List<DriverTrackingPoint> list = DatabaseFactory.getTrackingPointDatabase(context).getTrackingPoints();
        // With no stored points nothing is sent, but onPostExecute still calls the delegate.
        if (list.isEmpty())
            return null;

        final SessionDriver.Tracking tracking = SessionDriver.getInstance(context).getTracking();
        // With no tracking session, as after check-out, the points stay in the local database and
        // nothing is sent.
        if (tracking == null)
            return null;

        final String sessionId = tracking.getSessionId();

        final List<PushPoint.PushPointData.Point> pushPointList = new ArrayList<>(list.size());
        // Speed and accuracy are sent as strings, and the time as epoch milliseconds from
        // Date.getTime.
        for (DriverTrackingPoint point : list)
            pushPointList.add(new PushPoint.PushPointData.Point(point.getLatitude(), point.getLongitude(), point.getTimeStamp().getTime(), point.getSpeed().toString(), point.getAccuracy().toString(), point.getBattery(), point.getEnableGps(), point.getEnableData()));

        try {
            // Only the points read above are deleted, so points recorded during the push wait for
            // the next run. A false result or an exception keeps all of them.
            if (PushPoint.push(new PushPoint.PushPointData(context, pushPointList, sessionId)))
                DatabaseFactory.getTrackingPointDatabase(context).delete(list);
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }

        return null;
    }

    /**
     * Executed after running doInBackground
     *
     * @param aVoid instance of {@link Void}
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        // The delegate is optional. It is called whether or not the push succeeded, which is what
        // lets DriverCheckTask stop waiting.
        if (delegate != null)
            delegate.completion();
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public interface Delegate {
        void completion();
    }
}
