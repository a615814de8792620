package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener holding the manager; call ignores all arguments.
 */
public final class WebRtcManager$9 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$9(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
