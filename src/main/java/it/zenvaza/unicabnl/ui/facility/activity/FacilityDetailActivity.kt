/*
 * Shows one facility passed in as a serializable "facility" extra: its name and city in the
 * toolbar, its address and services list, a map marker at its coordinates, and an info dialog for
 * calling or opening its website. The hosted MapView needs every activity lifecycle call forwarded
 * to it, so each override below passes its call on, and onMapReady fills the map once it loads.
 * The companion helpers are shared by the info button and by InfoDialogListener, which maps a
 * dialog row back to the matching action.
 */
package it.zenvaza.unicabnl.ui.facility.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.claim.request.activity.AppointmentRequestIntroActivity
import kotlinx.android.synthetic.main.activity_facility_detail.*
import unnamed.AuthBaseActivity
import unnamed.Facility
import unnamed.IntentLauncher

class FacilityDetailActivity : AuthBaseActivity(), OnMapReadyCallback {

    companion object {

        /**
         * Returns the same intent, so callers can chain it into a startActivity call.
         */
        fun putFacilityExtra(intent: Intent, facility: Facility?) : Intent {
            intent.putExtra("facility", facility)
            return intent
        }

        /**
         * Rows are built in a fixed order, telephone first and then the website label, and each is
         * dropped when it has no value. So the index of a row shifts, and InfoDialogListener must
         * undo that shift.
         */
        fun showInfoDialog(activity: FacilityDetailActivity, facility: Facility) {

            AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.facility_detail_info_alert_title))
                    .setItems(
                            listOfNotNull(
                                    if (facility.telephone.let { it != "" }) facility.telephone else null,
                                    if (facility.webSite.let { it != null && it != "" }) activity.getString(R.string.facility_detail_info_action_website) else null
                            ).toTypedArray(),
                            InfoDialogListener(activity, facility)
                    )
                    .show()
        }

        fun callTelephone(activity: FacilityDetailActivity, facility: Facility) {
            // A null telephone becomes an empty number rather than an exception.
            val uri = Uri.fromParts("tel", facility.telephone ?: "", null)
            IntentLauncher.dial(activity, uri)
        }

        fun openWebsite(activity: FacilityDetailActivity, facility: Facility) {
            val webSite = facility.webSite ?: ""
            val url = when {
                webSite.startsWith("http") -> webSite
                else -> "http://$webSite"
            }
            IntentLauncher.openUrl(activity, url)
        }
    }

    private var facility: Facility? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facility_detail)

        // A missing or wrong-typed extra leaves facility null; every later use goes through a
        // null-safe call, so the screen still opens, just empty.
        facility = (intent?.extras?.getSerializable("facility") as? Facility)

        setSupportActionBar(toolbar)
        supportActionBar?.title = facility?.name
        supportActionBar?.subtitle = facility?.city

        enableHomeUp()

        // The lateinit field is set here, before any of the forwarding lifecycle methods read it.
        // The saved state must reach the MapView's own onCreate.
        mMapView = facility_detail_map
        mMapView.onCreate(savedInstanceState)
        mMapView.getMapAsync(this)

        facility_detail_request_appointment.setOnClickListener {
            val intent = Intent(this, AppointmentRequestIntroActivity::class.java).putExtra("facility", facility)
            startActivity(intent)
        }

        // The dialog only opens when a facility was loaded.
        facility_detail_info.setOnClickListener { facility?.also { showInfoDialog(this, it) } }

        // Fill main information.
        facility?.run {
            facility_detail_facility_name.text = name
            facility_detail_facility_address.text = address
            // A comma-separated value such as "Lab,X-ray" adds one services header followed by the
            // rows "Lab" and "X-ray". Parts are not trimmed, and an empty string still yields one
            // empty row. A null value adds nothing.
            facilityTypes?.split(",")
                    ?.let { types ->

                        LayoutInflater.from(this@FacilityDetailActivity).apply {
                            val header = inflate(R.layout.view_field_header, facility_detail_main_container, false).apply {
                                findViewById<TextView>(R.id.view_field_label).text = getString(R.string.facility_detail_services)
                            }
                            facility_detail_main_container.addView(header)

                            types.forEach { type ->
                                val item = inflate(R.layout.view_field_label_value, facility_detail_main_container, false)
                                item.findViewById<TextView>(R.id.view_field_label).text = type

                                facility_detail_main_container.addView(item)
                            }
                        }
                    }
        }
    }

    override fun onStart() {
        super.onStart()
        mMapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        // Teardown calls reach the MapView before the superclass, the reverse of the start-up
        // calls above.
        mMapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mMapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        mMapView.onDestroy()
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // The map is asserted non-null, so a null map throws here instead of being skipped.
        googleMap!!

        facility?.let { facility ->
            val latitude = facility.lat?.toDoubleOrNull()
            val longitude = facility.lng?.toDoubleOrNull()

            // The marker is only shown when both coordinates are valid numbers.
            if (latitude != null && longitude != null) {
                val facilityPosition = LatLng(latitude, longitude)

                googleMap.addMarker(
                        MarkerOptions()
                                .position(facilityPosition)
                                .icon(BitmapDescriptorFactory.defaultMarker())
                )
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(facilityPosition, 15f)
                )
            }
        }
    }

    internal class InfoDialogListener(private val activity: FacilityDetailActivity, private val facility: Facility) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // The telephone item is only listed when a number is present.
            val hasTelephone = facility.telephone.let { it != null && it != "" }
            // Shifting the index by one when the telephone row is absent makes 0 always mean
            // telephone and 1 always mean website. For example, with only a website listed, which
            // = 0 becomes 1 and opens the site.
            when (if (hasTelephone) which else which + 1) {
                0 -> callTelephone(activity, facility)
                1 -> openWebsite(activity, facility)
            }
        }
    }

    lateinit var mMapView: MapView
}
