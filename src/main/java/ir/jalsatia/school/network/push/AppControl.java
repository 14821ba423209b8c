/*
 * Fetches the app control settings and returns the parsed reply as it stands, with no result
 * status check, so the android object or any of its fields may be null when the reply lacks them.
 */
package ir.jalsatia.school.network.push;

import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.util.JsonUtil;

public class AppControl {
    private final static String TAG = "AppControl";

    public static AppControlStatus check() throws Exception {
        Request request = RequestFactory.getInstance().appControl();

        String json = NetworkService.getInstance().makeService(request);
        return JsonUtil.fromJson(json, AppControlStatus.class);
    }

    /**
     * Reply model; the versions are boxed integers and blocking a boxed Boolean, so each can be
     * null.
     */
    public static final class AppControlStatus {
        public Android android;

        public static final class Android {
            public Integer minimumVersion;
            public Integer optionalVersion;
            public Boolean blocking;
        }
    }
}
