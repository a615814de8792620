package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; call has no effect.
 */
public final class WebRtcManager$6 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$6(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
