// Stand-in for Google Play services location (play-services-location): it needs the Google Play
// services app; locations come from Android's LocationManager instead. Only the members the app calls.
package com.google.android.gms.location;

/** The app only waits for it; it carries nothing. */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
