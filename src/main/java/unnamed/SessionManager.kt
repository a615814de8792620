package unnamed

import android.content.Context
import it.zenvaza.unicabnl.CardifApplication

/**
 * What the app keeps between starts. The device counts as having a session once the tutorial has
 * been shown: later starts go straight to authentication.
 */
object SessionManager {

    private const val PREFERENCES = "session"
    private const val TUTORIAL_SHOWN = "tutorial_shown"

    private fun preferences() = CardifApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun hasSession(): Boolean = preferences().getBoolean(TUTORIAL_SHOWN, false)

    fun markTutorialShown() {
        preferences().edit().putBoolean(TUTORIAL_SHOWN, true).apply()
    }
}
