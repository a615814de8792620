/*
 * Base fragment that sends loading indicators to an AuthBaseActivity host, restarts authentication
 * in a fresh task, and caches view lookups. The cache map is created on first lookup and cleared
 * in onDestroyView, so a recreated view is never served stale views. Companion helpers test a
 * response for HTTP 401 and build callbacks that set or clear an input error.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.View
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import unnamed.AuthenticationFragment.Companion.AuthenticationMode.SIGN_IN

open class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes.
        retainInstance = true
    }

    override fun onDestroy() {
        // Restores the host's normal layout, hiding wait_layout and showing fragment_container, so
        // it isn't left on the waiting screen.
        hideLoading()
        (activity as? AuthBaseActivity)?.apply {
            findViewById<View>(R.id.wait_layout)?.visibility = View.GONE
            findViewById<View>(R.id.fragment_container)?.visibility = View.VISIBLE
        }
        super.onDestroy()
    }

    /**
     * Shows an opaque wait dialog with the loading text; does nothing unless hosted by
     * AuthBaseActivity.
     */
    fun showLoading() = toggleLoading(false, getString(R.string.loading))

    private fun toggleLoading(transparent: Boolean = true, msg: String? = null) {
        (activity as? AuthBaseActivity)?.run {
            showWaitDialog(transparent, msg)
        }
    }

    fun hideLoading() {
        (activity as? AuthBaseActivity)?.run {
            dismissWaitDialog()
        }
    }

    fun startAuthentication(sessionExpired: Boolean) {
        Intent(context, AuthenticationActivity::class.java).apply {
            // Clearing the task makes the authentication screen the only activity, so Back can't
            // return here.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            AuthenticationActivity.putModeExtras(this, sessionExpired, SIGN_IN)
            startActivity(this)
        }
    }

    /**
     * Caches views found with findViewById with internal HashMap. Cleared when the fragment's view is destroyed
     */
    private var views: HashMap<Int, View?>? = null
    open fun getCachedView(id: Int): View? {
        if (views == null) {
            views = HashMap()
        }
        // A null result is never kept as a hit, so a missing id is looked up again on each call.
        return views!![id] ?: this.view?.run {
            findViewById<View>(id).also {
                views!![id] = it
            }
        }
    }

    open fun clearViewCache() {
        views?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * A null response yields true, since null != 401.
         */
        @JvmStatic
        fun isNotUnauthorized(response: ApiResponse<*>?) = response?.httpCode != 401

        @JvmStatic
        fun createErrorCallback(layout: TextInputLayout, errorMessage: String): (Any, Boolean) -> Unit = { _, valid ->
            layout.error = errorMessage.takeIf {
                !valid
            }
        }

    }

}
