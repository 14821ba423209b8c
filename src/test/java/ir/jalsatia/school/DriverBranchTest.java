/*
 * Drives the driver's main screen with Robolectric against the service inherited from
 * ServiceTestBase: branch cards built from the school database, checking in and out, entering and
 * leaving branches, and picking up, dropping or marking absent the student with id SARA. Steps act
 * on a view, then wait with idleUntil until the screen, the database or the service shows the
 * result, since the work runs in background tasks. The activity and controller fields are replaced
 * on recreation, so helpers look views up through them on every call.
 */
package ir.jalsatia.school;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import ir.jalsatia.school.components.BottomSheetBehavior;
import ir.jalsatia.school.components.views.BranchView;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.network.push.Authentication;
import ir.jalsatia.school.network.push.SchoolBranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverBranchTest extends ServiceTestBase {
    private static final int SARA = 1001;
    /**
     * Restored after each test, because hour() changes the JVM-wide default time zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<DriverMainActivity> controller;
    private DriverMainActivity activity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void driverSeesSchoolsAndBranches() throws Exception {
        startMain();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // One school gives one page, so the page indicator and the no-school view are both hidden.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Farhang School", ((TextView) activity.findViewById(R.id.school_name)).getText().toString());
        assertEquals("North Branch", label(0));
        assertEquals("South Branch", label(1));
        assertEquals(View.GONE, activity.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_school_content).getVisibility());
        // Checks BranchView on its own: setBranch with the first stored school's branches makes
        // one card per branch.
        try (Cursor schools = DatabaseFactory.getSchoolDatabase(app).getSchools()) {
            schools.moveToFirst();
            BranchView built = new BranchView(activity);
            built.setBranch(DriverSchool.get(schools).getBranches());
            assertEquals(2, ((ViewGroup) built.findViewById(R.id.linear_layout)).getChildCount());
        }

        SchoolBranch.Branches main = new SchoolBranch.Branches();
        main.id = 201;
        main.schoolName = "Danesh School";
        main.branchName = "Main Branch";
        main.status = 0;
        // The screen follows database writes made outside it: a second school adds a page and
        // shows the indicator, and clearing the table leaves no page and shows the no-school view.
        DatabaseFactory.getSchoolDatabase(app).insert(Collections.singletonList(
                new AbstractMap.SimpleEntry<>(main.schoolName, Collections.singletonList(main))));
        idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());

        DatabaseFactory.getSchoolDatabase(app).clear();
        idleUntil(() -> pager.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_school_content).getVisibility());
    }

    @Test
    public void driverArrivesAtAndLeavesABranch() throws Exception {
        startMain();
        // Before check-in a branch tap only toasts; after it, taps enter the branch and list its
        // students, then leave it, and a further tap is refused because the service is over.
        tapForToast(0, activity.getString(R.string.driver_check_in_need));
        check(R.string.driver_check_status_entered);
        tap(0, R.color.colorBranchEnter);
        idleUntil(() -> row() != null);
        tap(0, R.color.colorBranchLeave);
        tapForToast(0, activity.getString(R.string.driver_service_is_over));
    }

    @Test
    public void aBranchNoticeFailingAfterTheScreenIsRecreatedShowsNothing() throws Exception {
        startMain();
        check(R.string.driver_check_status_entered);
        // This branch request waits for a location; the screen is recreated and the service
        // stopped, so the request fails only after that.
        cards().getChildAt(0).performClick();
        activity = controller.recreate().get();
        service.stop();
        ShadowToast.reset();
        giveLocationWhenAsked(35.75, 51.41);
        settle();
        // The failure must reach neither the new screen's toasts nor the card colour.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(color(0) == ContextCompat.getColor(activity, R.color.colorBranchEnter));
    }

    @Test
    public void aRunningBranchBlocksOthersOutsideTheMorningAndCheckOut() throws Exception {
        startMain();
        check(R.string.driver_check_status_entered);
        int plain = color(1);
        String running = activity.getString(R.string.driver_has_running_service_s, "North Branch");
        // In the afternoon a running branch blocks entering the other branch and blocks check-out,
        // each with a toast naming the running branch.
        hour(15);
        tap(0, R.color.colorBranchEnter);
        tapForToast(1, running);
        ShadowToast.reset();
        activity.findViewById(R.id.check_button).performLongClick();
        idleUntil(() -> running.equals(ShadowToast.getTextOfLatestToast()));

        // In the morning two branches may run together, so the second is entered and the list then
        // holds two rows.
        hour(9);
        tap(1, R.color.colorBranchEnter);
        idleUntil(() -> list().getChildCount() == 2);
        tap(0, R.color.colorBranchLeave);
        hour(15);
        tap(1, R.color.colorBranchLeave);

        // With no branch running, check-out succeeds, resets both cards to the colour read before
        // any entry and empties the list.
        check(R.string.driver_check_status_exited);
        idleUntil(() -> color(0) == plain && color(1) == plain && list().getAdapter().getItemCount() == 0);
    }

    @Test
    public void driverPicksUpAndDropsAStudent() throws Exception {
        enterNorth();
        settle();
        int state = sheet().getState();
        activity.findViewById(R.id.tab_student).performClick();
        // The student tab toggles the sheet, so the awaited state is the opposite of the one read
        // before the click.
        idleUntil(() -> sheet().getState() == (state == BottomSheetBehavior.STATE_EXPANDED
                ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED));

        // The first tap saves pick-up code 1001 and shows the checked icon; the second clears it
        // to 0, not present, with the unchecked icon.
        present();
        assertEquals(1001, (long) student().getPickUpCode());
        assertEquals(R.drawable.ic_checked, icon());
        present();
        assertEquals(0, (long) student().getPickUpCode());
        assertFalse(student().isPresent());
        assertEquals(R.drawable.ic_uncheck, icon());
    }

    @Test
    public void swipingAPickedStudentMarksAbsenceAndDrops() throws Exception {
        enterNorth();
        present();
        // A left drag of a picked-up student marks absence: the service holds running status 2 and
        // the pick-up code returns to 0; a right drag takes it back to status 0.
        swipe(-1);
        drawnUntil(() -> service.runningStatus(SARA) == 2 && student().getPickUpCode() == 0);
        assertTrue(student().isAbsence());
        assertFalse(student().isPresent());
        swipe(1);
        drawnUntil(() -> service.runningStatus(SARA) == 0 && !student().isAbsence());
    }

    @Test
    public void aRefusedPickOrAbsenceIsUndone() throws Exception {
        enterNorth();
        // After a second sign-in the test expects the present tap and the left drag to leave the
        // student unchanged.
        Authentication.driverSignIn(DRIVER, DRIVER_PASSWORD);
        present();
        assertFalse(student().isPresent());
        assertEquals(R.drawable.ic_uncheck, icon());

        long done = tasksDone();
        swipe(-1);
        // Waits for the drag's task and for the row's second child back at left 0, meaning the row
        // slid back into place.
        drawnUntil(() -> tasksDone() > done && row().getChildAt(1).getLeft() == 0);
        assertFalse(student().isAbsence());
        assertEquals(0, service.runningStatus(SARA));
    }

    @Test
    public void languageChangeRecreatesAndRowsDragFromItsEdge() throws Exception {
        startMain();
        DriverMainActivity first = activity;
        // Stopping and resuming with the same locale keeps the same activity, as DynamicLanguage
        // only recreates on a locale change.
        controller.pause().stop().restart().resume();
        settle();
        assertSame(first, controller.get());

        controller.pause().stop();
        // The fa qualifier changes the resources' locale while stopped, so resuming recreates the
        // screen with a right-to-left layout.
        RuntimeEnvironment.setQualifiers("fa");
        controller.restart().resume();
        idleUntil(() -> controller.get() != first);
        activity = controller.get();
        idleUntil(() -> cards() != null && cards().getChildCount() == 2);
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());

        check(R.string.driver_check_status_entered);
        tap(0, R.color.colorBranchEnter);
        idleUntil(() -> row() != null);
        // In the right-to-left layout the rightwards drag is the one that marks absence (status
        // 2).
        swipe(1);
        drawnUntil(() -> service.runningStatus(SARA) == 2);
    }

    /**
     * Signs in, selects the native tracker, opens the screen and waits for its two branch cards.
     */
    private void startMain() throws Exception {
        signInDriver();
        useNativeTracker();
        controller = Robolectric.buildActivity(DriverMainActivity.class).setup();
        activity = controller.get();
        idleUntil(() -> cards() != null && cards().getChildCount() == 2);
    }

    private void enterNorth() throws Exception {
        startMain();
        check(R.string.driver_check_status_entered);
        tap(0, R.color.colorBranchEnter);
        idleUntil(() -> row() != null);
    }

    /** The local hour that TimePart reads, set through the default time zone. */
    private static void hour(int hour) {
        // The offset is the wanted hour minus the UTC hour, modulo 24; at 20:00 UTC, hour(9) gives
        // 13, that is UTC+13. Above 14 it is taken as negative: at 00:00 UTC, hour(15) gives 15,
        // used as -9, so local time is 15:00 of the day before.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
    }

    /**
     * The same long press checks in or out depending on the current state, so status is the
     * expected result; the coordinates given are ones the service accepts for checking.
     */
    private void check(int status) throws Exception {
        activity.findViewById(R.id.check_button).performLongClick();
        giveLocationWhenAsked(35.7219, 51.3347);
        idleUntil(() -> activity.getString(status).contentEquals(((TextView) activity.findViewById(R.id.check_status)).getText()));
    }

    private ViewGroup cards() {
        View view = activity.findViewById(R.id.branch_view);
        return view == null ? null : view.findViewById(R.id.linear_layout);
    }

    private String label(int index) {
        return ((TextView) ((ViewGroup) cards().getChildAt(index)).getChildAt(0)).getText().toString();
    }

    private int color(int index) {
        return ((CardView) cards().getChildAt(index)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Taps a card, answers its location request with coordinates accepted for the branch, and
     * waits for the card's colour.
     */
    private void tap(int index, int color) throws Exception {
        cards().getChildAt(index).performClick();
        giveLocationWhenAsked(35.75, 51.41);
        idleUntil(() -> color(index) == ContextCompat.getColor(activity, color));
    }

    /**
     * Toasts are reset first so an identical earlier toast cannot end the wait; no location is
     * supplied.
     */
    private void tapForToast(int index, String text) throws Exception {
        ShadowToast.reset();
        cards().getChildAt(index).performClick();
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private BottomSheetBehavior sheet() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.sheet));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    /** Sara's row. */
    private ViewGroup row() {
        // Scans only the rows the RecyclerView has laid out, so null also means the row is not
        // shown yet.
        for (int i = 0; i < list().getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list().getChildAt(i);
            if ("Sara Hosseini".contentEquals(((TextView) row.findViewById(R.id.text)).getText()))
                return row;
        }
        return null;
    }

    /** Taps Sara's present button and waits for its task and the list it changes. */
    private void present() throws Exception {
        long done = tasksDone();
        row().findViewById(R.id.check_button).performClick();
        idleUntil(() -> tasksDone() > done);
        settle();
    }

    private int icon() {
        return shadowOf(((ImageButton) row().findViewById(R.id.check_button)).getDrawable()).getCreatedFromResId();
    }

    private DriverStudent student() {
        // Reads the database on each call, so assertions see the latest saved state; null when no
        // record has the id SARA.
        try (Cursor cursor = DatabaseFactory.getStudentDatabase(app).getStudents()) {
            while (cursor.moveToNext())
                if (DriverStudent.get(cursor).getId() == SARA)
                    return DriverStudent.get(cursor);
        }
        return null;
    }

    /** Waits while the list is drawn, as the screen would, which moves a released row on. */
    private void drawnUntil(Callable<Boolean> condition) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, so the list must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list().getWidth(), list().getHeight(), Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            list().draw(canvas);
            return condition.call();
        });
    }

    private static long tasksDone() {
        // Counts finished tasks of the whole AsyncTask pool, so waits compare it with a value read
        // before the action.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
    }

    /** Drags Sara's row sideways and lets go while it still moves (1 rightwards, -1 leftwards). */
    private void swipe(int direction) {
        View row = row();
        // For a 400 px row dx is ±320: ten moves 20 ms apart add dx/20 each, reaching dx/2 = 160
        // px at 200 ms, and the release at 220 ms stays there, so the row is let go halfway.
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f, dx = direction * row.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 20, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx / 2, y, 0));
    }
}
