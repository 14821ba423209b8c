/*
 * IOException subtype with one message constructor; IOException handlers catch it too.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class CheckOutOfTimeException extends IOException {

    public CheckOutOfTimeException(String message) {
        super(message);
    }

}
