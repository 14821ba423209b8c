/*
 * Driver version of SignInFragment, supplying the sign-in and forgotten-password actions. Each
 * action runs a background task on the thread pool and handles its result. While sign-in runs the
 * form shows progress, and during password recovery the forgot button is disabled and grayed. The
 * handlers undo that and toast errors. A successful sign-in opens DriverMainActivity and finishes
 * the sign-in activity.
 */
package ir.jalsatia.school.components.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.tapadoo.alerter.Alerter;

import ir.jalsatia.school.DriverMainActivity;
import ir.jalsatia.school.R;
import ir.jalsatia.school.exeptions.AuthenticateException;
import ir.jalsatia.school.exeptions.ForgotPasswordException;
import ir.jalsatia.school.exeptions.NetworkException;
import ir.jalsatia.school.tasks.DriverForgottenPasswordTask;
import ir.jalsatia.school.tasks.DriverSignInTask;
import ir.jalsatia.school.util.Util;

public class DriverSignInFragment extends SignInFragment {
    
    @Override
    public void signIn(String email, String password) {
        // Progress is switched on right after the task starts, and completionHandler switches it
        // off.
        new DriverSignInTask(getContext(), this::completionHandler)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
        setProgress(true);
    }
    
    @Override
    public void forgottenPassword(String email) {
        new DriverForgottenPasswordTask(this::forgotPasswordCompletionHandler)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
        lockForgottenButton(true);
        // The 10-second alert with a progress bar runs on its own timer, and
        // forgotPasswordCompletionHandler does not dismiss it.
        Alerter.create(getActivity())
                .setTitle(R.string.authentication_password_recovery)
                .setText(R.string.authentication_password_recovery_tips)
                .setBackgroundColorRes(R.color.colorAlerter)
                .setDuration(10000)
                .enableProgress(true)
                .show();
    }
    
    /**
     * true disables the button and uses the hint color, and false enables it with the input text
     * color.
     */
    private void lockForgottenButton(boolean locked) {
        mForgotButton.setEnabled(!locked);
        Context context = getContext();
        mForgotButton.setTextColor(locked ? ContextCompat.getColor(context, R.color.colorHint) : ContextCompat
                .getColor(context, R.color.colorInputText));
    }
    
    private void forgotPasswordCompletionHandler(Exception exception) {
        // Nothing is shown once the user has left the form.
        if (!isAdded())
            return;
        // The unlock runs only while the fragment is added, since it needs getContext for the
        // colors.
        lockForgottenButton(false);
        if (exception != null) {
            if (NetworkException.isa(exception, getActivity())) {
                return;
            }
            if (exception instanceof ForgotPasswordException) {
                Util.makeToast(getActivity(), getString(R.string.authentication_password_recovery_fails));
            } else {
                Util.makeToast(getActivity(), exception.getMessage());
            }
        }
    }
    
    private void completionHandler(Exception exception) {
        // Progress is turned off before the isAdded check, so the form never stays busy.
        setProgress(false);
        // Nothing is shown or opened once the user has left the form.
        if (!isAdded())
            return;
        if (exception != null) {
            if (NetworkException.isa(exception, getActivity())) {
                return;
            }
            if (exception instanceof AuthenticateException) {
                Util.makeToast(getActivity(), getString(R.string.authentication_fails));
            } else {
                Util.makeToast(getActivity(), exception.getMessage());
            }
        } else {
            // Finishing the sign-in activity keeps Back in DriverMainActivity from returning to
            // the form.
            startActivity(new Intent(getContext(), DriverMainActivity.class));
            getActivity().finish();
        }
    }
}
