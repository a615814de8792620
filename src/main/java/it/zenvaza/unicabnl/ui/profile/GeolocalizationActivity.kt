/*
 * Sets up a screen with a toolbar as its action bar and an up control, then shows a
 * GeolocalizationFragment through the base class.
 */
package it.zenvaza.unicabnl.ui.profile

import android.os.Bundle
import unnamed.AuthBaseActivity
import unnamed.GeolocalizationFragment
import it.zenvaza.unicabnl.R

class GeolocalizationActivity : AuthBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_geolocalization)

        setSupportActionBar(findViewById(R.id.toolbar))
        enableHomeUp()

        showFragment(GeolocalizationFragment())
    }
}
