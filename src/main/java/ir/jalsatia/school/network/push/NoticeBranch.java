/*
 * Reports a new arrival state for a school branch, together with the current position, and returns
 * the student list the server sends back. changeStatus packs credential, branch id, state and
 * coordinates into NoticeBranchData, sends it through RequestFactory and NetworkService and parses
 * the reply into NoticeBranchStatus; a status other than 1 is logged and thrown as
 * BranchChangeStatusException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.database.model.BranchState;
import ir.jalsatia.school.exeptions.BranchChangeStatusException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

import java.util.List;

public class NoticeBranch {
    private static final String TAG = "NoticeBranch";

    public static List<Student> changeStatus(Context context, Location location, Integer branchId, BranchState state) throws Exception {
        NoticeBranchData data = new NoticeBranchData(context, location, branchId, state);
        Request request = RequestFactory.getInstance().noticeBranchRequest(data);

        String json = NetworkService.getInstance().makeService(request);
        NoticeBranchStatus status = JsonUtil.fromJson(json, NoticeBranchStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new BranchChangeStatusException(status.result.message);
        }

        // Null when the reply has no resultSet, since Gson leaves absent fields null.
        return status.students;
    }

    private static final class NoticeBranchStatus {
        private Result result;
        @SerializedName("resultSet")
        private List<Student> students;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    public static final class Student {
        public Integer id;
        public String name;
        public String imageName;
        private Integer runningStatus;

        /**
         * True only for running status 2, the same code the absence requests send; the Integer is
         * unboxed, so a missing runningStatus throws NullPointerException.
         */
        public Boolean getAbsenceParent() {
            return runningStatus == 2;
        }
    }

    public static final class NoticeBranchData {
        @SerializedName("securityContext")
        private Credential credential;
        private Integer branchId;
        private Integer arrivedStatus;
        private Double latitude;
        private Double longitude;

        private NoticeBranchData(Context context, Location location, Integer branchId, BranchState state) {
            credential = new Credential(context);
            this.branchId = branchId;
            // The state travels as its enum ordinal, so the first BranchState constant goes out as
            // 0; reordering or inserting constants changes what the server receives.
            this.arrivedStatus = state.ordinal();
            // Unlike PickStudent there is no fallback for a null location; it fails here, before
            // any request is made.
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }
}
