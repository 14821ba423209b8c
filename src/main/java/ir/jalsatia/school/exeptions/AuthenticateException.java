/*
 * Checked exception with just a message; it is not an IOException, so IOException catches miss it.
 */
package ir.jalsatia.school.exeptions;

public class AuthenticateException extends Exception {

    public AuthenticateException (String message) {
        super(message);
    }
}
