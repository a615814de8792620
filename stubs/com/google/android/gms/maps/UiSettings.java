// Stand-in for Google Play services maps (play-services-maps): it needs the Google Play services app,
// and the served versions are AndroidX-based, whose resources clash with the support library's.
// Only the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap map;
    private boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /** The button shows only while the my-location layer is on, as on the real map. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateMyLocationButton();
    }
}
