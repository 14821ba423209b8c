package ir.jalsatia.school.session;

import android.content.Context;

/**
 * Holds the credential of the signed-in user: the authentication token, the id that represents the user and the company id.
 */
public final class Credential {
    private String token;
    private Integer id, companyId;

    /**
     * The class constructor retrieve the driver or parent session data,
     * @param context A context of the caller, It's purpose is to access to the application environment.
     */
    public Credential(Context context) {
        // The driver session is checked first, so when both sessions hold a token the driver's
        // values win. When neither is authenticated, token, id and companyId all stay null.
        if (SessionDriver.getInstance(context).isAuthenticated()) {
            token = SessionDriver.getInstance(context).getToken();
            id = SessionDriver.getInstance(context).getAccount().getId();
            companyId = SessionDriver.getInstance(context).getAccount().getCompanyId();
        } else if (SessionParent.getInstance(context).isAuthenticated()) {
            token = SessionParent.getInstance(context).getToken();
            id = SessionParent.getInstance(context).getAccount().getId();
            companyId = SessionParent.getInstance(context).getAccount().getCompanyId();
        }
    }
}
