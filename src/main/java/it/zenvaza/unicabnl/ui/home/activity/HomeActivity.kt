package it.zenvaza.unicabnl.ui.home.activity

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.view.View
import it.zenvaza.unicabnl.R
import unnamed.AuthBaseActivity
import unnamed.ClaimListFragment
import unnamed.ClaimListFragment.Companion.ClaimListType
import unnamed.DigitalCardFragment
import unnamed.HomeActionsSheet
import unnamed.HomeFragment
import unnamed.ProfileFragment

/**
 * Home screen: the bottom navigation switches between home cards, the two claim lists, the
 * digital card and the profile; the action button opens the actions sheet.
 */
class HomeActivity : AuthBaseActivity(), HomeFragment.Callback {

    // Set by HomeFragment through updateTipVisibility; the sheet's portal actions follow it.
    private var portalEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<BottomNavigationView>(R.id.home_navigation).setOnNavigationItemSelectedListener { item ->
            title = item.title
            showFragment(when (item.itemId) {
                R.id.home_navigation_refunds -> ClaimListFragment.newInstance(ClaimListType.REFUNDS)
                R.id.home_navigation_appointments -> ClaimListFragment.newInstance(ClaimListType.APPOINTMENTS)
                R.id.home_navigation_digital_card -> DigitalCardFragment()
                R.id.home_navigation_profile -> ProfileFragment()
                else -> HomeFragment()
            })
            true
        }

        findViewById<View>(R.id.home_actions_button).setOnClickListener {
            HomeActionsSheet().apply {
                arguments = Bundle().apply { putBoolean(enabledArgKey, portalEnabled) }
            }.show(supportFragmentManager, HomeActionsSheet::class.java.name)
        }

        if (savedInstanceState == null) {
            showFragment(HomeFragment())
        }
    }

    override fun updateTipVisibility(mode: Int, show: Boolean) {
        portalEnabled = show
    }

    /**
     * With nothing on the home screen there is nothing to act on: the actions button goes.
     */
    fun hideBottomSheet() {
        findViewById<View>(R.id.home_actions_button).visibility = View.GONE
    }
}
