/*
 * Plain IOException subtype that adds nothing beyond its message constructor.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class PushTokenException extends IOException {

    public PushTokenException(String message) {
        super(message);
    }
}
