/*
 * Tests the parent's main screen against the service: openWithChildren signs the parent in and
 * waits for the two children in the service data to be listed. The tests then click rows, tabs and
 * menus and check the driver box, the map marker, dial intents, absence marking, messages and
 * sign-out. driverAt places the driver on the service by signing the driver in, checking in at
 * work if there is no tracking session yet, pushing one point and destroying the driver session.
 * The message-log test clears DatabaseFactory's static instance by reflection, so each read
 * reopens the database as at app start.
 */
package ir.jalsatia.school;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;

import ir.jalsatia.school.components.fragments.ParentChildrenFragment;
import ir.jalsatia.school.components.fragments.ParentMessageFragment;
import ir.jalsatia.school.components.views.IRPelakView;
import ir.jalsatia.school.core.ParentDriverTracker;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.MessageDatabase;
import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.network.push.ChildrenDriver;
import ir.jalsatia.school.network.push.PushPoint;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.session.SessionParent;
import ir.jalsatia.school.tasks.DriverCheckTask;
import ir.jalsatia.school.util.DateUtil;
import ir.jalsatia.school.util.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParentTest extends ServiceTestBase {
    /**
     * Set by openWithChildren; every helper below that reads the screen needs it first.
     */
    private ParentMainActivity activity;

    private void openWithChildren() throws Exception {
        signInParent();
        activity = Robolectric.buildActivity(ParentMainActivity.class).setup().get();
        // Two rows, one per child that the service returns for this parent.
        idleUntil(() -> childRows().getChildCount() == 2);
    }

    private View page(Class<?> type) {
        // Finds the page by fragment type, returning the view of the first match, or null when no
        // such fragment is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        return null;
    }

    private RecyclerView childRows() {
        return page(ParentChildrenFragment.class).findViewById(R.id.list);
    }

    private View row(int i) {
        // getChildAt counts laid-out child views, so i is a position among the rows on screen.
        return childRows().getChildAt(i);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private GoogleMap map() {
        // The one-element array lets the callback store the map; it is still null if getMapAsync
        // has not called back by the time it returns.
        GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Signs the driver in, checks in at work when not yet, pushes one point and signs out. */
    private void driverAt(double latitude, double longitude) throws Exception {
        signInDriver();
        SessionDriver session = SessionDriver.getInstance(app);
        // Check-in runs only once: a second call in the same test reuses the tracking session made
        // by the first.
        if (session.getTracking() == null) {
            // The native tracker asks the location manager for GPS updates, which
            // giveLocationWhenAsked then answers.
            useNativeTracker();
            // The result starts as a pending marker; the task's callback replaces it with null on
            // success or with its exception.
            Exception[] result = {new Exception("pending")};
            new DriverCheckTask(app, e -> result[0] = e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            giveLocationWhenAsked(35.7219, 51.3347);
            idleUntil(() -> result[0] == null || !"pending".equals(result[0].getMessage()));
            assertNull(result[0]);
        }
        // Sends a single point, stamped now and tied to the tracking session id; the other point
        // fields are fixed values.
        PushPoint.push(new PushPoint.PushPointData(app, Collections.singletonList(new PushPoint.PushPointData.Point(
                latitude, longitude, System.currentTimeMillis(), "0", "5", 90f, true, true)), session.getTracking().getSessionId()));
        // Only the driver session is removed, so the parent session made by openWithChildren
        // remains.
        session.destroy(app);
    }

    @Test
    public void parentSeesChildren() throws Exception {
        openWithChildren();
        assertEquals("Sara Hosseini", text(row(0), R.id.name));
        assertEquals("Amir Hosseini", text(row(1), R.id.name));
        View noChildren = childRows().getRootView().findViewById(R.id.no_children);
        // With children present, the empty view stays hidden.
        assertEquals(View.GONE, noChildren.getVisibility());
        // Sara's row, recycled for Amir, who has no image, shows the placeholder and not her picture.
        ImageView avatar = row(0).findViewById(R.id.avatar);
        // The red drawable stands for the first child's picture; rebinding row 0's holder to
        // position 1 must replace it with the placeholder resource.
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        childRows().getAdapter().onBindViewHolder(childRows().getChildViewHolder(row(0)), 1);
        assertEquals(R.drawable.child_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Clearing the children table while the screen is open must empty the list and show the
        // no-children view without reopening.
        DatabaseFactory.getChildrenDatabase(app).clear();
        idleUntil(() -> noChildren.getVisibility() == View.VISIBLE && childRows().getChildCount() == 0);
    }

    @Test
    public void parentFollowsTheDriver() throws Exception {
        openWithChildren();
        // The second child's driver has no tracking yet, so a toast says so while the driver box
        // still fills with name, car and plate.
        row(1).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Tracking of Reza Ahmadi is not available now", ShadowToast.getTextOfLatestToast());
        View box = activity.findViewById(R.id.driver_box);
        assertEquals("Reza Ahmadi", text(box, R.id.driver_name));
        assertEquals("Saipa Pride", text(box, R.id.car_name));
        // The no field holds the first three space-separated groups of the plate in reverse order,
        // as the IRPelakView check below shows for "12 ب 345 11".
        assertEquals("345 ب 12", text(box, R.id.no));
        assertEquals("11", text(box, R.id.cn));
        IRPelakView plate = new IRPelakView(activity);
        plate.setText("12 ب 345 11");
        assertEquals("345 ب 12", text(plate, R.id.no));

        // After the driver pushes a point, clicking the row must put one marker, titled with the
        // child's name, at that position.
        driverAt(35.70, 51.40);
        row(1).performClick();
        GoogleMap map = map();
        idleUntil(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Amir Hosseini", marker.getTitle());
        assertEquals(35.70, marker.getPosition().latitude, 1e-9);
        assertEquals(51.40, marker.getPosition().longitude, 1e-9);

        // uptimeMillis is the looper clock that idleUntil moves 100 ms per pass, so the moved
        // marker must take at least 90 passes, showing that the position is polled on an interval
        // rather than at once.
        long shown = SystemClock.uptimeMillis();
        driverAt(35.71, 51.41);
        idleUntil(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == 35.71);
        assertTrue(SystemClock.uptimeMillis() - shown >= 9_000);
    }

    @Test
    public void parentCallsTheDriver() throws Exception {
        openWithChildren();
        // Tapping the driver's name dials the driver's mobile, which is the same number as DRIVER.
        row(0).performClick();
        activity.findViewById(R.id.driver_name).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000001", dial.getDataString());

        // Adds a third child whose driver has no phone number; tapping that driver's avatar must
        // toast parent_no_number_phone and start nothing.
        DatabaseFactory.getChildrenDatabase(app).insert(Collections.singletonList(JsonUtil.fromJson(
                "{id:1099,name:'Nima',runningStatus:0,driverInfo:{id:2,fName:'Ali',lName:'Karimi',carPelak:'45 ج 678 22'}}", ChildrenDriver.Child.class)));
        idleUntil(() -> childRows().getChildCount() == 3);
        row(2).performClick();
        activity.findViewById(R.id.driver_avatar).performClick();
        assertEquals(activity.getString(R.string.parent_no_number_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void parentMarksChildAbsent() throws Exception {
        openWithChildren();
        // The absent marker is hidden at first; a long press opens a list dialog whose first item
        // marks the child absent.
        assertEquals(View.GONE, row(0).findViewById(R.id.absent_car).getVisibility());
        row(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("Mark as absent", items.getAdapter().getItem(0).toString());
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Both the row's marker and the service's runningStatus of 2 for child 1001 must change.
        idleUntil(() -> row(0).findViewById(R.id.absent_car).getVisibility() == View.VISIBLE && service.runningStatus(1001) == 2);
    }

    @Test
    public void parentReadsMessages() throws Exception {
        openWithChildren();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, activity.<ViewPager>findViewById(R.id.view_pager).getCurrentItem());
        View messages = page(ParentMessageFragment.class);
        RecyclerView rows = messages.findViewById(R.id.list);
        // With no messages stored, the no_message view shows.
        idleUntil(() -> messages.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
        long time = 1553150100000L;
        DatabaseFactory.getMessageDatabase(app).insert("Bus is late", new Date(time));
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals(View.GONE, messages.findViewById(R.id.no_message).getVisibility());
        Spanned text = (Spanned) ((TextView) rows.getChildAt(0).findViewById(R.id.message)).getText();
        String date = DateUtil.getMessageDate(time);
        // The text is body, newline, em dash, space and date; "Bus is late" has 11 characters, so
        // the italic span starts at 11, on the newline, and runs to the end.
        assertEquals("Bus is late\n\u2014 " + date, text.toString());
        StyleSpan italic = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(11, text.getSpanStart(italic));
        assertEquals(text.length(), text.getSpanEnd(italic));

        // A body that starts with its own date text keeps the date styled at the end.
        DatabaseFactory.getMessageDatabase(app).insert(date + " pick-up", new Date(time + 1));
        idleUntil(() -> rows.getChildCount() == 2);
        // Row 0 now holds the newer message, at time + 1, so the list puts the newest first.
        text = (Spanned) ((TextView) rows.getChildAt(0).findViewById(R.id.message)).getText();
        italic = text.getSpans(0, text.length(), StyleSpan.class)[0];
        // The body is the date plus " pick-up", date.length() + 8 characters long, so the span
        // starts after the whole body rather than at the first match of the date text.
        assertEquals(date.length() + 8, text.getSpanStart(italic));
    }

    @Test
    public void aStoppedTrackerDropsItsRunningPoll() throws Exception {
        openWithChildren();
        driverAt(35.70, 51.40);
        Cursor children = DatabaseFactory.getChildrenDatabase(app).getChildren();
        children.moveToFirst();
        // Builds a tracker for the first child's driver from the cursor row, and the cursor is
        // closed once the driver is read.
        ParentDriverTracker tracker = new ParentDriverTracker(ParentChild.get(children).getDriver());
        children.close();
        int[] plotted = {0};
        tracker.setDelegate((track, e) -> plotted[0]++);
        tracker.start();
        // A stop right after start must drop the poll already begun: after settle the delegate has
        // not run, and a fresh start plots once.
        tracker.stop();
        settle();
        assertEquals(0, plotted[0]);
        tracker.start();
        idleUntil(() -> plotted[0] == 1);
    }

    @Test
    public void parentSignsOut() throws Exception {
        openWithChildren();
        activity.findViewById(R.id.menu).performClick();
        ListView menu = null;
        // The menu opens in its own window, so every root view the window manager holds is
        // searched, and the first ListView found is used.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames())
            if (menu == null) menu = findList(WindowManagerGlobal.getInstance().getRootView(name));
        assertEquals("Log out", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming must finish the activity, open sign-in, end the parent session and empty the
        // children table.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionParent.getInstance(app).isAuthenticated());
        assertEquals(0, DatabaseFactory.getChildrenDatabase(app).getChildren().getCount());
    }

    @Test
    public void messageLogDropsItsHundredOldestPastAHundredAtStart() throws Exception {
        // storeMessages writes body mN with time N, where N = i * 37 % 130; since 37 and 130 share
        // no factor, i from 0 to 129 gives each N once, in scrambled order: 0, 37, 74, 111, 18 and
        // so on.
        storeMessages(0, 100);
        // With exactly 100 stored, reopening keeps them all.
        assertEquals(100, reopenedMessages().getCount());
        // At 130, reopening drops the hundred oldest by time and keeps N from 100 to 129, even
        // though they were not the last inserted, read back newest first.
        storeMessages(100, 130);
        Cursor kept = reopenedMessages();
        assertEquals(30, kept.getCount());
        kept.moveToFirst();
        assertEquals("m129", kept.getString(kept.getColumnIndex(MessageDatabase.BODY)));
        kept.moveToLast();
        assertEquals("m100", kept.getString(kept.getColumnIndex(MessageDatabase.BODY)));
    }

    private void storeMessages(int from, int to) {
        for (int i = from; i < to; i++)
            DatabaseFactory.getMessageDatabase(app).insert("m" + i * 37 % 130, new Date(i * 37 % 130));
    }

    private Cursor reopenedMessages() throws Exception {
        // Nulling the static instance makes the next getMessageDatabase build a new factory, as a
        // fresh app start would.
        Field instance = DatabaseFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DatabaseFactory.getMessageDatabase(app).getMessages();
    }

    private static ListView findList(View view) {
        // A depth-first search that returns the first ListView met, or null.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
