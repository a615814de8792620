package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; call ignores every argument.
 */
public final class WebRtcManager$22 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$22(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
