// Stand-in for Google Play services maps (play-services-maps): it needs the Google Play services app,
// and the served versions are AndroidX-based, whose resources clash with the support library's.
// Only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Draws no tiles: the map's markers are listed as clickable views and its my-location button is a
 * view, so a drag on the map and clicks on them reach the listeners the app sets.
 */
public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Like the real map, the callback runs later on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing to restore: the camera and overlays live only in this view.
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** A destroyed map delivers no pending onMapReady. */
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = true;
            map.cameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        }
        return true;
    }
}
