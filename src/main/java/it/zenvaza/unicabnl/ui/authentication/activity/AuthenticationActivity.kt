/*
 * Hosts AuthenticationFragment and passes on the mode it received in the launching Intent. When
 * the Intent carries the session-expired marker, it also shows a dialog on creation.
 */
package it.zenvaza.unicabnl.ui.authentication.activity

import android.content.Intent
import android.os.Bundle
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_authentication.*
import unnamed.AuthBaseActivity
import unnamed.AuthenticationFragment
import unnamed.AuthenticationFragment.Companion.AuthenticationMode
import unnamed.DialogUtils

class AuthenticationActivity : AuthBaseActivity() {

    companion object {
        fun putModeExtras(intent: Intent, sessionExpired: Boolean, mode: AuthenticationMode) {
            // Only the presence of this key matters, because onCreate checks the string for
            // non-null and never reads its value.
            if (sessionExpired)
                intent.putExtra("sessionExpiredDialog", "")
            intent.putExtra("mode", mode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        setSupportActionBar(toolbar)

        enableHomeUp()
        // The safe cast gives null when the extra is missing or has another type, and that null is
        // forwarded to the fragment as its mode.
        val mode = intent.extras?.getSerializable("mode") as? AuthenticationMode

        val fragment = AuthenticationFragment()
        val bundle = Bundle()
        bundle.putSerializable("mode", mode)
        fragment.arguments = bundle
        showFragment(fragment)

        if (getIntent().extras?.getString("sessionExpiredDialog") != null) {
            DialogUtils.showDialog(this, getString(R.string.error_dialog_session_expired_title), getString(R.string.error_dialog_session_expired_message), {})
        }
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so the closing animation slides the screen down instead of
        // using the default transition.
        this.overridePendingTransition(0, R.anim.slide_out_down)
    }
}
