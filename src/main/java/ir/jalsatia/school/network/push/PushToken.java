/*
 * Registers the app's push token with the server. set wraps the token and session credential in
 * PushTokenRequest, sends it through RequestFactory and NetworkService and parses the reply into
 * PushTokenStatus; status 1 returns true, and anything else is logged and thrown as
 * PushTokenException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.exeptions.PushTokenException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

public class PushToken {
    private static final String TAG = "PushToken";

    public static boolean set(Context context, String appToken) throws Exception {
        Request request = RequestFactory.getInstance().setPushTokenRequest(new PushTokenRequest(context, appToken));

        String json = NetworkService.getInstance().makeService(request);
        PushTokenStatus status = JsonUtil.fromJson(json, PushTokenStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new PushTokenException(status.result.message);
        }

        return true;
    }


    private static final class PushTokenStatus {
        private Result result;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    /**
     * Request body with the credential under securityContext and appToken under its own name; it
     * is built only inside set, since the constructor is private.
     */
    public static final class PushTokenRequest {
        @SerializedName("securityContext")
        private Credential credential;
        private String appToken;

        private PushTokenRequest(Context context, String appToken) {
            credential = new Credential(context);
            this.appToken = appToken;
        }
    }
}
