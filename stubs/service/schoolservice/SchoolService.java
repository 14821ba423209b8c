/*
 * Stand-in for the school web service that the app reaches through RequestFactory (MAIN_URL, read from the
 * system property school.service.url). It answers every endpoint RequestFactory names, under one base path
 * /SchoolService/, computed from a data file (school-data.json) and from what was sent, and serves
 * MobileMaintenance.json as it is. State lives in memory only.
 */
package schoolservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The school web service stand-in: start it, read its base URL, stop it.
 */
public class SchoolService {

    private static final String BASE = "/SchoolService/";
    private static final String DRIVER = "driver", PARENT = "parent";
    /**
     * Metres from the company's place within which a driver may check in or out.
     */
    private static final double RADIUS = 500;
    /**
     * The arrivedStatus the app sends on entering a branch (BranchState.ENTER's ordinal).
     */
    private static final int ENTER = 1;
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Data data;
    private final File maintenanceFile;
    private final Map<String, Function<JsonObject, JsonObject>> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();

    /** "driver:1" or "parent:11" to the token of its last sign-in. */
    private final Map<String, String> tokens = new HashMap<>();
    /** "driver:1" or "parent:11" to the push token it set. */
    private final Map<String, String> pushTokens = new HashMap<>();
    /** Mobile to the last new password sent to it. */
    private final Map<String, String> newPasswords = new HashMap<>();
    /** "driverId:branchId" to the branch's arrivedStatus for that driver. */
    private final Map<String, Integer> arrived = new HashMap<>();
    private final Map<Integer, TimeReport> reports = new HashMap<>();
    /** Open pick-up codes to their driver's id. */
    private final Map<Long, Integer> openCodes = new HashMap<>();
    private int nextReportId = 1;
    private long nextCode = 1001;

    private SchoolService(HttpServer server, Data data, File maintenanceFile) {
        this.server = server;
        this.data = data;
        this.maintenanceFile = maintenanceFile;

        onPublic("Permission.svc", "LoginFun", b -> signIn(b, DRIVER));
        onPublic("Permission.svc", "loginParent", b -> signIn(b, PARENT));
        onPublic("Permission.svc", "ChangePasswordViaMobile", b -> newPassword(b, DRIVER));
        onPublic("Permission.svc", "ChangeParentPassword", b -> newPassword(b, PARENT));
        onPublic("DayOff.svc", "getTrackForParent", this::track);
        on(DRIVER, "Permission.svc", "getBranchList", this::branchList);
        on(DRIVER, "DayOff.svc", "checkIn", (d, b) -> check(d, b, true));
        on(DRIVER, "DayOff.svc", "checkOut", (d, b) -> check(d, b, false));
        on(DRIVER, "DayOff.svc", "saveNavigation", this::saveNavigation);
        on(DRIVER, "DayOff.svc", "changeArrivedStatus", this::changeArrivedStatus);
        on(DRIVER, "DayOff.svc", "saveCurrentProject", this::pickUp);
        on(DRIVER, "DayOff.svc", "endProject", this::pickDown);
        on(DRIVER, "DayOff.svc", "studentIsAbsent", this::driverAbsence);
        on(PARENT, "Permission.svc", "getDriverInfo", this::driverInfo);
        on(PARENT, "DayOff.svc", "studentIsAbsentFromParent", this::parentAbsence);
        onPublic("Permission.svc", "setPushToken", this::pushToken);
    }

