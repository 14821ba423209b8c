/*
 * Runs the sign-in screen, where the user picks driver or parent sign-in. A tap fades the tapped
 * button and then the options panel, hides the panel, and swaps the matching sign-in fragment onto
 * the back stack. Back undoes this while a fragment is on the stack. The panel's visibility is
 * saved and restored across recreation, so it stays hidden while a sign-in fragment is shown.
 * Language handling is passed to DynamicLanguage in onCreate and onResume.
 */
package ir.jalsatia.school;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import ir.jalsatia.school.components.fragments.DriverSignInFragment;
import ir.jalsatia.school.components.fragments.ParentSignInFragment;
import ir.jalsatia.school.core.AuthorizationService;
import ir.jalsatia.school.util.DynamicLanguage;
import ir.jalsatia.school.util.StatusBar;

public class SignInActivity extends MaintenanceActivity {
    
    private static final String INTRO_MODE = "intro_mode";
    private final DynamicLanguage dynamicLanguage = new DynamicLanguage();
    private View mSignInOptions;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dynamicLanguage.onCreate(this);
        // On a true result onCreate returns before any layout is set, so mSignInOptions is never
        // assigned.
        if (AuthorizationService.check(this)) {
            return;
        }
        setContentView(R.layout.activity_sign_in);
        StatusBar.transparent(this);
    
        mSignInOptions = findViewById(R.id.sign_in_options);
        // Both buttons go to signInMode, which tells them apart only by view id.
        findViewById(R.id.driver_sign_in).setOnClickListener((v) -> signInMode(v));
        
        findViewById(R.id.parent_sign_in).setOnClickListener((v) -> signInMode(v));
        if (savedInstanceState != null) {
            // The value is whatever View visibility constant onSaveInstanceState stored.
            mSignInOptions.setVisibility(savedInstanceState.getInt(INTRO_MODE));
        }
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTRO_MODE, mSignInOptions.getVisibility());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        dynamicLanguage.onResume(this);
    }
    
    private void signInMode(final View view) {
        // The panel fade starts only when the button fade ends, and the fragment loads only after
        // the panel is faded and GONE. The tapped button's alpha stays at 0.
        view.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                mSignInOptions.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        mSignInOptions.setVisibility(View.GONE);
                        // The driver button's id loads the driver form; any other view loads the
                        // parent form.
                        if (view.getId() == R.id.driver_sign_in) {
                            load(new DriverSignInFragment());
                        } else {
                            load(new ParentSignInFragment());
                        }
                    }
                }).start();
            }
        }).start();
    }
    
    private void load(final Fragment fragment) {
        // The back-stack entry is what onBackPressed counts and pops. commitAllowingStateLoss lets
        // a commit from the animation callback go through even after state was saved, though that
        // change may then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .addToBackStack(null)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }
    
    @Override
    public void onBackPressed() {
        // Pops at once, shows the options and fades them back in, then resets both buttons'
        // alpha, which signInMode left at 0.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            mSignInOptions.setVisibility(View.VISIBLE);
            mSignInOptions.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
        
                    findViewById(R.id.driver_sign_in).setAlpha(1);
        
                    findViewById(R.id.parent_sign_in).setAlpha(1);
                }
            }).start();
        } else {
            // With no sign-in fragment on the stack, Back goes to MaintenanceActivity's handling.
            super.onBackPressed();
        }
    }
}
