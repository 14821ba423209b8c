/*
 * Provides a shared sign-in form. It inflates fragment_sign_in and wires the sign-in button, the
 * forgot button and the Enter key on the password field to validation methods, leaving the actual
 * requests to subclasses through the abstract signIn and forgottenPassword. Validation trims the
 * fields, shakes the first empty one and stops there, so only non-empty input reaches a subclass.
 * The sign-in values also pass through Util.arabicToDecimal first. Subclasses call setProgress to
 * show or clear the busy state.
 */
package ir.jalsatia.school.components.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.jalsatia.school.R;
import ir.jalsatia.school.util.Util;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class SignInFragment extends Fragment {

    protected TextView mTitle;
    protected EditText mUsernameEditText,
            mPasswordEditText;
    protected Button mSignInButton;
    protected TextView mForgotButton;
    protected MaterialProgressBar mProgressbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);

        mSignInButton.setOnClickListener(v -> preSignIn());
        mForgotButton.setOnClickListener(v -> preForgottenPassword());
        // Only the ACTION_DOWN of Enter submits. A single key press also sends ACTION_UP, so
        // reacting to both would sign in twice. Returning true consumes the event.
        mPasswordEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                preSignIn();
                return true;
            }
            return false;
        });
    }

    public abstract void forgottenPassword(String username);
    private void preForgottenPassword() {
        // The value is trimmed, so a username of only spaces counts as empty and shakes the field.
        String username = mUsernameEditText.getText().toString().trim();
        if (username.isEmpty()) {
            Util.shake(mUsernameEditText);
            return;
        }
        // Send & Receive
        forgottenPassword(username);
    }

    public abstract void signIn(String username, String password);
    private void preSignIn() {
        String username = mUsernameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        // The username is checked first, so when both fields are empty only the username field
        // shakes.
        if (username.isEmpty()) {
            Util.shake(mUsernameEditText);
            return;
        }
        if (password.isEmpty()) {
            Util.shake(mPasswordEditText);
            return;
        }

        // Send & Receive
        signIn(Util.arabicToDecimal(username), Util.arabicToDecimal(password));
    }

    private void initializeViews(View view) {
        mTitle = view.findViewById(R.id.title);
        mUsernameEditText = view.findViewById(R.id.username_edit_text);
        mPasswordEditText = view.findViewById(R.id.password_edit_text);
        mSignInButton = view.findViewById(R.id.sign_in_button);
        mForgotButton = view.findViewById(R.id.forgot_button);
        mProgressbar = view.findViewById(R.id.progress_bar);
    }

    /**
     * With sending true, the button is disabled, its label is cleared and the spinner shows. With
     * false, the button is enabled, the sign_in label returns and the spinner is hidden. The label
     * is skipped when the fragment is detached because getString needs it attached.
     */
    protected void setProgress(boolean sending) {
        mSignInButton.setEnabled(!sending);
        if (isAdded())
            mSignInButton.setText((sending) ? null : getString(R.string.sign_in));
        mProgressbar.setVisibility((sending) ? View.VISIBLE : View.GONE);
    }
}
