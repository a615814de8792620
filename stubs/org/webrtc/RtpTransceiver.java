// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.List;

/** One m-line: the local track sent (null when only receiving) and the receiver of the remote one. */
public class RtpTransceiver {

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpReceiver receiver;
    final MediaStreamTrack senderTrack;
    final List<String> streamIds;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, MediaStreamTrack senderTrack, List<String> streamIds, RtpReceiver receiver) {
        this.mediaType = mediaType;
        this.senderTrack = senderTrack;
        this.streamIds = streamIds;
        this.receiver = receiver;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
