/*
 * Sets up each Robolectric test: it picks one free port for the whole run and points the app at it
 * through a system property, clears the static singletons of both session classes and
 * DatabaseFactory, copies the maintenance file to a temp file, and starts SchoolService on that
 * port with the school data. After each test the service stops and the temp file is deleted. The
 * helpers advance the main looper in 100 ms steps and sleep briefly between checks, so delayed
 * posts and background tasks both move on. The sign-in helpers run the app's own tasks and wait
 * for their callback.
 */
package ir.jalsatia.school;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.session.SessionParent;
import ir.jalsatia.school.tasks.DriverSignInTask;
import ir.jalsatia.school.tasks.ParentSignInTask;
import schoolservice.SchoolService;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh school-service stand-in on one port, which the app reaches
 * through its school.service.url setting, with the app's process-wide singletons cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /**
     * The service's data file accepts these accounts, since signInDriver and signInParent assert
     * success with them.
     */
    public static final String DRIVER = "09120000001", DRIVER_PASSWORD = "1234";
    public static final String PARENT = "09350000011", PARENT_PASSWORD = "1111";

    /**
     * Static, so the port is chosen once and every later test reuses it together with the system
     * property.
     */
    private static int port;
    protected SchoolService service;
    protected File maintenance;
    protected Application app;

    @Before
    public void startService() throws Exception {
        if (port == 0) {
            // A ServerSocket on port 0 takes any free port; it is closed at once so that the
            // service can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("school.service.url", "http://127.0.0.1:" + port + "/SchoolService/");
        }
        // Nulls every static field typed as its own class or named instance, so no session or open
        // database carries over from the previous test.
        for (Class<?> type : new Class<?>[]{SessionDriver.class, SessionParent.class, DatabaseFactory.class})
            for (Field field : type.getDeclaredFields())
                if (field.getType() == type || field.getName().equals("instance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        // A temp copy lets tests rewrite the maintenance answer without touching the file under
        // stubs.
        maintenance = File.createTempFile("MobileMaintenance", ".json");
        Files.copy(new File("stubs/service/MobileMaintenance.json").toPath(), maintenance.toPath(), StandardCopyOption.REPLACE_EXISTING);
        service = SchoolService.start(port, new File("stubs/service/school-data.json"), maintenance);
        app = RuntimeEnvironment.getApplication();
        // The location permission and GPS provider let a tracker request updates under the test
        // runtime.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopService() {
        service.stop();
        maintenance.delete();
    }

    /**
     * Runs the main looper, its clock 100 ms a step so animations and delayed posts go on, until
     * the condition holds, while the app's background tasks run.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 30-second wall-clock limit, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            // idleFor only moves the looper's clock, so this sleep gives background threads real
            // time to run.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Lets the app's own tasks and the service settle, for checks that something did not happen.
     */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1_000;
        // Holds the loop for one second of wall time, so the looper moves at least 100 ms on each
        // of its passes.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Hands a location to every listener once the app listens, as the device would.
     */
    protected void giveLocationWhenAsked(double latitude, double longitude) throws Exception {
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Waits for a GPS request first, so the location is not sent before any listener exists.
        idleUntil(() -> !locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        locationManager.simulateLocation(location);
    }

    /**
     * The native tracker, which the app moves to once the fused client has used up its tries.
     */
    protected void useNativeTracker() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("location_provider", "location_provider_native").commit();
    }

    protected void signInDriver() throws Exception {
        Exception[] result = {new Exception("pending")};
        // The result starts as a pending marker that the callback replaces with null on success or
        // with the task's exception; any exception fails the test.
        new DriverSignInTask(app, e -> result[0] = e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DRIVER, DRIVER_PASSWORD);
        idleUntil(() -> result[0] == null || !"pending".equals(result[0].getMessage()));
        assertNull(result[0]);
    }

    protected void signInParent() throws Exception {
        Exception[] result = {new Exception("pending")};
        new ParentSignInTask(app, e -> result[0] = e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PARENT, PARENT_PASSWORD);
        idleUntil(() -> result[0] == null || !"pending".equals(result[0].getMessage()));
        assertNull(result[0]);
    }
}
