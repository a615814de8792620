package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; no argument is ever read.
 */
public final class WebRtcManager$24 implements Emitter.Listener {
	final WebRtcManager manager;
	
    public WebRtcManager$24(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
