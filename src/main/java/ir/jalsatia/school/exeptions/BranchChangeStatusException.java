/*
 * IOException subtype holding only a message; a catch of IOException also catches this.
 */
package ir.jalsatia.school.exeptions;

import java.io.IOException;

public class BranchChangeStatusException extends IOException {

    public BranchChangeStatusException(String message) {
        super(message);
    }
}
