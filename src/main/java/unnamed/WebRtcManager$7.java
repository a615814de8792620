package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; arguments are never read.
 */
public final class WebRtcManager$7 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$7(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
