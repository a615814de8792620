// Stand-in for Google Play services base (play-services-base), which comes with Play services location,
// itself unusable without the Google Play services app. Only the members the app calls.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

/** A failure the user can fix: the resolution starts the screen where it is fixed. */
public class ResolvableApiException extends Exception {

    private final PendingIntent resolution;

    public ResolvableApiException(PendingIntent resolution) {
        super("6: RESOLUTION_REQUIRED");
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
