/*
 * Shows the splash layout, waits a configured number of milliseconds without blocking the main
 * thread, then picks the next screen. A rooted device gets a dialog that closes the activity, an
 * existing session opens AuthenticationActivity, and anything else marks the tutorial as shown and
 * opens the tutorial pager. A second copy started from the launcher over a running task finishes
 * before any of this.
 */
package it.zenvaza.unicabnl.ui.splashscreen.activity

import android.content.Intent
import android.os.Bundle
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.tutorial.TutorialPagerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import unnamed.AuthBaseActivity
import unnamed.DeviceUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SessionManager
import unnamed.DialogUtils.showDialog
import it.zenvaza.unicabnl.R

class SplashScreenActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reopened from the launcher while the task already runs: close this extra instance
        if (!isTaskRoot && this.intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            val intentAction = this.intent.action
            // Only a launcher intent with ACTION_MAIN is closed; other non-root launches go on to
            // the normal splash flow.
            if (intentAction != null && intentAction == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        setContentView(R.layout.activity_splashscreen)

        GlobalScope.launch(Dispatchers.Main) {

            // Ensure a minimum delay for this splash screen
            delay(resources.getInteger(R.integer.splashscreen_duration_millis).toLong())

            // Branches are checked in order, so a rooted device gets the dialog even when a
            // session exists.
            when {
                DeviceUtils.isDeviceRooted() -> {
                    showDialog(this@SplashScreenActivity, "", getString(R.string.error_dialog_rooted_device), {
                        finish()
                    })
                }

                SessionManager.hasSession() -> {
                    startActivity(Intent(this@SplashScreenActivity, AuthenticationActivity::class.java))
                }

                else -> {
                    SessionManager.markTutorialShown()
                    startActivity(Intent(this@SplashScreenActivity, TutorialPagerActivity::class.java))
                }
            }
        }
    }
}
