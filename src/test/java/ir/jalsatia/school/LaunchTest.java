/*
 * Tests the launch screen against the service's maintenance answer, which each test rewrites
 * through maintain before it builds a fresh SignInActivity. A version check stores the time of the
 * next check, so a second launch skips the check until anHourLater sets that preference to 0.
 * dialogSaying waits for a showing alert and checks its message before the test presses a button.
 * The last two tests cover which main activity a stored session opens and that push tokens are
 * filed under the credential that is signed in.
 */
package ir.jalsatia.school;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import ir.jalsatia.school.exeptions.PushTokenException;
import ir.jalsatia.school.network.push.PushToken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends ServiceTestBase {

    @Test
    public void versionCheckOnLaunchAtMostOnceAnHour() throws Exception {
        // With blocking set, the launch must end without the sign-in options and without any
        // dialog.
        maintain(true, 99, 99);
        SignInActivity blocked = launch();
        idleUntil(() -> blocked.findViewById(R.id.sign_in_options) == null);
        assertNull(ShadowDialog.getLatestDialog());

        // The check just made stored a next check time, so this launch skips it even though
        // minimumVersion 99 is unchanged: the options appear and no dialog shows.
        maintain(false, 99, 99);
        SignInActivity unchecked = launch();
        settle();
        assertNotNull(unchecked.findViewById(R.id.sign_in_options));
        assertNull(ShadowDialog.getLatestDialog());

        // Once the check is due again, the same minimum brings the required-update dialog, and its
        // positive button finishes the activity and opens this package's market page.
        anHourLater();
        SignInActivity required = launch();
        dialogSaying(R.string.maintenance_required_update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(required::isFinishing);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(required).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionalUpdateLaterSkipsOnlyThatVersion() throws Exception {
        // An optionalVersion of 11 above a minimum of 1 shows the optional dialog, and its
        // negative button skips that version.
        maintain(false, 1, 11);
        launch();
        dialogSaying(R.string.maintenance_optional_update).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        anHourLater();
        launch();
        settle();
        // The latest dialog is the one dismissed before, so isShowing is false when version 11 is
        // not offered again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Raising optionalVersion to 12 brings the dialog back, so only the skipped version is
        // remembered.
        maintain(false, 1, 12);
        anHourLater();
        launch();
        dialogSaying(R.string.maintenance_optional_update);
    }

    @Test
    public void signedInUserSkipsSignIn() throws Exception {
        signInParent();
        assertOpens(ParentMainActivity.class);
        signInDriver(); // both signed in: the driver's session comes first
        assertOpens(DriverMainActivity.class);
    }

    @Test
    public void pushTokenGoesWithTheSignedInCredential() throws Exception {
        // With nobody signed in, setting a token throws PushTokenException.
        try {
            PushToken.set(app, "none");
            fail();
        } catch (PushTokenException expected) {
        }
        signInParent();
        assertTrue(PushToken.set(app, "parent-token"));
        signInDriver();
        assertTrue(PushToken.set(app, "driver-token"));
        // The service keys tokens by role and user id, so the parent's token stays under its own
        // key after the driver signs in.
        assertEquals("parent-token", service.pushTokens().get("parent:11"));
        assertEquals("driver-token", service.pushTokens().get("driver:1"));
    }

    private void maintain(boolean blocking, int minimum, int optional) throws Exception {
        // Overwrites the temp maintenance file that ServiceTestBase gave the service; %b prints
        // true or false.
        Files.write(maintenance.toPath(), String.format("{\"android\":{\"minimumVersion\":%d,\"optionalVersion\":%d,\"blocking\":%b}}",
                minimum, optional, blocking).getBytes());
    }

    /** The next check time, stored by the last check, has passed. */
    private void anHourLater() {
        // commit rather than apply, so the write is done before the next launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_check_time", 0).commit();
    }

    private static SignInActivity launch() {
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private AlertDialog dialogSaying(int message) throws Exception {
        // Waits for a dialog that is showing, since a dismissed earlier one can still be the
        // latest.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    private static void assertOpens(Class<?> main) {
        SignInActivity activity = launch();
        // With a stored session, the sign-in activity finishes without showing its options and
        // starts the given main activity.
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.sign_in_options));
        assertEquals(main.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
