/*
 * Delivers location fixes to a delegate from one of two sources, the Play services fused client or
 * a native tracker. The source is chosen by a provider name kept in default shared preferences.
 * startListening reads that name and remembers it, and stopListening later stops that same source.
 * tryGetLocation counts down a retry counter in the same preferences and switches the stored
 * provider to native once the counter is used up. getLastLocation briefly starts and stops a
 * high-accuracy request, then returns a last known fix as a Task.
 */
package ir.jalsatia.school.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ir.jalsatia.school.tracker.LocationTracker;
import ir.jalsatia.school.tracker.TrackerSettings;

import java.util.concurrent.Executor;

public class LocationProvider {

    /**
     * Number of calls to tryGetLocation that only lower the counter before the provider is
     * switched. With 3, the counter goes 3→2, 2→1, 1→0, and the fourth call makes the switch.
     */
    private static final int LOCATION_MAX_TRY = 3;
    /**
     * Preference key for the chosen provider name. When no value is stored, Play services is used.
     */
    private static final String LOCATION_PROVIDER = "location_provider";
    private static final String LOCATION_PROVIDER_PLAY_SERVICE = "location_provider_play_service";
    private static final String LOCATION_PROVIDER_NATIVE = "location_provider_native";
    private Looper looper;
    private static final String LOCATION_TRY_PROVIDER = "location_try_provider";
    private Context context;
    private LocationProviderDelegate delegate;
    private FusedLocationProviderClient mLocationProviderClient;
    private LocationProvider.FusedCallback mFusedCallback;
    private NativeLocation mNativeLocation;
    /**
     * Set by startListening. stopListening needs it to be non-null, so startListening must run
     * first, because a switch on a null string throws.
     */
    private String mListeningProvider;
    private static final String TAG = "LocationProvider";

    /**
     * The fused client is created even when native is the stored provider, and the same looper is
     * handed to whichever source is started.
     */
    public LocationProvider(@NonNull Context context, Looper looper, @NonNull LocationProviderDelegate delegate) {
        mLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        this.delegate = delegate;
        this.looper = looper;
        this.context = context;
    }

    public void startListening(@NonNull LocationRequest request) throws SecurityException {
        Log.d(TAG, "start listening by provider: " + getProvider());
        // The provider is kept, so stopListening stops this one even if tryGetLocation switched
        // the stored provider in between.
        mListeningProvider = getProvider();
        switch (mListeningProvider) {
            case LOCATION_PROVIDER_PLAY_SERVICE:
                mFusedCallback = new FusedCallback();
                // Fixes arrive on the given looper and reach the delegate through FusedCallback.
                mLocationProviderClient.requestLocationUpdates(request, mFusedCallback, looper);
                break;
            case LOCATION_PROVIDER_NATIVE:
                // android.Location
                TrackerSettings settings =
                        new TrackerSettings()
                                .setUseGPS(true)
                                .setUseNetwork(true)
                                .setUsePassive(true)
                                .setTimeBetweenUpdates(request.getInterval())
                                .setTimeout(15 * 1000) // 15 sec
                                .setMetersBetweenUpdates(15);

                // A new tracker is made on each start and replaces the field, so stopListening and
                // onTimeout reach only the latest one.
                mNativeLocation = new NativeLocation(context, looper, settings);
                mNativeLocation.startListening();
                break;
        }
    }


    public void stopListening() {

        // The provider that startListening used is stopped, whatever is stored now.
        switch (mListeningProvider) {
            case LOCATION_PROVIDER_PLAY_SERVICE:
                if (mLocationProviderClient != null)
                    mLocationProviderClient.removeLocationUpdates(mFusedCallback);

                break;
            case LOCATION_PROVIDER_NATIVE:
                if (mNativeLocation != null)
                    mNativeLocation.stopListening();
                break;
        }

    }

    /**
     * Read again on each call, so a switch made by changeProvider shows up on the next start.
     */
    private String getProvider() {

        return PreferenceManager.
                getDefaultSharedPreferences(context).
                getString(LOCATION_PROVIDER, LOCATION_PROVIDER_PLAY_SERVICE);

    }

