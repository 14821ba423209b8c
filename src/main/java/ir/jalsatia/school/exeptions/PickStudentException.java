/*
 * IOException subtype with only a message, so IOException catches intercept it.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class PickStudentException extends IOException {

    public PickStudentException(String message) {
        super(message);
    }
}
