/*
 * Checked exception outside the IOException hierarchy that carries just a message.
 */
package ir.jalsatia.school.exeptions;

public class ForgotPasswordException extends Exception {

    public ForgotPasswordException(String message) {
        super(message);
    }
}
