package ir.jalsatia.school.providers;

import android.net.Uri;

/**
 * Names the URI that message cursors watch and that message changes are announced on.
 */
public class MessageContentProvider {

    /**
     * The same string always gives an equal Uri, so a notifyChange reaches every cursor that
     * watches it.
     */
    public static Uri getMessageUri(String uri) {
        return Uri.parse(uri);
    }
}
