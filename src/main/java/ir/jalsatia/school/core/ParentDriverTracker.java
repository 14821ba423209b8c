/*
 * Polls a driver's tracking data for a parent and hands each result to a delegate. start runs the
 * first poll at once. Each completion refreshes remote config, reads DRIVER_TRACKER_PERIOD_FETCH
 * in seconds, and posts the next poll on a main-thread handler, so polling repeats until stop is
 * called or an error arrives. setDelegate must be called before the first completion, because
 * completion calls the delegate directly.
 */
package ir.jalsatia.school.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ir.jalsatia.school.R;
import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.network.push.TrackingDriver;
import ir.jalsatia.school.tasks.ParentTrackingDriverTask;

public class ParentDriverTracker {
    /**
     * Seconds that fetched values stay cached. A fetch within this window reuses the cache instead
     * of asking the server.
     */
    private static final int CONFIG_CACHE_EXPIRY = 600; // 10 minutes
    private static final String TAG = "ParentDriverTracker";

    private Handler mHandler;
    private ParentChild.Driver driver;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AsyncTask<ParentChild.Driver, Void, TrackingDriver.Tracking> mTask;
    /**
     * Each run starts a new task on the shared thread pool and keeps it, so stop can cancel the
     * latest one.
     */
    private Runnable poll = () -> mTask = new ParentTrackingDriverTask(this::completion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, driver);
    private DriverTrackerDelegate delegate;
    public ParentDriverTracker(ParentChild.Driver driver) {
        this.driver = driver;
        this.mHandler = new Handler(Looper.getMainLooper());
        setupRemoteConfig();
    }

    private void completion(TrackingDriver.Tracking track, Exception exception) {

        fetchRemoteConfig();

        // Reads the last activated value, because the fetch started above finishes later. For
        // example, 30 becomes a delay of 30000 ms.
        long pollPeriod = mFirebaseRemoteConfig.getLong("DRIVER_TRACKER_PERIOD_FETCH");
        // convert seconds to milliseconds
        pollPeriod = pollPeriod * 1000;

        // The next poll is posted before the result is handled. On an error, stop then removes it
        // again.
        mHandler.postDelayed(poll,pollPeriod );

        if (exception == null) {
            delegate.plotPoint(track, null);
        } else {
            stop();
            delegate.plotPoint(null, exception);
        }
    }

    public void start() {
        poll.run();
    }

    public void stop() {
        mHandler.removeCallbacks(poll);
        // A task still running is cancelled, so it neither reaches the delegate nor schedules
        // another run.
        if (mTask != null)
            mTask.cancel(false);
    }

    public void setDelegate(DriverTrackerDelegate delegate) {
        this.delegate = delegate;
    }

    private void setupRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // load default value configuration from XML
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteConfig() {
        long cacheExpiration = CONFIG_CACHE_EXPIRY;

        // setupRemoteConfig turns developer mode off, so the ten-minute expiry applies.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration).
                addOnSuccessListener(aBoolean -> {
                    Log.i(TAG, "Remote config fetched");
                    // Fetched values take effect only after activation, so they are read on a
                    // later completion.
                    mFirebaseRemoteConfig.activateFetched();
                });
    }

    public interface DriverTrackerDelegate {
        void plotPoint(TrackingDriver.Tracking track, Exception exception);
    }
}
