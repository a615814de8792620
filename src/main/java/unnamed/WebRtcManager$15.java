package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; call ignores its arguments entirely.
 */
public final class WebRtcManager$15 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$15(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
