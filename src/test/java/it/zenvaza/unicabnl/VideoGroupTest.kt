/*
 * Tests the portal web screen, the video consultation activity and the in-app web fragment under
 * Robolectric. The portal test signs in and drives the WebView's clients and JavaScript bridge
 * directly through Robolectric's shadow. The call tests first build the meet configuration and a
 * fake camera, which starts a second stub server, and then build the call activity with a room and
 * token. WebRtcManager is held as a single instance across tests: pausing a call clears it, and
 * one test clears it by hand before it starts.
 */
package it.zenvaza.unicabnl

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageButton
import com.healthware.videoconsulto.activities.VideoconsultoActivity
import it.zenvaza.unicabnl.ui.innovativeservices.InnovativeServicesActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import stubserver.StubServer
import unnamed.ServerConfig
import unnamed.VideoCallFragment
import unnamed.WebRtcManager
import unnamed.WebViewFragment
import unnamed.WsManager

/** Portal, video consultation and in-app web page. */
@RunWith(RobolectricTestRunner::class)
class VideoGroupTest {

    /**
     * The lazy server reads its port from ServerConfig.instance on first access. ServerConfig must
     * therefore be built before meetServer is touched.
     */
    companion object {
        /** Started once per JVM, on the port of the shipped meet URL. */
        private val meetServer by lazy { StubServer.start(Uri.parse(ServerConfig.instance.meetUrl).port) }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The meet server configuration as the portal builds it in a debug build, from the asset the
     * app ships; the stub server answers on its meet URL's port on this machine.
     */
    private fun meetConfig(facing: Int = CameraCharacteristics.LENS_FACING_FRONT) {
        // Built first, then meetServer is touched, in the order the lazy port needs.
        ServerConfig(app, "integration")
        meetServer
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(camera).set(CameraCharacteristics.LENS_FACING, facing)
        // One camera, id "1", whose lens faces the given way: front by default, back for the test
        // that leaves at once.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("1", camera)
    }

    /**
     * setup runs the activity through create, start and resume, with the "room" and "token" extras
     * the call reads.
     */
    private fun call(token: String) = Robolectric.buildActivity(VideoconsultoActivity::class.java,
        Intent(app, VideoconsultoActivity::class.java).putExtra("room", "ENC-1001").putExtra("token", token)).setup()

    @Test
    fun portalHandsOverTheSessionKeyAndStartsCalls() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val key = WsManager.userSession!!.sessionKey
        val url = "http://127.0.0.1:8/portal#/televisit"
        val activity = Robolectric.buildActivity(InnovativeServicesActivity::class.java,
            Intent(app, InnovativeServicesActivity::class.java).putExtra("url", url).putExtra("sessionkey", key)).setup().get()
        val webView = activity.findViewById<WebView>(R.id.is_webview)
        val web = shadowOf(webView)
        assertEquals(url, web.lastLoadedUrl)

        // Pages of the service load here, with the bridge; pages elsewhere open outside the app.
        TestSupport.installBrowser()
        // A link on the service's host loads in the WebView. A link on another host is handed to
        // the installed browser.
        @Suppress("DEPRECATION")
        for (link in listOf("http://127.0.0.1:8/portal/visits", "http://other.example/page")) web.webViewClient.shouldOverrideUrlLoading(webView, link)
        assertEquals("http://127.0.0.1:8/portal/visits", web.lastLoadedUrl)
        assertEquals("http://other.example/page", shadowOf(activity).nextStartedActivity.dataString)

        web.webViewClient.onPageFinished(webView, "http://localhost:8/portal")
        assertNull(web.lastEvaluatedJavascript)
        web.webViewClient.onPageFinished(webView, "http://127.0.0.1:8/portal/visits")
        assertEquals("SET_SESSION_KEY('$key')", web.lastEvaluatedJavascript)

        // With read storage granted, the file chooser is started for a result. The picked content
        // URI reaches the page's callback as a single-element array.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        var picked: Array<Uri>? = null
        web.webChromeClient.onShowFileChooser(webView, ValueCallback { picked = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/1")))
        assertEquals(Uri.parse("content://docs/1"), picked!!.single())

        // The bridge is registered under the name "hwibridge". startCall passes room and token on
        // as extras, and close finishes the portal.
        val bridge = web.getJavascriptInterface("hwibridge") as InnovativeServicesActivity.WebAppBridge
        bridge.startCall("ENC-1001", "7f3a9c2e51b04d86")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoconsultoActivity::class.java.name, started.component!!.className)
        assertEquals("ENC-1001", started.getStringExtra("room"))
        assertEquals("7f3a9c2e51b04d86", started.getStringExtra("token"))
        bridge.close()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun videoCallButtonsSwitchTracksAndHeadsetRoutesAudio() {
        meetConfig()
        val controller = call("7f3a9c2e51b04d86")
        val activity = controller.get()
        // The wait ends only once the call fragment is in place and the remote video view is
        // visible, which happens after the connection is set up.
        TestSupport.idleUntil {
            activity.supportFragmentManager.findFragmentById(R.id.call_container) is VideoCallFragment &&
                activity.remoteVideoView.visibility == View.VISIBLE
        }
        // The manager's instance is read after connecting, and its flags are checked against the
        // button states.
        val manager = WebRtcManager.getInstance()
        // Audio and video go out; the remote video is not sent back.
        assertEquals(2, manager.peerConnection.transceivers.size)

        // A click hands the manager's flag to the local track, then flips the flag for the next one.
        val video = activity.findViewById<ImageButton>(R.id.video)
        assertTrue(video.isEnabled)
        video.performClick()
        assertTrue(video.isSelected && manager.videoEnabled)
        video.performClick()
        assertFalse(video.isSelected || manager.videoEnabled)
        // One click on the mic selects the button and sets micEnabled.
        val mic = activity.findViewById<ImageButton>(R.id.mic)
        mic.performClick()
        assertTrue(mic.isSelected && manager.micEnabled)
        // The remote side's stream reaches the observer the app gave the peer connection.
        val remote = MediaStream()
        remote.audioTracks.add(manager.factory.createAudioTrack("remote", manager.factory.createAudioSource(MediaConstraints())))
        manager.observer.onAddStream(remote)
        // The volume button acts on the remote audio, so the remote stream is delivered to the
        // observer first.
        val volume = activity.findViewById<ImageButton>(R.id.volume)
        volume.performClick()
        assertTrue(volume.isSelected && manager.remoteAudioEnabled)

        val audio = app.getSystemService(AudioManager::class.java)
        // The speaker is turned on first, so that the headset-plug broadcast with state 1 can be
        // seen switching it off. Two seconds of idling let the receiver's work run.
        audio.isSpeakerphoneOn = true
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)

        // Pausing tears the call down and leaves no manager instance.
        controller.pause()
        assertNull(WebRtcManager.getInstance())
    }

    @Test
    fun aCallOnTheBackCameraLeftAtOnceKeepsItsButtonsOff() {
        meetConfig(CameraCharacteristics.LENS_FACING_BACK)
        val controller = call("7f3a9c2e51b04d86")
        val activity = controller.get()
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentById(R.id.call_container) is VideoCallFragment }
        // The call is left as soon as its fragment appears. Sleeping 2.5 seconds and idling let
        // delayed work run, and the video button must still be disabled afterwards.
        controller.pause()
        Thread.sleep(2500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<ImageButton>(R.id.video).isEnabled)
    }