    /**
     * apply writes to disk in the background, but the in-memory preferences hold the new value at
     * once.
     */
    private void changeProvider(String provider) {
        PreferenceManager.
                getDefaultSharedPreferences(context)
                .edit().putString(LOCATION_PROVIDER, provider).apply();
    }

    /**
     * Does nothing once native is stored. Otherwise the counter starts at LOCATION_MAX_TRY when
     * absent and drops by one per call, and the provider changes on the first call that finds it
     * at zero.
     */
    public void tryGetLocation() {
        if (getProvider().equals(LOCATION_PROVIDER_NATIVE))
            return;
        int tryProvider = PreferenceManager.getDefaultSharedPreferences(context).getInt(LOCATION_TRY_PROVIDER, LOCATION_MAX_TRY);

        if (tryProvider <= 0) {
            changeProvider(LOCATION_PROVIDER_NATIVE);
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // The pre-decrement stores the lowered value, so a stored 3 becomes 2.
            editor.putInt(LOCATION_TRY_PROVIDER, --tryProvider).apply();
        }
    }

    public Task<Location> getLastLocation() throws SecurityException {

        // Zero intervals with high accuracy ask for a fix as soon as possible, but the request is
        // stopped again right after it is started.
        LocationRequest request = new LocationRequest();
        request.setInterval(0);
        request.setFastestInterval(0);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        startListening(request);
        stopListening();

        // The provider is read again here rather than taken from mListeningProvider.
        if (getProvider().equals(LOCATION_PROVIDER_PLAY_SERVICE))
            return mLocationProviderClient.getLastLocation();
        else {
            // Wraps the tracker's sLocation in a task that is already complete.
            return mNativeLocation.getLastLocation();
        }

    }

    /**
     * Receives fixes from whichever source is listening.
     */
    public interface LocationProviderDelegate {
        void onLocationFound(Location location);
    }

    private class FusedCallback extends LocationCallback {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest fix of a batch is passed on, and a batch with no fix is dropped.
            Location location = locationResult.getLastLocation();

            if (location != null)
                delegate.onLocationFound(location);
        }
    }

    private class NativeLocation extends LocationTracker {

        private NativeLocation(@NonNull Context context, @Nullable Looper looper, @NonNull TrackerSettings settings) throws SecurityException {
            super(context, looper, settings);
        }

        private Task<Location> getLastLocation() {
            return new LocationProvider.TaskLocation(sLocation);
        }

        @Override
        public void onLocationFound(@NonNull Location location) {
            delegate.onLocationFound(location);
        }

        @Override
        public void onTimeout() {
            Log.d(TAG, "NativeLocation timed out");
            mNativeLocation.startListening();
        }
    }

    /**
     * A task that is finished from the start with a fixed location. It always reports complete and
     * successful, never canceled, and never has an exception.
     */
    private class TaskLocation extends Task<Location> {

        private Location location;

        private TaskLocation(Location location) {
            this.location = location;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Nullable
        @Override
        public Location getResult() {
            return this.location;
        }

        @Nullable
        @Override
        public <X extends Throwable> Location getResult(@NonNull Class<X> aClass) {
            // The exception type is not used, since this task never fails.
            return this.location;
        }

        @Nullable
        @Override
        public Exception getException() {
            return null;
        }

        @NonNull
        @Override
        public Task<Location> addOnSuccessListener(@NonNull OnSuccessListener<? super Location> onSuccessListener) {

            // The listener is called on the main thread about 100 ms later with the stored
            // location, which may be null.
            new Handler(Looper.getMainLooper()).postDelayed(() -> onSuccessListener.onSuccess(location), 100);

            return this;
        }

        @NonNull
        @Override
        public Task<Location> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super Location> onSuccessListener) {
            return this;
        }

        @NonNull
        @Override
        public Task<Location> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super Location> onSuccessListener) {
            return this;
        }

        @NonNull
        @Override
        public Task<Location> addOnFailureListener(@NonNull OnFailureListener onFailureListener) {
            return this;
        }

        @NonNull
        @Override
        public Task<Location> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener onFailureListener) {
            return this;
        }

        @NonNull
        @Override
        public Task<Location> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener onFailureListener) {
            return this;
        }

        @NonNull
        @Override
        public Task<Location> addOnCanceledListener(@NonNull OnCanceledListener onCanceledListener) {
            return this;
        }
    }

}
