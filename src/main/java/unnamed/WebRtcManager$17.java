package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; the body performs no action.
 */
public final class WebRtcManager$17 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$17(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
