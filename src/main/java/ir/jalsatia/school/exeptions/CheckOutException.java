/*
 * IOException subclass with a single message constructor and nothing else added.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class CheckOutException extends IOException {

    public CheckOutException(String message) {
        super(message);
    }
}