    /**
     * Starts the service on 127.0.0.1.
     *
     * @param port            the port, 0 for any free one
     * @param dataFile        the data file loaded at start
     * @param maintenanceFile the file served as MobileMaintenance.json, read on each request
     */
    public static SchoolService start(int port, File dataFile, File maintenanceFile) {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            SchoolService service = new SchoolService(server, GSON.fromJson(reader, Data.class), maintenanceFile);
            server.createContext(BASE, service::handle);
            server.start();
            return service;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        SchoolService service = start(Integer.getInteger("school.service.port", 8080),
                new File(System.getProperty("school.service.data", "stubs/service/school-data.json")),
                new File(System.getProperty("school.service.maintenance", "stubs/service/MobileMaintenance.json")));
        System.out.println(service.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The points saved under a time report, in the order they arrived.
     */
    public synchronized List<Point> points(int timeReportId) {
        TimeReport report = reports.get(timeReportId);
        return report == null ? new ArrayList<>() : new ArrayList<>(report.points);
    }

    /**
     * The push tokens set so far, keyed "driver:ID" or "parent:ID".
     */
    public synchronized Map<String, String> pushTokens() {
        return new HashMap<>(pushTokens);
    }

    public synchronized int runningStatus(int studentId) {
        return student(studentId).runningStatus;
    }

    /**
     * The last new password sent to the mobile, or null.
     */
    public synchronized String newPassword(String mobile) {
        return newPasswords.get(mobile);
    }

    /**
     * The clock that check-in/out compares with the company's working hours and that stamps time reports.
     */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    private void onPublic(String svc, String name, Function<JsonObject, JsonObject> endpoint) {
        endpoints.put("Services/" + svc + "/rest/SchoolService/" + name, endpoint);
    }

    /**
     * An endpoint that answers only a signed-in user of the role, named by the securityContext (or by the body).
     */
    private void on(String role, String svc, String name, BiFunction<Person, JsonObject, JsonObject> endpoint) {
        onPublic(svc, name, b -> {
            Person user = signedIn(b, role);
            return user == null ? fail("Invalid token") : endpoint.apply(user, b);
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        int code = 200;
        byte[] out;
        try {
            if (path.equals("MobileMaintenance.json")) {
                out = Files.readAllBytes(maintenanceFile.toPath());
            } else if (endpoints.containsKey(path)) {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject body = text.trim().isEmpty() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
                synchronized (this) {
                    out = endpoints.get(path).apply(body).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                code = 404;
                out = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchFileException e) {
            code = 404;
            out = "Not found".getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject signIn(JsonObject b, String role) {
        Person user = byMobile(role, str(b, "username"));
        if (user == null || !md5(user.password).equalsIgnoreCase(str(b, "password")))
            return fail("Wrong mobile or password");

        String token = UUID.randomUUID().toString();
        tokens.put(role + ":" + user.id, token);
        JsonObject set = new JsonObject();
        set.addProperty("id", user.id);
        set.addProperty("companyId", user.companyId);
        set.addProperty("fName", user.fName);
        set.addProperty("lName", user.lName);
        set.addProperty("imageName", user.imageName);
        set.addProperty("token", token);
        if (role.equals(DRIVER)) {
            TimeReport open = openReport(user.id);
            set.addProperty("status", open != null ? "checkIn" : "checkOut");
            if (open != null) {
                set.addProperty("timeReportId", open.id);
                set.addProperty("checkTime_Stamp", open.checkIn);
            }
        }
        return ok(set);
    }

    private JsonObject newPassword(JsonObject b, String role) {
        Person user = byMobile(role, str(b, "mobile"));
        if (user == null)
            return fail("Unknown mobile");
        user.password = String.format("%06d", random.nextInt(1000000));
        newPasswords.put(user.mobile, user.password);
        System.out.println("SMS to " + user.mobile + ": your new password is " + user.password);
        return ok(null);
    }

    private JsonObject track(JsonObject b) {
        Person driver = find(data.drivers, b.get("userId").getAsInt());
        if (driver == null)
            return fail("Unknown driver");
        TimeReport open = openReport(driver.id);
        if (open == null || open.points.isEmpty())
            return ok(null);

        Point last = open.points.get(open.points.size() - 1);
        Date time = new Date(last.dateTime_Stamp != null ? last.dateTime_Stamp : clock.millis());
        JsonObject set = new JsonObject();
        set.addProperty("latitude", last.latitude);
        set.addProperty("longitude", last.longitude);
        try {
            set.addProperty("attention", Float.parseFloat(last.attention));
        } catch (NullPointerException | NumberFormatException e) {
            set.add("attention", null);
        }
        set.addProperty("time", new SimpleDateFormat("HH:mm:ss").format(time));
        set.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(time));
        return ok(set);
    }

    private JsonObject branchList(Person driver, JsonObject b) {
        JsonArray set = new JsonArray();
        for (School school : data.schools)
            for (Branch branch : school.branches)
                if (!students(driver.id, branch.id).isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", branch.id);
                    item.addProperty("compnyName", school.name);
                    item.addProperty("locationName", branch.name);
                    item.addProperty("arrivedStatus", arrived.getOrDefault(driver.id + ":" + branch.id, 0));
                    set.add(item);
                }
        return ok(set);
    }

    private JsonObject check(Person driver, JsonObject b, boolean in) {
        if (!(distance(b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()) <= RADIUS))
            return fail("5");
        LocalTime now = LocalTime.now(clock).truncatedTo(ChronoUnit.MINUTES);
        if (now.isBefore(LocalTime.parse(data.company.workStart)) || now.isAfter(LocalTime.parse(data.company.workEnd)))
            return fail("6");

        TimeReport open = openReport(driver.id);
        if (!in) {
            if (open == null)
                return fail("Not checked in");
            open.checkOut = clock.millis();
            return ok(null);
        }
        if (open == null) {
            open = new TimeReport(nextReportId++, driver.id, clock.millis());
            reports.put(open.id, open);
        }
        JsonObject answer = ok(null);
        answer.getAsJsonObject("result").addProperty("callback", String.valueOf(open.id));
        return answer;
    }

    private JsonObject saveNavigation(Person driver, JsonObject b) {
        String id = str(b, "timeReportId");
        TimeReport report = id != null && id.matches("\\d+") ? reports.get(Integer.valueOf(id)) : null;
        if (report == null || report.driverId != driver.id)
            return fail("Unknown time report");
        Point[] points = GSON.fromJson(b.get("locationList"), Point[].class);
        if (points != null)
            report.points.addAll(Arrays.asList(points));
        return ok(null);
    }

    private JsonObject changeArrivedStatus(Person driver, JsonObject b) {
        int branchId = b.get("branchId").getAsInt();
        int status = b.get("arrivedStatus").getAsInt();
        List<Student> students = students(driver.id, branchId);
        if (students.isEmpty())
            return fail("Unknown branch");
        arrived.put(driver.id + ":" + branchId, status);
        if (status != ENTER)
            return ok(null);

        JsonArray set = new JsonArray();
        for (Student student : students) {
            JsonObject item = new JsonObject();
            item.addProperty("id", student.id);
            item.addProperty("name", student.name);
            item.addProperty("imageName", student.imageName);
            item.addProperty("runningStatus", student.runningStatus);
            set.add(item);
        }
        return ok(set);
    }

    private JsonObject pickUp(Person driver, JsonObject b) {
        Student student = student(b.get("id").getAsInt());
        if (student == null || student.driverId != driver.id)
            return fail("Unknown student");
        long code = nextCode++;
        openCodes.put(code, driver.id);
        return ok(new JsonPrimitive(code));
    }

    private JsonObject pickDown(Person driver, JsonObject b) {
        Long code = b.get("id").getAsLong();
        if (!Integer.valueOf(driver.id).equals(openCodes.get(code)))
            return fail("Unknown pick-up code");
        openCodes.remove(code);
        return ok(null);
    }

    private JsonObject driverAbsence(Person driver, JsonObject b) {
        Student student = student(b.get("id").getAsInt());
        if (student == null || student.driverId != driver.id)
            return fail("Unknown student");
        student.runningStatus = b.get("runningStatus").getAsInt();
        return ok(null);
    }

    private JsonObject parentAbsence(Person parent, JsonObject b) {
        Student student = student(b.get("id").getAsInt());
        if (student == null || student.parentId != parent.id || student.driverId != b.get("driverId").getAsInt())
            return fail("Unknown child");
        student.runningStatus = b.get("runningStatus").getAsInt();
        return ok(null);
    }

    private JsonObject driverInfo(Person parent, JsonObject b) {
        JsonArray set = new JsonArray();
        for (Student student : data.students)
            if (student.parentId == parent.id) {
                JsonObject item = new JsonObject();
                item.addProperty("id", student.id);
                item.addProperty("name", student.name);
                item.addProperty("imageName", student.imageName);
                item.addProperty("runningStatus", student.runningStatus);
                Person driver = find(data.drivers, student.driverId);
                if (driver != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", driver.id);
                    info.addProperty("fName", driver.fName);
                    info.addProperty("lName", driver.lName);
                    info.addProperty("carName", driver.carName);
                    info.addProperty("carType", driver.carType);
                    info.addProperty("carPelak", driver.carPelak);
                    info.addProperty("mobile", driver.mobile);
                    info.addProperty("imageName", driver.imageName);
                    item.add("driverInfo", info);
                }
                set.add(item);
            }
        return ok(set);
    }

    /**
     * The app's Credential names the driver when a driver is signed in, else the parent.
     */
    private JsonObject pushToken(JsonObject b) {
        Person user = signedIn(b, DRIVER);
        String role = DRIVER;
        if (user == null) {
            user = signedIn(b, PARENT);
            role = PARENT;
        }
        if (user == null)
            return fail("Invalid token");
        pushTokens.put(role + ":" + user.id, str(b, "appToken"));
        return ok(null);
    }

    private Person signedIn(JsonObject b, String role) {
        JsonObject context = b.has("securityContext") ? b.getAsJsonObject("securityContext") : b;
        String id = str(context, "id"), token = str(context, "token");
        if (id == null || token == null || !token.equals(tokens.get(role + ":" + id)))
            return null;
        return find(role.equals(DRIVER) ? data.drivers : data.parents, Integer.parseInt(id));
    }

    private TimeReport openReport(int driverId) {
        for (TimeReport report : reports.values())
            if (report.driverId == driverId && report.checkOut == null)
                return report;
        return null;
    }

    private List<Student> students(int driverId, int branchId) {
        List<Student> list = new ArrayList<>();
        for (Student student : data.students)
            if (student.driverId == driverId && student.branchId == branchId)
                list.add(student);
        return list;
    }

    private Student student(int id) {
        for (Student student : data.students)
            if (student.id == id)
                return student;
        return null;
    }

    private Person byMobile(String role, String mobile) {
        for (Person person : role.equals(DRIVER) ? data.drivers : data.parents)
            if (person.mobile.equals(mobile))
                return person;
        return null;
    }

    private static Person find(List<Person> people, int id) {
        for (Person person : people)
            if (person.id == id)
                return person;
        return null;
    }

    /**
     * Metres from the company's place, by the haversine formula.
     */
    private double distance(double latitude, double longitude) {
        double dLat = Math.toRadians(latitude - data.company.latitude);
        double dLng = Math.toRadians(longitude - data.company.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(data.company.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok(JsonElement resultSet) {
        JsonObject answer = answer(1, null);
        if (resultSet != null)
            answer.add("resultSet", resultSet);
        return answer;
    }

    private static JsonObject fail(String message) {
        return answer(0, message);
    }

    private static JsonObject answer(int status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        if (message != null)
            result.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * A location the driver's app saved, as saveNavigation sends it.
     */
    public static final class Point {
        public Double latitude, longitude;
        public Long dateTime_Stamp;
        public String speed, attention;
        public Float battery;
        public Boolean gpsOn, dataOn;
    }

    private static final class TimeReport {
        final int id, driverId;
        final long checkIn;
        Long checkOut;
        final List<Point> points = new ArrayList<>();

        TimeReport(int id, int driverId, long checkIn) {
            this.id = id;
            this.driverId = driverId;
            this.checkIn = checkIn;
        }
    }

    private static final class Data {
        Company company;
        List<Person> drivers, parents;
        List<School> schools;
        List<Student> students;
    }

    private static final class Company {
        double latitude, longitude;
        String workStart, workEnd;
    }

    private static final class Person {
        int id, companyId;
        String mobile, password, fName, lName, imageName, carName, carType, carPelak;
    }

    private static final class School {
        String name;
        List<Branch> branches;
    }

    private static final class Branch {
        int id;
        String name;
    }

    private static final class Student {
        int id, branchId, driverId, parentId, runningStatus;
        String name, imageName;
    }
}
