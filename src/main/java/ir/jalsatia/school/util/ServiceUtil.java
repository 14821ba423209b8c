/*
 * Fetches the vibrator system service from a context, already cast to Vibrator.
 */
package ir.jalsatia.school.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Typed access to system services.
 */
public class ServiceUtil {

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
