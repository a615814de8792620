// Stand-in for the WebRTC library (org.webrtc): its media engine and camera capture are native code
// that needs a device, with no camera or media network here. Only the members the app calls.
package org.webrtc;

/** Where a capturer delivers frames; with no camera engine none are delivered. */
public interface CapturerObserver {
}
