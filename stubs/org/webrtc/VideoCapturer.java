// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void dispose();
}
