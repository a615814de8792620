// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** No remote description is set here, so no stream is ever made. */
public class MediaStream {

    public final List<AudioTrack> audioTracks = new ArrayList<>();

    private MediaStream() {
    }
}
