/*
 * Runs the call screen, where three toggle buttons switch the local video, the microphone and the
 * remote audio of the shared WebRtcManager. The buttons start disabled. onResume registers a
 * HeadsetReceiver and, 2 s later, shows the host activity's remote video view and enables the
 * buttons. onPause unregisters the receiver, cancels that timer, and releases the manager's media,
 * peer connection and socket before clearing WebRtcManager.instance, so pausing ends the call.
 * ConnectTask connects through the existing manager or builds a new one for this fragment.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.healthware.videoconsulto.R;
import com.healthware.videoconsulto.activities.VideoconsultoActivity;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;


/***
 * Class <code>VideoCallFragment</code> displays the actual call and the control buttons.
 */
public final class VideoCallFragment extends Fragment implements WebRtcManager.Callback {

    String roomId = null;
    String authToken = null;
    boolean callStarted = false;

    private HeadsetReceiver headsetReceiver;

    private ImageButton videoButton;
    private ImageButton micButton;
    private ImageButton audioButton;
    private Timer timer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videocall, container, false);

        videoButton = view.findViewById(R.id.video);
        micButton = view.findViewById(R.id.mic);
        audioButton = view.findViewById(R.id.volume);

        videoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The icon follows the selection state, while the track follows the flag. Example:
                // if videoEnabled is false on the first click, the button becomes selected, the
                // track is disabled and the flag becomes true, so the next click enables the track
                // again.
                videoButton.setSelected(!videoButton.isSelected());
                // Applies the stored flag, then inverts it for the next toggle
                WebRtcManager manager = WebRtcManager.getInstance();
                manager.localVideoTrack.setEnabled(manager.videoEnabled);
                manager.videoEnabled ^= true;
                if (!videoButton.isSelected()) {
                    videoButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_video_on));
                } else {
                    videoButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_video_off));
                }
            }
        });
        micButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                micButton.setSelected(!micButton.isSelected());
                WebRtcManager manager = WebRtcManager.getInstance();
                // The same pairing of flag and selection as the video button, applied to the local
                // microphone track.
                manager.localAudioTrack.setEnabled(manager.micEnabled);
                manager.micEnabled ^= true;
                if (!micButton.isSelected()) {
                    micButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_mic_on));
                } else {
                    micButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_mic_off));
                }
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                audioButton.setSelected(!audioButton.isSelected());
                WebRtcManager manager = WebRtcManager.getInstance();
                // Acts on the first audio track of the remote stream, so that stream must exist
                // and hold at least one audio track when the button is clicked.
                manager.remoteStream.audioTracks.get(0).setEnabled(manager.remoteAudioEnabled);
                manager.remoteAudioEnabled ^= true;
                if (!audioButton.isSelected()) {
                    audioButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_audio_on));
                } else {
                    audioButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_audio_off));
                }
            }
        });

        // These stay disabled until the timer in onResume enables them, because the handlers
        // dereference the manager's tracks and remote stream.
        videoButton.setEnabled(false);
        micButton.setEnabled(false);
        audioButton.setEnabled(false);

        // Keeps the screen on while this window is shown. This class never clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // One receiver per view. It is registered in onResume and unregistered in onPause.
        headsetReceiver = new HeadsetReceiver();
        return view;
    }

    @Override
    public final void onResume() {
        // With no manager, neither the receiver nor the timer is set up, so the buttons stay
        // disabled.
        if (WebRtcManager.getInstance() != null) {
            registerHeadsetReceiver();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // One run only, so the timer's thread ends with it.
                    VideoCallFragment.this.timer.cancel();
                    // Checked on the timer thread and again on the UI thread, because the fragment
                    // can detach between the two.
                    if (VideoCallFragment.this.getActivity() != null) {
                        VideoCallFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                if (VideoCallFragment.this.getActivity() != null) {
                                    ((VideoconsultoActivity) VideoCallFragment.this.getActivity()).remoteVideoView.setVisibility(View.VISIBLE);
                                    VideoCallFragment.this.videoButton.setEnabled(true);
                                    VideoCallFragment.this.micButton.setEnabled(true);
                                    VideoCallFragment.this.audioButton.setEnabled(true);
                                }
                            }
                        });
                    }
                }
            }, 2000);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // onResume found no manager. That exception is ignored.
            Objects.requireNonNull(getActivity()).unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        }
        // A pause before the timer fires keeps the buttons disabled, as the manager is cleared below.
        if (timer != null) {
            timer.cancel();
        }
        // Releases capture and rendering first, then the audio track and the peer connection, then
        // the socket, and the factory last.
        if (WebRtcManager.getInstance() != null) {
            // Releases the call resources and clears the shared instance
            WebRtcManager manager = WebRtcManager.getInstance();
            // Only the capturer is checked for null. The other fields must be set whenever an
            // instance exists.
            if (manager.videoCapturer != null) {
                manager.videoCapturer.dispose();
            }
            manager.videoSource.dispose();
            manager.localRenderer.release();
            manager.remoteRenderer.release();
            manager.eglBase.release();
            manager.localAudioTrack.dispose();
            manager.peerConnection.close();
            manager.peerConnection.dispose();
            manager.socket.off();
            manager.socket.disconnect();
            manager.socket.close();
            manager.factory.dispose();
            // Drops the references, so the released manager keeps no socket, listener, context or
            // stream.
            manager.socket = null;
            manager.roomId = null;
            manager.authToken = null;
            manager.listener = null;
            manager.context = null;
            manager.mediaStream = null;
            manager.contextHelper = null;
            manager.audioManager = null;
            manager.audioConstraints = null;
            WebRtcManager.instance = null;
        }
        super.onPause();
    }

    /**
     * Subscribes to the plug action and the three Bluetooth ACL actions that HeadsetReceiver
     * handles. An attached activity is required, or requireNonNull throws.
     */
    final void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        Objects.requireNonNull(getActivity()).registerReceiver(headsetReceiver, filter);
    }

    /**
     * Runs on a Timer thread. It connects the current manager, or creates one bound to the
     * fragment's activity, room and token, with the fragment as its callback.
     */
    static final class ConnectTask extends TimerTask {

        final VideoCallFragment fragment;

        final String roomId;
        final String authToken;

        ConnectTask(VideoCallFragment fragment, String roomId, String authToken) {
            this.fragment = fragment;
            this.roomId = roomId;
            this.authToken = authToken;
        }

        @Override
        final public void run() {
            if (WebRtcManager.getInstance() != null) {
                WebRtcManager.getInstance().connect();
            } else {
                // Relies on the WebRtcManager constructor making the new object reachable through
                // getInstance(), which the next line calls.
                new WebRtcManager(fragment.getActivity(), roomId, authToken, fragment);
                WebRtcManager.getInstance().connect();
            }
        }

    }

}
