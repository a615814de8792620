package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.github.nkzawa.socketio.client.Socket;

import java.util.ArrayList;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Holds one call's socket, peer connection, local media and audio routing. The most recently
 * constructed instance is reachable through getInstance.
 */
public final class WebRtcManager {
	public Socket socket;
	public Context context;
	public String tag;
	public String label;
	public Callback listener;
	public MediaStream mediaStream;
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
	 * Both local tracks are added under this single stream id, "stream".
	 */
	private ArrayList<String> streamIds = new ArrayList<String>() {{ add("stream"); }};
	public boolean started = false;
	public PeerConnection.Observer observer;
	public ContextHelper contextHelper;
	public static WebRtcManager instance;
	public EglBase eglBase;
	private SurfaceTextureHelper surfaceTextureHelper;
	public AudioManager audioManager;
	public boolean speakerOn;
	public boolean bluetoothOn;
	public boolean videoEnabled;
	public boolean micEnabled;
	public boolean remoteAudioEnabled;
	
	public interface Callback {
		
    }
	
	/**
	 * Only stores its arguments and builds the audio constraints. The caller must assign factory,
	 * peerConnection, eglBase, socket and the renderers before startLocalMedia or connect run.
	 */
	public WebRtcManager(Context context, String tag, String label, Callback listener) {
		this.context = context;
		this.tag = tag;
		this.label = label;
		this.listener = listener;
		contextHelper = new ContextHelper(context);
		audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		audioConstraints = new MediaConstraints();
		// Requests DTLS-SRTP key agreement for the audio source.
		audioConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    	// Overwrites any earlier instance, so getInstance returns the latest manager.
    	instance = this;
	}
	
	public static WebRtcManager getInstance() {
        if (instance != null) {
            new StringBuilder().append(instance.tag).append("::").append(instance.label);
        }
        
		return instance;
	}
	
	/**
	 * Needs factory, peerConnection, eglBase and localRenderer already set. Audio is added before
	 * video. A front-facing camera is preferred; with no camera at all, videoCapturer stays null.
	 */
	public final void startLocalMedia() {
		audioSource = factory.createAudioSource(audioConstraints);
		localAudioTrack = factory.createAudioTrack("audio0", audioSource);
		AudioTrack audioTrack = localAudioTrack;
		localAudioTrack = audioTrack;
		peerConnection.addTrack(audioTrack, streamIds);
		SurfaceViewRenderer renderer = localRenderer;
		videoSource = factory.createVideoSource(false);
		videoCapturer = null;
		Camera2Enumerator cam = new Camera2Enumerator(context);
		String[] deviceNames = cam.getDeviceNames();
		
		for (String deviceName : deviceNames) {
			if (cam.isFrontFacing(deviceName)) {
				videoCapturer = cam.createCapturer(deviceName, null);
                break;
			}
		}
		
		// Without a front-facing camera the first camera is used; with none there is no capture.
		videoCapturer = videoCapturer != null || deviceNames.length == 0 ? videoCapturer : cam.createCapturer(deviceNames[0], null);
		// The texture helper's thread takes the calling thread's name.
		SurfaceTextureHelper textureHelper = SurfaceTextureHelper.create(Thread.currentThread().getName(), eglBase.getEglBaseContext());
		surfaceTextureHelper = textureHelper;
		if (videoCapturer != null) {
			videoCapturer.initialize(textureHelper, localRenderer.getContext(), videoSource.getCapturerObserver());
			// Requests 640x480 at 60 frames per second.
			videoCapturer.startCapture(640, 480, 60);
		}
		VideoTrack videoTrack = factory.createVideoTrack("video0", videoSource);
		videoTrack.addSink(renderer);
		localVideoTrack = videoTrack;
		peerConnection.addTrack(videoTrack, streamIds);
		
		// The remote video arriving on the video transceiver is shown in the remote renderer.
		for (RtpTransceiver transceiver : new ArrayList<RtpTransceiver>(peerConnection.getTransceivers())) {
			if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
				remoteVideoTrack = (VideoTrack)transceiver.getReceiver().track();
				remoteVideoTrack.addSink(remoteRenderer);
			}
		}
	}
	
	/**
	 * Connects only if not already connected, so a second call opens no second connection.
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
	 * The mode is set before SCO is started and routed.
	 */
	public final void useBluetoothSco() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
	}
}
