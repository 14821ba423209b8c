/*
 * Message-only IOException subtype; any catch of IOException will intercept it as well.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class CheckInException extends IOException {

    public CheckInException(String message) {
        super(message);
    }
}
