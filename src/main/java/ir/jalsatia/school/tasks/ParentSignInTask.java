package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.network.push.Authentication;
import ir.jalsatia.school.session.SessionParent;

/**
 * This class checks the user parent credentials. in this class we send parent credentials to server and wait for answers.
 *
 * @see Authentication.Credential  Credential class
 */
public class ParentSignInTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private Delegate delegate;
    private Exception exception;

    /**
     * Constructs a sign-in task
     *
     * @param context  A context of the caller, It's purpose is to access to the application environment.
     * @param delegate An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public ParentSignInTask(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * A request sends username and password to server to receive credentials. If we receive credential, we save it in the parent session
     *
     * @param credentials An array of String including username and password
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... credentials) {
        try {
            final String username = credentials[0];
            final String password = credentials[1];

            final Authentication.Credential credential = Authentication.parentSignIn(username, password);
            final SessionParent.Account account = new SessionParent.Account(credential.resultSet.id, credential.resultSet.companyId);
            SessionParent.getInstance(context).create(context, account, credential.resultSet.token);

            Crashlytics.setUserIdentifier("parent:" + username);
            return true;
        } catch (Exception exception) {
            ParentSignInTask.this.exception = exception;
            Crashlytics.logException(exception);
            return false;
        }
    }

    /**
     * Executed after running doInBackground
     *
     * @param success instance of {@link Boolean}
     */
    @Override
    protected void onPostExecute(Boolean success) {
        // The delegate receives null on success and the stored exception otherwise.
        delegate.completion((success) ? null : exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     */
    public interface Delegate {
        /**
         * Informs the creator of the parentSignIn task that the execution caused an error or not
         *
         * @param exception instance of {@link Exception}
         */
        void completion(Exception exception);
    }
}
