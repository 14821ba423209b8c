/*
 * Checked IOException subtype carrying only a message, so IOException handlers catch it too.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class AbsenceStudentException extends IOException {

    public AbsenceStudentException(String message) {
        super(message);
    }
}
