/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps), whose
 * served build needs AndroidX, which this support-library app can't take: a marker's image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
