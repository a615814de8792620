// Stand-in for Google Play services maps (play-services-maps): it needs the Google Play services app,
// and the served versions are AndroidX-based, whose resources clash with the support library's.
// Only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Either a target with a zoom, or bounds to fit with a padding in pixels. */
public final class CameraUpdate {

    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Bounds are fitted in the Web Mercator projection, the world being 256 dp wide at zoom 0. Before
     * the view has a size the zoom is kept.
     */
    CameraPosition apply(CameraPosition current, View view) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            return new CameraPosition(bounds.getCenter(), current.zoom);
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double lngFraction = lngSpan / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double worldPx = 256 * view.getResources().getDisplayMetrics().density;
        double fit = Math.min(width / (worldPx * lngFraction), height / (worldPx * latFraction));
        float fittedZoom = (float) Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2));
        return new CameraPosition(bounds.getCenter(), fittedZoom);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }
}
