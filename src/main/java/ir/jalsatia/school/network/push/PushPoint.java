/*
 * Uploads a batch of recorded track points for one session. The caller builds PushPointData from
 * the points and a session id; push sends it through RequestFactory and NetworkService and parses
 * the reply into PushPointStatus. Status 1 returns true, and anything else is logged and thrown as
 * PushPointException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.exeptions.PushPointException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

import java.util.List;

public class PushPoint {
    private static final String TAG = "PushPoint";

    /**
     * Unlike the other calls in this package, the body comes from the caller, so the credential is
     * read when PushPointData is constructed, not when push runs.
     */
    public static boolean push(PushPointData data) throws Exception {
        Request request = RequestFactory.getInstance().pushPointRequest(data);

        String json = NetworkService.getInstance().makeService(request);
        PushPointStatus status = JsonUtil.fromJson(json, PushPointStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new PushPointException(status.result.message);
        }

        return true;
    }

    private static final class PushPointStatus {
        private Result result;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    public static final class PushPointData {
        @SerializedName("securityContext")
        private Credential credential;
        /**
         * Sent as locationList; the caller's list is stored as given, not copied here.
         */
        @SerializedName("locationList")
        private List<Point> points;
        /**
         * The session id goes out under the key timeReportId.
         */
        @SerializedName("timeReportId")
        private String sessionId;

        public PushPointData(Context context, List<Point> points, String sessionId) {
            this.credential = new Credential(context);
            this.points = points;
            this.sessionId = sessionId;
        }

        /**
         * One track sample, written by field name, so dateTime_Stamp keeps its underscore in the
         * JSON; speed and attention are strings and battery a Float, all sent exactly as passed to
         * the constructor.
         */
        public static class Point {
            private Double latitude;
            private Double longitude;
            private Long dateTime_Stamp;
            private String speed;
            private String attention;
            private Float battery;
            private Boolean gpsOn;
            private Boolean dataOn;

            public Point(Double latitude, Double longitude, Long dateTime_Stamp, String speed, String attention, Float battery, Boolean gpsOn, Boolean dataOn) {
                this.latitude = latitude;
                this.longitude = longitude;
                this.dateTime_Stamp = dateTime_Stamp;
                this.speed = speed;
                this.attention = attention;
                this.battery = battery;
                this.gpsOn = gpsOn;
                this.dataOn = dataOn;
            }
        }
    }
}
