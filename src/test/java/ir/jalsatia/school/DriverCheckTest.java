/*
 * Tests the driver's check-in and check-out, location tracking, state reset, battery request and
 * sign-out on the main screen against the service from ServiceTestBase. Each test signs in, opens
 * the activity with Robolectric and answers location requests with chosen coordinates: LAT, LNG
 * are accepted for checking and 35.80, 51.40 are refused as out of location. Results are read from
 * toasts, status texts, the SessionDriver account, the local databases and the service starts and
 * stops that the application shadow records.
 */
package ir.jalsatia.school;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ir.jalsatia.school.core.LocationProvider;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.SchoolDatabase;
import ir.jalsatia.school.database.TrackingPointDatabase;
import ir.jalsatia.school.database.model.BranchState;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.database.model.DriverTrackingPoint;
import ir.jalsatia.school.network.push.NoticeBranch;
import ir.jalsatia.school.services.JalsatiaTrackerService;
import ir.jalsatia.school.services.ResetStateService;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.tasks.DriverPushPointTask;
import schoolservice.SchoolService;

import static ir.jalsatia.school.session.SessionDriver.Account.Check.IN;
import static ir.jalsatia.school.session.SessionDriver.Account.Check.OUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DriverCheckTest extends ServiceTestBase {
    private static final double LAT = 35.7219, LNG = 51.3347;
    /**
     * Branch 101 of the school, whose state the first test sets directly through
     * updateBranchState.
     */
    private static final DriverSchool.Branch NORTH = new DriverSchool.Branch(101, "Farhang School", "North Branch", null);

    private DriverMainActivity open() throws Exception {
        signInDriver();
        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        // Waits until at least one school is stored; count() closes each cursor it polls.
        idleUntil(() -> count(DatabaseFactory.getSchoolDatabase(app).getSchools()) > 0);
        return activity;
    }

    /**
     * try-with-resources on an existing variable (Java 9 and later) closes the cursor given, so
     * callers can pass a fresh query inline.
     */
    private static int count(Cursor cursor) {
        try (cursor) {
            return cursor.getCount();
        }
    }

    private static String text(DriverMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void longPress(DriverMainActivity activity, double latitude, double longitude) throws Exception {
        activity.findViewById(R.id.check_button).performLongClick();
        giveLocationWhenAsked(latitude, longitude);
    }

    private void waitStatus(DriverMainActivity activity, int status) throws Exception {
        idleUntil(() -> text(activity, R.id.check_status).equals(app.getString(status)));
    }

    private void checkIn(DriverMainActivity activity) throws Exception {
        longPress(activity, LAT, LNG);
        waitStatus(activity, R.string.driver_check_status_entered);
    }

    private void waitToast(int text, Object... args) throws Exception {
        // Formats the expected text with the same args, so a toast naming another branch does not
        // match.
        idleUntil(() -> app.getString(text, args).equals(ShadowToast.getTextOfLatestToast()));
    }

    private SessionDriver session() {
        return SessionDriver.getInstance(app);
    }

    /** The intent of the service started last of that class, draining the recorded ones. */
    private Intent started(Class<?> service) {
        // Every recorded start is drained, so a second call finds nothing until another start;
        // null means none of that class was recorded.
        Intent found = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(service.getName()))
                found = intent;
        return found;
    }

    private void assertTrackerStopped() {
        // Checks only the next recorded stop, which must be the tracker's.
        assertEquals(JalsatiaTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void driverChecksInAndOutWithALongPress() throws Exception {
        useNativeTracker();
        DriverMainActivity activity = open();
        // Away from work the press gives a toast, no check-in and no tracker start.
        longPress(activity, 35.80, 51.40);
        waitToast(R.string.driver_check_out_of_location_error);
        assertEquals(OUT, session().getAccount().getCheckStatus());
        assertNull(started(JalsatiaTrackerService.class));

        checkIn(activity);
        // The check time text is the saved check time as HH:mm, the way DateUtil.getShortTime
        // formats it.
        assertEquals(new SimpleDateFormat("HH:mm").format(session().getAccount().getCheckTime()), text(activity, R.id.check_time));
        // Check-in stores tracking session 1 and starts the tracker.
        assertEquals("1", session().getTracking().getSessionId());
        assertNotNull(started(JalsatiaTrackerService.class));

        SchoolDatabase schools = DatabaseFactory.getSchoolDatabase(app);
        schools.updateBranchState(NORTH, BranchState.ENTER);
        // Gson's fromJson on a string is lenient, so unquoted names and single quotes are read.
        DatabaseFactory.getStudentDatabase(app).insert(Collections.singletonList(
                new Gson().fromJson("{id: 1001, name: 'Sara', runningStatus: 0}", NoticeBranch.Student.class)));
        // With a student in an entered branch, check-out is refused with a toast naming the
        // branch; no location is supplied for this press.
        activity.findViewById(R.id.check_button).performLongClick();
        waitToast(R.string.driver_has_running_service_s, "North Branch");
        assertEquals(IN, session().getAccount().getCheckStatus());

        // After the branch is left, check-out succeeds and undoes check-in: no tracking session,
        // tracker stopped, students deleted and every branch back to NOT_REACHED.
        schools.updateBranchState(NORTH, BranchState.LEAVE);
        longPress(activity, LAT, LNG);
        waitStatus(activity, R.string.driver_check_status_exited);
        assertNull(session().getTracking());
        assertTrackerStopped();
        assertEquals(0, count(DatabaseFactory.getStudentDatabase(app).getStudents()));
        try (Cursor cursor = schools.getSchools()) {
            cursor.moveToFirst();
            for (DriverSchool.Branch branch : DriverSchool.get(cursor).getBranches())
                assertEquals(BranchState.NOT_REACHED, branch.getState());
        }
    }

    @Test
    public void checkIsRefusedOutsideWorkingHoursOrAwayFromWork() throws Exception {
        int port = service.port();
        service.stop();
        File data = File.createTempFile("school-data", ".json");
        data.deleteOnExit();
        // The service restarts on the same port with a copy of its data where "00:00" becomes
        // "08:00" and "23:59" becomes "16:00"; with its clock at 20:00 UTC the check is refused as
        // out of time, at 12:00 UTC it is accepted.
        Files.writeString(data.toPath(), Files.readString(new File("stubs/service/school-data.json").toPath())
                .replace("\"00:00\"", "\"08:00\"").replace("\"23:59\"", "\"16:00\""));
        service = SchoolService.start(port, data, maintenance);
        useNativeTracker();
        DriverMainActivity activity = open();

        service.setClock(Clock.fixed(Instant.parse("2024-05-01T20:00:00Z"), ZoneOffset.UTC));
        longPress(activity, LAT, LNG);
        waitToast(R.string.driver_check_out_of_time_error);
        assertEquals(OUT, session().getAccount().getCheckStatus());

        service.setClock(Clock.fixed(Instant.parse("2024-05-01T12:00:00Z"), ZoneOffset.UTC));
        checkIn(activity);
        // Checking out away from work is refused too, and no stop is recorded, so the tracker
        // keeps running.
        longPress(activity, 35.80, 51.40);
        waitToast(R.string.driver_check_out_of_location_error);
        assertEquals(IN, session().getAccount().getCheckStatus());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void fusedLocationGivesWayToTheNativeTrackerAfterItsTries() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        LocationProvider provider = new LocationProvider(app, Looper.getMainLooper(), location -> {});
        // No useNativeTracker here: each tryGetLocation lowers the stored try count, 2, then 1,
        // then 0, without choosing a provider.
        for (int left = 2; left >= 0; left--) {
            provider.tryGetLocation();
            assertEquals(left, preferences.getInt("location_try_provider", -1));
        }
        assertFalse(preferences.contains("location_provider"));

        DriverMainActivity activity = open();
        // With the tries used up, the press fails with the location toast and stores the native
        // provider, after which check-in works.
        activity.findViewById(R.id.check_button).performLongClick();
        waitToast(R.string.location_detect_error);
        assertEquals("location_provider_native", preferences.getString("location_provider", null));
        checkIn(activity);
    }

    @Test
    public void trackerSendsEachLocationAndDeletesItOnceSent() throws Exception {
        useNativeTracker();
        checkIn(open());
        // Runs the tracker service with the intent check-in started it with, so its location
        // request can be answered.
        Robolectric.buildService(JalsatiaTrackerService.class, started(JalsatiaTrackerService.class)).create();
        giveLocationWhenAsked(35.7300, 51.3400);
        // The service's points are looked up by the tracking session id as a number.
        int report = Integer.parseInt(session().getTracking().getSessionId());
        TrackingPointDatabase points = DatabaseFactory.getTrackingPointDatabase(app);
        // Both together show the point reached the service and was then deleted locally.
        idleUntil(() -> service.points(report).size() == 1 && points.getTrackingPoints().isEmpty());
        assertEquals(35.73, service.points(report).get(0).latitude, 1e-9);
        assertEquals(51.34, service.points(report).get(0).longitude, 1e-9);
    }

    @Test
    public void aPointStoredDuringThePushStays() throws Exception {
        useNativeTracker();
        checkIn(open());
        TrackingPointDatabase points = DatabaseFactory.getTrackingPointDatabase(app);
        // Stored before the push, so the task reads it.
        points.insert(35.70, 51.30, 5f, 0f, 1000L, 50, true, true);
        boolean[] done = {false};
        // While this lock is held the push cannot finish, so the second point is stored during it.
        synchronized (service) {
            new DriverPushPointTask(app, () -> done[0] = true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // the stand-in's request thread waits for this lock once the read points are sent
            idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(SchoolService.class.getName()))));
            points.insert(35.71, 51.31, 5f, 0f, 2000L, 50, true, true);
        }
        idleUntil(() -> done[0]);
        // Only the point read before the push is sent and deleted; the one stored meanwhile stays
        // for a later push.
        assertEquals(1, service.points(1).size());
        assertEquals(35.70, service.points(1).get(0).latitude, 1e-9);
        List<DriverTrackingPoint> left = points.getTrackingPoints();
        assertEquals(1, left.size());
        assertEquals(35.71, left.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void checkInLeftFromAnEarlierDayIsResetOnResume() throws Exception {
        signInDriver();
        SessionDriver.Account account = session().getAccount();
        account.setCheckStatus(IN);
        account.setCheckTime(new Date());
        // The session starts checked in today, with tracking session 1, before the screen opens.
        session().update(app, account, new SessionDriver.Tracking("1"));
        ActivityController<DriverMainActivity> controller = Robolectric.buildActivity(DriverMainActivity.class).setup();
        // Runs the ResetStateService start the screen made; a check time from today keeps the
        // state IN.
        Robolectric.buildService(ResetStateService.class, started(ResetStateService.class)).create().startCommand(0, 1);
        assertEquals(IN, session().getAccount().getCheckStatus());

        // A check time one day back (86,400,000 ms) makes the reset started on the next resume
        // check the driver out, clear tracking and stop the tracker.
        account.setCheckTime(new Date(System.currentTimeMillis() - 86_400_000L));
        controller.pause().resume();
        Robolectric.buildService(ResetStateService.class, started(ResetStateService.class)).create().startCommand(0, 2);
        waitStatus(controller.get(), R.string.driver_check_status_exited);
        assertEquals(OUT, session().getAccount().getCheckStatus());
        assertNull(session().getTracking());
        assertTrackerStopped();
    }

    @Test
    public void batteryExemptionIsAskedThreeSecondsAfterStart() throws Exception {
        signInDriver();
        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        // Nothing is asked at 2,900 ms; 200 ms later, past three seconds, the request to ignore
        // battery optimizations for this package starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        // Once the package is exempt, a new screen asks nothing even after 3,100 ms.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        DriverMainActivity exempt = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(exempt).getNextStartedActivity());
    }

    @Test
    public void driverSignsOutFromTheMenu() throws Exception {
        useNativeTracker();
        DriverMainActivity activity = open();
        checkIn(activity);
        // Makes ActivityManager.getRunningServices, which Util.isServiceRunning scans by class
        // name, report the tracker as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, JalsatiaTrackerService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // A stored point that sign-out is expected to delete.
        DatabaseFactory.getTrackingPointDatabase(app).insert(35.70, 51.30, 5f, 0f, 1000L, 50, true, true);

        // Sign-out is the first item of the more menu and waits for the dialog's positive button.
        activity.findViewById(R.id.more_button).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        // The screen finishes and opens sign-in, the session is signed out, the tracker stopped,
        // and the school and point tables emptied.
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session().isAuthenticated());
        assertTrackerStopped();
        assertEquals(0, count(DatabaseFactory.getSchoolDatabase(app).getSchools()));
        assertEquals(0, DatabaseFactory.getTrackingPointDatabase(app).getTrackingPoints().size());
    }
}
