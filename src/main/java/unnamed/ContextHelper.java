/*
 * Groups the settings for a call connection: ICE servers, transport options, auth parameters in
 * the query string, and reconnection with a delay value of 500 and up to 10 attempts. Building it
 * needs ServerConfig.instance already set, because IceConfig reads it.
 */
package unnamed;

import android.content.Context;

/***
 * Class <code>ContextHelper</code> configures WebRTC's peer.
 */
public final class ContextHelper {

    private Context context;
    public IceConfig iceConfig;
    public TransportOptions transportOptions;
    public String authParamMode;
    public boolean reconnectEnabled;
    public int reconnectDelay;
    public int reconnectAttempts;
    public boolean autoConnect = true;
    public String thankYouPath = "/thanku.html";

    public ContextHelper(Context context) {
        iceConfig = new IceConfig(context);
        transportOptions = new TransportOptions();
        authParamMode = "querystring";
        reconnectEnabled = true;
        reconnectDelay = 500;
        reconnectAttempts = 10;
        this.context = context;
    }

}
