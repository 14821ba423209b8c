package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.ChildrenDatabase;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.network.push.AbsenceChild;

/**
 * This class marks a child of the parent as absent or present
 */
public class ParentAbsenceChildTask extends AsyncTask<ParentChild, Void, Void> {
    private static final String TAG = ParentAbsenceChildTask.class.getSimpleName();

    private Context context;

    /**
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public ParentAbsenceChildTask(Context context) {
        this.context = context;
    }

    /**
     * Toggle the absence of the child in {@link ChildrenDatabase},
     * then send the absence to the server, and undo the local change if that fails.
     *
     * @param children instance the {@link ParentChild}
     * @return null
     */
    @Override
    protected Void doInBackground(ParentChild... children) {
        final ParentChild child = children[0];

        final ChildrenDatabase childrenDatabase = DatabaseFactory.getChildrenDatabase(context);
        // The local flag is flipped before the server call so the list reflects it right away.
        childrenDatabase.setAbsence(child, !child.isAbsence());

        try {
            AbsenceChild.set(context, child);
        } catch (Exception e) {
            // Toggling again reverts the local absence.
            childrenDatabase.setAbsence(child, !child.isAbsence());
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
        }

        return null;
    }
}
