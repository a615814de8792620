package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; its call body is empty.
 */
public final class WebRtcManager$2 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$2(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
