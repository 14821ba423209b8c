/*
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms:play-services-maps), whose
 * served build needs AndroidX, which this support-library app can't take.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
