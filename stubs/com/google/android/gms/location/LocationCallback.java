// Stand-in for Google Play services location (play-services-location): it needs the Google Play
// services app; locations come from Android's LocationManager instead. Only the members the app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
