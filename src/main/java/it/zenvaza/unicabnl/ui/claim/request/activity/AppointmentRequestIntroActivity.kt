/*
 * Intro screen shown before an appointment request. It labels one field and starts
 * AppointmentRequestActivity when the button is pressed. The Facility it got in its own intent is
 * passed on under the same key.
 */
package it.zenvaza.unicabnl.ui.claim.request.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_appointment_request_intro.*
import unnamed.AuthBaseActivity
import unnamed.Facility

class AppointmentRequestIntroActivity : AuthBaseActivity() {

    companion object {

    }

    /**
     * The extra is read lazily, on the first access in the click handler, and then cached. It is
     * null if the extra is absent or not a Facility.
     */
    private val mFacility by lazy {
        intent.extras?.getSerializable("facility") as? Facility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // NOTE. Fragment host

        setContentView(R.layout.activity_appointment_request_intro)

        // NOTE. Toolbar

        setSupportActionBar(toolbar)
        enableHomeUp()

        // NOTE. Variabili locali

        val context = this

        // NOTE. View label

        claim_appointment_request_intro_label_1.findViewById<TextView>(R.id.view_field_label).text =
                getString(R.string.claim_appointment_request_intro_field_1)

        // NOTE. Start button

        claim_appointment_request_intro_start_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(context, AppointmentRequestActivity::class.java)
                // The facility is forwarded even when it is null.
                intent.putExtra("facility", mFacility)
                startActivity(intent)
                // Closing the intro after the launch means Back from the request screen skips it.
                finish()
            }
        })
    }
}
