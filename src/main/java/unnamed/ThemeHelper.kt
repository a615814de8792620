package unnamed

import android.app.Activity
import it.zenvaza.unicabnl.R

/**
 * Applies the app theme to activities that were not given one in their "theme" extra.
 */
object ThemeHelper {

    fun isThemeApplied(activity: Activity) = activity.intent.hasExtra("theme")

    fun applyTheme(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }
}
