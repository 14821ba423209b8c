/*
 * Sends check-in and check-out events with the current position. in and out wrap the coordinates
 * and session credential in LocationPoint, send them through RequestFactory and NetworkService,
 * and parse the reply into CheckStatus. On status 1, in returns the session id the server put in
 * callback and out returns true. On failure the message picks the exception: "5" gives
 * CheckOutOfLocationException, "6" gives CheckOutOfTimeException, and any other message is logged
 * and thrown as CheckInException or CheckOutException.
 */
package ir.jalsatia.school.network.push;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import ir.jalsatia.school.exeptions.CheckInException;
import ir.jalsatia.school.exeptions.CheckOutException;
import ir.jalsatia.school.exeptions.CheckOutOfLocationException;
import ir.jalsatia.school.exeptions.CheckOutOfTimeException;
import ir.jalsatia.school.network.NetworkService;
import ir.jalsatia.school.network.Request;
import ir.jalsatia.school.network.RequestFactory;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

public class Check {
    private static final String TAG = "Check";

    public static String in(Context context, Location location) throws Exception {
        Request request = RequestFactory.getInstance().checkInRequest(new LocationPoint(context, location));

        String json = NetworkService.getInstance().makeService(request);

        CheckStatus status = JsonUtil.fromJson(json, CheckStatus.class);

        // The session id comes from the JSON key callback, mapped by the SerializedName on
        // Result.sessionId.
        if (status.result.status == 1)
            return status.result.sessionId;

        // The codes are compared as strings in message, not in status, and these two cases throw
        // without logging.
        if (status.result.message.equals("5"))
            throw new CheckOutOfLocationException("You are outside of the location scope of work.");
        if (status.result.message.equals("6"))
            throw new CheckOutOfTimeException("You are outside of the scope of work time.");

        Log.e(TAG, status.result.message);
        throw new CheckInException(status.result.message);
    }

    public static boolean out(Context context, Location location) throws Exception {
        Request request = RequestFactory.getInstance().checkOutRequest(new LocationPoint(context, location));

        String json = NetworkService.getInstance().makeService(request);

        CheckStatus status = JsonUtil.fromJson(json, CheckStatus.class);

        // Same decision as in, but success yields only true and the callback value is not read.
        if (status.result.status == 1)
            return true;

        if (status.result.message.equals("5"))
            throw new CheckOutOfLocationException("You are outside of the location scope of work.");
        if (status.result.message.equals("6"))
            throw new CheckOutOfTimeException("You are outside of the scope of work time.");

        Log.e(TAG, status.result.message);
        throw new CheckOutException(status.result.message);
    }

    private static final class CheckStatus {
        private Result result;

        private static final class Result {
            private Integer status;
            private String message;
            @SerializedName("callback")
            private String sessionId;
        }
    }

    /**
     * The location is read in the constructor, so a null Location fails here, before any network
     * call.
     */
    public static final class LocationPoint {
        private Double latitude;
        private Double longitude;
        @SerializedName("securityContext")
        private Credential credential;

        private LocationPoint(Context context, Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            credential = new Credential(context);
        }
    }
}
