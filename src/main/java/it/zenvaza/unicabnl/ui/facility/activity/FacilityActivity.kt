/*
 * Hosts the facility map fragment and, once that fragment reports a chosen facility, returns it to
 * the caller as an OK result under the "facility" extra and closes.
 */
package it.zenvaza.unicabnl.ui.facility.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_facility.*
import unnamed.AuthBaseActivity
import unnamed.Facility
import unnamed.FacilityMapFragment

class FacilityActivity : AuthBaseActivity(), FacilityMapFragment.FacilitySelectionListener {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facility)

        setSupportActionBar(toolbar)
        enableHomeUp()

        // Selection mode is on only when the launching intent's action is exactly "getFacility";
        // any other action, or none, turns it off.
        val facilitySelectionMode = intent.action == "getFacility"
        showFragment(FacilityMapFragment.newInstance(facilitySelectionMode))
    }

    override fun onFacilitySelected(facility: Facility) {
        val data = Intent().putExtra("facility", facility)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
