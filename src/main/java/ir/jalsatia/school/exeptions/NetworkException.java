/*
 * Maps the two connection failures raised by NetworkService to toasts. isa returns true after
 * showing one and false for any other exception, null included, so callers can fall back to their
 * own handling.
 */
package ir.jalsatia.school.exeptions;

import android.app.Activity;

import ir.jalsatia.school.R;
import ir.jalsatia.school.util.Util;

public class NetworkException {

    public static boolean isa(Exception e, Activity activity) {
        if (e instanceof ConnectionException) {
            Util.makeToast(activity, activity.getString(R.string.network_connection_error));
            return true;
        } else if (e instanceof ConnectionTimeOutException) {
            Util.makeToast(activity, activity.getString(R.string.network_connection_time_out));
            return true;
        }

        return false;
    }

}
