/*
 * Message-only IOException subclass, caught by any handler written for IOException.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class ChildrenDriverException extends IOException {

    public ChildrenDriverException(String message) {
        super(message);
    }
}
