package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; the call is empty.
 */
public final class WebRtcManager$8 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$8(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
