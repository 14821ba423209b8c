/*
 * Loads the school branch list. get has RequestFactory build the request from the context, runs it
 * through NetworkService, parses the reply into SchoolBranchStatus and returns the resultSet list
 * once the result status is 1; any other status is logged and thrown as SchoolBranchException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.exeptions.SchoolBranchException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.util.JsonUtil;

import java.util.List;

public class SchoolBranch {
    private static final String TAG = "SchoolBranch";

    public static List<Branches> get(Context context) throws Exception {
        Request request = RequestFactory.getInstance().schoolBranchRequest(context);

        String json = NetworkService.getInstance().makeService(request);

        SchoolBranchStatus status = JsonUtil.fromJson(json, SchoolBranchStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new SchoolBranchException(status.result.message);
        }

        // Null when the reply has no resultSet, since Gson leaves absent fields null.
        return status.branches;
    }

    /**
     * Reply item; the JSON keys compnyName, locationName and arrivedStatus are read into
     * schoolName, branchName and status.
     */
    public static final class Branches {
        public Integer id;
        @SerializedName("compnyName")
        public String schoolName;
        @SerializedName("locationName")
        public String branchName;
        /**
         * The same key NoticeBranch sends as a BranchState ordinal, read back here as a plain
         * integer.
         */
        @SerializedName("arrivedStatus")
        public Integer status;
    }

    private static final class SchoolBranchStatus {
        private Result result;
        @SerializedName("resultSet")
        private List<Branches> branches;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }
}
