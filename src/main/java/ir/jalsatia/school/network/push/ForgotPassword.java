/*
 * Asks the server to start password recovery for a driver or a parent account. Both methods pass
 * the username to RequestFactory, run the request through NetworkService and parse the reply into
 * ForgetStatus; a result status of 1 returns true, and anything else is logged and thrown as
 * ForgotPasswordException.
 */
package ir.jalsatia.school.network.push;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.exeptions.ForgotPasswordException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.util.JsonUtil;

public class ForgotPassword {

    private static final String TAG = "ForgotPassword";

    public static boolean recoveryDriverPassword(String username) throws Exception {

        Request request = RequestFactory.getInstance().driverForgotPasswordRequest(username);

        String json = NetworkService.getInstance().makeService(request);
        ForgetStatus status = JsonUtil.fromJson(json, ForgetStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new ForgotPasswordException(status.result.message);
        }
        return true;
    }

    /**
     * Same flow as the driver version; only the request RequestFactory builds differs.
     */
    public static boolean recoveryParentPassword(String username) throws Exception {

        Request request = RequestFactory.getInstance().parentForgotPasswordRequest(username);

        String json = NetworkService.getInstance().makeService(request);
        ForgetStatus status = JsonUtil.fromJson(json, ForgetStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new ForgotPasswordException(status.result.message);
        }
        return true;
    }


    private static final class ForgetStatus {
        private Result result;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    /**
     * Request body whose single field goes out under the key mobile, so whatever username is given
     * is sent as mobile.
     */
    public static final class Recovery {
        @SerializedName("mobile")
        private String username;

        public Recovery(String username) {
            this.username = username;
        }
    }
}
