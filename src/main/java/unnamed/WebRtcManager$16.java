package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener tied to the manager; no argument is read here.
 */
public final class WebRtcManager$16 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$16(WebRtcManager manager) {
		this.manager = manager;
	}
    
    @Override public final void call(Object... objects) { }
}
