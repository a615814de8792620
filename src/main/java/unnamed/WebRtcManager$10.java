package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; the body ignores every argument.
 */
public final class WebRtcManager$10 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$10(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
