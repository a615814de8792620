/*
 * Shows one benefit: reads the benefit and an optional module title from the intent, puts the
 * benefit name and title into the toolbar, and passes the benefit to a BenefitDetailFragment
 * through its arguments bundle.
 */
package it.zenvaza.unicabnl.ui.policy.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import it.zenvaza.unicabnl.R
import unnamed.AuthBaseActivity
import unnamed.BenefitDetailFragment
import unnamed.ProductResponse

class PolicyBenefitActivity : AuthBaseActivity() {

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_policy_benefit)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        enableHomeUp()

        // Both as? casts give null for a missing extra or a wrong type; without a benefit only the
        // toolbar is set up and no fragment is shown.
        var benefit = intent?.extras?.getSerializable("benefit") as? ProductResponse.Module.Benefit
        var moduleTitle = intent?.extras?.getSerializable("moduleTitle") as? String
        if (moduleTitle != null) {
            supportActionBar?.subtitle = moduleTitle
        }

        if (benefit != null) {
            supportActionBar?.title = benefit?.name

            val fragment = BenefitDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("benefit", benefit)
            fragment.arguments = bundle
            showFragment(fragment)
        }
    }
}
