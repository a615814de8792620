package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; its call body is empty.
 */
public final class WebRtcManager$25 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$25(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
