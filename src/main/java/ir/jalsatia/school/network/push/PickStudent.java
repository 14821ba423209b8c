/*
 * Records picking a student up and dropping them off, each with a position and a place name. up
 * sends the student id and name and returns the pick-up code the server puts in resultSet; down
 * sends the student's stored pick-up code in the id field in place of the student id. Both go
 * through RequestFactory and NetworkService and parse into the shared PickStudentStatus, and any
 * result status other than 1 is logged and thrown as PickStudentException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.database.model.DriverStudent;
import ir.jalsatia.school.exeptions.PickStudentException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

public class PickStudent {
    private static final String TAG = "PickStudent";

    public static String up(Context context, DriverStudent student, Location location, String locationName) throws Exception {
        PickUpStudentRequest body = new PickUpStudentRequest(context, student.getId(), student.getName(), location, locationName);
        Request request = RequestFactory.getInstance().pickUpStudentRequest(body);

        String json = NetworkService.getInstance().makeService(request);
        PickStudentStatus status = JsonUtil.fromJson(json, PickStudentStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new PickStudentException(status.result.message);
        }

        // The code arrives as a string in resultSet, while down reads the student's pick-up code
        // as a Long through getPickUpCode.
        return status.pickUpCode;
    }

    public static boolean down(Context context, DriverStudent student, Location location, String locationName) throws Exception {
        // The id sent here is the pick-up code, so a drop-off points at the pick-up record rather
        // than at the student.
        PickDownStudentRequest body = new PickDownStudentRequest(context, student.getPickUpCode(), student.getName(), location, locationName);
        Request request = RequestFactory.getInstance().pickDownStudentRequest(body);

        String json = NetworkService.getInstance().makeService(request);
        PickStudentStatus status = JsonUtil.fromJson(json, PickStudentStatus.class);

        if (status.result.status != 1) {
            Log.e(TAG, status.result.message);
            throw new PickStudentException(status.result.message);
        }

        // On success resultSet is not read and true is the only possible return.
        return true;
    }

    private static final class PickStudentStatus {
        private Result result;
        /**
         * Shared by both calls: resultSet maps onto one string, which up returns and down leaves
         * unread.
         */
        @SerializedName("resultSet")
        private String pickUpCode;

        private static final class Result {
            private Integer status;
            private String message;
        }
    }

    public static final class PickUpStudentRequest {
        @SerializedName("securityContext")
        private Credential credential;
        private String name;
        private Integer id;
        private Double latitude;
        private Double longitude;
        private String locationName;

        private PickUpStudentRequest(Context context, Integer id, String name, Location location, String locationName) {
            this.credential = new Credential(context);
            this.name = name;
            this.id = id;
            // A null location is allowed, and both coordinates then become 0.0, so a point at 0,0
            // means no position was known.
            latitude = location != null ? location.getLatitude() : 0.0;
            longitude = location != null ? location.getLongitude() : 0.0;
            this.locationName = locationName;
        }
    }

    public static final class PickDownStudentRequest {
        @SerializedName("securityContext")
        private Credential credential;
        private String name;
        /**
         * Long rather than Integer because this field carries the pick-up code, not the student
         * id.
         */
        private Long id;
        private Double latitude;
        private Double longitude;
        private String locationName;

        private PickDownStudentRequest(Context context, Long id, String name, Location location, String locationName) {
            this.credential = new Credential(context);
            this.name = name;
            this.id = id;
            latitude = location != null ? location.getLatitude() : 0.0;
            longitude = location != null ? location.getLongitude() : 0.0;
            this.locationName = locationName;
        }
    }

}
