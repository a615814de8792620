/*
 * Launches the app through its launcher intent and follows where the splash screen leads. It also
 * checks that a signed-in screen brought back to the foreground checks the session. launch()
 * builds the splash screen, then polls TestSupport.startNext, which builds whatever activity the
 * app queued next. Within one test, the first launch reaches the tutorial and the second reaches
 * authentication.
 */
package it.zenvaza.unicabnl

import android.app.Activity
import android.support.v4.view.ViewPager
import android.widget.Button
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.profile.GeolocalizationActivity
import it.zenvaza.unicabnl.ui.splashscreen.activity.SplashScreenActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialPagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.WsManager

/**
 * Launch, and the session check on foreground.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher intent must point at the splash screen before it is built.
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup()
        var next: Activity? = null
        // Polls until the splash screen queues an activity, keeping the one that was built.
        TestSupport.idleUntil { TestSupport.startNext<Activity>().also { next = it } != null }
        return next!!
    }

    @Test
    fun firstStartShowsTheTutorialThenLaterStartsOpenAuthentication() {
        val tutorial = launch()
        assertTrue(tutorial is TutorialPagerActivity)
        val pager = tutorial.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.count)
        tutorial.findViewById<Button>(R.id.tutorial_button_item).performClick()
        assertEquals(AuthenticationActivity::class.java.name,
                shadowOf(tutorial).nextStartedActivity.component!!.className)

        assertTrue(launch() is AuthenticationActivity)
    }

    @Test
    fun foregroundOnASessionScreenChecksTheSession() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val screen = Robolectric.buildActivity(GeolocalizationActivity::class.java).setup()
        // Idling, sleeping 300 ms and idling again lets any session check started at launch
        // finish. The check below then proves that a valid session started nothing.
        TestSupport.idleUntil { true }
        Thread.sleep(300)
        TestSupport.idleUntil { true }
        assertNull("a valid session leaves the screen", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // The session is ended on the server while the screen is stopped. Starting the screen
        // again must then send the user to authentication with the sessionExpiredDialog extra.
        screen.pause().stop()
        WsManager.execute(WsManager.LogoutRequest())
        screen.start()
        var signIn: Activity? = null
        TestSupport.idleUntil { TestSupport.startNext<Activity>().also { signIn = it } != null }
        assertTrue(signIn is AuthenticationActivity)
        assertTrue(signIn!!.intent.hasExtra("sessionExpiredDialog"))
    }
}
