/*
 * Drives the facility map and the search, filter and detail screens it opens, under Robolectric,
 * against the stub server that login starts. Most tests sign in, build the map, wait for the seek
 * bar that shows its facility types have loaded, feed a simulated GPS fix, and read the titles of
 * the bottom sheet's rows. Screens started for a result are built from the intent the map
 * recorded. Their result code and intent are then handed back through receiveResult, so the map
 * handles them as a real return. The helpers keep no state of their own: the application and its
 * LocationManager are looked up again on every use.
 */
package it.zenvaza.unicabnl

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import it.zenvaza.unicabnl.ui.claim.request.activity.AppointmentRequestActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilityActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilityDetailActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilityFilterActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilitySearchActivity
import it.zenvaza.unicabnl.ui.profile.GeolocalizationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import unnamed.City
import unnamed.Facility
import unnamed.FacilityMapFragment
import unnamed.IntentLauncher
import unnamed.Province
import unnamed.WsManager

/**
 * The facility map's radius search, search by place, filter, detail and selection mode,
 * against the stub server. The device is put near the Colosseum: within 3 km lie facilities 101 and
 * 102, within 5 km also 103 and 104.
 */
@RunWith(RobolectricTestRunner::class)
class FacilityTest {

    /**
     * Getters, not stored values, so every access goes to RuntimeEnvironment's application at that
     * moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    /**
     * Login also starts the stub server if it is not running yet. The permission grant and the
     * enabled GPS provider let the map use the simulated fix. The interrupted-permission test
     * calls login alone, so it never gets the grant.
     */
    private fun signIn() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** The map screen once its facility types have loaded (the seek bar is set up then). */
    private fun openMap(intent: Intent = Intent(app, FacilityActivity::class.java)): FacilityActivity {
        val activity = Robolectric.buildActivity(FacilityActivity::class.java, intent).setup().get()
        // Progress is read as kilometres: setting it to 5 later shows "5 km". A progress of 3 is
        // therefore the 3 km radius the first test expects. The safe call covers the moment before
        // the view exists, and the wait fails after ten seconds if the types never load.
        TestSupport.idleUntil { activity.findViewById<SeekBar>(R.id.facility_radius_seekbar)?.progress == 3 }
        return activity
    }

