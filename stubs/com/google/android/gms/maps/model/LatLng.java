// Stand-in for Google Play services maps (play-services-maps): it needs the Google Play services app,
// and the served versions are AndroidX-based, whose resources clash with the support library's.
// Only the members the app calls.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
