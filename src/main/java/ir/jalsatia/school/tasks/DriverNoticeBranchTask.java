package ir.jalsatia.school.tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.SchoolDatabase;
import ir.jalsatia.school.database.StudentDatabase;
import ir.jalsatia.school.database.model.BranchState;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.network.push.NoticeBranch;
import ir.jalsatia.school.services.CurrentLocationService;

import java.util.List;

/**
 * This class performs the school service routing entry, exit and completion operation
 */
public class DriverNoticeBranchTask extends AsyncTask<DriverSchool.Branch, Void, Boolean> {

    private Context context;
    private Delegate delegate;
    private BranchState newState;
    private Exception exception;

    /**
     * A class constructor that takes the application context, and delegate
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     * @param delegate instance of the {@link DriverNoticeBranchTask.Delegate},Implemented by the view for informing corresponding status of this task when it is finished
     */
    public DriverNoticeBranchTask(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Request the current location
     * Depending on the state of the branch
     * NOT_REACHED: Write in ENTER state in local database and in remote database and update student list
     * ENTER : Write in LEAVE state in local database and in remote database
     * LEAVE: Write in NOT_REACHED state in local database and in remote database
     *
     * @param branch An object of type {@link ir.jalsatia.school.database.model.DriverSchool.Branch} which is implemented in DriverSchool.java file
     * @return A {@link Boolean} with a true if the operation is completed successfully, otherwise false.
     */
    @Override
    protected Boolean doInBackground(DriverSchool.Branch... branch) {
        try {
            final DriverSchool.Branch newBranch = branch[0];
            final SchoolDatabase schoolDatabase = DatabaseFactory.getSchoolDatabase(context);
            final StudentDatabase studentDatabase = DatabaseFactory.getStudentDatabase(context);

            final Location currentLocation = new CurrentLocationService(context).get();
            final Integer id = newBranch.getId();
            BranchState currentStatus = newBranch.getState();
            List<NoticeBranch.Student> list;

            // Each call advances the branch one step: NOT_REACHED to ENTER, ENTER to LEAVE, LEAVE
            // back to NOT_REACHED.
            switch (currentStatus) {
                case NOT_REACHED:
                    // newState is set before the server call, so on failure the delegate still
                    // receives the attempted state along with the exception.
                    newState = BranchState.ENTER;
                    // The server is told first. The local state changes only if that call returns,
                    // so a failed call leaves the branch unchanged locally.
                    list = NoticeBranch.changeStatus(context, currentLocation, id, newState);
                    schoolDatabase.updateBranchState(newBranch, newState);
                    // Only entering a branch returns its students, which are added to the local
                    // student list.
                    studentDatabase.insert(list);
                    break;
                case ENTER:
                    newState = BranchState.LEAVE;
                    NoticeBranch.changeStatus(context, currentLocation, id, newState);
                    schoolDatabase.updateBranchState(newBranch, newState);
                    break;
                case LEAVE:
                    newState = BranchState.NOT_REACHED;
                    NoticeBranch.changeStatus(context, currentLocation, id, newState);
                    schoolDatabase.updateBranchState(newBranch, newState);
                    break;
            }

            return true;
        } catch (Exception exception) {
            DriverNoticeBranchTask.this.exception = exception;
            Crashlytics.logException(exception);
            return false;
        }
    }

    /**
     * Executed after running doInBackground
     * Notifies the registered delegate to operate result
     *
     * @param success Result obtained from doInBackground Method
     */
    @Override
    protected void onPostExecute(Boolean success) {
        // newState is null when the task failed before reaching the switch, for example while
        // getting the location.
        delegate.completion(newState, (success) ? null : exception);
    }

    /**
     * An interface with a single method whose job is to inform the class that created the delegate when the Async task is finished.
     * Implemented by other classes that make use of DriverNoticeBranchTask
     */
    public interface Delegate {
        /**
         * @param newState New state for school branch ("NOT_REACHED", "ENTER" or "LEAVE")
         * @param exception The exception that occurred, or null on success
         */
        void completion(BranchState newState, Exception exception);
    }
}
