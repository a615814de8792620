/*
 * Builds the ICE server list for a peer connection from ServerConfig. It holds a STUN entry, then
 * a TURN entry with username and password, both using the secure TLS certificate policy, plus the
 * smokes URL and the socket path. ServerConfig.instance must already exist. A missing key makes
 * its getter return null, and string concatenation then writes it into the URL as "null".
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

/***
 * Class <code>IceConfig</code> configures context's peer.
 */
public final class IceConfig {

    private Context context;
    public String smokesUrl;
    public String socketPath;
    public List<PeerConnection.IceServer> iceServers;

    public IceConfig(Context context) {
        smokesUrl = ServerConfig.instance.getSmokesUrl();
        socketPath = "/socket";
        iceServers = new ArrayList<PeerConnection.IceServer>() {{
            add(PeerConnection.IceServer.
                    builder("stun:" + ServerConfig.instance.getStunUrl()).
                    setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                    .createIceServer());
            add(PeerConnection.IceServer.
                    builder("turn:" + ServerConfig.instance.getTurnUrl()).
                    setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                    .setUsername(ServerConfig.instance.getTurnUsername())
                    .setPassword(ServerConfig.instance.getTurnPassword())
                    .createIceServer());
        }};
        this.context = context;
    }

}
