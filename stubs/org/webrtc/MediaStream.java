// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A stream the engine hands to PeerConnection.Observer.onAddStream when the remote side adds one. */
public class MediaStream {

    public final List<AudioTrack> audioTracks = new ArrayList<>();

    public MediaStream() {
    }
}
