/*
 * Implements the parent sign-in form by filling in the two abstract hooks of SignInFragment. Each
 * hook starts a background task on the shared thread pool and gets back a single Exception, where
 * null means success. Sign-in shows the base progress state while ParentSignInTask runs and opens
 * ParentMainActivity when it succeeds. Password recovery locks the forgot button and shows a
 * ten-second alert while ParentForgottenPasswordTask runs. Both handlers stop early if the
 * fragment is no longer added. Errors for which NetworkException.isa returns true get no toast
 * here.
 */
package ir.jalsatia.school.components.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.tapadoo.alerter.Alerter;

import ir.jalsatia.school.ParentMainActivity;
import ir.jalsatia.school.R;
import ir.jalsatia.school.exeptions.AuthenticateException;
import ir.jalsatia.school.exeptions.ForgotPasswordException;
import ir.jalsatia.school.exeptions.NetworkException;
import ir.jalsatia.school.tasks.ParentForgottenPasswordTask;
import ir.jalsatia.school.tasks.ParentSignInTask;
import ir.jalsatia.school.util.Util;

public class ParentSignInFragment extends SignInFragment {

    @Override
    public void signIn(String username, String password) {
        // Running on THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead of
        // queueing behind them on AsyncTask's serial default executor.
        new ParentSignInTask(getContext(), this::completionHandler)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
        setProgress(true);
    }

    @Override
    public void forgottenPassword(String username) {
        new ParentForgottenPasswordTask(this::forgotPasswordCompletionHandler)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username);
        lockForgottenButton(true);
        // The duration is 10000 ms, so the recovery tips stay for ten seconds unless dismissed
        // earlier.
        Alerter.create(getActivity())
                .setTitle(R.string.authentication_password_recovery)
                .setText(R.string.authentication_password_recovery_tips)
                .setBackgroundColorRes(R.color.colorAlerter)
                .setDuration(10000)
                .enableProgress(true)
                .show();
    }

    private void forgotPasswordCompletionHandler(Exception exception) {
        // Nothing is shown once the user has left the form.
        if (!isAdded())
            return;
        lockForgottenButton(false);
        if (exception != null) {
            // When isa returns true, the handler returns without a toast, so any message for that
            // case comes from that call.
            if (NetworkException.isa(exception, getActivity())) return;

            if (exception instanceof ForgotPasswordException) {
                Util.makeToast(getActivity(), getString(R.string.authentication_password_recovery_fails));
            }
            else {
                Util.makeToast(getActivity(), exception.getMessage());
            }
        }
    }

    /**
     * When lock is true the button is disabled and tinted with the hint color. When it is false it
     * is enabled and tinted with the input text color. getContext must be non-null here, which is
     * why the completion handler calls this only after its isAdded check.
     */
    private void lockForgottenButton(boolean lock) {
        mForgotButton.setEnabled(!lock);
        Context context = getContext();
        mForgotButton.setTextColor((lock) ?
                ContextCompat.getColor(context, R.color.colorHint) :
                ContextCompat.getColor(context, R.color.colorInputText));
    }

    private void completionHandler(Exception exception) {
        // This call comes before the isAdded check, so the button and spinner reset even after
        // detaching. The base setProgress skips only the label, because getString needs an
        // attached fragment.
        setProgress(false);
        // Nothing is shown or opened once the user has left the form.
        if (!isAdded())
            return;
        if (exception != null) {
            if (NetworkException.isa(exception, getActivity()))
                return;
            // Module-specified Errors
            if (exception instanceof AuthenticateException) {
                Util.makeToast(getActivity(), getString(R.string.authentication_fails));
            }
            else {
                Util.makeToast(getActivity(), exception.getMessage());
            }
        }
        else {
            startActivity(new Intent(getContext(), ParentMainActivity.class));
            // Finishing the host activity removes the sign-in screen, so Back from the main screen
            // does not return to it.
            getActivity().finish();
        }
    }
}
