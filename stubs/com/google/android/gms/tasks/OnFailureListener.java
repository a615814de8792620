// Stand-in for Google Play services tasks (play-services-tasks), which comes with Play services
// location, itself unusable without the Google Play services app. Only the members the app calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
