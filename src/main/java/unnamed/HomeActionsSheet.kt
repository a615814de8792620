/*
 * Shows a bottom sheet of home-screen shortcuts, each of which closes the sheet and then starts
 * another activity. onCreateView inflates the layout and clears the dialog window's background,
 * and onViewCreated wires the buttons. A boolean argument stored under enabledArgKey decides
 * whether the two web-based shortcuts work. When it is true, they open InnovativeServicesActivity
 * with a url extra and the current session key. When it is not true, those two buttons stay
 * inactive and are restyled with grey icons and text.
 */
package unnamed

import android.support.v4.content.ContextCompat
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.claim.request.activity.AppointmentRequestIntroActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.RefundRequestIntroActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilityActivity
import it.zenvaza.unicabnl.ui.innovativeservices.InnovativeServicesActivity

class HomeActionsSheet : BottomSheetDialogFragment() {
    companion object {}

    /**
     * Read from the fragment arguments. If the key is absent, the boolean reads as false, so the
     * web shortcuts are disabled unless the caller explicitly passes true.
     */
    val enabledArgKey = "is_enabled"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.bottom_sheet_home_actions, null)
        // Makes the window behind the sheet transparent, so the only background drawn is the one
        // the inflated layout supplies.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.home_bottom_sheet_appointment_button).setOnClickListener {
            // The sheet is dismissed before the new activity starts, so it is not still showing
            // when the user comes back.
            dismiss()
            val intent = Intent(activity, AppointmentRequestIntroActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.home_bottom_sheet_refund_button).setOnClickListener {
            dismiss()
            val intent = Intent(activity, RefundRequestIntroActivity::class.java)
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.home_bottom_sheet_agreed_framework_button).setOnClickListener {
            dismiss()
            startActivity(Intent(activity, FacilityActivity::class.java))
        }

        // When the fragment has no arguments bundle, the safe call yields null, and null is not
        // equal to true, so that case takes the disabled branch as well.
        if (arguments?.getBoolean(enabledArgKey) == true) {
            view.findViewById<TextView>(R.id.home_bottom_sheet_medical_consult_button).setOnClickListener {
                dismiss()
                val intent =
                    Intent(activity, InnovativeServicesActivity::class.java)
                intent.putExtra("url", "https://app.portal.example#/televisit")
                // With no user session, the session key extra is put as null.
                intent.putExtra("sessionkey", WsManager.userSession?.sessionKey)
                startActivity(intent)
            }
            view.findViewById<TextView>(R.id.home_bottom_sheet_show_health_card_button).setOnClickListener {
                dismiss()
                val intent =
                    Intent(activity, InnovativeServicesActivity::class.java)
                intent.putExtra("url", "https://app.portal.example")
                intent.putExtra("sessionkey", WsManager.userSession?.sessionKey)
                startActivity(intent)
            }
        } else {
            // No click listener is attached in this branch. Setting isEnabled to false does not
            // swap the drawable or colour, so the icon and text colour are changed by hand below.
            view.findViewById<TextView>(R.id.home_bottom_sheet_medical_consult_button).apply {
                isEnabled = false
            }
            view.findViewById<TextView>(R.id.home_bottom_sheet_show_health_card_button).apply {
                isEnabled = false
            }
            view.findViewById<TextView>(R.id.home_bottom_sheet_medical_consult_button).apply {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visit_24_disabled, 0, 0, 0)
            }
            view.findViewById<TextView>(R.id.home_bottom_sheet_show_health_card_button).apply {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dmr_24_disabled, 0, 0, 0)
            }

            // While the fragment has no context, this block is skipped. The buttons are still
            // disabled and get grey icons, but their text colour is left as it was.
            context?.let {
                val color = ContextCompat.getColor(it, R.color.greyViewPager)

                view.findViewById<TextView>(R.id.home_bottom_sheet_medical_consult_button).apply {
                    setTextColor(color)
                }
                view.findViewById<TextView>(R.id.home_bottom_sheet_show_health_card_button).apply {
                    setTextColor(color)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
