/*
 * Driver home screen: a header shows the signed-in driver's name, avatar and check status from
 * SessionDriver, a pager shows one DriverSchoolFragment page per school row, and a bottom sheet
 * lists the students. Two loaders feed it through onLoadFinished: the school loader fills the
 * pager adapter and the student loader fills the list adapter. Long-pressing the check card asks
 * for fine location and runs DriverCheckTask, whose callback hides the spinner and then either
 * rebinds the header or shows a toast for the error. A NOTIFY_SESSION local broadcast also rebinds
 * the header. Student rows hand present and absence actions to background tasks, and pager
 * scrolling and sheet sliding drive the sheet state, the dim layer and the indicator position.
 */
package ir.jalsatia.school;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ir.jalsatia.school.components.BottomSheetBehavior;
import ir.jalsatia.school.components.ZoomOutPageTransformer;
import ir.jalsatia.school.components.dialogs.ConfirmDialog;
import ir.jalsatia.school.components.fragments.DriverSchoolFragment;
import ir.jalsatia.school.core.BatteryOptimizations;
import ir.jalsatia.school.database.DatabaseFactory;
import ir.jalsatia.school.database.loader.DriverSchoolLoader;
import ir.jalsatia.school.database.loader.DriverStudentLoader;
import ir.jalsatia.school.database.model.DriverSchool;
import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.exeptions.BranchRunningException;
import ir.jalsatia.school.exeptions.CheckOutOfLocationException;
import ir.jalsatia.school.exeptions.CheckOutOfTimeException;
import ir.jalsatia.school.exeptions.LocationDetectException;
import ir.jalsatia.school.exeptions.LocationProviderException;
import ir.jalsatia.school.exeptions.NetworkException;
import ir.jalsatia.school.permissions.Permissions;
import ir.jalsatia.school.services.JalsatiaTrackerService;
import ir.jalsatia.school.services.ResetStateService;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.tasks.DriverAbsenceStudentTask;
import ir.jalsatia.school.tasks.DriverCheckTask;
import ir.jalsatia.school.tasks.DriverPickStudentTask;
import ir.jalsatia.school.tasks.DriverSchoolBranchTask;
import ir.jalsatia.school.tasks.DriverSignOutTask;
import ir.jalsatia.school.util.DateUtil;
import ir.jalsatia.school.util.DynamicLanguage;
import ir.jalsatia.school.util.ServiceUtil;
import ir.jalsatia.school.util.Util;

import me.relex.circleindicator.CircleIndicator;

public class DriverMainActivity extends MaintenanceActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, DriverSchoolFragment.NoticeBranchStudentDelegate {
    /**
     * Loader ids; onCreateLoader and onLoadFinished compare against SCHOOL_LOAD and treat any
     * other id as the student loader.
     */
    private static final Integer SCHOOL_LOAD = 0;
    private static final Integer STUDENT_LOAD = 1;
    private final DynamicLanguage dynamicLanguage = new DynamicLanguage();
    private CircleIndicator mIndicator;
    private SchoolPagerAdapter mSchoolPagerAdapter;
    private DriverStudentsAdapter mDriverStudentsAdapter;
    private TextView mCheckTime;
    private CardView mCheckButton;
    private ImageView mCheckButtonImage;
    private TextView mCheckStatus;
    private View mSpinnerView;
    private TextView mUsernameTextView;
    private BottomSheetBehavior mBottomSheetBehavior;
    private TextView mTabStudent;
    private TextView mNoSchoolContent;
    private View mDimView;
    private ImageButton mMoreButton;
    private ImageView mUserAvatar;
    /**
     * Registered in initialResource during onCreate and unregistered in onDestroy, so
     * NOTIFY_SESSION rebinds the header only between those two points.
     */
    private BroadcastReceiver mNotifySessionReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            //Notify Driver's information
            binding();
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dynamicLanguage.onCreate(this);

        setContentView(R.layout.activity_driver_main);

        // initialViews must run first because initialResource and the setup methods use the fields
        // it fills; the student loader started in setupStudentList reports through onLoadFinished,
        // which also uses the sheet behaviour assigned by setupBottomSheetBehavior.
        initialViews();
        initialResource();
        setupStudentList();
        setupBottomSheetBehavior();
        setupViewPager();

