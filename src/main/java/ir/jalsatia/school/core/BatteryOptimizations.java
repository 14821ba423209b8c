package ir.jalsatia.school.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Asks the user to exempt the app from battery optimisation, so tracking keeps running while the
 * screen is off.
 */
public class BatteryOptimizations {

    /**
     * On Android 6 and later, when the app is not yet exempt, opens the system's request screen
     * for this package; otherwise does nothing.
     */
    public static void check(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String packageName = activity.getPackageName();
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + packageName)));
        }
    }
}
