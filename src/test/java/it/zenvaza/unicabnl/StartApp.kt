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
 * and prints the screen it reached. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestSupport.startServer()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        var reached: Activity? = null
        TestSupport.idleUntil {
            reached = TestSupport.startNext()
            reached != null || splash.isFinishing
        }
        val screen = reached ?: splash
        println("Reached: " + screen.javaClass.name)
        println("Shows: " + TestSupport.texts(screen.window.decorView))
    }
}
