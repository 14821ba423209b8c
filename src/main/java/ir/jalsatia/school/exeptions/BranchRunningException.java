/*
 * Checked exception outside the IOException family that also carries a branch name, which handlers
 * read through getBranchName.
 */
package ir.jalsatia.school.exeptions;

public class BranchRunningException extends Exception {

    private String branchName;

    public BranchRunningException(String message, String branchName) {
        super(message);
        this.branchName = branchName;
    }

    public String getBranchName() {
        return branchName;
    }
}
