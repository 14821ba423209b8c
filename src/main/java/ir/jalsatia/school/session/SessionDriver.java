package ir.jalsatia.school.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.annimon.stream.Optional;

import ir.jalsatia.school.util.JsonUtil;

import java.util.Date;

/**
 * A class to create a session to save information of driver, The information is serialized to JSON and stored in {@link SharedPreferences} file.
 */
public class SessionDriver {
    /**
     * The whole session is stored as one JSON string under this key. The parent session uses its
     * own key, so both can be stored at once.
     */
    private final static String PREFERENCE_SESSION = "pref_driver_session";

    private String token;
    private Account account;
    private Tracking tracking;

    /**
     * This class is used to store information about the user
     */
    public static class Account {
        private Integer id, companyId;
        private String name, family, image;
        private Check checkStatus;
        private Date checkTime;

        public Account(Integer id, String name, String family, String image, Integer companyId, Check checkStatus, Date checkTime) {
            this.id = id;
            this.name = name;
            this.family = family;
            this.image = image;
            this.companyId = companyId;
            this.checkStatus = checkStatus;
            this.checkTime = checkTime;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFamily() {
            return family;
        }

        public Integer getCompanyId() {
            return companyId;
        }

        public Check getCheckStatus() {
            return checkStatus;
        }

        public Date getCheckTime() {
            return checkTime;
        }

        public void setCheckStatus(Check checkStatus) {
            this.checkStatus = checkStatus;
        }

        public void setCheckTime(Date checkTime) {
            this.checkTime = checkTime;
        }

        /**
         * Gets driver's image URL.
         *
         * @return An {@link Optional} with a {@link String} contains URL of the driver's image if there is, otherwise an empty {@link Optional}.
         */
        public Optional<String> getImage() {
            if (image == null)
                return Optional.empty();

            // The stored image value is only a file name; the full URL is built here by appending
            // it to a fixed base.
            return Optional.of("https://school-images.example/SchoolService/modules/data/images/" + image);
        }

        /**
         * This enumeration is responsible for identifying the state of the user check-in and check-out.
         */
        public enum Check {
            IN,
            OUT
        }
    }

    /**
     * This class is used to save session_id.
     */
    public static class Tracking {
        private String sessionId;

        public Tracking(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /**
     * One instance per process. The first getInstance call loads it from preferences, and later
     * calls return that same object whatever context they pass.
     */
    private static SessionDriver shared;

    /**
     * Constructs a session of driver, The private constructor is only called inside a synchronized {@code getInstance} method.
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    private SessionDriver(Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String preferenceSessionValue = defaultSharedPreferences.getString(PREFERENCE_SESSION, null);
        // With nothing stored, every field stays null and isAuthenticated returns false. The JSON
        // is read into a separate instance and its fields are copied, because a constructor cannot
        // replace this.
        if (preferenceSessionValue != null) {
            final SessionDriver sessionDriver = JsonUtil.fromJson(preferenceSessionValue, SessionDriver.class);
            account = sessionDriver.account;
            tracking = sessionDriver.tracking;
            token = sessionDriver.token;
        }
    }

    /**
     * Save session on Preference
     * <p>
     * After the data is serialized (Json), it is stored in Preferences.
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    private void save(Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The whole object is serialized, including the fields destroy sets to null, so a session
        // reloaded after destroy has a null token.
        final String preferenceSessionValue = JsonUtil.toJson(this);
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(PREFERENCE_SESSION, preferenceSessionValue);
        // apply writes in the background, but the in-memory fields are already set, so getters see
        // the new values at once.
        edit.apply();
    }

    /**
     * Synchronized so that background tasks calling this at the same time create only one
     * instance.
     */
    public synchronized static SessionDriver getInstance(Context context) {
        if (shared == null)
            shared = new SessionDriver(context);

        return shared;
    }

    /**
     * This method is called by the {@link ir.jalsatia.school.tasks.DriverSignInTask} class and is responsible for setting and saving the session data
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     * @param account An instance of the Account.
     * @param tracking An instance of the Tracking.
     * @param token The authentication token received when signing in.
     */
    public void create(Context context, Account account, Tracking tracking, String token) {
        this.account = account;
        this.token = token;
        this.tracking = tracking;

        save(context);
    }

    public Boolean isAuthenticated() {
        // Only the token decides authentication; account and tracking can be null on their own.
        return token != null;
    }

    public String getToken() {
        return token;
    }

    public Account getAccount() {
        return account;
    }

    public Tracking getTracking() {
        return tracking;
    }

    /**
     * Setting new information of driver
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     * @param account An instance of the Account.
     * @param tracking An instance of the Tracking.
     */
    public void update(Context context, Account account, Tracking tracking) {
        // The token is left unchanged. Passing a null tracking removes the tracking session id, as
        // check-out does.
        this.account = account;
        this.tracking = tracking;

        save(context);
    }

    /**
     * In this method, variables are set to null
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public void destroy(Context context) {
        // Fields are cleared and then saved, so the signed-out state also holds after a restart.
        account = null;
        token = null;
        tracking = null;

        save(context);
    }
}
