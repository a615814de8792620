/*
 * Shows one claim in detail. The Claim arrives serialized in the launching intent, sets the
 * toolbar title and subtitle, and is passed to ClaimDetailFragment, which fills the screen.
 * Callers store it with putClaimExtra, whose key onCreate reads back.
 */
package it.zenvaza.unicabnl.ui.claim

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_claim_detail.*
import unnamed.AuthBaseActivity
import unnamed.Claim
import unnamed.ClaimDetailFragment

class ClaimDetailActivity : AuthBaseActivity() {

    companion object {
        /**
         * If no claim is stored, onCreate gets null, sets no title or subtitle and passes null to
         * the fragment.
         */
        fun putClaimExtra(intent: Intent, claim: Claim) {
            intent.putExtra("claim", claim)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // NOTE. Fragment host

        setContentView(R.layout.activity_claim_detail)

        // With as?, a missing extra or one of another type gives null instead of throwing.
        val claim: Claim? = intent.extras?.getSerializable("claim") as? Claim

        // NOTE. Toolbar

        setSupportActionBar(toolbar)

        claim?.let {
            // Only WITHOUT_REFUND uses the appointment title; every other state uses the refund
            // title.
            if (it.claimState == Claim.Companion.ClaimState.WITHOUT_REFUND) {
                supportActionBar?.title = getString(R.string.claim_detail_appointment_title)
            } else {
                supportActionBar?.title = getString(R.string.claim_detail_refund_title)
            }
            supportActionBar?.subtitle = getString(R.string.claim_detail_appointment_subtitle, it.claimCode)
        }

        enableHomeUp()

        // NOTE. Fragment

        val fragment: Fragment = ClaimDetailFragment.newInstance(claim)

        showFragment(fragment)
    }

    override fun finish() {
        // With 0, the screen underneath gets no enter animation, and the closing screen slides
        // down.
        super.finish()

        // NOTE. Effetto "dismiss" in verticale

        overridePendingTransition(0, R.anim.slide_out_down)
    }
}
