package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; every argument passed is ignored.
 */
public final class WebRtcManager$13 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$13(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
