/*
 * Carries one student of the current branch as read from the student table: id, name, pick-up code
 * and three flags. The private constructor makes get the only way to build one, always from the
 * cursor's current row. The setters change only this object's fields; nothing here writes them
 * back to the table.
 */
package ir.jalsatia.school.database.model;

import android.database.Cursor;

import ir.jalsatia.school.database.StudentDatabase;

/**
 * One student row of the current branch, with the flags kept only on the device.
 */
public class DriverStudent {
    private Integer id;
    private String name;
    private Long pickUpCode;
    /**
     * get turns each flag column into a boolean by comparing it with 1, so absenceParent is never
     * null here, though it is a Boolean.
     */
    private boolean present;
    private boolean absence;
    private Boolean absenceParent;

    private DriverStudent(Integer id, String name, Long pickUpCode, boolean present, boolean absence, Boolean absenceParent) {
        this.id = id;
        this.name = name;
        this.pickUpCode = pickUpCode;
        this.present = present;
        this.absence = absence;
        this.absenceParent = absenceParent;
    }

    /**
     * Reads the row the cursor is on. The 1 or 0 flag columns become booleans.
     */
    public static DriverStudent get(Cursor cursor) {
        // Only the value 1 reads as true; 0 or any other number in a flag column reads as false.
        return new DriverStudent(
                cursor.getInt(cursor.getColumnIndexOrThrow(StudentDatabase.ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(StudentDatabase.NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(StudentDatabase.PICK_UP_CODE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(StudentDatabase.PRESENT)) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow(StudentDatabase.ABSENCE)) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow(StudentDatabase.ABSENCE_PARENT)) == 1);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isAbsence() {
        return absence;
    }

    public void setAbsence(boolean absence) {
        this.absence = absence;
    }

    /**
     * Whether the parent has reported the student absent.
     */
    public Boolean getAbsenceParent() {
        return absenceParent;
    }

    public Long getPickUpCode() {
        return pickUpCode;
    }

    /**
     * Takes a primitive long, so the code can be replaced but never cleared to null.
     */
    public void setPickUpCode(long pickUpCode) {
        this.pickUpCode = pickUpCode;
    }
}
