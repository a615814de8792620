// Stand-in for Google Play services maps (play-services-maps): it needs the Google Play services app,
// and the served versions are AndroidX-based, whose resources clash with the support library's.
// Only the members the app calls.
package com.google.android.gms.maps.model;

/** Markers are drawn as text rows here, so an icon holds nothing. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
