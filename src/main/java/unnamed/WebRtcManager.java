/*
 * Holds the state of one WebRTC call: signalling socket, peer connection, local and remote media
 * tracks, renderers and audio routing. The constructor records the room and token, fetches the
 * AudioManager, builds the audio constraints and publishes the manager as the static instance.
 * Callers must assign factory, peerConnection, eglBase and both renderers before startLocalMedia,
 * and socket before connect. Each nested listener keeps a reference to the manager; the camera
 * switch listener flips cameras on click, and the numbered socket listeners have empty bodies.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import android.view.View;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import java.util.ArrayList;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class WebRtcManager {
	/**
	 * Must be assigned before connect, which dereferences it without a null check.
	 */
	public Socket socket;
	public Context context;
	public String roomId;
	public String authToken;
	public Callback listener;
	public MediaStream mediaStream;
	/**
	 * Set by PeerConnectionObserver.onAddStream and null until a stream arrives.
	 */
	public MediaStream remoteStream;
	public PeerConnection peerConnection;
	public PeerConnectionFactory factory;
	public AudioTrack localAudioTrack;
	public VideoTrack localVideoTrack;
	private AudioSource audioSource;
	public VideoSource videoSource;
	public VideoCapturer videoCapturer;
	public MediaConstraints audioConstraints;
	public SurfaceViewRenderer localRenderer;
	public SurfaceViewRenderer remoteRenderer;
	private VideoTrack remoteVideoTrack;
	/**
	 * One shared stream id, so the audio and video tracks are added to the peer connection under
	 * the same stream.
	 */
	private ArrayList<String> streamIds = new ArrayList<String>() {{ add("stream"); }};
	public boolean started = false;
	public PeerConnection.Observer observer;
	public ContextHelper contextHelper;
	/**
	 * Each construction overwrites this, so it holds the most recently created manager.
	 */
	public static WebRtcManager instance;
	public EglBase eglBase;
	/**
	 * Created in startLocalMedia and passed to the capturer's initialize call.
	 */
	private SurfaceTextureHelper surfaceTextureHelper;
	public AudioManager audioManager;
	public boolean speakerOn;
	public boolean bluetoothOn;
	public boolean videoEnabled;
	public boolean micEnabled;
	public boolean remoteAudioEnabled;
	
	/**
	 * Declares no methods, so the shown code only stores the listener and never calls it.
	 */
	public interface Callback {
		
    }
	
	public WebRtcManager(Context context, String roomId, String authToken, Callback listener) {
		this.context = context;
		this.roomId = roomId;
		this.authToken = authToken;
		this.listener = listener;
		contextHelper = new ContextHelper(context);
		// This AudioManager is the one the three audio routing methods change.
		audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		audioConstraints = new MediaConstraints();
		// Adds DTLS-SRTP key agreement as an optional constraint; startLocalMedia uses these
		// constraints when it creates the audio source.
		audioConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    	// Assigned after every other field is set, so getInstance never returns a manager missing
    	// its AudioManager or constraints.
    	instance = this;
	}
	
	/**
	 * Creates nothing: returns null until a manager has been constructed.
	 */
	public static WebRtcManager getInstance() {
		return instance;
	}
	
	/**
	 * Needs factory, peerConnection, eglBase and localRenderer already set. Audio is added before
	 * video. A front-facing camera is preferred; with no camera at all, videoCapturer stays null.
	 */
	public final void startLocalMedia() {
		audioSource = factory.createAudioSource(audioConstraints);
		localAudioTrack = factory.createAudioTrack("audio0", audioSource);
		// Adding the audio track first puts it ahead of video in the peer connection's track
		// order.
		peerConnection.addTrack(localAudioTrack, streamIds);
		// The false argument marks this source as camera video, not a screencast.
		videoSource = factory.createVideoSource(false);
		videoCapturer = null;
		Camera2Enumerator cam = new Camera2Enumerator(context);
		String[] deviceNames = cam.getDeviceNames();
		
		for (String deviceName : deviceNames) {
			if (cam.isFrontFacing(deviceName)) {
				// The null events handler means no camera open or error reports come back.
				videoCapturer = cam.createCapturer(deviceName, null);
                break;
			}
		}
		
		// Without a front-facing camera the first camera is used; with none there is no capture.
		videoCapturer = videoCapturer != null || deviceNames.length == 0 ? videoCapturer : cam.createCapturer(deviceNames[0], null);
		// The helper's thread takes the caller's thread name and shares the EGL context held in
		// eglBase.
		surfaceTextureHelper = SurfaceTextureHelper.create(Thread.currentThread().getName(), eglBase.getEglBaseContext());
		if (videoCapturer != null) {
			videoCapturer.initialize(surfaceTextureHelper, localRenderer.getContext(), videoSource.getCapturerObserver());
			// Requests 640 by 480 frames at 60 frames per second.
			videoCapturer.startCapture(640, 480, 60);
		}
		// The video track is created and sent even when no capturer exists; it then has no frames
		// to carry.
		localVideoTrack = factory.createVideoTrack("video0", videoSource);
		// The local renderer shows this track as a self preview.
		localVideoTrack.addSink(localRenderer);
		peerConnection.addTrack(localVideoTrack, streamIds);
		
		// The remote video arriving on the video transceiver is shown in the remote renderer.
		for (RtpTransceiver transceiver : new ArrayList<RtpTransceiver>(peerConnection.getTransceivers())) {
			if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
				// The cast assumes a video transceiver's receiver holds a VideoTrack. Each video
				// transceiver adds the remote renderer as a sink, and the field keeps the track of
				// the last one seen.
				remoteVideoTrack = (VideoTrack)transceiver.getReceiver().track();
				remoteVideoTrack.addSink(remoteRenderer);
			}
		}
	}
	
	/**
	 * Connects only when the socket is not already connected, so repeated calls don't start a
	 * second connection.
	 */
	public final void connect() {
		if (!socket.connected()) {
			socket.connect();
		}
	}
	
	/**
	 * Earpiece, speakerphone and Bluetooth SCO all use MODE_IN_COMMUNICATION. They differ only in the
	 * speakerphone flag and SCO start.
	 */
	public final void useEarpiece() {
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}
	
	public final void useSpeakerphone() {
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}
	
	/**
	 * Unlike the other two routes, this leaves the speakerphone flag as it was, so a speaker
	 * turned on earlier stays on.
	 */
	public final void useBluetoothSco() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
	}
	
	/**
	 * Like every numbered socket listener below, it keeps the manager but its call body ignores
	 * the arguments, so an event routed to it changes no state.
	 */
	public static final class SocketListener1 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener1(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener2 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener2(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener3 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener3(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener4 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener4(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener5 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener5(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener6 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener6(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener7 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener7(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener8 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener8(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener9 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener9(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener10 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener10(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SwitchCameraListener implements View.OnClickListener {
		final WebRtcManager manager;

		public SwitchCameraListener(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void onClick(View view) {
			// Only camera capturers can switch. With no camera, videoCapturer is null and the
			// click does nothing. The null handler passed to switchCamera means no report on
			// whether the switch succeeded.
			if (manager.videoCapturer != null && manager.videoCapturer instanceof CameraVideoCapturer) {
				((CameraVideoCapturer)manager.videoCapturer).switchCamera(null);
			}
		}
	}

	public static final class SocketListener11 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener11(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener12 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener12(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener13 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener13(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener14 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener14(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener15 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener15(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener16 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener16(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener17 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener17(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	/**
	 * Peer connection observer for the manager. Only onAddStream changes manager state: it keeps the
	 * remote stream, whose audio the call screen switches. Every other callback has an empty body,
	 * including ICE candidates, added tracks and renegotiation requests, and none reaches the listener.
	 */
	public static final class PeerConnectionObserver implements PeerConnection.Observer {
		final WebRtcManager manager;

		public PeerConnectionObserver(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void onSignalingChange(PeerConnection.SignalingState state) { }

		@Override public final void onIceConnectionChange(PeerConnection.IceConnectionState state) { }

		@Override public final void onIceConnectionReceivingChange(boolean receiving) { }

		@Override public final void onIceGatheringChange(PeerConnection.IceGatheringState state) { }

		@Override public final void onIceCandidate(IceCandidate iceCandidate) { }

		/**
		 * Replaces any earlier stream. onRemoveStream has an empty body, so a removed stream stays
		 * referenced here.
		 */
		@Override public final void onAddStream(MediaStream mediaStream) {
			manager.remoteStream = mediaStream;
		}

		@Override public final void onRemoveStream(MediaStream mediaStream) { }

		@Override public final void onDataChannel(DataChannel dataChannel) { }

		@Override public final void onIceCandidatesRemoved(IceCandidate[] iceCandidates) { }

		@Override public final void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) { }

		@Override public final void onRenegotiationNeeded() { }
	}

	/**
	 * Wraps the manager reference and has no behaviour of its own.
	 */
	public static final class ManagerReference {
		final WebRtcManager manager;

		public ManagerReference(WebRtcManager manager) {
			this.manager = manager;
		}
	}

	/**
	 * Same empty shape as the earlier socket listeners; the remaining four listeners also drop
	 * every event.
	 */
	public static final class SocketListener18 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener18(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener19 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener19(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener20 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener20(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener21 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener21(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}

	public static final class SocketListener22 implements Emitter.Listener {
		final WebRtcManager manager;

		public SocketListener22(WebRtcManager manager) {
			this.manager = manager;
		}

		@Override public final void call(Object... objects) { }
	}
}
