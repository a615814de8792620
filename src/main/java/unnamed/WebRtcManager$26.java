package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; call leaves arguments unused.
 */
public final class WebRtcManager$26 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$26(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
