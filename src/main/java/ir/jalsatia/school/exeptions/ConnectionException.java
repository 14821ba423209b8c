/*
 * IOException thrown by NetworkService when the host cannot be resolved or connected to.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class ConnectionException extends IOException {

    public ConnectionException(String message) {
        super(message);
    }
}
