package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; the body does nothing.
 */
public final class WebRtcManager$23 implements Emitter.Listener {
	final WebRtcManager manager;
	
    public WebRtcManager$23(WebRtcManager manager) {
		this.manager = manager;
	}
    
	@Override public final void call(Object... objects) { }
}
