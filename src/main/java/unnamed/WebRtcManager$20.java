package unnamed;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * Peer connection observer for the manager. Only onAddStream changes manager state: it keeps the
 * remote stream, whose audio the call screen switches. Every other callback has an empty body,
 * including ICE candidates, added tracks and renegotiation requests, and none reaches the listener.
 */
public final class WebRtcManager$20 implements PeerConnection.Observer {
    final WebRtcManager manager;
    
    public WebRtcManager$20(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void onSignalingChange(PeerConnection.SignalingState state) { }
	
	@Override public final void onIceConnectionChange(PeerConnection.IceConnectionState state) { }
	
	@Override public final void onIceConnectionReceivingChange(boolean receiving) { }
	
	@Override public final void onIceGatheringChange(PeerConnection.IceGatheringState state) { }
	
	@Override public final void onIceCandidate(IceCandidate iceCandidate) { }
	
	@Override public final void onAddStream(MediaStream mediaStream) {
		manager.remoteStream = mediaStream;
	}
	
	@Override public final void onRemoveStream(MediaStream mediaStream) { }
	
	@Override public final void onDataChannel(DataChannel dataChannel) { }
	
	@Override public final void onIceCandidatesRemoved(IceCandidate[] iceCandidates) { }
	
	@Override public final void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) { }
	
	@Override public final void onRenegotiationNeeded() { }
}
