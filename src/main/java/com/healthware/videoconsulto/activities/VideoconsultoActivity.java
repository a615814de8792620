package com.healthware.videoconsulto.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.nkzawa.socketio.client.IO;
import com.healthware.videoconsulto.R;

import java.net.URISyntaxException;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;

import unnamed.ContextHelper;
import unnamed.EncounterClient;
import unnamed.EncounterResult;
import unnamed.IncomingCallFragment;
import unnamed.VideoCallFragment;
import unnamed.WebRtcManager;

/***
 * Class <code>VideoconsultoActivity</code> waits for the encounter of the "room" and "token"
 * extras, then hosts the call. Requires ServerConfig.instance, as EncounterClient and IceConfig do.
 */
public final class VideoconsultoActivity extends AppCompatActivity {

    /**
     * VideoCallFragment shows it once the call is set up.
     */
    public SurfaceViewRenderer remoteVideoView;
    private SurfaceViewRenderer localVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoconsulto);
        remoteVideoView = findViewById(R.id.remote_video_view);
        localVideoView = findViewById(R.id.local_video_view);

        final String room = getIntent().getStringExtra("room");
        final String token = getIntent().getStringExtra("token");
        getSupportFragmentManager().beginTransaction().replace(R.id.call_container, new IncomingCallFragment()).commit();
        new EncounterClient(this, room, token).requestEncounter(new EncounterClient.EncounterCallback() {
            @Override
            public void onEncounterResult(EncounterResult result) {
                // An unknown encounter or a failed request closes the waiting screen.
                if (result == null) {
                    finish();
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                VideoCallFragment fragment = new VideoCallFragment();
                try {
                    startCall(room, token, fragment);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.call_container, fragment).commit();
            }
        });
    }

    /**
     * Assigns what WebRtcManager needs before startLocalMedia and connect run. The manager is
     * created before the call fragment resumes, which only finds it then. The socket comes first,
     * so a bad URL leaves nothing else created.
     */
    private void startCall(String room, String token, VideoCallFragment fragment) throws URISyntaxException {
        WebRtcManager manager = new WebRtcManager(this, room, token, fragment);
        ContextHelper helper = manager.contextHelper;
        helper.transportOptions.path = helper.iceConfig.socketPath;
        helper.transportOptions.reconnection = helper.reconnectEnabled;
        helper.transportOptions.reconnectionDelay = helper.reconnectDelay;
        helper.transportOptions.reconnectionAttempts = helper.reconnectAttempts;
        // authParamMode "querystring": the room and token travel in the socket's query string.
        helper.transportOptions.query = "room=" + Uri.encode(room) + "&token=" + Uri.encode(token);
        manager.socket = IO.socket(helper.iceConfig.smokesUrl, helper.transportOptions);

        manager.eglBase = EglBase.create();
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(getApplicationContext()).createInitializationOptions());
        manager.factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        manager.observer = new WebRtcManager.PeerConnectionObserver(manager);
        manager.peerConnection = manager.factory.createPeerConnection(helper.iceConfig.iceServers, manager.observer);
        localVideoView.init(manager.eglBase.getEglBaseContext(), null);
        remoteVideoView.init(manager.eglBase.getEglBaseContext(), null);
        manager.localRenderer = localVideoView;
        manager.remoteRenderer = remoteVideoView;

        manager.startLocalMedia();
        if (helper.autoConnect) {
            manager.connect();
        }
    }
}
