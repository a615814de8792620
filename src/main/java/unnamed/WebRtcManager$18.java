package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; call leaves all arguments unused.
 */
public final class WebRtcManager$18 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$18(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
