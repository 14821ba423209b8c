/*
 * Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps), whose served build
 * needs AndroidX, which this support-library app can't take: a marker the map holds until removed.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> onRemove;

    /** Made by GoogleMap.addMarker, which hears of remove(). */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    /** The icon's bitmap, for the map's view to draw; null when none was set. */
    public Bitmap getIcon() {
        return options.icon == null ? null : options.icon.bitmap;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
