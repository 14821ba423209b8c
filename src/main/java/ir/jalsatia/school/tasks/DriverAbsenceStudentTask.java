package ir.jalsatia.school.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.StudentDatabase;
import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.network.push.AbsenceStudent;

/**
 * This class checks the presence and absence of the students
 */
public class DriverAbsenceStudentTask extends AsyncTask<DriverStudent, Void, Void> {
    private static final String TAG = DriverAbsenceStudentTask.class.getSimpleName();


    private Context context;

    /**
     * A class constructor that takes the application context, and save in local Variable
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public DriverAbsenceStudentTask(Context context) {
        this.context = context;
    }

    /**
     * Get information about student
     * toggle the absence of the student in {@link ir.jalsatia.school.database.StudentDatabase}
     * <p>
     * If the student is now absent but still marked present, the pick state is toggled
     * by a {@link DriverPickStudentTask}.
     * Then send the absence to the server, and undo the local change if that fails.
     *
     * @param student instance the {@link  DriverStudent}
     * @return null
     */
    @Override
    protected Void doInBackground(DriverStudent... student) {
        // Only the first argument is used, and at least one is required.
        final DriverStudent newStudent = student[0];

        final StudentDatabase studentDatabase = DatabaseFactory.getStudentDatabase(context);
        // The local flag is flipped before the server call so the list reflects it right away. A
        // failed call toggles it back in the catch block.
        studentDatabase.setAbsence(newStudent, !newStudent.isAbsence());
        // An absent student cannot stay picked up. The pick state is toggled on a separate pool
        // task, which this task does not wait for.
        if (newStudent.isAbsence() && newStudent.isPresent()) {
            new DriverPickStudentTask(context).executeOnExecutor(THREAD_POOL_EXECUTOR, newStudent);
        }

        try {
            AbsenceStudent.set(context, newStudent);
        } catch (Exception e) {
            // Toggling again reverts the local absence. The pick task started above is not
            // reverted here.
            studentDatabase.setAbsence(newStudent, !newStudent.isAbsence());
            Log.e(TAG, String.valueOf(e.getMessage()));
            Crashlytics.logException(e);
        }

        return null;
    }
}
