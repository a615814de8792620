package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities to tell the listener when the application opens, comes to the
 * foreground (the first started activity after none) and goes to the background (none started).
 */
class ActivityTracker(private val listener: Listener) : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onApplicationOpen(activity: Activity?)
        fun onApplicationBackground(activity: Activity?)
        fun onApplicationForeground(activity: Activity?, firstForeground: Boolean)
    }

    private var opened = false
    private var started = 0
    private var foregrounds = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!opened) {
            opened = true
            listener.onApplicationOpen(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) {
            listener.onApplicationForeground(activity, foregrounds++ == 0)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) {
            listener.onApplicationBackground(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
