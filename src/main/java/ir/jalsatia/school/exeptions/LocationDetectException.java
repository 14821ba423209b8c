/*
 * Checked Exception subtype with a message only; IOException handlers won't catch it.
 */
package ir.jalsatia.school.exeptions;

public class LocationDetectException extends Exception {

    public LocationDetectException(String message) {
        super(message);
    }

}
