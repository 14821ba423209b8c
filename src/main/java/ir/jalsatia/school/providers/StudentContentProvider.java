package ir.jalsatia.school.providers;

import android.net.Uri;

/**
 * Names the URI that student cursors watch and that student changes are announced on.
 */
public class StudentContentProvider {

    /**
     * The same string always gives an equal Uri, so a notifyChange reaches every cursor that
     * watches it.
     */
    public static Uri getStudentUri(String uri) {
        return Uri.parse(uri);
    }
}
