package unnamed;

import com.github.nkzawa.emitter.Emitter;

/**
 * Socket listener bound to the manager; every argument is ignored.
 */
public final class WebRtcManager$4 implements Emitter.Listener {
    final WebRtcManager manager;
    
    public WebRtcManager$4(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void call(Object... objects) { }
}
