// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

/** No EGL here: the context only ties renderers and capturers together. */
public class EglBase {

    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
    }
}
