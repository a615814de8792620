/*
 * Intro screen shown before a refund request. It sets the text of three labels and opens
 * RefundRequestActivity from the start button. Unlike the appointment intro, it reads nothing from
 * its intent and passes nothing on.
 */
package it.zenvaza.unicabnl.ui.claim.request.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_refund_request_intro.*
import unnamed.AuthBaseActivity

class RefundRequestIntroActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // NOTE. Fragment host

        setContentView(R.layout.activity_refund_request_intro)

        // NOTE. Toolbar

        setSupportActionBar(toolbar)
        enableHomeUp()

        // NOTE. Variabili locali

        val context = this

        // NOTE. View label

        claim_refund_request_intro_label_1.findViewById<TextView>(R.id.view_field_label).text =
                getString(R.string.claim_refund_request_intro_field_1)

        // Each label is an included layout, so the TextView is looked up through its own
        // view_field_label id.
        claim_refund_request_intro_label_2.findViewById<TextView>(R.id.view_field_label).text =
                getString(R.string.claim_refund_request_intro_field_2)

        claim_refund_request_intro_label_3.findViewById<TextView>(R.id.view_field_label).text =
                getString(R.string.claim_refund_request_intro_field_3)

        // NOTE. Start button

        claim_refund_request_intro_start_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The intent carries no extras, so RefundRequestActivity starts with no data from
                // this screen.
                val intent = Intent(context, RefundRequestActivity::class.java)
                startActivity(intent)
                // Finishing here drops the intro from the back stack, so Back from the request
                // screen does not show it again.
                finish()
            }
        })
    }
}
