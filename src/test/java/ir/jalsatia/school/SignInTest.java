/*
 * Tests SignInActivity's two forms against the service: form opens the activity, picks an option
 * and waits for the matching fragment in the container, and type fills both fields. The tests
 * check empty-field animations, failure toasts, Persian and Arabic-Indic digits, password
 * recovery, tasks that finish after the form is left, and how connection failures are reported.
 * toastOf records the toast count before a click, so it waits only for a toast that the click
 * causes.
 */
package ir.jalsatia.school;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.annimon.stream.Optional;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

import ir.jalsatia.school.components.fragments.DriverSignInFragment;
import ir.jalsatia.school.components.fragments.ParentSignInFragment;
import ir.jalsatia.school.exeptions.ConnectionTimeOutException;
import ir.jalsatia.school.exeptions.NetworkException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.session.SessionParent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ServiceTestBase {

    @Test
    public void choosingASignInAndBackBringsTheOptionsBack() throws Exception {
        SignInActivity activity = form(R.id.parent_sign_in, ParentSignInFragment.class);
        View options = activity.findViewById(R.id.sign_in_options), parent = activity.findViewById(R.id.parent_sign_in);
        assertEquals(View.GONE, options.getVisibility());
        activity.onBackPressed();
        // Back must bring the options back, return the parent button's alpha to 1 and empty the
        // container, after which the driver option opens its form.
        idleUntil(() -> options.getVisibility() == View.VISIBLE && parent.getAlpha() == 1);
        assertNull(fragment(activity));
        activity.findViewById(R.id.driver_sign_in).performClick();
        idleUntil(() -> fragment(activity) instanceof DriverSignInFragment);
    }

    @Test
    public void driverSignsInFromTheLauncher() throws Exception {
        SignInActivity activity = form(R.id.driver_sign_in, DriverSignInFragment.class);
        EditText username = activity.findViewById(R.id.username_edit_text), password = activity.findViewById(R.id.password_edit_text);
        View signIn = activity.findViewById(R.id.sign_in_button);
        // A username of one space counts as empty: the click animates only the username field, and
        // once the username is set, the empty password is animated.
        type(activity, " ", "");
        signIn.performClick();
        assertNotNull(username.getAnimation());
        assertNull(password.getAnimation());
        username.setText(DRIVER);
        signIn.performClick();
        assertNotNull(password.getAnimation());
        // After settle the button is still enabled and no toast has shown, so an empty field sends
        // no request.
        settle();
        assertTrue(signIn.isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());

        password.setText("wrong");
        assertEquals(activity.getString(R.string.authentication_fails), toastOf(signIn));
        password.setText("\u06f1\u06f2\u06f3\u06f4"); // Persian 1234
        signIn.performClick();
        assertOpens(activity, DriverMainActivity.class);
        assertTrue(SessionDriver.getInstance(app).isAuthenticated());
    }

    @Test
    public void parentSignsIn() throws Exception {
        SignInActivity activity = form(R.id.parent_sign_in, ParentSignInFragment.class);
        View signIn = activity.findViewById(R.id.sign_in_button);
        type(activity, PARENT, "2222");
        // A wrong password toasts authentication_fails.
        assertEquals(activity.getString(R.string.authentication_fails), toastOf(signIn));
        // Arabic-Indic 09350000011
        type(activity, "\u0660\u0669\u0663\u0665\u0660\u0660\u0660\u0660\u0660\u0661\u0661", PARENT_PASSWORD);
        signIn.performClick();
        assertOpens(activity, ParentMainActivity.class);
        assertTrue(SessionParent.getInstance(app).isAuthenticated());
    }

    @Test
    public void leavingTheFormBeforeItsTaskEndsShowsNothing() throws Exception {
        SignInActivity activity = form(R.id.driver_sign_in, DriverSignInFragment.class);
        type(activity, DRIVER, DRIVER_PASSWORD);
        activity.findViewById(R.id.sign_in_button).performClick();
        activity.onBackPressed();
        idleUntil(() -> SessionDriver.getInstance(app).isAuthenticated());
        settle();
        // The sign-in still completes after back is pressed, yet the activity does not finish or
        // leave the sign-in screen.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.driver_sign_in).performClick();
        idleUntil(() -> fragment(activity) instanceof DriverSignInFragment);
        // Recovery needs only the username; the service records a new password, yet the form that
        // was left does not come back.
        type(activity, DRIVER, "");
        activity.findViewById(R.id.forgot_button).performClick();
        activity.onBackPressed();
        idleUntil(() -> service.newPassword(DRIVER) != null);
        settle();
        assertNull(fragment(activity));
    }

    @Test
    public void driverRecoversPassword() throws Exception {
        recoversPassword(R.id.driver_sign_in, DriverSignInFragment.class, DRIVER);
    }

    @Test
    public void parentRecoversPassword() throws Exception {
        recoversPassword(R.id.parent_sign_in, ParentSignInFragment.class, PARENT);
    }

    @Test
    public void connectionFailuresToastTheirMessages() throws Exception {
        // With the service stopped, sign-in toasts network_connection_error.
        service.stop();
        SignInActivity activity = form(R.id.driver_sign_in, DriverSignInFragment.class);
        type(activity, DRIVER, DRIVER_PASSWORD);
        assertEquals(activity.getString(R.string.network_connection_error), toastOf(activity.findViewById(R.id.sign_in_button)));
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket is bound but never answers, so the request with 300L ends in
            // ConnectionTimeOutException.
            NetworkService.getInstance().makeService(new Request("http://127.0.0.1:" + silent.getLocalPort() + "/",
                    "GET", Optional.empty(), Optional.empty(), 300L));
            fail();
        } catch (ConnectionTimeOutException e) {
            // isa returns true for this exception and toasts network_connection_time_out.
            assertTrue(NetworkException.isa(e, activity));
            assertEquals(activity.getString(R.string.network_connection_time_out), ShadowToast.getTextOfLatestToast());
        }
    }

    private void recoversPassword(int option, Class<?> form, String mobile) throws Exception {
        SignInActivity activity = form(option, form);
        EditText username = activity.findViewById(R.id.username_edit_text);
        View forgot = activity.findViewById(R.id.forgot_button);
        // An empty username animates the field and leaves the button enabled, so no request is
        // sent.
        forgot.performClick();
        assertNotNull(username.getAnimation());
        assertTrue(forgot.isEnabled());

        username.setText("09999999999");
        // An unknown mobile number toasts the recovery failure.
        assertEquals(activity.getString(R.string.authentication_password_recovery_fails), toastOf(forgot));
        username.setText(mobile);
        forgot.performClick();
        // A known number disables the button while the task runs and shows the recovery tips; the
        // button is enabled again once the service holds a new password.
        assertFalse(forgot.isEnabled());
        ArrayList<View> alert = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(alert,
                activity.getString(R.string.authentication_password_recovery_tips), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(alert.isEmpty());
        idleUntil(forgot::isEnabled);
        assertNotNull(service.newPassword(mobile));
    }

    private SignInActivity form(int option, Class<?> form) throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(option).performClick();
        // The fragment appears only after the main looper runs, so this waits rather than checking
        // at once.
        idleUntil(() -> form.isInstance(fragment(activity)));
        return activity;
    }

    private static Fragment fragment(SignInActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
    }

    private static String toastOf(View button) throws Exception {
        // The count is taken before the click, so an older toast with the same text is not
        // mistaken for this one.
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertOpens(Activity activity, Class<?> main) throws Exception {
        // Waits for the activity to finish, then checks the class of the activity it started.
        idleUntil(activity::isFinishing);
        assertEquals(main.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
