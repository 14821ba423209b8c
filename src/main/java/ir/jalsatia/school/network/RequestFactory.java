/*
 * Builds the Request objects for each endpoint constant below, each with a full URL, an HTTP
 * method, headers and an optional JSON body. Apart from appControl, a GET with no headers or body,
 * every builder is a POST. Each POST sets Content-Type to application/json and serializes its
 * argument, or an object built from it, with JsonUtil.toJson. The factory holds no per-call state,
 * so one instance from getInstance serves all callers. Each method returns a Request ready for
 * NetworkService.makeService. All requests use the four-argument constructor, which gives them the
 * 15-second default timeout and a false authorization flag.
 */
package ir.jalsatia.school.network;

import android.content.Context;

import com.annimon.stream.Optional;

import ir.jalsatia.school.network.push.AbsenceChild;
import ir.jalsatia.school.network.push.AbsenceStudent;
import ir.jalsatia.school.network.push.Authentication;
import ir.jalsatia.school.network.push.Check;
import ir.jalsatia.school.network.push.ForgotPassword;
import ir.jalsatia.school.network.push.NoticeBranch;
import ir.jalsatia.school.network.push.PickStudent;
import ir.jalsatia.school.network.push.PushPoint;
import ir.jalsatia.school.network.push.PushToken;
import ir.jalsatia.school.network.push.TrackingDriver;
import ir.jalsatia.school.session.Credential;
import ir.jalsatia.school.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class RequestFactory {

    private static final String TAG = RequestFactory.class.getSimpleName();

    /**
     * The server root is read once, at class load, from the school.service.url system property,
     * with a built-in default. Setting the property later has no effect. It must end with a slash,
     * because paths are joined by plain concatenation.
     */
    private static final String MAIN_URL = System.getProperty("school.service.url", "https://school-service.example/SchoolService/");
    /**
     * Base for every endpoint except app control. With a root of R/, driver sign-in becomes
     * R/Services/Permission.svc/rest/SchoolService/LoginFun.
     */
    private static final String MAIN_API_URL = MAIN_URL + "Services/";

    // app control
    private static final String API_APP_CONTROL = MAIN_URL + "MobileMaintenance.json";

    // driver
    private static final String API_DRIVER_SIGN_IN = "Permission.svc/rest/SchoolService/LoginFun";
    /**
     * Endpoint constants are relative; each builder method joins them to MAIN_API_URL rather than
     * storing full URLs here.
     */
    private static final String API_DRIVER_FORGOT_PASSWORD = "Permission.svc/rest/SchoolService/ChangePasswordViaMobile";
    private static final String API_SCHOOL_BRANCH = "Permission.svc/rest/SchoolService/getBranchList";
    private static final String API_CHECK_IN = "DayOff.svc/rest/SchoolService/checkIn";
    private static final String API_CHECK_OUT = "DayOff.svc/rest/SchoolService/checkOut";
    private static final String API_PUSH_POINT = "DayOff.svc/rest/SchoolService/saveNavigation";
    private static final String API_NOTICE_BRANCH = "DayOff.svc/rest/SchoolService/changeArrivedStatus";
    private static final String API_PICK_UP_STUDENT = "DayOff.svc/rest/SchoolService/saveCurrentProject";
    private static final String API_PICK_DOWN_STUDENT = "DayOff.svc/rest/SchoolService/endProject";
    private static final String API_ABSENCE_STUDENT = "DayOff.svc/rest/SchoolService/studentIsAbsent";

    // parent
    private static final String API_PARENT_SIGN_IN = "Permission.svc/rest/SchoolService/loginParent";
    /**
     * Parent endpoints share the same base. The parent sign-in and forgot-password builders differ
     * from the driver ones only in which of these paths they use.
     */
    private static final String API_PARENT_FORGOT_PASSWORD = "Permission.svc/rest/SchoolService/ChangeParentPassword";
    private static final String API_CHILDREN_DRIVER = "Permission.svc/rest/SchoolService/getDriverInfo";
    private static final String API_TRACKING_DRIVER = "DayOff.svc/rest/SchoolService/getTrackForParent";
    private static final String API_SET_PUSH_TOKEN = "Permission.svc/rest/SchoolService/setPushToken";
    private static final String API_ABSENCE_CHILD = "DayOff.svc/rest/SchoolService/studentIsAbsentFromParent";

    private static RequestFactory instance;

    /**
     * Created lazily on the first call; synchronized so concurrent first calls cannot build two
     * factories.
     */
    public static synchronized RequestFactory getInstance() {
        if (instance == null)
            instance = new RequestFactory();
        return instance;
    }

    /**
     * The only GET and the only request without headers or body. Its file sits directly under
     * MAIN_URL, outside the Services/ prefix.
     */
    public Request appControl() {
        String path = API_APP_CONTROL;
        String method = "GET";
        Optional<Map<String, String>> headers = Optional.empty();
        Optional<String> body = Optional.empty();

        return new Request(path, method, headers, body);
    }

    /**
     * Posts username, password and registration token wrapped in Authentication.Logon;
     * parentSignInRequest sends the same body shape to its own endpoint.
     */
    public Request driverSignInRequest(String username, String password, String registrationToken) {
        String path = MAIN_API_URL + API_DRIVER_SIGN_IN;
        String method = "POST";
        // Double-brace initialization builds a fresh anonymous HashMap subclass on each call, so
        // no two requests share one header map.
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        // Optional.of rejects null, so JsonUtil.toJson must return a string here or building the
        // request throws.
        Optional<String> body = Optional.of(JsonUtil.toJson(new Authentication.Logon(username, password, registrationToken)));

        return new Request(path, method, headers, body);
    }

    /**
     * Password recovery sends only the national code, wrapped in ForgotPassword.Recovery;
     * parentForgotPasswordRequest differs only in endpoint.
     */
    public Request driverForgotPasswordRequest(String nationalCode) {
        String path = MAIN_API_URL + API_DRIVER_FORGOT_PASSWORD;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(new ForgotPassword.Recovery(nationalCode)));

        return new Request(path, method, headers, body);
    }

    /**
     * The body is a Credential built from the given Context, so the caller must pass a usable
     * Context. What gets serialized is decided by Credential.
     */
    public Request schoolBranchRequest(Context context) {
        String path = MAIN_API_URL + API_SCHOOL_BRANCH;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(new Credential(context)));

        return new Request(path, method, headers, body);
    }

    /**
     * Serializes the caller's LocationPoint as given; checkOutRequest builds the same request
     * shape for the check-out endpoint.
     */
    public Request checkInRequest(Check.LocationPoint locationPoint) {
        String path = MAIN_API_URL + API_CHECK_IN;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(locationPoint));

        return new Request(path, method, headers, body);
    }

    /**
     * Takes the same body type as check-in, so only the chosen builder decides which of the two
     * endpoints receives the point.
     */
    public Request checkOutRequest(Check.LocationPoint locationPoint) {
        String path = MAIN_API_URL + API_CHECK_OUT;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(locationPoint));

        return new Request(path, method, headers, body);
    }

    /**
     * One Request per PushPointData, so sending several points means one HTTP round trip for each.
     */
    public Request pushPointRequest(PushPoint.PushPointData pushPointData) {
        String path = MAIN_API_URL + API_PUSH_POINT;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(pushPointData));

        return new Request(path, method, headers, body);
    }

    /**
     * Posts NoticeBranchData unchanged to the API_NOTICE_BRANCH endpoint.
     */
    public Request noticeBranchRequest(NoticeBranch.NoticeBranchData noticeBranchData) {
        String path = MAIN_API_URL + API_NOTICE_BRANCH;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(noticeBranchData));

        return new Request(path, method, headers, body);
    }

    /**
     * Pick-up and pick-down take distinct PickStudent request types and post them to separate
     * endpoints.
     */
    public Request pickUpStudentRequest(PickStudent.PickUpStudentRequest pickUpStudentRequest) {
        String path = MAIN_API_URL + API_PICK_UP_STUDENT;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(pickUpStudentRequest));

        return new Request(path, method, headers, body);
    }

    /**
     * Counterpart to pickUpStudentRequest, built the same way but posting PickDownStudentRequest
     * to API_PICK_DOWN_STUDENT.
     */
    public Request pickDownStudentRequest(PickStudent.PickDownStudentRequest pickDownStudentRequest) {
        String path = MAIN_API_URL + API_PICK_DOWN_STUDENT;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(pickDownStudentRequest));

        return new Request(path, method, headers, body);
    }

    /**
     * Absence reported from the driver side; absenceChildRequest uses a different request type and
     * endpoint for the parent side.
     */
    public Request absenceStudentRequest(AbsenceStudent.AbsenceStudentRequest absenceStudentRequest) {
        String path = MAIN_API_URL + API_ABSENCE_STUDENT;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(absenceStudentRequest));

        return new Request(path, method, headers, body);
    }

    /**
     * Same Authentication.Logon body as driver sign-in, posted to the parent login endpoint
     * instead.
     */
    public Request parentSignInRequest(String username, String password, String registrationToken) {
        String path = MAIN_API_URL + API_PARENT_SIGN_IN;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(new Authentication.Logon(username, password, registrationToken)));

        return new Request(path, method, headers, body);
    }

    /**
     * Same ForgotPassword.Recovery body as the driver version, sent to the parent password
     * endpoint.
     */
    public Request parentForgotPasswordRequest(String nationalCode) {
        String path = MAIN_API_URL + API_PARENT_FORGOT_PASSWORD;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(new ForgotPassword.Recovery(nationalCode)));

        return new Request(path, method, headers, body);
    }

    /**
     * Like schoolBranchRequest, the body is a Credential built from the Context; only the endpoint
     * differs.
     */
    public Request childrenDriverRequest(Context context) {
        String path = MAIN_API_URL + API_CHILDREN_DRIVER;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(new Credential(context)));

        return new Request(path, method, headers, body);
    }

    /**
     * Posts the caller's TrackingDriverRequest as given to API_TRACKING_DRIVER.
     */
    public Request trackingDriverRequest(TrackingDriver.TrackingDriverRequest trackingDriverRequest) {
        String path = MAIN_API_URL + API_TRACKING_DRIVER;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(trackingDriverRequest));

        return new Request(path, method, headers, body);
    }

    /**
     * Serializes the PushTokenRequest unchanged and posts it to API_SET_PUSH_TOKEN.
     */
    public Request setPushTokenRequest(PushToken.PushTokenRequest pushTokenRequest) {
        String path = MAIN_API_URL + API_SET_PUSH_TOKEN;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(pushTokenRequest));

        return new Request(path, method, headers, body);
    }

    /**
     * Parent-side absence: an AbsenceChildRequest posted to API_ABSENCE_CHILD, separate from the
     * driver's absenceStudentRequest.
     */
    public Request absenceChildRequest(AbsenceChild.AbsenceChildRequest absenceChildRequest) {
        String path = MAIN_API_URL + API_ABSENCE_CHILD;
        String method = "POST";
        Optional<Map<String, String>> headers = Optional.of(new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }});
        Optional<String> body = Optional.of(JsonUtil.toJson(absenceChildRequest));

        return new Request(path, method, headers, body);
    }
}
