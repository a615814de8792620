// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

/** Keeps which camera is chosen; no frames are produced. */
class Camera2Capturer implements CameraVideoCapturer {

    private final String[] deviceNames;
    private String cameraName;

    Camera2Capturer(String[] deviceNames, String cameraName) {
        this.deviceNames = deviceNames;
        this.cameraName = cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        // No camera is opened.
    }

    /** Moves to the next camera, as the real capturer does. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        int index = Arrays.asList(deviceNames).indexOf(cameraName);
        cameraName = deviceNames[(index + 1) % deviceNames.length];
    }

    @Override
    public void dispose() {
    }
}
