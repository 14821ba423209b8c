package ir.jalsatia.school.database.model;

/**
 * The state of a school branch for the driver's service. The order matters: the ordinal is the
 * arrivedStatus number the service sends and receives (0, 1 and 2).
 */
public enum BranchState {
    NOT_REACHED,
    ENTER,
    LEAVE;

    /**
     * Maps the service's arrivedStatus number back to its state, e.g. 1 gives ENTER.
     */
    public static BranchState getInstance(Integer status) {
        return values()[status];
    }
}
