package ir.jalsatia.school;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import ir.jalsatia.school.components.dialogs.RationaleDialog;
import ir.jalsatia.school.network.push.AppControl;
import ir.jalsatia.school.tasks.MobileAppControlTask;
import ir.jalsatia.school.util.Util;

import java.util.concurrent.TimeUnit;

/**
 *
 * This activity is responsible for checking if a new version of the application is available or not
 * And Based on the logic, the user is informed for the update action or not, regarding the necessity of this action.
 *
 * Also, there is a possibility that the application will be stopped using this activity, this probability is stated in the logic and can be used if the production of the application has a problem.
 *
 */
public abstract class MaintenanceActivity extends AppCompatActivity {

    /**
     * Tag for log output; it is also the tag used when a failed version check is logged.
     */
    private static final String TAG = MaintenanceActivity.class.getSimpleName();

    /**
     * The next time the update should be checked
     */
    private static final String CHECK_TIME = "pref_check_time";

    /**
     * Skip the specific version of the update
     */
    private static final String SKIP_VERSION = "pref_skip_version";


    /**
     * The time interval between each update check in milliseconds
     */
    private static final long INTERVAL = TimeUnit.HOURS.toMillis(1);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeUpdateApp();
    }

    /**
     * Get the Software version code
     *
     * @return code version
     * @throws PackageManager.NameNotFoundException if the package is not found
     */
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    }


    /**
     * Start checking for a new update of the application
     */
    private void initializeUpdateApp() {
        long currentTime = System.currentTimeMillis();

        // The first launch always checks, because a missing time reads as 0. Afterwards a check
        // runs at most once per INTERVAL. For example, a check at t = 1,000 ms stores 3,601,000
        // ms, so launches before that time skip the request.
        if (getCheckTime() < currentTime) {

            new MobileAppControlTask(this::completion)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The next check time is stored as soon as the request starts, not when the result
            // arrives. A request that fails still waits a full interval before the next try.
            setCheckTime(currentTime + INTERVAL);
        }
    }

    /**
     * Step to initialize with version of the applications from the server
     *
     * @param result Status of versions
     */
    public void completion(AppControl.AppControlStatus result) {
        try {
            int versionCode = getVersionCode();

            // Blocking takes precedence over both update checks. A required update takes
            // precedence over an optional one, and at most one of the three actions runs per
            // result.
            if (result.android.blocking) {
                blockingApp();
            }
            else if (versionCode < result.android.minimumVersion) {
                requiredUpdate();
            }
            else if (versionCode < result.android.optionalVersion) {
                optionalUpdate(result.android.optionalVersion);
            }


        } catch (Exception error) {
            Log.e(TAG, error.getMessage());
            Crashlytics.logException(error);
        }
    }

    /**
     * Show a dialog that user needs to update the application
     */
    private void requiredUpdate() {
        Dialog dialog = RationaleDialog
                .createTextFor(this, getString(R.string.maintenance_update_required), R.string.maintenance_required_update)
                .setPositiveButton(R.string.update, ((dialog1, which) -> {
                    finish();
                    openUpdate();
                }))
                .setCancelable(false)
                .show();

        Window window = dialog.getWindow();
        // The dialog is 75% of the window width. For example, a 1080 px window gives 810 px.
        if (window != null)
            window.setLayout((int) (Util.getWindowWidth(this) * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Show a dialog about optional update
     *
     * @param version the version of the Update
     */
    private void optionalUpdate(Integer version) {
        // The dialog is skipped only for the exact version the user put off with "later". A higher
        // optional version shows the dialog again.
        if (getSkipVersion().equals(version))
            return;

        Dialog dialog = RationaleDialog
                .createTextFor(this, getString(R.string.maintenance_update_available), R.string.maintenance_optional_update)
                .setPositiveButton(R.string.update, ((dialog1, which) -> {
                    // Unlike the required update, this leaves the activity running.
                    openUpdate();
                }))
                .setNegativeButton(R.string.later, ((dialog1, which) -> setSkipVersion(version)))
                .show();

        Window window = dialog.getWindow();
        if (window != null)
            window.setLayout((int) (Util.getWindowWidth(this) * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Show a maintenance layout
     */
    private void blockingApp() {
        setContentView(R.layout.maintenance);
    }

    /**
     * Open the store page of the application to update
     */
    private void openUpdate() {
        String packageName = getPackageName();
        try {
            // This tries the store app's market scheme first. If no app handles it, the store web
            // page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Get the version code that the user chose to skip
     */
    private Integer getSkipVersion() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(SKIP_VERSION, 0);
    }

    private void setSkipVersion(Integer version) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(SKIP_VERSION, version).apply();
    }

    private Long getCheckTime() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(CHECK_TIME, 0);
    }

    private void setCheckTime(Long time) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(CHECK_TIME, time).apply();
    }


}
