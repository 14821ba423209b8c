package ir.jalsatia.school.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.core.LocationProvider;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.StudentDatabase;
import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.network.push.PickStudent;

/**
 * This class is responsible for providing the student's marking status (Pick up the students)
 */
public class DriverPickStudentTask extends AsyncTask<DriverStudent, Void, Void> {
    private static final String TAG = DriverPickStudentTask.class.getSimpleName();

    private Context context;
    private Location location;

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public DriverPickStudentTask(Context context) {
        this.context = context;
    }

    /**
     * Toggle the presence of the student
     * If the student is now present, pick up the student, otherwise drop the student
     * Get the location and push it with the new state to the server.
     * On pick up, the code will be retrieved from the server and saved in local database
     *
     * @param student instance the {@link  DriverStudent}
     * @return null
     */
    @Override
    protected Void doInBackground(DriverStudent... student) {
        // Only the first argument is used, and at least one is required.
        final DriverStudent newStudent = student[0];

        final StudentDatabase studentDatabase = DatabaseFactory.getStudentDatabase(context);
        // Presence is toggled locally first and reverted in the catch block if any later step
        // throws.
        studentDatabase.setPresent(newStudent, !newStudent.isPresent());

        try {
            // Blocks until a location callback fires. location stays null when permission is
            // missing or the lookup fails, and null is then sent to the server.
            getLocation();
            if (newStudent.isPresent()) {
                final String code = PickStudent.up(context, newStudent, location, null);
                // The server's code must parse as a long. A non-numeric code throws, which reverts
                // the presence.
                studentDatabase.setPickUpCode(newStudent, Long.parseLong(code));
            } else {
                PickStudent.down(context, newStudent, location, null);
                // Zero is stored as the code once a student is dropped.
                studentDatabase.setPickUpCode(newStudent, 0L);
            }
        } catch (Exception e) {
            studentDatabase.setPresent(newStudent, !newStudent.isPresent());
            Log.e(TAG, String.valueOf(e.getMessage()));
            Crashlytics.logException(e);
        }

        return null;
    }

    /**
     * Assigns the {@link Location} to local Location variable. And notify the waiting objects that the current thread is complete
     */
    private synchronized void getLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Listeners run on the main looper, so this method must run off the main thread or the
            // wait below never ends.
            final LocationProvider locationProvider = new LocationProvider(context, Looper.getMainLooper(), null);

            locationProvider.getLastLocation()
                    .addOnSuccessListener(location -> {
                        this.location = location;
                        synchronized (DriverPickStudentTask.this) { DriverPickStudentTask.this.notify(); }})
                    .addOnFailureListener(e -> { synchronized (DriverPickStudentTask.this) { DriverPickStudentTask.this.notify(); }})
                    .addOnCanceledListener(() -> { synchronized (DriverPickStudentTask.this) { DriverPickStudentTask.this.notify(); }});

            try {
                // The monitor is held from listener registration until this wait, so a listener
                // that fires early blocks until the wait releases it and its notify is not lost.
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.e(TAG, e.toString());
            }
        }
    }
}
