// Stand-in for Google Play services tasks (play-services-tasks), which comes with Play services
// location, itself unusable without the Google Play services app. Only the members the app calls.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
