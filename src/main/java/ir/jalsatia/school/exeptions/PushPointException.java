/*
 * Message-only IOException subclass; a handler for IOException also receives it.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class PushPointException extends IOException {

    public PushPointException(String message) {
        super(message);
    }
}
