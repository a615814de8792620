package it.zenvaza.unicabnl

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command (see README): starts the app from its launcher intent against the stub server
 * twice (a first start, then the next) and prints the screen each reached. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestSupport.startServer()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Twice: a first start on this device, then the next one.
        for (start in 1..2) {
            val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
            var reached: Activity? = null
            TestSupport.idleUntil {
                reached = TestSupport.startNext()
                reached != null || splash.isFinishing
            }
            val screen = reached ?: splash
            println("Start $start reached: " + screen.javaClass.name)
            println("Shows: " + TestSupport.texts(screen.window.decorView))
        }
    }
}
