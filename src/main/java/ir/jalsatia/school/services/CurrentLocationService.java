package ir.jalsatia.school.services;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import ir.jalsatia.school.core.LocationProvider;
import ir.jalsatia.school.exeptions.LocationDetectException;
import ir.jalsatia.school.exeptions.LocationProviderException;
import ir.jalsatia.school.util.Util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class finds the current location of the device once, through the {@link LocationProvider}
 */
public class CurrentLocationService implements LocationProvider.LocationProviderDelegate {

    /**
     * The time to wait for a location in milliseconds
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    private Context context;
    private volatile Location location;
    private final CountDownLatch found = new CountDownLatch(1);

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public CurrentLocationService(Context context) {
        this.context = context;
    }

    /**
     * Listens until the first location comes or {@link #TIMEOUT} passes. The locations are delivered
     * on the main looper, so this must be called off the main thread.
     * When no location came in time, the provider's try budget is counted down by
     * {@link LocationProvider#tryGetLocation()}, so that the app moves to the native tracker after it.
     *
     * @return The current {@link Location}
     * @throws LocationProviderException if the location of the device is switched off
     * @throws LocationDetectException   if no location came in time
     */
    public Location get() throws LocationProviderException, LocationDetectException {
        if (!Util.isGPSEnabled(context))
            throw new LocationProviderException("The location is switched off");

        final LocationProvider locationProvider = new LocationProvider(context, Looper.getMainLooper(), this);
        final LocationRequest request = new LocationRequest()
                .setInterval(0)
                .setFastestInterval(0)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationProvider.startListening(request);
        try {
            found.await(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Stopped before tryGetLocation counts the try budget down.
        locationProvider.stopListening();

        if (location == null) {
            locationProvider.tryGetLocation();
            throw new LocationDetectException("The location was not detected in time");
        }

        return location;
    }

    /**
     * Keeps the first location and releases the waiting {@link #get()}
     *
     * @param location instance of {@link Location}
     */
    @Override
    public void onLocationFound(Location location) {
        if (this.location == null)
            this.location = location;
        found.countDown();
    }
}
