package ir.jalsatia.school;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.jalsatia.school.components.fragments.DriverSignInFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ServiceTestBase {

    @Test
    public void driverSignsInFromTheLauncher() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.driver_sign_in).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DriverSignInFragment);

        ((EditText) activity.findViewById(R.id.username_edit_text)).setText(DRIVER);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("wrong");
        activity.findViewById(R.id.sign_in_button).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.authentication_fails), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(DRIVER_PASSWORD);
        activity.findViewById(R.id.sign_in_button).performClick();
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ir.jalsatia.school.session.SessionDriver.getInstance(app).isAuthenticated());
    }
}
