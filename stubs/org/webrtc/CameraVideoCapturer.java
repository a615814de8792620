// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /** The app passes null. */
    interface CameraEventsHandler {
    }

    /** The app passes null. */
    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
