package ir.jalsatia.school.util;

import java.util.Calendar;

/**
 * Parts of the school day: MORNING before noon, AFTERNOON from noon on.
 */
public enum TimePart {
    MORNING,
    AFTERNOON;

    /**
     * The part of the day the current local time falls in; for example 11:59 is MORNING.
     */
    public static TimePart get() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? MORNING : AFTERNOON;
    }
}
