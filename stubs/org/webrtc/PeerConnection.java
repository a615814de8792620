// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Without a media engine: added tracks get transceivers, and closing moves the signaling state.
 * Callbacks run directly on the calling thread.
 */
public class PeerConnection {

    public enum TlsCertPolicy {
        TLS_CERT_POLICY_SECURE
    }

    public enum SignalingState {
        STABLE,
        CLOSED
    }

    public enum IceConnectionState {
        CLOSED
    }

    /** Named by Observer; no candidates are gathered here. */
    public enum IceGatheringState {
    }

    public interface Observer {

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {

        private final String uri;
        private final String username;
        private final String password;
        private final TlsCertPolicy tlsCertPolicy;

        private IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.uri = uri;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {

            private final String uri;
            private String username = "";
            private String password = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password, tlsCertPolicy);
            }
        }
    }

    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private SignalingState signalingState = SignalingState.STABLE;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /** Each track gets a new transceiver, whose receiver holds a remote track of the same kind. */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        // The streamIds argument is ignored and nothing is returned, while the library's addTrack
        // returns the new RtpSender and puts the track in those streams. A track added after close
        // still gets a transceiver here, where the library throws IllegalStateException.
        boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind());
        transceivers.add(newTransceiver(audio));
        observer.onRenegotiationNeeded();
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public void close() {
        if (signalingState != SignalingState.CLOSED) {
            setSignalingState(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
        }
    }

    public void dispose() {
        close();
        transceivers.clear();
    }

    private RtpTransceiver newTransceiver(boolean audio) {
        int mid = transceivers.size();
        MediaStreamTrack remoteTrack = audio ? new AudioTrack("remote-audio-" + mid) : new VideoTrack("remote-video-" + mid);
        return new RtpTransceiver(audio ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                new RtpReceiver(remoteTrack));
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }
}
