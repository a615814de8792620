// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Negotiates without a media engine: offers and answers list one m-line per transceiver, setting a
 * description moves the signaling state, a local description yields one host candidate on 127.0.0.1
 * per m-line, a remote description hands its tracks to the observer, and once both sides are set
 * ICE reports connected. Callbacks run directly on the calling thread.
 */
public class PeerConnection {

    public enum TlsCertPolicy {
        TLS_CERT_POLICY_SECURE
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    public enum IceConnectionState {
        CHECKING,
        CONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        GATHERING,
        COMPLETE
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
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean iceConnected;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /** Each track gets a new transceiver, whose receiver holds a remote track of the same kind. */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind());
        transceivers.add(newTransceiver(audio, track, streamIds));
        observer.onRenegotiationNeeded();
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /** For the call screen still to be written. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    /** For the call screen still to be written. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    /** For the call screen still to be written. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sessionDescription) {
        localDescription = sessionDescription;
        setSignalingState(sessionDescription.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        int mLineIndex = 0;
        for (String line : sessionDescription.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                observer.onIceCandidate(new IceCandidate(String.valueOf(mLineIndex), mLineIndex,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
                mLineIndex++;
            }
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIceWhenNegotiated();
    }

    /**
     * For the call screen still to be written. The n-th m-line is received by the n-th transceiver;
     * the remote tracks are handed over in one stream.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sessionDescription) {
        remoteDescription = sessionDescription;
        setSignalingState(sessionDescription.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        MediaStream stream = new MediaStream();
        List<RtpReceiver> receivers = new ArrayList<>();
        int mLineIndex = 0;
        for (String line : sessionDescription.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                boolean audio = line.startsWith("m=audio");
                if (mLineIndex == transceivers.size()) {
                    transceivers.add(newTransceiver(audio, null, Collections.<String>emptyList()));
                }
                RtpReceiver receiver = transceivers.get(mLineIndex).getReceiver();
                if (audio) {
                    stream.audioTracks.add((AudioTrack) receiver.track());
                } else {
                    stream.videoTracks.add((VideoTrack) receiver.track());
                }
                receivers.add(receiver);
                mLineIndex++;
            }
        }
        for (RtpReceiver receiver : receivers) {
            observer.onAddTrack(receiver, new MediaStream[] {stream});
        }
        observer.onAddStream(stream);
        connectIceWhenNegotiated();
    }

    /** For the call screen still to be written. Candidates are accepted once a remote description is set. */
    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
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

    private RtpTransceiver newTransceiver(boolean audio, MediaStreamTrack senderTrack, List<String> streamIds) {
        int mid = transceivers.size();
        MediaStreamTrack remoteTrack = audio ? new AudioTrack("remote-audio-" + mid) : new VideoTrack("remote-video-" + mid);
        return new RtpTransceiver(audio ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                senderTrack, streamIds, new RtpReceiver(remoteTrack));
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void connectIceWhenNegotiated() {
        if (!iceConnected && localDescription != null && remoteDescription != null && signalingState == SignalingState.STABLE) {
            iceConnected = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** Opus for audio and VP8 for video, sending where the transceiver has a local track. */
    private String sdp() {
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(System.identityHashCode(this)).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        for (int mid = 0; mid < transceivers.size(); mid++) {
            RtpTransceiver transceiver = transceivers.get(mid);
            boolean audio = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
            sdp.append(audio ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" : "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n")
                    .append("c=IN IP4 127.0.0.1\r\n")
                    .append("a=mid:").append(mid).append("\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
            if (transceiver.senderTrack != null) {
                sdp.append("a=sendrecv\r\n");
                for (String streamId : transceiver.streamIds) {
                    sdp.append("a=msid:").append(streamId).append(' ').append(transceiver.senderTrack.id()).append("\r\n");
                }
            } else {
                sdp.append("a=recvonly\r\n");
            }
        }
        return sdp.toString();
    }
}
