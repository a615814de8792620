/*
 * Sets its toolbar as the action bar and passes a new PolicyFragment to showFragment; no intent
 * extras are read, so the fragment gets no arguments here.
 */
package it.zenvaza.unicabnl.ui.policy.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import it.zenvaza.unicabnl.R
import unnamed.AuthBaseActivity
import unnamed.PolicyFragment

class PolicyDetailActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy_detail)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        enableHomeUp()

        val fragment = PolicyFragment()
        showFragment(fragment)
    }
}
