package ir.jalsatia.school.providers;

import android.net.Uri;

/**
 * Names the URI that school cursors watch and that school changes are announced on.
 */
public class SchoolContentProvider {

    /**
     * The same string always gives an equal Uri, so a notifyChange reaches every cursor that
     * watches it.
     */
    public static Uri getSchoolUri(String uri) {
        return Uri.parse(uri);
    }
}
