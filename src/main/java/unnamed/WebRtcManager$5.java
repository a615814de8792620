package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; its body performs nothing.
 */
public final class WebRtcManager$5 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$5(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
