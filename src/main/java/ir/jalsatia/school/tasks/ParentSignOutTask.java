package ir.jalsatia.school.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.SignInActivity;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.session.SessionParent;

/**
 * This class is parent logout function
 */
public class ParentSignOutTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = ParentSignOutTask.class.getSimpleName();

    private Context context;

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public ParentSignOutTask(Context context) {
        this.context = context;
    }

    /**
     * Removes all information about parent, children and messages, including Database and session values
     *
     * @param userNames Not used
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(String... userNames) {
        try {
            // Local data is cleared before the session. If any clear throws, the parent stays
            // signed in.
            DatabaseFactory.getChildrenDatabase(context).clear();
            DatabaseFactory.getMessageDatabase(context).clear();

            SessionParent.getInstance(context).destroy(context);
            return true;
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
            Crashlytics.logException(exception);
            return false;
        }
    }

    /**
     * Executed after running doInBackground
     * Opens the sign-in screen when the sign-out succeeded
     *
     * @param success Result obtained from doInBackground Method
     */
    @Override
    protected void onPostExecute(Boolean success) {
        if (success)
            openLogin();
    }

    /**
     * Opens the sign-in screen and finishes the current activity
     */
    private void openLogin() {
        context.startActivity(new Intent(context, SignInActivity.class));
        ((AppCompatActivity) context).finish();
    }
}
