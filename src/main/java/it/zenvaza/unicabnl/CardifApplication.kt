/*
 * Keeps the Application instance as a process-wide context and checks the user's session each time
 * the app comes back to the foreground. onCreate stores the context, then registers an
 * ActivityTracker whose listener logs lifecycle events. On foreground, if the visible activity is
 * not in the allow-list, it sends an asynchronous CheckSessionRequest through WsManager. When that
 * request fails, it restarts the task on AuthenticationActivity in sign-in mode with the
 * session-expired flag set.
 */
package it.zenvaza.unicabnl

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.authentication.activity.RecoverPasswordActivity
import it.zenvaza.unicabnl.ui.authentication.activity.SignUpActivity
import it.zenvaza.unicabnl.ui.authentication.activity.SignUpSecretQuestionActivity
import it.zenvaza.unicabnl.ui.splashscreen.activity.SplashScreenActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialCardifActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialPagerActivity
import unnamed.ActivityTracker
import unnamed.AuthenticationFragment.Companion.AuthenticationMode
import unnamed.WsManager

@SuppressLint("StaticFieldLeak")
class CardifApplication : Application(), Application.ActivityLifecycleCallbacks {

    private val TAG = CardifApplication::class.java.simpleName

    companion object {
        /**
         * Set only in onCreate; calling getContext before then throws
         * UninitializedPropertyAccessException, because the property is lateinit.
         */
        private lateinit var context: Context

        fun getContext(): Context {
            return context
        }
    }

    // Activities reachable without a valid session
    internal val activityClasses = arrayListOf(
            SplashScreenActivity::class,
            TutorialCardifActivity::class,
            TutorialActivity::class, TutorialPagerActivity::class,
            AuthenticationActivity::class, SignUpActivity::class, SignUpSecretQuestionActivity::class,
            RecoverPasswordActivity::class
    )

    override fun onCreate() {
        super.onCreate()
        // Assigned before the tracker is registered, so the listener below can already use the
        // context when it builds its Intent.
        context = this

        registerActivityLifecycleCallbacks(ActivityTracker(object : ActivityTracker.Listener {
            override fun onApplicationOpen(activity: Activity?) {
                Log.d(TAG, "onApplicationOpen | activity -> $activity")
            }

            override fun onApplicationBackground(activity: Activity?) {
                Log.d(TAG, "onApplicationBackground | activity -> $activity | isFinishing -> ${activity?.isFinishing}")
            }

            override fun onApplicationForeground(activity: Activity?, firstForeground: Boolean) {
                Log.d(TAG, "onApplicationForeground | first foreground -> $firstForeground | activity -> $activity")
                // The check matches the exact runtime class, so a subclass of a listed activity
                // still triggers the session check; a null activity throws here because of the !!
                // operator.
                if (!activityClasses.contains(activity!!::class)) {
                    // The lambda runs only once the response arrives; a successful response leaves
                    // the current screen untouched.
                    WsManager.executeAsync(WsManager.CheckSessionRequest()) { response ->
                        if (!response.success) {
                            val i = Intent(context, AuthenticationActivity::class.java)
                            // NEW_TASK is required because the activity is started from the
                            // Application context, and CLEAR_TASK removes the existing back stack
                            // so Back cannot return to protected screens.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            // Passing true adds the extra that makes AuthenticationActivity show
                            // the session-expired dialog.
                            AuthenticationActivity.putModeExtras(i, true, AuthenticationMode.SIGN_IN)
                            startActivity(i)
                        }
                    }
                }
            }

        }))
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }
}
