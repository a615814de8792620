package it.zenvaza.unicabnl

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration
import unnamed.LoginRequestData
import unnamed.WsManager

/**
 * Shared by the tests: the stub server on this machine, looper driving and screen helpers.
 */
object TestSupport {

    /**
     * Starts the stub server once per JVM and points the app at it, before WsManager is first used.
     */
    fun startServer() {
        if (System.getProperty("unicabnl.api.url") == null) {
            val server = StubServer.start(0)
            System.setProperty("unicabnl.api.url", server.baseUrl())
        }
    }

    /**
     * Runs the main looper (and the time it schedules) until the condition holds, while
     * background work such as network calls goes on; fails after ten seconds.
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    fun login(username: String, password: String) {
        startServer()
        val response = WsManager.execute(WsManager.LoginRequest(LoginRequestData(username = username, password = password)))
        check(response.success) { "login failed: ${response.message}" }
    }

    /** An app that opens web links, as a device has one. */
    fun installBrowser() {
        val browser = ComponentName("browser", "Browser")
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /** The next activity the app started, created and shown, or null. */
    fun <T : Activity> startNext(): T? {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts on screen, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
