/*
 * IOException thrown by NetworkService when connecting or reading exceeds the request timeout.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class ConnectionTimeOutException extends IOException {

    public ConnectionTimeOutException(String message) {
        super(message);
    }
}
