package ir.jalsatia.school.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the screens, in the default locale.
 */
public class DateUtil {

    /**
     * Hour and minute, for example "07:45". A null date, such as a driver with no check time,
     * gives an empty text.
     */
    public static String getShortTime(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Date and time of a message from its epoch milliseconds, for example "2019/03/21 07:45", or
     * null when the message has no timestamp.
     */
    public static String getMessageDate(Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
