/*
 * Hosts ChangePasswordFragment and forwards the email and password extras from the launching
 * Intent to it as fragment arguments.
 */
package it.zenvaza.unicabnl.ui.authentication.activity

import android.os.Bundle
import it.zenvaza.unicabnl.R
import unnamed.AuthBaseActivity
import unnamed.ChangePasswordFragment

class ChangePasswordActivity : AuthBaseActivity() {

    /**
     * Lazy, so the Intent is read on first access in onCreate; each value is null when its extra
     * is absent.
     */
    private val mEmail by lazy { intent.getStringExtra("email") }
    private val mPassword by lazy { intent.getStringExtra("password") }

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setSupportActionBar(findViewById(R.id.toolbar))
        enableHomeUp()
        val fragment = ChangePasswordFragment()
        val bundle = Bundle()
        bundle.putSerializable("email", mEmail)
        bundle.putSerializable("password", mPassword)
        fragment.arguments = bundle
        showFragment(fragment)
    }
}
