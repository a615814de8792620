package unnamed;

/**
 * Holds only a reference to the manager and declares no behaviour.
 */
public final class WebRtcManager$21 {
    final WebRtcManager manager;
    
	public WebRtcManager$21(WebRtcManager manager) {
		this.manager = manager;
	}
}
