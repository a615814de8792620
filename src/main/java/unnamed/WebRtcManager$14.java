package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; call has an empty body.
 */
public final class WebRtcManager$14 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$14(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
