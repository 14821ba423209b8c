package ir.jalsatia.school.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ir.jalsatia.school.util.JsonUtil;

/**
 * A class to create a session to save information of parent user, The information is serialized to JSON and stored in SharedPreferences file.
 */
public class SessionParent {
    /**
     * Separate from the driver key, so parent and driver sessions are stored independently.
     */
    private final static String PREFERENCE_SESSION = "pref_parent_session";

    private String token;
    private Account account;

    /**
     * This class is used to store information about the user
     */
    public static class Account {
        private Integer id, companyId;

        public Account(Integer id, Integer companyId) {
            this.id = id;
            this.companyId = companyId;
        }

        public Integer getId() {
            return id;
        }

        public Integer getCompanyId() {
            return companyId;
        }
    }

    /**
     * One instance per process, loaded from preferences by the first getInstance call.
     */
    private static SessionParent shared;

    /**
     * Constructs a session of parent, The private constructor is only called inside a synchronized {@code getInstance} method.
     * This method set default session variable with the parent information.
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    private SessionParent(Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String preferenceSessionValue = defaultSharedPreferences.getString(PREFERENCE_SESSION, null);
        // With nothing stored, account and token stay null and isAuthenticated returns false.
        if (preferenceSessionValue != null) {
            final SessionParent sessionParent = JsonUtil.fromJson(preferenceSessionValue, SessionParent.class);
            account = sessionParent.account;
            token = sessionParent.token;
        }
    }

    /**
     * After the data is serialized (Json), it is stored in SharedPreferences.
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    private void save(Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The whole object is serialized, so after destroy the reloaded token is null.
        final String preferenceSessionValue = JsonUtil.toJson(this);
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(PREFERENCE_SESSION, preferenceSessionValue);
        // apply writes in the background; the in-memory fields are already current.
        edit.apply();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static SessionParent getInstance(Context context) {
        if (shared == null)
            shared = new SessionParent(context);

        return shared;
    }

    /**
     * Sets and saves the session data
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     * @param account An instance of the Account.
     * @param token The authentication token received when signing in.
     */
    public void create(Context context, Account account, String token) {
        this.account = account;
        this.token = token;

        save(context);
    }

    public Boolean isAuthenticated() {
        // Only the token decides authentication; account may be null independently.
        return token != null;
    }

    public String getToken() {
        return token;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Setting new information of Parent
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     * @param account An instance of the Account.
     */
    public void update(Context context, Account account) {
        // The token is left unchanged; only the account is replaced and saved.
        this.account = account;

        save(context);
    }

    /**
     * In this method, variables are set to null
     *
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public void destroy(Context context) {
        // Fields are cleared and then saved, so a later load is unauthenticated.
        account = null;
        token = null;

        save(context);
    }
}
