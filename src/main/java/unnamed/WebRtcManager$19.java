package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; nothing happens when called.
 */
public final class WebRtcManager$19 implements Emitter.Listener {
	final WebRtcManager manager;
	
    public WebRtcManager$19(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
