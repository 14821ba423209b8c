/*
 * Signs a driver or a parent in. Each method hashes the password with CryptoUtil.md5, adds the
 * device id from Device.UUID, has RequestFactory build that role's sign-in request, runs it
 * through NetworkService and parses the reply into the nested Credential. A result status other
 * than 1 is logged and thrown as AuthenticateException; otherwise the whole Credential is
 * returned, its resultSet holding the account data.
 */
package ir.jalsatia.school.network.push;

import android.util.Log;

import ir.jalsatia.school.core.Device;
import ir.jalsatia.school.crypto.CryptoUtil;
import ir.jalsatia.school.exeptions.AuthenticateException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.util.JsonUtil;

public class Authentication {

    private static final String TAG = "Authentication";

    public static Credential driverSignIn(String username, String password) throws Exception {
        // Only the hash is sent, never the plain password; both sign-in methods hash the same way.
        String hashedPassword = CryptoUtil.md5(password);
        String deviceId = Device.UUID();

        Request request = RequestFactory.getInstance().driverSignInRequest(username, hashedPassword, deviceId);

        String json = NetworkService.getInstance().makeService(request);
        Credential credential = JsonUtil.fromJson(json, Credential.class);

        if (credential.result.status != 1) {
            Log.e(TAG, credential.result.message);
            throw new AuthenticateException(credential.result.message);

        }

        return credential;
    }

    /**
     * Same steps as driverSignIn; only the request RequestFactory builds differs.
     */
    public static Credential parentSignIn(String username, String password) throws Exception {
        String hashedPassword = CryptoUtil.md5(password);
        String deviceId = Device.UUID();

        Request request = RequestFactory.getInstance().parentSignInRequest(username, hashedPassword, deviceId);

        String json = NetworkService.getInstance().makeService(request);
        Credential credential = JsonUtil.fromJson(json, Credential.class);

        if (credential.result.status != 1) {
            Log.e(TAG, credential.result.message);
            throw new AuthenticateException(credential.result.message);
        }
        return credential;
    }

    /**
     * Nested type, separate from the session Credential that the other request bodies send; result
     * is private, so callers read only resultSet, and only after the status check has passed.
     */
    public static final class Credential {
        private Result result;
        public ResultSet resultSet;

        private static final class Result {
            private Integer status;
            private String message;
        }

        public static final class ResultSet {
            public Integer id;
            public Integer companyId;
            public String fName;
            public String lName;
            public String status;
            public String imageName;
            public String token;
            public Integer timeReportId;
            public Long checkTime_Stamp;
        }
    }

    /**
     * Holder for a sign-in body with username, password and deviceCode, set once in the
     * constructor and with no setters.
     */
    public static final class Logon {
        private String username;
        private String password;
        private String deviceCode;

        public Logon(String username, String password, String deviceCode) {
            this.username = username;
            this.password = password;
            this.deviceCode = deviceCode;
        }

    }
}
