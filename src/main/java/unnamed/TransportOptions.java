package unnamed;

import com.github.nkzawa.socketio.client.IO;

/***
 * Class <code>TransportOptions</code> holds the signalling socket's options; the activity fills it
 * from ContextHelper and IceConfig before the socket is created.
 */
public final class TransportOptions extends IO.Options {
}
