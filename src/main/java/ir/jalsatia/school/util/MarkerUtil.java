/*
 * Builds a round marker bitmap by painting a white disc over the whole square and then drawing the
 * avatar through a smaller circular clip, so the disc's edge is left showing as the ring.
 */
package ir.jalsatia.school.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps for map markers.
 */
public class MarkerUtil {

    /**
     * A round 48 dp marker: the avatar drawn in a circle inside a 3 dp white ring.
     */
    public static Bitmap createUserBitmap(Context context, Drawable avatar) {
        int size = Util.dpToPx(context, 48);
        int ring = Util.dpToPx(context, 3);
        float center = size / 2F;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // At density 2, size is 96 px and ring 6 px: the white disc has radius 48 and the avatar
        // is clipped to radius 42 inside bounds 6 to 90.
        canvas.drawCircle(center, center, center, paint);

        Path clip = new Path();
        clip.addCircle(center, center, center - ring, Path.Direction.CW);
        canvas.clipPath(clip);
        avatar.setBounds(ring, ring, size - ring, size - ring);
        avatar.draw(canvas);
        return bitmap;
    }
}
