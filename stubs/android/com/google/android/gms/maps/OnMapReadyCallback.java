/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps), whose
 * served build needs AndroidX, which this support-library app can't take.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
