package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; its body does nothing with arguments.
 */
public final class WebRtcManager$11 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$11(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
