/*
 * Reports a parent's absence flag for one child to the server. set packs the child id, the driver
 * id, an encoded running status and the session credential into AbsenceChildRequest, has
 * RequestFactory build the request, runs it through NetworkService and parses the JSON reply into
 * AbsenceChildStatus with JsonUtil. Only a result status of 1 counts as success.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.exeptions.AbsenceStudentException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

public class AbsenceChild {
    private static final String TAG = "AbsenceChild";

    public static boolean set(Context context, ParentChild child) throws Exception {
        // The absence flag is sent as a running status: true becomes 2 and false becomes 0.
        int runningStatus = child.isAbsence() ? 2 : 0;
        AbsenceChildRequest body = new AbsenceChildRequest(context, child.getId(), child.getDriver().getId(), runningStatus);
        Request request = RequestFactory.getInstance().absenceChildRequest(body);

        String json = NetworkService.getInstance().makeService(request);
        AbsenceChildStatus status = JsonUtil.fromJson(json, AbsenceChildStatus.class);

        // Any status other than 1 is a failure: the server message is logged and carried in the
        // exception, so callers get either true or an exception, never false.
        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new AbsenceStudentException(status.result.message);
        }
        return true;
    }


    private static final class AbsenceChildStatus {
        private Result result;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    /**
     * Request body written as JSON by field name; the credential goes out under the key
     * securityContext, and the driver id travels beside the child id.
     */
    public static final class AbsenceChildRequest {
        @SerializedName("securityContext")
        private Credential credential;
        private Integer id;
        private Integer driverId;
        private Integer runningStatus;

        private AbsenceChildRequest(Context context, Integer id, Integer driverId, int runningStatus) {
            credential = new Credential(context);
            this.id = id;
            this.driverId = driverId;
            this.runningStatus = runningStatus;
        }
    }
}
