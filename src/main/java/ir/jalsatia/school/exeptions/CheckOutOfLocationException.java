/*
 * Plain IOException subtype that adds nothing beyond the message passed in.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class CheckOutOfLocationException extends IOException {

    public CheckOutOfLocationException(String message) {
        super(message);
    }
}
