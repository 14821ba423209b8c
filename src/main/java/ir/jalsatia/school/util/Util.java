package ir.jalsatia.school.util;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

/**
 * Small helpers shared by activities, fragments, dialogs and tasks.
 */
public class Util {

    /**
     * Shows the text as a short toast.
     */
    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shakes the view from side to side, 10 dp each way five times in half a second, ending where
     * it started.
     */
    public static void shake(View view) {
        Animation shake = new TranslateAnimation(0, dpToPx(view.getContext(), 10), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }

    /**
     * Width of the display in pixels.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts dp to whole pixels; for example 16 dp at density 2 gives 32 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Persian (U+06F0 to U+06F9) and Arabic-Indic (U+0660 to U+0669) digits become ASCII digits;
     * every other character stays as it is.
     */
    public static String arabicToDecimal(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 0x06F0 && c <= 0x06F9) {
                c = (char) ('0' + c - 0x06F0);
            } else if (c >= 0x0660 && c <= 0x0669) {
                c = (char) ('0' + c - 0x0660);
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * True when a service of the given class is running in this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when location is switched on, that is when the GPS or the network provider is enabled.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
