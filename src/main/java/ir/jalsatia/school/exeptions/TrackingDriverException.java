/*
 * Message-only IOException subtype; catching IOException will also catch this one.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class TrackingDriverException extends IOException {

    public TrackingDriverException(String message) {
        super(message);
    }

}
