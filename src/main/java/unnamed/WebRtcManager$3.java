package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; nothing happens on call.
 */
public final class WebRtcManager$3 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$3(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
