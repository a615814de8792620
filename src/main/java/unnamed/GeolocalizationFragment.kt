/*
 * Shows one checkbox that mirrors the geolocalization privacy flag cached in the user session, and
 * keeps the save button disabled until the checkbox changes. Saving sends an account update
 * carrying only that flag on a background dispatcher, then handles the result on the main thread.
 * On HTTP 200 the cached flag takes the new value and the activity finishes; otherwise the
 * checkbox is reset from the cache and a network error toast is shown. saveJob holds the running
 * save so onDestroyView can cancel it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import it.zenvaza.unicabnl.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GeolocalizationFragment : BaseFragment() {

    private val TAG: String = GeolocalizationFragment::class.java.name
    private var saveJob : Job? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_geolocalization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button starts disabled because the checked-change listener is attached only after
        // isChecked is set below, so restoring the stored value does not enable it.
        requireView().findViewById<Button>(R.id.profileGeolocalizationSaveButton).isEnabled = false

        val checkboxView = requireView().findViewById<View>(R.id.profile_cardif_localization_agree)
        val checkbox = checkboxView.findViewById<CheckBox>(R.id.profile_form_checkbox_checkbox)
        // The flag is matched by id against the geolocalization_key string; a missing session,
        // flag list or matching flag leaves the box unchecked.
        val geolocalizationFlag = WsManager.userSession?.privacyFlags?.firstOrNull { f -> f.id == getString(R.string.geolocalization_key) }
        checkbox.isChecked = geolocalizationFlag?.value ?: false

        checkboxView.findViewById<TextView>(R.id.profile_form_checkbox_label).setOnClickListener {
            IntentLauncher.openUrl(checkboxView.context, getString(R.string.privacy_url))
        }
        checkboxView.findViewById<CheckBox>(R.id.profile_form_checkbox_checkbox).setOnCheckedChangeListener { _, _ ->
            requireView().findViewById<Button>(R.id.profileGeolocalizationSaveButton).isEnabled = true
        }

        requireView().findViewById<Button>(R.id.profileGeolocalizationSaveButton).setOnClickListener {
            val checked = requireView().findViewById<CheckBox>(R.id.profile_form_checkbox_checkbox).isChecked
            saveGeolocalization(checked)
        }
    }

    override fun onDestroyView() {
        saveJob?.cancel()
        super.onDestroyView()
    }

    private fun saveGeolocalization(checked: Boolean) {

        // The coroutine runs on Main so the loading overlay and view updates happen on the UI
        // thread, while the request itself is moved to Default by async.
        saveJob = GlobalScope.launch (Dispatchers.Main){

            showLoading()

            val task = async(Dispatchers.Default) {
                val flag = PrivacyFlags(
                        id = getString(R.string.geolocalization_key),
                        value = checked
                )

                val params = hashMapOf(
                        "privacyFlags" to arrayListOf(flag)
                )

                WsManager.execute(WsManager.UpdateAccountRequest(params))
            }

            val result = task.await()

            // A fixed 800 ms pause follows the response before the loading overlay is hidden.
            delay(800)

            hideLoading()

            onSaveResult(result, checked)

        }
    }

    private fun onSaveResult(result: ApiResponse<*>, checked: Boolean) {

        // Only HTTP 200 counts as success; a null code or any other code, such as 500, takes the
        // failure branch.
        if (result.httpCode != null && result.httpCode == 200) {

            val geolocalizationFlag = WsManager.userSession?.privacyFlags?.firstOrNull { f -> f.id == getString(R.string.geolocalization_key) }

            if(geolocalizationFlag != null){
                // The cached flag takes the saved value, so it matches the server.
                geolocalizationFlag.value = checked
            }

            activity?.finish()

        } else {

            // Restore the stored value after a failed save
            val checkbox = requireView().findViewById<CheckBox>(R.id.profile_form_checkbox_checkbox)
            val geolocalizationFlag = WsManager.userSession?.privacyFlags?.firstOrNull { f -> f.id == getString(R.string.geolocalization_key) }
            // The listener is attached by now, so if this reset changes the box state, the save
            // button becomes enabled again.
            checkbox.isChecked = geolocalizationFlag?.value ?: false

            DialogUtils.showToast(requireContext(), getString(R.string.error_network_network))
        }
    }
}
