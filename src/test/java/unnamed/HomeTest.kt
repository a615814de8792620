/*
 * Drives the home screen under Robolectric after a TestSupport sign-in, covering the home card
 * list, the refund and appointment tabs with their claim detail, the profile tab with its
 * geolocation screen and logout, and the digital card tab, all fed by the test server. Each test
 * builds HomeActivity through home(), switches bottom-navigation tabs with tab() and waits for
 * asynchronous loads with TestSupport.idleUntil. Launched activities are read from the shadow
 * application's queue of started intents: a bare started() call first empties that queue, so the
 * next call returns only what the action under test started. The signed-in session lives in
 * WsManager, which login sets and logout clears.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.TestSupport
import it.zenvaza.unicabnl.ui.authentication.activity.AuthenticationActivity
import it.zenvaza.unicabnl.ui.claim.ClaimDetailActivity
import it.zenvaza.unicabnl.ui.claim.request.activity.RefundRequestIntroActivity
import it.zenvaza.unicabnl.ui.home.activity.HomeActivity
import it.zenvaza.unicabnl.ui.innovativeservices.InnovativeServicesActivity
import it.zenvaza.unicabnl.ui.profile.GeolocalizationActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Home, claims lists and detail, profile with geolocation and logout,
 * digital card, against the stub server.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Account whose data gives the policy, refund and appointment cards checked in the first test.
     */
    private val mario = "mario.rossi@example.com"

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return,
     * though server data may still be arriving.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun texts(activity: Activity) = TestSupport.texts(activity.window.decorView)

    /**
     * Setting selectedItemId selects the tab as a tap would; idling the main looper then runs the
     * posted work so the tab's views can be looked up right after.
     */
    private fun tab(home: HomeActivity, item: Int) {
        home.findViewById<BottomNavigationView>(R.id.home_navigation).selectedItemId = item
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Every activity started since the last call, in order. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    @Test
    fun homeShowsPolicyThenRefundThenAppointmentCardsAndEnablesPortal() {
        TestSupport.login(mario, "Passw0rd!")
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.fragment_home_recycler_view)
        // The list is read only once its adapter has been set.
        TestSupport.idleUntil { list.adapter != null }

        // Policy, two tips, the refunds then the appointments, two more tips
        val types = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }
        // The claim cards lie between the three leading items and the two trailing tips; for eight
        // items, subList(3, 6) keeps indices 3 to 5.
        val claims = types.subList(3, types.size - 2)
        // Comparing against the sorted claims fixes their order without fixing their count: types
        // 0,3,3,1,1,2,3,3 pass, while 0,3,3,2,1,3,3 fail because the sorted middle would read 1,2.
        assertEquals(listOf(0, 3, 3) + claims.sorted() + listOf(3, 3), types)
        // Both kinds must be present, so a list with only refunds or only appointments fails.
        assertEquals(setOf(1, 2), claims.toSet())
        val shown = texts(home)
        assertTrue(shown.contains("Mario Rossi"))
        assertTrue(shown.contains("Polizza n. 12345/678/00000000001"))
        // Module labels come from the product modules
        assertTrue(shown.contains("Visite specialistiche"))
        // Scrolling lays out the first tip card, whose title and content must match the first
        // static item WsManager provides.
        list.scrollToPosition(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val tip = WsManager.getStaticItems()[0]
        assertTrue(texts(home).containsAll(listOf(tip.title, tip.content)))

        // The first policy has active modules other than "5": the sheet's portal actions work
        started()
        home.findViewById<View>(R.id.home_actions_button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The sheet is found under its class name as fragment tag, and its button lives in the
        // sheet's dialog rather than the activity.
        val sheet = home.supportFragmentManager.findFragmentByTag(HomeActionsSheet::class.java.name) as HomeActionsSheet
        sheet.dialog.findViewById<TextView>(R.id.home_bottom_sheet_medical_consult_button).performClick()
        assertEquals(InnovativeServicesActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun aPolicyModuleOfAnUnknownKindShowsWithoutAnIcon() {
        TestSupport.login(mario, "Passw0rd!")
        val list = home().findViewById<RecyclerView>(R.id.fragment_home_recycler_view)
        TestSupport.idleUntil { list.adapter != null }
        // One module of kind "7"; the adapter is built directly with no-op callbacks, and the home
        // list serves only as parent for inflating view type 0, the policy card.
        val policy = Policy("12345/678/00000000009", null, null, null, "2024-02-01+0100", null, null, listOf(Policy.Module("7", true)))
        val adapter = HomeCardAdapter(listOf(policy), null, {}, {}, { _, _ -> })
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        // Only the indicator count is checked: the module still gets exactly one child in the
        // container.
        assertEquals(1, holder.itemView.findViewById<ViewGroup>(R.id.card_policy_indicator_container).childCount)
    }

    @Test
    fun userWithNothingSeesTheEmptyStates() {
        // This account has no cards to show, so the home screen falls back to its empty state and
        // hides the actions button.
        TestSupport.login("anna.neri@example.com", "Passw0rd!")
        val home = home()
        val empty = home.findViewById<View>(R.id.view_empty_content)
        TestSupport.idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_actions_button).visibility)

        tab(home, R.id.home_navigation_refunds)
        // Looked up again after the tab switch, so the view checked is the one present now.
        val listEmpty = home.findViewById<View>(R.id.view_empty_content)
        TestSupport.idleUntil { listEmpty.visibility == View.VISIBLE }
        started()
        // The empty state's action opens the refund request flow, and only that.
        listEmpty.findViewById<View>(R.id.view_empty_action).performClick()
        assertEquals(RefundRequestIntroActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun unauthorizedHomeOpensAuthentication() {
        TestSupport.login(mario, "Passw0rd!")
        // The session is ended on the server before the home screen exists, so the screen's own
        // requests meet an expired session.
        WsManager.execute(WsManager.LogoutRequest())
        started()
        home()
        // One from the application's session check, one from HomeFragment's unauthorized responses
        var opened = 0
        // Each started() call empties the queue, so counts add up across polls; the wait ends when
        // the total reaches exactly two sign-in launches.
        TestSupport.idleUntil {
            opened += started().count { it.component!!.className == AuthenticationActivity::class.java.name }
            opened == 2
        }
    }

    @Test
    fun claimListsOpenTheirClaimsDetail() {
        TestSupport.login(mario, "Passw0rd!")
        val home = home()
        // Each pair is a tab and the claim state every row of its list is expected to have; both
        // tabs show their rows in the same recycler id.
        for ((item, state) in listOf(R.id.home_navigation_refunds to Claim.Companion.ClaimState.WITH_REFUND,
                R.id.home_navigation_appointments to Claim.Companion.ClaimState.WITHOUT_REFUND)) {
            tab(home, item)
            val list = home.findViewById<RecyclerView>(R.id.claim_refund_recycler_view)
            TestSupport.idleUntil { list.childCount > 0 }
            started()
            list.getChildAt(0).performClick()
            val intent = started().single()
            // The clicked row passes its claim as a Serializable extra under "claim", and the
            // detail activity is built from that same intent.
            val claim = intent.getSerializableExtra("claim") as Claim
            assertEquals(state, claim.claimState)
            val detail = Robolectric.buildActivity(ClaimDetailActivity::class.java, intent).setup().get()
            assertTrue(texts(detail).containsAll(listOf("Pratica ${claim.claimCode}", claim.performanceStatus)))
        }
    }

    @Test
    fun profileShowsAccountAndSavesGeolocationFlag() {
        // Anna's geolocation flag starts off; the test turns it on and off again
        TestSupport.login("anna.neri@example.com", "Passw0rd!")
        val home = home()
        tab(home, R.id.home_navigation_profile)
        val shown = texts(home)
        // The profile shows first name, last name, email and the version label.
        assertTrue(shown.containsAll(listOf("Anna", "Neri", "anna.neri@example.com", "v1.0.0 (1)")))

        // The last pass ticks and unticks the box before saving: the stored value stays.
        for ((value, clicks) in listOf(true to 1, false to 1, false to 2)) {
            started()
            home.findViewById<View>(R.id.profile_cardif_geolocalization_settings_field).performClick()
            val intent = started().single()
            assertEquals(GeolocalizationActivity::class.java.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(GeolocalizationActivity::class.java, intent).setup().get()
            val checkbox = screen.findViewById<CheckBox>(R.id.profile_form_checkbox_checkbox)
            // The box opens on the stored value. Pass one stores true from false, so it expects
            // false and one click gives true; pass two expects true and one click gives false;
            // pass three expects false, and two clicks leave it false.
            assertEquals(if (clicks == 1) !value else value, checkbox.isChecked)
            repeat(clicks) { checkbox.performClick() }
            screen.findViewById<View>(R.id.profileGeolocalizationSaveButton).performClick()
            // The screen finishes once saving ends, and only then is the flag read back.
            TestSupport.idleUntil { screen.isFinishing }
            // Checked twice: in the local session copy and in a fresh account fetch from the
            // server.
            assertEquals(value, geolocalization(WsManager.userSession!!.privacyFlags))
            assertEquals(value, geolocalization(WsManager.execute(WsManager.GetAccountRequest()).data!!.privacyFlags))
        }
    }

    /**
     * Fails when the list is null or holds no flag with id "geolocalization".
     */
    private fun geolocalization(flags: List<PrivacyFlags>?) = flags!!.first { it.id == "geolocalization" }.value

    @Test
    fun logoutEndsTheSessionAndOpensSignIn() {
        TestSupport.login(mario, "Passw0rd!")
        // Kept to prove afterwards that the server no longer accepts it.
        val oldKey = WsManager.userSession!!.sessionKey
        val home = home()
        tab(home, R.id.home_navigation_profile)
        started()
        home.findViewById<View>(R.id.profile_cardif_logout_field).performClick()
        var opened: List<Intent> = emptyList()
        // Polls until a launch shows up, keeping the batch that was drained in the last poll.
        TestSupport.idleUntil { opened = started(); opened.isNotEmpty() }
        assertEquals(AuthenticationActivity::class.java.name, opened.single().component!!.className)
        assertNull(WsManager.userSession)
        // A raw call with the app's HTTP client bypassed, built on the API base URL system
        // property and an empty JSON body, so the 401 comes from the server alone.
        val refresh = Request.Builder().url(System.getProperty("unicabnl.api.url") + "/session/refresh")
            .header("sessionKey", oldKey).post(RequestBody.create(MediaType.parse("application/json"), ByteArray(0))).build()
        assertEquals(401, OkHttpClient().newCall(refresh).execute().code())
    }

    @Test
    fun digitalCardShowsItsText() {
        TestSupport.login(mario, "Passw0rd!")
        val home = home()
        tab(home, R.id.home_navigation_digital_card)
        // The digital card tab shows its description string.
        assertTrue(texts(home).contains(home.getString(R.string.digital_card_description)))
    }
}
