package unnamed;

import java.util.TimerTask;

/**
 * Connects with the existing WebRtcManager, or creates one first.
 */
final class VideoCallFragment$5 extends TimerTask {

    final VideoCallFragment fragment;

    final String roomId;
    final String authToken;

    VideoCallFragment$5(VideoCallFragment fragment, String rid, String at) {
        this.fragment = fragment;
        this.roomId = rid;
        this.authToken = at;
    }

    @Override
    final public void run() {
        if (WebRtcManager.getInstance() != null) {
            WebRtcManager.getInstance().connect();
        } else {
            new WebRtcManager(fragment.getActivity(), roomId, authToken, fragment);
            // Relies on the constructor setting the shared instance; otherwise getInstance()
            // returns null here.
            WebRtcManager.getInstance().connect();
        }
    }

}
