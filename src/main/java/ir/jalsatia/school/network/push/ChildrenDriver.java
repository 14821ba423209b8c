/*
 * Loads a list of children, each with its driver's details. get has RequestFactory build the
 * request from the context, runs it through NetworkService, parses the reply into
 * ChildrenDriverStatus and returns the resultSet list once the result status is 1; any other
 * status is logged and thrown as ChildrenDriverException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.exeptions.ChildrenDriverException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.util.JsonUtil;

import java.util.List;

public class ChildrenDriver {
    private static final String TAG = "ChildrenDriver";

    public static List<Child> get(Context context) throws Exception {
        Request request = RequestFactory.getInstance().childrenDriverRequest(context);

        String json = NetworkService.getInstance().makeService(request);
        ChildrenDriverStatus response = JsonUtil.fromJson(json, ChildrenDriverStatus.class);

        if (response.result.status != 1) {
            Log.e(TAG, response.result.message);
            throw new ChildrenDriverException(response.result.message);
        }

        // Whatever Gson read from resultSet; if the key is absent this is null rather than an
        // empty list.
        return response.children;
    }

    private static final class ChildrenDriverStatus {
        private Result result;
        @SerializedName("resultSet")
        private List<Child> children;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    public static final class Child {
        public Integer id;
        public String name;
        /**
         * The driver object arrives under the JSON key driverInfo.
         */
        @SerializedName("driverInfo")
        public Driver driver;
        public String imageName;
        /**
         * Kept private and read only through getAbsenceParent.
         */
        private Integer runningStatus;

        /**
         * True only for running status 2, the same code AbsenceChild sends for an absent child;
         * the Integer is unboxed for the comparison, so a missing runningStatus throws
         * NullPointerException.
         */
        public Boolean getAbsenceParent() {
            return runningStatus == 2;
        }

        /**
         * Driver details exactly as the reply gives them, with no conversion.
         */
        public static final class Driver {
            public Integer id;
            public String fName;
            public String lName;
            public String carName;
            public String carType;
            public String carPelak;
            public String mobile;
            public String imageName;
        }


    }
}
