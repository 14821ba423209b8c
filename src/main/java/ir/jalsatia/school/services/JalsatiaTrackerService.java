package ir.jalsatia.school.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.LocationRequest;

import ir.jalsatia.school.core.LocationProvider;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.log.LogLocation;
import ir.jalsatia.school.tasks.DriverPushPointTask;
import ir.jalsatia.school.util.JsonUtil;
import ir.jalsatia.school.util.Util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * This service tracks the driver while he is checked in.
 * Every location is stored in the {@link ir.jalsatia.school.database.TrackingPointDatabase}
 * with the state of the device, and the stored points are pushed by a {@link DriverPushPointTask}.
 */
public class JalsatiaTrackerService extends Service implements LocationProvider.LocationProviderDelegate {
    private static final String TAG = JalsatiaTrackerService.class.getSimpleName();

    private static final long INTERVAL = TimeUnit.SECONDS.toMillis(10);
    private static final long FASTEST_INTERVAL = TimeUnit.SECONDS.toMillis(5);

    private LocationProvider mLocationProvider;

    /**
     * Starts listening to the locations on the main looper
     */
    @Override
    public void onCreate() {
        super.onCreate();

        final LocationRequest request = new LocationRequest()
                .setInterval(INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationProvider = new LocationProvider(this, Looper.getMainLooper(), this);
        try {
            mLocationProvider.startListening(request);
        } catch (SecurityException e) {
            // Without the location permission there is nothing to track.
            Crashlytics.logException(e);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system while the driver is still checked in.
        return START_STICKY;
    }

    /**
     * Stops listening to the locations
     */
    @Override
    public void onDestroy() {
        mLocationProvider.stopListening();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the location with the battery level, the location and the data connection state,
     * then pushes the stored points. The push tasks run one after another, so a point is not sent twice.
     *
     * @param location instance of {@link Location}
     */
    @Override
    public void onLocationFound(Location location) {
        final float battery = getBatteryLevel();
        final boolean gps = Util.isGPSEnabled(this);
        final boolean data = isNetworkConnected();
        Log.d(TAG, JsonUtil.toJson(new LogLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getSpeed(), new Date(location.getTime()), battery, gps, data)));

        DatabaseFactory.getTrackingPointDatabase(this).insert(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getSpeed(), location.getTime(), battery, gps, data);

        new DriverPushPointTask(this).execute();
    }

    /**
     * @return The battery level in percent from the sticky battery broadcast, or -1 when there is none
     */
    private float getBatteryLevel() {
        final Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return -1;

        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100f / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    private boolean isNetworkConnected() {
        final NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
