// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

/** Named by PeerConnection.Observer; no candidate is gathered here. */
public class IceCandidate {

    private IceCandidate() {
    }
}
