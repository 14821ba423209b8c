/*
 * Fetches a driver's latest position. get sends the driver's id as userId through RequestFactory
 * and NetworkService and parses the reply into TrackingDriverStatus. A status other than 1 is
 * logged and thrown as ChildrenDriverException; status 1 with no resultSet throws
 * TrackingDriverException; otherwise the Tracking is returned, never null.
 */
package ir.jalsatia.school.network.push;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.database.model.ParentChild;
import ir.jalsatia.school.exeptions.ChildrenDriverException;
import ir.jalsatia.school.exeptions.TrackingDriverException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.util.JsonUtil;

public class TrackingDriver {
    private static final String TAG = "TrackingDriver";

    public static Tracking get(ParentChild.Driver driver) throws Exception {
        Request request = RequestFactory.getInstance().trackingDriverRequest(new TrackingDriverRequest(driver));

        String json = NetworkService.getInstance().makeService(request);
        TrackingDriverStatus status = JsonUtil.fromJson(json, TrackingDriverStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new ChildrenDriverException(status.result.message);
        }

        // A successful status alone is not enough, so callers get either a position or an
        // exception.
        if (status.tracking == null) {
            throw new TrackingDriverException("The driver not available");
        }

        return status.tracking;
    }

    private static final class TrackingDriverStatus {
        private Result result;
        @SerializedName("resultSet")
        private Tracking tracking;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    public static final class TrackingDriverRequest {
        private Integer userId;

        /**
         * Only the driver's id is taken, and it is sent under the key userId.
         */
        private TrackingDriverRequest(ParentChild.Driver driver) {
            userId = driver.getId();
        }

    }

    public static final class Tracking {
        public Double latitude;
        public Double longitude;
        /**
         * The JSON key attention is read into accuracy.
         */
        @SerializedName("attention")
        public Float accuracy;
        /**
         * Time and date stay as the strings the server sent and are not parsed here.
         */
        public String time;
        public String date;
    }
}
