package ir.jalsatia.school.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.text.TextUtilsCompat;

import java.util.Locale;

/**
 * Keeps an activity in the app's language. The app sets no language of its own, so that is the
 * locale of the resources' configuration. Each activity holds one instance and calls onCreate and
 * onResume from its own.
 */
public class DynamicLanguage {

    private Locale currentLocale;

    /**
     * Remembers the language the activity is created in.
     */
    public void onCreate(Activity activity) {
        currentLocale = getLocale(activity);
    }

    /**
     * Recreates the activity when the language changed since onCreate, so it shows the new one.
     */
    public void onResume(Activity activity) {
        if (!getLocale(activity).equals(currentLocale)) {
            activity.recreate();
        }
    }

    /**
     * View.LAYOUT_DIRECTION_RTL or View.LAYOUT_DIRECTION_LTR, from the current locale.
     */
    public static int getLayoutDirection(Context context) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(getLocale(context));
    }

    private static Locale getLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }
}