    /** Hands the map a fix near the Colosseum and waits for the radius search's list. */
    private fun locate(activity: Activity) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.8902
            longitude = 12.4922
            time = System.currentTimeMillis()
        }
        // The fix is simulated again on every poll, not once. A location listener the map
        // registers after the first pass still gets a fix, and the loop ends only once rows
        // appear.
        TestSupport.idleUntil {
            shadowOf(locationManager).simulateLocation(fix)
            listed(activity).isNotEmpty()
        }
    }

    /**
     * Titles in child order, or an empty list when the screen has no sheet container. Every child
     * must hold a facility_item_title view.
     */
    private fun listed(activity: Activity): List<String> {
        val container = activity.findViewById<LinearLayout>(R.id.facility_bottom_sheet_container) ?: return emptyList()
        return (0 until container.childCount).map { container.getChildAt(it).findViewById<TextView>(R.id.facility_item_title).text.toString() }
    }

    /**
     * first throws if no row carries that exact title, so the test fails there rather than
     * clicking the wrong row.
     */
    private fun row(activity: Activity, name: String): View {
        val container = activity.findViewById<LinearLayout>(R.id.facility_bottom_sheet_container)
        return (0 until container.childCount).map { container.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.facility_item_title).text == name }
    }

    /** Opens a menu item of the map and returns the screen it starts for a result. */
    private fun <T : Activity> openFromMenu(map: Activity, itemId: Int, type: Class<T>): Pair<Intent, T> {
        // nextStartedActivityForResult removes the intent from the queue, so each call sees only
        // what this click started. The component is checked before the screen is built from the
        // same intent. That intent is returned too, so the caller can later pass it to
        // receiveResult.
        shadowOf(map).clickMenuItem(itemId)
        val started = shadowOf(map).nextStartedActivityForResult.intent
        assertEquals(type.name, started.component!!.className)
        return started to Robolectric.buildActivity(type, started).setup().get()
    }

    private fun pick(list: ListView, label: String) {
        // Adapter items are compared with == to the label, so they must equal the plain String,
        // such as a province code. The wait covers a list that fills only after a server reply.
        TestSupport.idleUntil { (0 until (list.adapter?.count ?: 0)).any { list.adapter.getItem(it) == label } }
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == label }
        // The list itself is passed as the clicked view; only the position and id reach the item
        // click listener.
        list.performItemClick(list, position, position.toLong())
    }

    @Test
    fun radiusSearchListsTheFacilitiesWithinTheSeekBarRadius() {
        signIn()
        val map = openMap()
        locate(map)
        assertEquals(listOf("Poliambulatorio Colosseo", "Centro Diagnostico Termini"), listed(map))
        // The sheet title is the facility_facilities string formatted with the row count, here 2.
        assertEquals(app.getString(R.string.facility_facilities, 2), map.findViewById<TextView>(R.id.facility_bottom_sheet_list_title).text.toString())

        val seekBar = map.findViewById<SeekBar>(R.id.facility_radius_seekbar)
        seekBar.progress = 5
        // Setting progress in code does not call onStopTrackingTouch, so the test calls the
        // listener itself. After this call the list grows from 2 to 4 rows, adding facilities 103
        // and 104.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        TestSupport.idleUntil { listed(map).size == 4 }
        assertEquals("5 km", map.findViewById<TextView>(R.id.facility_radius_value_label).text.toString())
    }

    @Test
    fun searchByProvinceAndCityListsThatCitysFacilities() {
        signIn()
        val map = openMap()
        val (intent, search) = openFromMenu(map, R.id.facility_item_search, FacilitySearchActivity::class.java)
        val list = search.findViewById<ListView>(R.id.facility_search_list)
        // One list shows the provinces first; after a province is picked, the same list shows its
        // cities, from which Fiumicino is picked next.
        pick(list, "RM")
        pick(list, "Fiumicino")
        assertTrue(search.isFinishing)
        // The result carries the chosen City as the serializable extra "city".
        assertEquals("058120", (shadowOf(search).resultIntent.getSerializableExtra("city") as City).id)

        shadowOf(map).receiveResult(intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        TestSupport.idleUntil { listed(map).isNotEmpty() }
        assertEquals(listOf("Centro Fisioterapico Fiumicino"), listed(map))
        // After a search by place, the map hides its settings container.
        assertEquals(View.GONE, map.findViewById<View>(R.id.facility_settings_container).visibility)
    }

    @Test
    fun theFilterDropsATypeAndCountsItsFacilities() {
        signIn()
        val map = openMap()
        locate(map)
        val (intent, filter) = openFromMenu(map, R.id.facility_item_filter, FacilityFilterActivity::class.java)
        val container = filter.findViewById<LinearLayout>(R.id.facility_filter_checkbox_container)
        // Every child of the container is cast to Switch, and the type is matched by its label's
        // prefix.
        val diagnostics = (0 until container.childCount).map { container.getChildAt(it) as Switch }
                .first { it.text.startsWith("Centro diagnostico") }
        // The switch label ends with the number of located facilities of that type, 2 here.
        assertTrue(diagnostics.text.endsWith(app.getString(R.string.facility_filter_results, 2)))
        diagnostics.isChecked = false
        filter.findViewById<Button>(R.id.facility_filter_confirm).performClick()

        shadowOf(map).receiveResult(intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // No wait is needed: the map narrows the list it already holds as soon as it gets the
        // result. Only facility 101 is left.
        assertEquals(listOf("Poliambulatorio Colosseo"), listed(map))
    }

    @Test
    fun detailDialsAndOpensTheWebsite() {
        signIn()
        // Facility 101 is fetched from the server by city, province and type 1, so the detail
        // screen gets a complete Facility object. This needs the session that signIn opened.
        val facility = WsManager.execute(WsManager.GetFacilitiesRequest(City("058091", "Roma"), Province("058", "Roma", "RM"), arrayOf(1)))
                .data!!.facilityList.first { it.id == 101 }
        val dial = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0611111111", null))
        // Without a resolver for this exact dial intent, the dial would find no activity.
        // installBrowser does the same for the https website link.
        shadowOf(app.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" }
        })
        TestSupport.installBrowser()
        val intent = FacilityDetailActivity.putFacilityExtra(Intent(app, FacilityDetailActivity::class.java), facility)
        val detail = Robolectric.buildActivity(FacilityDetailActivity::class.java, intent).setup().get()
        assertEquals("Poliambulatorio Colosseo", detail.findViewById<TextView>(R.id.facility_detail_facility_name).text.toString())

        // Each pass clicks the info view again and reads the newest alert dialog. Item 0 is the
        // phone number and item 1 the website. Each started intent is taken off the queue, so the
        // next pass starts from an empty queue.
        for ((item, expected) in listOf(0 to dial, 1 to Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/colosseo")))) {
            detail.findViewById<View>(R.id.facility_detail_info).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(listOf("0611111111", "Sito web"), shadowOf(dialog).items.map { it.toString() })
            shadowOf(dialog).clickOnItem(item)
            val started = shadowOf(app).nextStartedActivity
            assertEquals(expected.action, started.action)
            assertEquals(expected.data, started.data)
        }
        // A screen that is gone hands no context: nothing is dialled.
        IntentLauncher.dial(null, dial.data!!)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anInterruptedPermissionRequestCountsAsDenied() {
        TestSupport.login("mario.rossi@example.com", "Passw0rd!")
        val map = openMap()
        // single throws unless exactly one map fragment is attached.
        val fragment = map.supportFragmentManager.fragments.single { it is FacilityMapFragment }
        // Empty permission and grant arrays are what Android delivers when a permission request is
        // interrupted. The fragment must treat that as a denial and show the denied message.
        fragment.onRequestPermissionsResult(21238, emptyArray(), IntArray(0))
        // getLatestDialog, not the alert variant, and the text is read from the framework's
        // android.R.id.message view.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.error_facility_location_permission_denied_message),
                dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun selectionModeHandsTheFacilityBackToTheAppointmentRequest() {
        signIn()
        val appointment = Robolectric.buildActivity(AppointmentRequestActivity::class.java).setup().get()
        // Clicking the facility field starts the map for a result, with the action "getFacility".
        appointment.findViewById<View>(R.id.claim_appointment_request_facility_field).performClick()
        val forFacility = shadowOf(appointment).nextStartedActivityForResult.intent
        assertEquals("getFacility", forFacility.action)

        // The map is built from that same intent, which puts it in selection mode.
        val map = openMap(forFacility)
        locate(map)
        // In selection mode, tapping a row finishes the map with RESULT_OK instead of opening the
        // detail screen.
        row(map, "Centro Diagnostico Termini").performClick()
        assertTrue(map.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)

        // The appointment screen receives the map's result and writes the facility name into its
        // field.
        shadowOf(appointment).receiveResult(forFacility, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        assertEquals("Centro Diagnostico Termini", appointment.findViewById<EditText>(R.id.claim_appointment_request_facility_field).text.toString())
    }

    @Test
    fun browsingModeOpensTheDetailOfATappedFacility() {
        signIn()
        val map = openMap()
        locate(map)
        row(map, "Poliambulatorio Colosseo").performClick()
        // In browsing mode the detail screen is started with a plain startActivity, so it shows up
        // in the application's queue. The tapped Facility travels as the "facility" extra.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(FacilityDetailActivity::class.java.name, started.component!!.className)
        assertEquals(101, (started.getSerializableExtra("facility") as Facility).id)
    }

    @Test
    fun withTheGeolocationFlagOffTheMapAsksToTurnItOn() {
        signIn()
        // Off in this session only: the seeded account stays as it is for the other tests.
        WsManager.userSession!!.privacyFlags!!.first { it.id == "geolocalization" }.value = false
        val map = openMap()
        // The alert appears only after the map has read the session's flags, so the test waits for
        // it.
        TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.facility_geolocalization_alert_message), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work the button click posted. Only then has the geolocation screen been
        // started for a result.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GeolocalizationActivity::class.java.name, shadowOf(map).nextStartedActivityForResult.intent.component!!.className)
        // Without the flag, no fix is fed and the sheet stays empty.
        assertEquals(emptyList<String>(), listed(map))
    }

    @Test
    fun theMapMovesUpByHalfTheSheetsRiseAboveItsPeek() {
        signIn()
        val map = openMap()
        locate(map)
        val sheet = map.findViewById<View>(R.id.facility_bottom_sheet_frame_layout)
        val mapContainer = map.findViewById<View>(R.id.facility_google_map).parent as View
        val coordinator = sheet.parent as CoordinatorLayout
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        TestSupport.idleUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
        // Pre-draw listeners run here, and the map's translation is checked after them.
        coordinator.viewTreeObserver.dispatchOnPreDraw()
        // Rise is how far the sheet's top sits above its peek position. For example, a height of
        // 1000, a peek of 200 and a sheet top of 300 give a rise of 500. The map is then expected
        // at a translationY of −250, within half a pixel.
        val rise = coordinator.height - behavior.peekHeight - sheet.top
        assertTrue(rise > 0)
        assertEquals(-rise / 2f, mapContainer.translationY, 0.5f)
    }
}
