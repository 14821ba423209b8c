/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps), whose served
 * build needs AndroidX, which this support-library app can't take: the camera a move ends at.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
