// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {

    private final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    /** No frames flow here, so a sink is only recorded. */
    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }
}
