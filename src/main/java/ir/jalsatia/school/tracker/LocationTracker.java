package ir.jalsatia.school.tracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * Listens to the native {@link LocationManager} providers (GPS, network, passive) that the
 * {@link TrackerSettings} allow and that are enabled, and hands every location to
 * {@link #onLocationFound(Location)}. If no location arrives within the settings' timeout,
 * {@link #onTimeout()} is called once.
 */
public abstract class LocationTracker {

    /**
     * The last location found by any tracker in this process.
     */
    protected static Location sLocation;

    private final LocationManager mLocationManager;
    private final TrackerSettings mSettings;
    private final Looper mLooper;
    private final Handler mHandler;
    private final Runnable mTimeout = this::onTimeout;
    private Location mLastLocation;
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first location ends the wait for the timeout.
            mHandler.removeCallbacks(mTimeout);
            // The passive provider also reports the fixes that the other providers report here, so
            // a fix with the same time and provider as the last one is handed on only once.
            if (mLastLocation != null && mLastLocation.getTime() == location.getTime()
                    && TextUtils.equals(mLastLocation.getProvider(), location.getProvider()))
                return;

            mLastLocation = location;
            sLocation = location;
            onLocationFound(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * @param context  A context of the caller, It's purpose is to access to the location service.
     * @param looper   The looper that location callbacks and the timeout run on; the main looper when null
     * @param settings The providers, intervals and timeout of this tracker
     * @throws SecurityException if the fine location permission is not granted
     */
    public LocationTracker(@NonNull Context context, @Nullable Looper looper, @NonNull TrackerSettings settings) throws SecurityException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("The location permission is not granted");

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSettings = settings;
        mLooper = (looper != null) ? looper : Looper.getMainLooper();
        mHandler = new Handler(mLooper);
    }

    /**
     * Requests updates from every allowed and enabled provider, and starts the timeout again.
     * Calling it while listening renews the same requests.
     */
    public void startListening() {
        mHandler.removeCallbacks(mTimeout);

        if (mSettings.useGPS)
            request(LocationManager.GPS_PROVIDER);
        if (mSettings.useNetwork)
            request(LocationManager.NETWORK_PROVIDER);
        if (mSettings.usePassive)
            request(LocationManager.PASSIVE_PROVIDER);

        mHandler.postDelayed(mTimeout, mSettings.timeout);
    }

    /**
     * Removes the updates of all providers and the pending timeout.
     */
    public void stopListening() {
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(mListener);
    }

    private void request(String provider) {
        if (mLocationManager.isProviderEnabled(provider))
            mLocationManager.requestLocationUpdates(provider, mSettings.timeBetweenUpdates, mSettings.metersBetweenUpdates, mListener, mLooper);
    }

    /**
     * Called on the looper for every location a provider reports.
     *
     * @param location The new location, also kept in {@link #sLocation}
     */
    public abstract void onLocationFound(@NonNull Location location);

    /**
     * Called on the looper when no location came within the settings' timeout after
     * {@link #startListening()}.
     */
    public abstract void onTimeout();
}
