/*
 * Application subclass whose onCreate only delegates to the framework default.
 */
package ir.jalsatia.school;

import android.app.Application;

public class ApplicationContext extends Application {

    @Override public void onCreate() {
        super.onCreate();
    }
}
