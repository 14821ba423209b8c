/*
 * Shows one school, taken from the fragment arguments, with its branches in a BranchView. Tapping
 * a branch runs changeBranchState. In order, it checks the branch state, checks other running
 * services outside the morning, and checks the driver's check status. It then requests
 * fine-location permission and starts DriverNoticeBranchTask on the thread pool while that branch
 * shows loading. completionHandler clears loading and turns the known exceptions into toasts. When
 * a branch that was in ENTER succeeds, it tells the hosting DriverMainActivity.
 */
package ir.jalsatia.school.components.fragments;

import android.Manifest.permission;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;

import ir.jalsatia.school.DriverMainActivity;
import ir.jalsatia.school.R;
import ir.jalsatia.school.components.views.BranchView;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.model.BranchState;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.exeptions.CheckOutOfLocationException;
import ir.jalsatia.school.exeptions.LocationDetectException;
import ir.jalsatia.school.exeptions.LocationProviderException;
import ir.jalsatia.school.exeptions.NetworkException;
import ir.jalsatia.school.permissions.Permissions;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.tasks.DriverNoticeBranchTask;
import ir.jalsatia.school.util.TimePart;
import ir.jalsatia.school.util.Util;

public class DriverSchoolFragment extends Fragment {
    
    public static final String SCHOOL = "school";
    private BranchView mBranchView;
    
    /**
     * Stores the school as a Parcelable under SCHOOL, where onViewCreated reads it back, so
     * instances should come from here rather than the bare constructor.
     */
    public static DriverSchoolFragment getInstance(final DriverSchool school) {
        DriverSchoolFragment fragment = new DriverSchoolFragment();
        
        Bundle args = new Bundle();
        args.putParcelable(SCHOOL, school);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_school, container, false);
    }
    
    /**
     * Set only between onAttach and onDetach. The cast means any host other than
     * DriverMainActivity throws ClassCastException.
     */
    private NoticeBranchStudentDelegate delegate;
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        delegate = (DriverMainActivity) context;
    }
    
    @Override
    public void onDetach() {
        delegate = null;
        super.onDetach();
    }
    
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView schoolName = view.findViewById(R.id.school_name);
        mBranchView = view.findViewById(R.id.branch_view);
        DriverSchool school = getArguments().getParcelable(SCHOOL);
        schoolName.setText(school.getName());
        mBranchView.setBranch(school.getBranches());
        // Each tapped branch is passed to changeBranchState.
        mBranchView.setBranchDelegate(this::changeBranchState);
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Forwarding results to Permissions lets the request chain built in changeBranchState
        // receive its grant or denial callbacks.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    
    private void changeBranchState(final DriverSchool.Branch branch) {
        
        // A branch in LEAVE state only gets a toast, and no permission request or task follows.
        if (branch.getState() == BranchState.LEAVE) {
            Util.makeToast(getActivity(), getString(R.string.driver_service_is_over));
            return;
        }
        
        // Outside the morning part of the day, the database is asked for a running service while
        // excluding this branch. If one comes back, its branch name is shown and nothing starts.
        // In the morning this check is skipped.
        if (TimePart.get() != TimePart.MORNING) {
            Optional<DriverSchool.Branch> runningBranch = DatabaseFactory
                    .getSchoolDatabase(getContext())
                    .hasRunningSchoolServiceWithExclude(branch);
            if (runningBranch.isPresent()) {
                String message = getString(R.string.driver_has_running_service_s,
                                           runningBranch.get().getBranchName());
                Util.makeToast(getActivity(), message);
                return;
            }
        }
        
        // A driver whose account status is OUT must check in before any branch can change.
        boolean checkOut = SessionDriver.getInstance(getContext())
                .getAccount().getCheckStatus() == SessionDriver.Account.Check.OUT;
        if (checkOut) {
            Util.makeToast(getActivity(), getString(R.string.driver_check_in_need));
            return;
        }
        
        String rationale = getString(R.string.permissions_access_fine_location);
        
        // The task starts only in the onAllGranted callback. Permanent and ordinary denials each
        // get their own toast and start nothing.
        Permissions.with(this)
                .request(permission.ACCESS_FINE_LOCATION)
                .ifNecessary()
                .withRationaleDialog(rationale, R.drawable.school_building)
                .onAnyPermanentlyDenied(() -> Util.makeToast(getActivity(),
                                                             getString(R.string.permissions_access_fine_location_denied_permanently)))
                .onAnyDenied(() -> Util.makeToast(getActivity(),
                                                  getString(R.string.permissions_access_fine_location_denied)))
                .onAllGranted(() -> {
                    // The branch goes to the task as its parameter. The task reports back through
                    // completionHandler with the previous branch state and any exception.
                    new DriverNoticeBranchTask(getContext(), this::completionHandler)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, branch);
                    mBranchView.setLoading(branch, true);
                })
                .execute();
    }
    
    private void completionHandler(BranchState previousState, Exception exception) {
        // Loading is cleared before the isAdded check, so the view never stays in the loading
        // state even when no message follows.
        mBranchView.setLoading(null, false);
        // A task that ends after the fragment has left its activity has nothing to show.
        if (!isAdded())
            return;
        if (exception != null) {
            // When NetworkException.isa returns true, no further toast is shown here.
            if (NetworkException.isa(exception, getActivity())) {
                return;
            }
            if (exception instanceof LocationProviderException) {
                Util.makeToast(getActivity(), getString(R.string.location_is_off));
            } else if (exception instanceof LocationDetectException) {
                Util.makeToast(getActivity(), getString(R.string.location_detect_error));
            } else if (exception instanceof CheckOutOfLocationException) {
                Util.makeToast(getActivity(), getString(R.string.driver_check_out_of_location_error));
            } else {
                // Any other exception shows its own message text.
                Util.makeToast(getActivity(), exception.getMessage());
            }
        } else if (delegate != null && previousState == BranchState.ENTER) {
            delegate.onNoticeBranchSuccess();
        }
    }
    
    /**
     * Implemented by the hosting activity, which onAttach casts and stores.
     */
    public interface NoticeBranchStudentDelegate {
        void onNoticeBranchSuccess();
    }
}
