/*
 * IOException subclass carrying a message only, caught by IOException handlers too.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class SchoolBranchException extends IOException {

    public SchoolBranchException(String message) {
        super(message);
    }
}
