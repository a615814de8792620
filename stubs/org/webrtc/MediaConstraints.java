// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {

        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> optional = new ArrayList<>();
}
