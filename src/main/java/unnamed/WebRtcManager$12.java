package unnamed;

import android.view.View;

import org.webrtc.CameraVideoCapturer;

/**
 * Switches cameras on click. Does nothing unless the capturer exists and is a CameraVideoCapturer.
 */
public final class WebRtcManager$12 implements View.OnClickListener {
    final WebRtcManager manager;
    
    public WebRtcManager$12(WebRtcManager manager) {
		this.manager = manager;
	}
	
	@Override public final void onClick(View view) {
		if (manager.videoCapturer != null && manager.videoCapturer instanceof CameraVideoCapturer) {
			((CameraVideoCapturer)manager.videoCapturer).switchCamera(null);
		}
	}
}
