/*
 * Runs password recovery as two fragment steps on the back stack. The first fragment reports the
 * submitted email and secret question through the listener, and the activity then pushes the
 * second step with those values as arguments.
 */
package it.zenvaza.unicabnl.ui.authentication.activity

import android.os.Bundle
import it.zenvaza.unicabnl.R
import unnamed.AuthBaseActivity
import unnamed.BaseFragment
import unnamed.RecoverPasswordFragment
import unnamed.RecoverPasswordFragment.RecoverPasswordListener
import unnamed.RecoverPasswordStep2Fragment

class RecoverPasswordActivity : AuthBaseActivity(), RecoverPasswordListener {
    /**
     * Called back by RecoverPasswordFragment once the email step succeeds; adding step two with a
     * back stack entry lets Back return to the email form.
     */
    override fun onEmailSubmitted(fragment: BaseFragment, email: String, secretQuestion: String) {
        val step2Fragment = RecoverPasswordStep2Fragment()
        val bundle = Bundle()
        bundle.putSerializable("email", email)
        bundle.putSerializable("secretQuestion", secretQuestion)
        step2Fragment.arguments = bundle
        showFragmentWithBackStack(step2Fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)
        setSupportActionBar(findViewById(R.id.toolbar))
        enableHomeUp()
        showFragmentWithBackStack(RecoverPasswordFragment())
    }
}
