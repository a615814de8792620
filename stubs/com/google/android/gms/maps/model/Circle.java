// Stand-in for Google Play services maps (play-services-maps): it needs the Google Play services app,
// and the served versions are AndroidX-based, whose resources clash with the support library's.
// Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final Collection<Circle> mapCircles;

    /** mapCircles is the map's record of its circles, which remove leaves. */
    public Circle(CircleOptions options, Collection<Circle> mapCircles) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.mapCircles = mapCircles;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        mapCircles.remove(this);
    }
}