    @Test
    fun unknownEncounterClosesTheWaitingScreen() {
        meetConfig()
        // A manager left behind by an earlier test is cleared, so the null check at the end
        // reflects this call only.
        WebRtcManager.instance = null
        // The stub server does not accept this token, and the waiting screen finishes.
        val activity = call("not-the-token").get()
        TestSupport.idleUntil { activity.isFinishing }
        assertNull(WebRtcManager.getInstance())
    }

    @Test
    fun webPageLoadsRefreshesAndHandsLinksToApps() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WebViewFragment.newInstance("http://127.0.0.1:8/info")
        // commitNow attaches the fragment at once, so its view and WebView can be read on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val webView = fragment.view!!.findViewById<WebView>(R.id.webview)
        val web = shadowOf(webView)
        assertEquals("http://127.0.0.1:8/info", web.lastLoadedUrl)

        // For each tel and mailto link a handler is registered. The client must then return true
        // and start ACTION_DIAL or ACTION_SENDTO with the link as data. An http link returns false
        // and stays in the WebView.
        for ((link, action) in listOf("tel:0212345678" to Intent.ACTION_DIAL, "mailto:info@example.com" to Intent.ACTION_SENDTO)) {
            val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "handler"; name = "Handler" } }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action, Uri.parse(link)), handler)
            @Suppress("DEPRECATION")
            assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, link))
            val started = shadowOf(host).nextStartedActivity
            assertEquals(action, started.action)
            assertEquals(Uri.parse(link), started.data)
        }
        @Suppress("DEPRECATION")
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8/other"))

        val swipe = fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly. The check is that one refresh reloads the page exactly once.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, web.reloadInvocations)
    }
}
