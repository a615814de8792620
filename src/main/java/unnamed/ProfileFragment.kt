/*
 * Profile screen. Once the view exists, it fills name, surname and email rows from the current
 * WsManager session. It also wires a row that opens geolocalization settings, a logout row and the
 * app version label. Every initializer uses requireView, so they can only run from onViewCreated
 * onward. Logout runs in a main-thread coroutine that shows a loader, waits for the logout request
 * on a background dispatcher, then starts authentication. Its Job is kept so onDestroyView can
 * cancel it.
 */
package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.profile.GeolocalizationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProfileFragment : BaseFragment() {

    private val TAG = ProfileFragment::class.java.name
    /**
     * Each tap on logout launches a new coroutine and overwrites this field, so only the most
     * recent one is cancelled on destroy.
     */
    private var logoutJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeName()
        initializeSurname()
        initializeEmail()
        initializeGeolocalizationSettings()
        initializeLogout()
        initializeAppVersion()
    }

    override fun onDestroyView() {
        // GlobalScope is not tied to the fragment's lifecycle. This cancel is what stops a pending
        // logout from resuming into hideLoading and startAuthentication after the view is gone.
        logoutJob?.cancel(null)
        super.onDestroyView()
    }

    private fun initializeName() {
        // Each row is a separate field layout sharing the view_field_label/view_field_value ids,
        // so the lookups are made inside the row rather than across the whole fragment.
        val profileCardifNameField = requireView().findViewById<View>(R.id.profile_cardif_name_field)
        val fieldLabel = profileCardifNameField.findViewById<TextView>(R.id.view_field_label)
        fieldLabel.text = getString(R.string.profile_cardif_name)
        val fieldValue = profileCardifNameField.findViewById<TextView>(R.id.view_field_value)
        // With no session or no account data, the value is null.
        fieldValue.text = WsManager.userSession?.accountData?.name
    }

    private fun initializeSurname() {
        val profileCardifSurnameField = requireView().findViewById<View>(R.id.profile_cardif_surname_field)
        val fieldLabel = profileCardifSurnameField.findViewById<TextView>(R.id.view_field_label)
        fieldLabel.text = getString(R.string.profile_cardif_surname)
        val fieldValue = profileCardifSurnameField.findViewById<TextView>(R.id.view_field_value)
        fieldValue.text = WsManager.userSession?.accountData?.surname
    }

    private fun initializeEmail() {
        val profileCardifEmailField = requireView().findViewById<View>(R.id.profile_cardif_email_field)
        val fieldLabel = profileCardifEmailField.findViewById<TextView>(R.id.view_field_label)
        fieldLabel.text = getString(R.string.profile_cardif_email)
        val fieldValue = profileCardifEmailField.findViewById<TextView>(R.id.view_field_value)
        fieldValue.text = WsManager.userSession?.accountData?.email
    }

    private fun initializeGeolocalizationSettings() {
        val field = requireView().findViewById<View>(R.id.profile_cardif_geolocalization_settings_field)
        val fieldLabel = field.findViewById<TextView>(R.id.view_field_label)
        fieldLabel.text = getString(R.string.profile_cardif_geolocalization_settings)
        field.setOnClickListener {
            startActivity(Intent(requireContext(), GeolocalizationActivity::class.java))
        }
    }

    private fun initializeLogout() {
        val field = requireView().findViewById<View>(R.id.profile_cardif_logout_field)
        val fieldLabel = field.findViewById<TextView>(R.id.view_field_label)
        fieldLabel.text = getString(R.string.profile_cardif_logout)
        fieldLabel.setTextColor(Color.RED)
        val fieldValue = field.findViewById<TextView>(R.id.view_field_value)
        // The logout row shows only its label, so the value text is cleared.
        fieldValue.text = ""

        field.background = field.resources.getDrawable(R.drawable.item_top_down_line_background_ripple,
                field.context.theme)
        field.setOnClickListener {
            // Launching on Main lets showLoading and hideLoading touch views on the UI thread. The
            // request itself runs on Dispatchers.Default through async.
            logoutJob = GlobalScope.launch(Dispatchers.Main) {
                showLoading()
                val logoutRequest = async(Dispatchers.Default) { WsManager.execute(WsManager.LogoutRequest()) }
                // await suspends without blocking the main thread. If the request throws, the
                // exception is rethrown here and the lines after it do not run.
                logoutRequest.await()
                hideLoading()
                startAuthentication(false)
            }
        }
    }

    private fun initializeAppVersion() {
        val tvAppVersion = requireView().findViewById<TextView>(R.id.app_version_label)
        tvAppVersion.text = buildVersionText()
    }

    private fun buildVersionText(): String {
        return try {
            // With versionName "1.2" and versionCode 5 the label reads "v1.2 (5)". Without a
            // context, pInfo is null and the template prints "vnull (null)".
            val pInfo = context?.packageManager?.getPackageInfo(context?.packageName, 0)
            "v${pInfo?.versionName} (${pInfo?.versionCode})"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }
}
