/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), whose served
 * build needs AndroidX, which this support-library app can't take. It keeps its markers and camera
 * and draws the markers' icons on a plain view, with no map tiles; camera moves are not animated.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::onMarkerRemoved);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    private void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    /** Draws each marker's icon, its bottom centre on the marker's Web Mercator position. */
    private class MapView extends View {
        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 234, 230));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
            for (Marker marker : markers) {
                Bitmap icon = marker.getIcon();
                if (icon == null) continue;
                float x = (float) ((x(marker.getPosition()) - x(camera.target)) * scale) + getWidth() / 2f;
                float y = (float) ((y(marker.getPosition()) - y(camera.target)) * scale) + getHeight() / 2f;
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            }
        }

        private double x(LatLng latLng) {
            return (latLng.longitude + 180) / 360;
        }

        private double y(LatLng latLng) {
            double sin = Math.sin(Math.toRadians(latLng.latitude));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }
    }
}
