/*
 * Reports a driver's absence flag for one student to the server. set wraps the student id, an
 * encoded running status and the session credential in AbsenceStudentRequest, has RequestFactory
 * build the request, runs it through NetworkService and parses the reply into AbsenceStudentStatus
 * with JsonUtil.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.exeptions.AbsenceStudentException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

public class AbsenceStudent {
    private static final String TAG = "AbsenceStudent";

    public static boolean set(Context context, DriverStudent student) throws Exception {
        // Same encoding as the child side: true becomes 2, false becomes 0.
        int runningStatus = student.isAbsence() ? 2 : 0;
        AbsenceStudentRequest body = new AbsenceStudentRequest(context, student.getId(), runningStatus);
        Request request = RequestFactory.getInstance().absenceStudentRequest(body);

        String json = NetworkService.getInstance().makeService(request);
        AbsenceStudentStatus status = JsonUtil.fromJson(json, AbsenceStudentStatus.class);

        // A status other than 1 is logged and thrown as AbsenceStudentException, so the method
        // never returns false.
        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new AbsenceStudentException(status.result.message);
        }
        return true;
    }


    private static final class AbsenceStudentStatus {
        private Result result;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    /**
     * Request body written by field name with the credential under securityContext; unlike the
     * child request it carries no driver id.
     */
    public static final class AbsenceStudentRequest {
        @SerializedName("securityContext")
        private Credential credential;
        private Integer id;
        private Integer runningStatus;

        private AbsenceStudentRequest(Context context, Integer id, int runningStatus) {
            credential = new Credential(context);
            this.id = id;
            this.runningStatus = runningStatus;
        }
    }
}
