/*
 * Checked exception with a message constructor only; it is not an IOException subtype.
 */
package ir.jalsatia.school.exeptions;

public class LocationProviderException extends Exception {

    public LocationProviderException(String message) {
        super(message);
    }

}