        // Three startup jobs: tracking resumes only for a driver already checked in, the school
        // branch task runs each time the screen is created, and the battery check is delayed.
        startTrackingIfNeeded();
        getSchoolBranchIfNeeded();
        optimizeIgnoreBatteryIfNeeded();
    }

    private void optimizeIgnoreBatteryIfNeeded() {
        // The Handler is created on the main thread, so BatteryOptimizations.check runs there 3000
        // ms after onCreate.
        new Handler().postDelayed(() -> {
            BatteryOptimizations.check(DriverMainActivity.this);
        }, 3000);
    }

    private void resetChecksIfNeeded() {
        // Starts ResetStateService unconditionally; because onResume calls this, every return to
        // the screen calls startService again.
        startService(new Intent(this, ResetStateService.class));
    }

    private void getSchoolBranchIfNeeded() {
        // Runs DriverSchoolBranchTask on the shared thread pool every time onCreate runs; this
        // method applies no condition of its own.
        new DriverSchoolBranchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startTrackingIfNeeded() {
        // Tracking starts only when the stored check status is IN and JalsatiaTrackerService is
        // not already running, so a checked-out driver or an already running service skips the
        // permission request entirely.
        if (SessionDriver.getInstance(this).getAccount().getCheckStatus()
                == SessionDriver.Account.Check.IN && !Util.isServiceRunning(this, JalsatiaTrackerService.class)) {
            Permissions.with(this)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .ifNecessary()
                    .withRationaleDialog(
                            getString(R.string.permissions_need_fine_location),
                            R.drawable.place_marker)
                    .onAnyPermanentlyDenied(() -> Util.makeToast(this,
                            getString(R.string.permissions_access_fine_location_denied_permanently)))
                    .onAnyDenied(() -> Util.makeToast(this,
                            getString(R.string.permissions_need_fine_location_denied)))
                    .onAllGranted(() -> {
                        // Permission alone is not enough: with GPS off the service is not started
                        // and the driver is told that location is off.
                        if (Util.isGPSEnabled(this)) {
                            startService(new Intent(this, JalsatiaTrackerService.class));
                            Util.makeToast(this, getString(R.string.app_is_running));
                        } else {
                            Util.makeToast(this, getString(R.string.location_is_off));
                        }
                    })
                    .execute();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        dynamicLanguage.onResume(this);

        // Rebinds the header on every resume so that check status, time, name and avatar reflect
        // the current session.
        binding();
        resetChecksIfNeeded();
    }

    @Override public void onNoticeBranchSuccess() {
        // After 900 ms, expands the sheet if it is collapsed. Any other state is left alone.
        new Handler().postDelayed(() -> {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 900);
    }

    @Override protected void onDestroy() {
        // Unregisters the receiver added in initialResource; the anonymous receiver holds this
        // activity, so the broadcast manager would otherwise keep referencing a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mNotifySessionReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to Permissions so the callbacks chained in checkAction and
        // startTrackingIfNeeded can run once the system dialog answers.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Long-click handler of the check card. It returns true so the long press is consumed; the
     * permission flow continues asynchronously and check runs only after fine location is granted.
     */
    private boolean checkAction(View v) {
        Permissions.with(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .ifNecessary()
                .withRationaleDialog(
                        getString(R.string.permissions_access_fine_location),
                        R.drawable.place_marker)
                .onAnyPermanentlyDenied(() -> Util.makeToast(this,
                        getString(R.string.permissions_access_fine_location_denied_permanently)))
                .onAnyDenied(() -> Util.makeToast(this,
                        getString(R.string.permissions_access_fine_location_denied)))
                .onAllGranted(this::check)
                .execute();

        return true;
    }

    private void check() {
        // Gives 50 ms of haptic feedback, then shows the spinner until completionCheck hides it.
        ServiceUtil.getVibrator(this).vibrate(50);

        spinnerIndicator(true);
        // DriverCheckTask runs on the shared thread pool; completionCheck treats a null exception
        // as success and any other value as a failure.
        new DriverCheckTask(this, this::completionCheck)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void completionCheck(@Nullable Exception ex) {
        // The spinner is hidden first, so it goes away on success and on every error path,
        // including the early network return.
        spinnerIndicator(false);
        if (ex != null) {
            // When NetworkException.isa reports the error as a network failure, this method shows
            // nothing further.
            if (NetworkException.isa(ex, this)) {
                return;
            }
            // Each known exception type maps to a fixed message, and anything unmatched falls back
            // to the exception's own message.
            if (ex instanceof LocationProviderException) {
                Util.makeToast(this, getString(R.string.location_is_off));
            } else if (ex instanceof LocationDetectException) {
                Util.makeToast(this, getString(R.string.location_detect_error));
            } else if (ex instanceof CheckOutOfLocationException) {
                Util.makeToast(this, getString(R.string.driver_check_out_of_location_error));
            } else if (ex instanceof CheckOutOfTimeException) {
                Util.makeToast(this, getString(R.string.driver_check_out_of_time_error));
            } else if (ex instanceof BranchRunningException) {
                // The running-service message is formatted with the branch name carried by the
                // exception.
                Util.makeToast(this, getString(R.string.driver_has_running_service_s,
                        ((BranchRunningException) ex).getBranchName()));
            } else {
                Util.makeToast(this, ex.getMessage());
            }
        } else {
            // On success the header is rebound so that status, icon, colour and time show the new
            // check state.
            binding();
        }
    }

    private void initialViews() {
        mCheckButton = findViewById(R.id.check_button);
        mCheckButtonImage = findViewById(R.id.check_button_image);
        mUsernameTextView = findViewById(R.id.username);
        mCheckStatus = findViewById(R.id.check_status);
        mCheckTime = findViewById(R.id.check_time);
        mSpinnerView = findViewById(R.id.spinner_view);
        mTabStudent = findViewById(R.id.tab_student);
        mNoSchoolContent = findViewById(R.id.no_school_content);
        mDimView = findViewById(R.id.dim);
        mMoreButton = findViewById(R.id.more_button);
        mUserAvatar = findViewById(R.id.user_avatar);
    }

    private void initialResource() {
        // Check-in and check-out are bound to a long press only; no short-click listener is set on
        // the card here.
        mCheckButton.setOnLongClickListener(this::checkAction);
        mMoreButton.setOnClickListener(this::openMenu);

        // Listens on the local broadcast manager for the NOTIFY_SESSION action; onDestroy holds
        // the matching unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.mNotifySessionReceiver,
                new IntentFilter("NOTIFY_SESSION"));
    }

    private void openMenu(final View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.driver_main_menu, popupMenu.getMenu());
        // Only the logout item has an action, but every item click returns true and so counts as
        // handled.
        popupMenu.setOnMenuItemClickListener((item) -> {
            if (item.getItemId() == R.id.action_logout) {
                logout();
            }
            return true;
        });
        popupMenu.show();
    }

    private void logout() {
        // The sign-out task is started from the dialog's listener on the thread pool, not directly
        // by the menu item.
        new ConfirmDialog(this, R.string.logout, getString(R.string.logout_message),
                (dialog, which) -> new DriverSignOutTask(this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)).show();
    }

    private void binding() {
        final SessionDriver.Account account = SessionDriver.getInstance(this).getAccount();
        // One check-status comparison drives the status text, touch icon and card colour: IN gives
        // entered, blue and colorCheckIn, and any other status gives exited, red and
        // colorCheckOut.
        final Boolean checkIn = account.getCheckStatus() == SessionDriver.Account.Check.IN;
        mCheckStatus.setText(checkIn ? R.string.driver_check_status_entered : R.string.driver_check_status_exited);
        mCheckButtonImage.setImageResource(checkIn ? R.drawable.ic_touch_id_blue : R.drawable.ic_touch_id_red);
        mCheckTime.setText(DateUtil.getShortTime(account.getCheckTime()));
        // Name and family are joined by a single space; for example, name A and family B show as
        // "A B".
        mUsernameTextView.setText(String.format("%s %s", account.getName(), account.getFamily()));
        mCheckButton.setCardBackgroundColor(checkIn ? ContextCompat.getColor(this, R.color.colorCheckIn)
                : ContextCompat.getColor(this, R.color.colorCheckOut));

        // The avatar is loaded only when the account has an image, circle-cropped by Glide with
        // the default driver avatar as placeholder; with no image the view keeps whatever it
        // already shows.
        account
                .getImage()
                .ifPresent(image -> Glide.with(this)
                        .load(image)
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.driver_avatar))
                        .into(mUserAvatar));
    }

    private void setupStudentList() {
        final RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter starts with no cursor; rows appear when the student loader finishes and
        // onLoadFinished swaps its cursor in.
        mDriverStudentsAdapter = new DriverStudentsAdapter(this, null, new StudentPresenter(), new StudentAbsence());
        recyclerView.setAdapter(mDriverStudentsAdapter);

        // restartLoader drops any earlier loader with this id and starts a fresh student query.
        getSupportLoaderManager().restartLoader(STUDENT_LOAD, null, this);
    }

    private void setupBottomSheetBehavior() {
        View bottomSheet = findViewById(R.id.sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The delegate keeps the dim layer and the indicator in step with the sheet's state and
        // slide.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetDelegate());
        mTabStudent.setOnClickListener(view -> {
            // Toggles the sheet between expanded and collapsed only when the list has rows. With no
            // rows, a toast appears only if a school service is running; otherwise the tap does
            // nothing.
            if (!mDriverStudentsAdapter.isEmptyDataSet()) {
                // The state change is posted so it runs after the current click dispatch; settling
                // or hidden states are left untouched.
                new Handler().post(() -> {
                    if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
            } else if (DatabaseFactory.getSchoolDatabase(DriverMainActivity.this).hasRunningSchoolService().isPresent()) {
                Util.makeToast(DriverMainActivity.this, getString(R.string.driver_there_is_no_student));
            }
        });
    }

    @Override public void onBackPressed() {
        // While the sheet is expanded, back collapses it instead of leaving the screen.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        super.onBackPressed();
    }

    private void setupViewPager() {
        //Get SchoolService length and changes from database
        final ViewPager viewPager = findViewById(R.id.view_pager);
        // The pager adapter reports 0 pages until the school loader supplies a cursor.
        mSchoolPagerAdapter = new SchoolPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSchoolPagerAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Page scrolling drives the sheet state through PageChangeListener.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        // Lets the indicator redraw its dots whenever setCursor calls notifyDataSetChanged.
        mSchoolPagerAdapter.registerDataSetObserver(mIndicator.getDataSetObserver());

        // Started only after mIndicator is assigned, because onLoadFinished for this loader uses
        // it.
        getSupportLoaderManager().restartLoader(SCHOOL_LOAD, null, this);
    }

    @NonNull @Override public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // SCHOOL_LOAD unboxes to 0 for the comparison; any other id, here only STUDENT_LOAD, gets
        // the student loader.
        if (id == SCHOOL_LOAD)
            return new DriverSchoolLoader(this);
        else
            return new DriverStudentLoader(this);
    }

    @Override public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == SCHOOL_LOAD) {
            // Dots are hidden only for exactly one school: with 3 schools they show, and with 0
            // schools they stay visible while the no-school text appears.
            mIndicator.setVisibility(cursor.getCount() == 1 ? View.GONE : View.VISIBLE);
            mNoSchoolContent.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
            mSchoolPagerAdapter.setCursor(cursor);
        } else {
            mDriverStudentsAdapter.changeCursor(cursor);
            // An empty student list disables dragging, so the sheet can't be pulled open over
            // nothing.
            mBottomSheetBehavior.setAllowUserDragging(cursor.getCount() > 0);
        }
    }

    /**
     * Nothing is released here; the adapters keep the cursors they last received.
     */
    @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    private void spinnerIndicator(boolean show) {
        if (show) {
            // Showing again while already visible is ignored, so the fade-in does not restart from
            // zero.
            if (mSpinnerView.getVisibility() == View.VISIBLE) return;

            mSpinnerView.setVisibility(View.VISIBLE);
            // Alpha starts at 0 and animates to 1 over 300 ms, giving the fade-in.
            mSpinnerView.setAlpha(0F);
            mSpinnerView.animate().alpha(1F).setDuration(300).start();

        } else {
            // Hiding an already gone spinner is a no-op; otherwise it fades to 0 over 300 ms
            // before being removed from layout.
            if (mSpinnerView.getVisibility() == View.GONE) return;

            mSpinnerView.animate().alpha(0).setDuration(300).setListener(
                    new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            mSpinnerView.setVisibility(View.GONE);
                            // The view's animator is reused, so clearing the listener stops a
                            // later fade-in from also ending with the view set to GONE.
                            mSpinnerView.animate().setListener(null);
                        }
                    }).start();
        }
    }

    /**
     * Turns each row of the school cursor into one DriverSchoolFragment page; the single cursor is
     * repositioned for every page built.
     */
    private static class SchoolPagerAdapter extends FragmentStatePagerAdapter {
        private Cursor mCursor;

        private SchoolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public int getCount() {
            // A null cursor, as before the first load, means no pages.
            return mCursor == null ? 0 : mCursor.getCount();
        }

        private void setCursor(Cursor data) {
            mCursor = data;
            // With getItemPosition returning POSITION_NONE, this notification makes the pager
            // rebuild every page from the new cursor.
            notifyDataSetChanged();
        }

        @NonNull
        private Cursor getCursorAtPositionOrThrow(int position) {
            // A position outside the cursor's rows fails fast with IllegalStateException rather
            // than reading a wrong row.
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            return mCursor;
        }

        @Override public Fragment getItem(int position) {
            // DriverSchool.get reads the row the cursor was just moved to, so the move has to
            // happen first.
            return DriverSchoolFragment.getInstance(
                    DriverSchool.get(getCursorAtPositionOrThrow(position)));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            //So when call notifyDataSetChanged(), whole pages will be reloaded.
            return POSITION_NONE;
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Fires on every scroll frame. The sheet is hidden while a page is between positions
            // and collapsed once the offset is 0, so settling a swipe also ends an expanded sheet.
            new Handler().post(() -> activity().mBottomSheetBehavior.setState(positionOffset == 0F
                    ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_HIDDEN));
        }

        /**
         * Gives the posted lambda access to the outer activity's sheet behaviour.
         */
        private DriverMainActivity activity() {
            return DriverMainActivity.this;
        }
    }

    /**
     * Callback set on the sheet behaviour in setupBottomSheetBehavior; it updates the dim layer on
     * state changes and moves the indicator while sliding.
     */
    private class BottomSheetDelegate extends BottomSheetBehavior.BottomSheetCallback {
        /**
         * States other than dragging, settling and collapsed leave the dim view as it is.
         */
        @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dim the background while the sheet moves; tapping the dim collapses the sheet
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                mDimView.setVisibility(View.GONE);
                mDimView.setOnClickListener(null);
            } else if (newState == BottomSheetBehavior.STATE_SETTLING
                    || newState == BottomSheetBehavior.STATE_DRAGGING) {
                mDimView.setVisibility(View.VISIBLE);
                mDimView.setOnClickListener((v) -> activity().mBottomSheetBehavior
                        .setState(BottomSheetBehavior.STATE_COLLAPSED));
            }
        }

        /**
         * Lifts the indicator by 50 dp times the slide offset and sets the dim alpha to the
         * offset; for example, offset 0.5 at 3x density lifts it 75 px with alpha 0.5, and a
         * duration of 0 applies the move at once.
         */
        @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            mIndicator
                    .animate()
                    .translationY(-(Util.dpToPx(DriverMainActivity.this, 50) * slideOffset))
                    .setDuration(0).start();
            // The alpha change is posted to the dim view's queue, so it runs after this callback
            // returns.
            mDimView.post(() -> activity().mDimView.setAlpha(slideOffset));
        }

        private DriverMainActivity activity() {
            return DriverMainActivity.this;
        }
    }

    /**
     * Present-button handler: runs DriverPickStudentTask for that student on the shared thread
     * pool.
     */
    private class StudentPresenter implements DriverStudentsAdapter.PresentDelegate {
        @Override public void onPresent(DriverStudent student) {
            new DriverPickStudentTask(DriverMainActivity.this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, student);
        }
    }

    private class StudentAbsence implements DriverStudentsAdapter.AbsenceDelegate {
        /**
         * Only the student is passed to DriverAbsenceStudentTask; the absence flag given by the
         * adapter is not forwarded.
         */
        @Override public void onAbsence(DriverStudent student, Boolean absence) {
            new DriverAbsenceStudentTask(DriverMainActivity.this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, student);
        }
    }
}
