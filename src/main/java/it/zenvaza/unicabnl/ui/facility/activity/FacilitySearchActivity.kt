/*
 * Hosts the facility search fragment and turns its city-selection callback into this activity's
 * result. The chosen province and city go back to the caller as "province" and "city" extras with
 * RESULT_OK, and the screen then finishes.
 */
package it.zenvaza.unicabnl.ui.facility.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import it.zenvaza.unicabnl.R
import kotlinx.android.synthetic.main.activity_facility_search.*
import unnamed.AuthBaseActivity
import unnamed.City
import unnamed.FacilitySearchFragment
import unnamed.Province

class FacilitySearchActivity : AuthBaseActivity(), FacilitySearchFragment.FacilitySearchListener {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facility_search)

        setSupportActionBar(toolbar)
        enableHomeUp()

        showFragment(FacilitySearchFragment())
    }

    override fun onCitySelected(fragment: FacilitySearchFragment, province: Province, city: City) {
        // Both extras always travel together, so the caller can read the city with its province.
        val data = Intent()
        data.putExtra("province", province)
        data.putExtra("city", city)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
