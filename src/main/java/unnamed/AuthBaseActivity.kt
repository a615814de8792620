/*
 * Base activity for the authentication screens. It applies a theme passed in the launching intent,
 * hosts fragments in one container, and keeps a count for a blocking wait dialog. It can also
 * restart the task at the authentication screen. Callers pair showWaitDialog with
 * dismissWaitDialog: the dialog is built on the first show and removed by the dismiss that finds a
 * count of one, and onDestroy forces that removal. Once enableHomeUp is called, Up goes through
 * onBackPressed and gets the same last-entry handling as Back.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity

abstract class AuthBaseActivity : AppCompatActivity() {

    private val TAG = AuthBaseActivity::class.java.name

    private var themeResId: Int = 0
    private var homeUpEnabled = false

    private var waitDialog: Dialog? = null
    // Nested show/dismiss calls are counted; the dialog closes on the last dismiss.
    private var waitDialogDepth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is optional and -1 marks it as absent. A passed resource id is applied before
        // ThemeHelper is consulted.
        intent.getIntExtra("theme", -1).takeIf { it != -1 }?.also { setTheme(it) }
        if (!ThemeHelper.isThemeApplied(this)) {
            ThemeHelper.applyTheme(this)
        }
    }

    override fun setTheme(resid: Int) {
        super.setTheme(resid)
        // Every setTheme call, including the one made in onCreate, stores the latest resource id
        // here.
        themeResId = resid
    }

    fun enableHomeUp() {
        homeUpEnabled = true
        // The flag is kept as well as set on the action bar because onSupportNavigateUp checks it.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        if (homeUpEnabled) {
            onBackPressed()
            return true
        }
        return super.onSupportNavigateUp()
    }

    override fun onDestroy() {
        // This uses the same counted dismiss as other callers, from a depth of one, so the dialog
        // closes here however many shows are still outstanding.
        waitDialogDepth = 1
        dismissWaitDialog()
        super.onDestroy()
    }

    fun showFragment(fragment: Fragment) {
        // No back stack entry is added, so Back does not bring back the replaced fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    fun showFragmentWithBackStack(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment::class.java.name)
                .commit()
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        // With exactly one entry left, the activity finishes instead of popping it. With zero
        // entries, or two or more, the default handling runs.
        if (fragmentManager.backStackEntryCount == 1) {
            finish()
        } else
            super.onBackPressed()
    }

    fun showWaitDialog(transparent: Boolean, message: String?) {
        // The count rises on every call, even when the dialog already exists. A later show does
        // not change the first show's message or style.
        ++waitDialogDepth
        if (waitDialog == null) {
            val decor = window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
            waitDialog = Dialog(decor.context)
            waitDialog!!.run {
                setCancelable(false)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                val contentView = LayoutInflater.from(decor.context).inflate(R.layout.dialog_wait, decor, false) as LinearLayout
                message?.also {
                    contentView.findViewById<TextView>(R.id.dialog_wait_message).run {
                        setText(it)
                        visibility = View.VISIBLE
                    }
                }
                setContentView(contentView.apply { setOrientation(LinearLayout.HORIZONTAL) })
                // The transparent style hides the message even when one was given. It fills the
                // screen and replaces the dim with white at alpha 180 out of 255.
                if (transparent) {
                    contentView.findViewById<View>(R.id.dialog_wait_message).visibility = View.GONE
                    val backgroundDrawable = ColorDrawable(Color.WHITE)
                    backgroundDrawable.alpha = 180
                    window?.apply {
                        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        setBackgroundDrawable(backgroundDrawable)
                    }
                }
            }
            waitDialog?.show()
        }
    }

    fun dismissWaitDialog() {
        // Example: after two shows the depth is 2. The first dismiss only lowers it to 1, and the
        // second finds 1, closes the dialog and lowers it to 0. Further dismisses at 0 change
        // nothing.
        if (waitDialogDepth == 1) {
            if (waitDialog != null && waitDialog!!.isShowing) {
                waitDialog?.dismiss()
                waitDialog = null
            }
        }
        if (waitDialogDepth > 0) {
            --waitDialogDepth
        }
    }

    fun navigateToAuthentication(sessionExpired: Boolean) {
        Intent(this, AuthenticationActivity::class.java).apply {
            // Clearing the task and starting a new one leaves the authentication screen as the
            // only activity in the task.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            AuthenticationActivity.putModeExtras(this, sessionExpired, AuthenticationFragment.Companion.AuthenticationMode.SIGN_IN)
            startActivity(this)
        }
    }

    companion object {

        fun showDefaultWaitDialog(activity: AuthBaseActivity) {
            activity.showWaitDialog(true, null)
        }

        fun createErrorSetter(layout: TextInputLayout, error: String): (Any, Boolean) -> Unit {
            // The returned callback ignores its first argument. When valid is true it clears the
            // layout's error; when false it shows the given text.
            return { _, valid: Boolean ->
                layout.run {
                    setError(if (valid) null else error)
                }
            }
        }

        fun isNotUnauthorized(response: ApiResponse<*>?): Boolean {
            // Only an explicit 401 gives false. A null response or a missing HTTP code counts as
            // authorized: 200 gives true, 401 gives false, and null gives true.
            return response?.httpCode?.let { httpCode -> httpCode != 401 } ?: true
        }
    }
}
