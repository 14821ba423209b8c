/*
 * Sends a user who is already signed in to the matching home screen. A driver session is checked
 * before a parent session, and when either is found the calling screen is closed with no
 * transition animation and true is returned.
 */
package ir.jalsatia.school.core;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import ir.jalsatia.school.DriverMainActivity;
import ir.jalsatia.school.ParentMainActivity;
import ir.jalsatia.school.session.SessionDriver;
import ir.jalsatia.school.session.SessionParent;

public class AuthorizationService {
    public static Boolean check(Context context) {

        if (SessionDriver.getInstance(context).isAuthenticated()) {
            startActivity(context, new Intent(context, DriverMainActivity.class));
            return true;
        } else if (SessionParent.getInstance(context).isAuthenticated()) {
            startActivity(context, new Intent(context, ParentMainActivity.class));
            return true;
        }
        return false;
    }

        /**
         * The context must be an AppCompatActivity, because it is cast to one to drop the
         * animation and finish it.
         */
        private static void startActivity(Context context, Intent intent) {
            context.startActivity(intent);
            ((AppCompatActivity) context).overridePendingTransition(0, 0);
            ((AppCompatActivity) context).finish();
        }
}
