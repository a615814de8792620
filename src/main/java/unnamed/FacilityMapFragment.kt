/*
 * Shows facilities on a Google map, found either within an adjustable radius around the device
 * location or inside a chosen city, lists them in a bottom sheet and filters them by facility
 * type. Control runs from onViewCreated, which loads the facility types, to initBottomSheet, which
 * then requests the map; onMapReady asks for the location permission, checks the location settings
 * and, if the session's geolocalization flag allows it, asks for a fix. A fix reaches
 * showRadiusAround, which draws the circle and starts searchByRadius; results then pass through
 * showFacilities, filterFacilities, addFacilityMarkers and showFacilityList. The fragment keeps
 * shared state in selectedFacilityTypes, allFacilities, radiusMeters, radiusCircle, markers and
 * searchJob, and only one search job is kept at a time.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import it.zenvaza.unicabnl.R
import it.zenvaza.unicabnl.ui.facility.activity.FacilityDetailActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilityFilterActivity
import it.zenvaza.unicabnl.ui.facility.activity.FacilitySearchActivity
import it.zenvaza.unicabnl.ui.profile.GeolocalizationActivity
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FacilityMapFragment : BaseFragment(), OnMapReadyCallback {

	/**
	 * Implemented by the host activity in selection mode; tapping an info window or a list row
	 * then hands the facility to it instead of opening the detail screen.
	 */
	interface FacilitySelectionListener {
		fun onFacilitySelected(facility: Facility)
	}

	private val TAG = FacilityMapFragment::class.java.simpleName

	private val defaultZoom = 13f
	/**
	 * The radius values are kilometres, and radiusMeters starts at defaultRadius * 1000 = 3000.
	 */
	private val defaultRadius = 3
	private val maxRadius = 50
	private val minRadius = 1
	/**
	 * Padding in pixels around the bounds when the camera is fitted to the markers.
	 */
	private val boundsPadding = 160

	/**
	 * These codes tell results apart in onActivityResult; the search screen uses the literal 1154
	 * instead of a field.
	 */
	private val filterRequestCode: Int = 3373
	private val geolocationRequestCode: Int = 8839
	private val resolutionRequestCode: Int = 8873
	private val permissionRequestCode: Int = 21238

	/**
	 * Read once from the arguments written by newInstance, and false when no arguments or no flag
	 * are present.
	 */
	val mIsInFacilitySelectionMode: Boolean by lazy {
		arguments?.getBoolean("facilitySelectionMode", false) == true
	}
	/**
	 * Holds the single search in flight; it is cancelled before a radius or city search replaces
	 * it.
	 */
	private var searchJob: Job? = null
	private var facilityTypesJob: Job? = null
	/**
	 * The full list of types with their active flags, which is requested from the server and then
	 * replaced by the filter screen's result; while it is null the filter menu item does nothing.
	 */
	private var selectedFacilityTypes: ArrayList<FacilityType>? = null
	/**
	 * The last unfiltered search result, so a new filter can be applied without fetching again.
	 */
	private var allFacilities: ArrayList<Facility>? = null
	/**
	 * Mirrors the session privacy flag and is refreshed in updateLocation; the my-location layer
	 * follows it.
	 */
	private var isGeolocalizationEnabled = false
	private var radiusCircle: Circle? = null
	private var googleMap: GoogleMap? = null
	/**
	 * The latest known fix, used by the my-location button and cleared when geolocalization is
	 * off.
	 */
	private var lastLocation: Location? = null
	lateinit var mMapView: MapView
	lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
	lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
	/**
	 * The current search radius in metres, changed only when the seekbar is released.
	 */
	private var radiusMeters = defaultRadius * 1000
	/**
	 * The camera falls back to this point whenever no location can be used.
	 */
	private var defaultLatLng = LatLng(41.890251, 12.492373)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
		context?.let {
			mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(it)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_facility, container, false)
	}

	/**
	 * The saved state is forwarded to the MapView; the map itself is only requested after the
	 * facility types load, in initBottomSheet.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		mMapView = requireView().findViewById(R.id.facility_google_map)
		mMapView.onCreate(savedInstanceState)

		facilityTypesJob = loadFacilityTypes(FacilityTypesCallback(this))
	}

	/**
	 * MapView needs every lifecycle call forwarded for the map to render and release its
	 * resources.
	 */
	override fun onStart() {
		super.onStart()
		mMapView.onStart()
	}

	override fun onResume() {
		super.onResume()
		mMapView.onResume()
	}

	override fun onPause() {
		mMapView.onPause()
		super.onPause()
	}

	override fun onStop() {
		mMapView.onStop()
		super.onStop()
	}

	/**
	 * The jobs are cancelled so that no coroutine touches the view after it is gone, because
	 * requireView would throw; then the pending location request is removed and the MapView
	 * destroyed.
	 */
	override fun onDestroyView() {
		searchJob?.cancel()
		facilityTypesJob?.cancel()
		mFusedLocationProviderClient.removeLocationUpdates(locationCallback)
		mMapView.onDestroy()
		super.onDestroyView()
	}

	override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater?.inflate(R.menu.facility_fragment, menu)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		return if (item?.itemId == R.id.facility_item_search) {
			// The search screen opens with a clip reveal that grows from the top-right corner (x =
			// view width, y = 0) from zero size.
			val options = ActivityOptionsCompat.makeClipRevealAnimation(view!!, view!!.width, 0, 0, 0)
			startActivityForResult(Intent(context, FacilitySearchActivity::class.java), 1154, options.toBundle())
			true
		} else if (item?.itemId == R.id.facility_item_filter) {
			// Filtering needs the loaded types, so the tap is consumed but ignored until they
			// arrive.
			selectedFacilityTypes?.let {
				val intent = Intent(context, FacilityFilterActivity::class.java)
				startActivityForResult(FacilityFilterActivity.putFacilityTypeList(intent, it), filterRequestCode)
			}
			true
		} else super.onOptionsItemSelected(item)
	}

	override fun onMapReady(googleMap: GoogleMap) {
		this.googleMap = googleMap
		// Only user gestures hide the sheet; camera moves made by this code leave it as it is.
		googleMap.setOnCameraMoveStartedListener { reason ->
			if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
				bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
			}
		}
		// Each marker carries its Facility as the tag set in addFacilityMarkers.
		googleMap.setOnInfoWindowClickListener { marker ->
			(marker.tag as? Facility)?.let { facility ->
				if (mIsInFacilitySelectionMode) {
					(activity as? FacilitySelectionListener)?.onFacilitySelected(facility)
				} else {
					val intent = Intent(context, FacilityDetailActivity::class.java)
					startActivity(FacilityDetailActivity.putFacilityExtra(intent, facility))
				}
			}
		}
		// Recentres on the circle around the last fix and runs the search again; returning true
		// consumes the event, so the map's default move to the location does not happen.
		googleMap.setOnMyLocationButtonClickListener {
			lastLocation?.let {
				showRadiusAround(LatLng(it.latitude, it.longitude), true)
			}
			true
		}
		// If the permission is already granted the settings check runs at once; otherwise the
		// outcome arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(requireContext().applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			checkLocationSettings()
		} else {
			requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// This checks the current grant state of the first requested permission, not grantResults.
		// An interrupted request has no permissions and counts as denied.
		if (permissions.isNotEmpty() && ActivityCompat.checkSelfPermission(context!!, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
			// Only this fragment's own request continues the flow to the settings check.
			if (requestCode == permissionRequestCode) {
				checkLocationSettings()
			}
		} else {
			if (requestCode == permissionRequestCode) {
				DialogUtils.showDialog(context, "", getString(R.string.error_facility_location_permission_denied_message))
				// At this point isGeolocalizationEnabled is still false, so the camera goes to the
				// default point and the progress bar is hidden.
				updateMyLocationLayer()
			}
		}
	}

	private fun isGeolocalizationEnabledInSession(): Boolean {
		// This is false when there is no session, no flags, no flag whose id matches the
		// geolocalization key, or a null value.
		return WsManager.userSession?.privacyFlags?.find {
			it.id == getString(R.string.geolocalization_key)
		}?.value == true
	}

	/**
	 * With numUpdates = 1 the request ends after one delivered location, so each call gives a
	 * single high-accuracy fix.
	 */
	private val locationRequest: LocationRequest = LocationRequest.create().apply {
		interval = 10000
		fastestInterval = 5000
		priority = LocationRequest.PRIORITY_HIGH_ACCURACY
		numUpdates = 1
	}

	private val locationCallback: LocationCallback = object : LocationCallback() {
		override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
			super.onLocationAvailability(locationAvailability)
		}

		override fun onLocationResult(locationResult: LocationResult?) {
			super.onLocationResult(locationResult)
			// The fix is drawn without animation, and showRadiusAround also starts the radius
			// search.
			locationResult?.lastLocation?.let { location ->
				val latLng = LatLng(location.latitude, location.longitude)
				lastLocation = location
				showRadiusAround(latLng, false)
			}
			// The callback removes itself even when the result held no location.
			mFusedLocationProviderClient.removeLocationUpdates(this)
		}
	}

	private fun showGeolocalizationDialog() {
		val builder = AlertDialog.Builder(activity)
		// On return from the geolocalization screen, onActivityResult calls updateLocation, which
		// reads the flag again.
		builder.setPositiveButton(android.R.string.ok) { _, _ ->
			val intent = Intent(activity, GeolocalizationActivity::class.java)
			startActivityForResult(intent, geolocationRequestCode)
		}
		// Cancel leaves the map at the default position that updateMyLocationLayer has already
		// set.
		builder.setNegativeButton(android.R.string.cancel, NoOpDialogClickListener)
		builder.setTitle(R.string.facility_geolocalization_alert_title)
		builder.setMessage(R.string.facility_geolocalization_alert_message)
		builder.create()
		builder.show()
	}

	private fun checkLocationSettings() {
		// Checks whether the device location settings can satisfy locationRequest before any fix
		// is asked for.
		val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
		val client: SettingsClient = LocationServices.getSettingsClient(activity!!)
		val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

		// Settings that already fit go straight on to the session flag check and the location
		// request.
		task.addOnSuccessListener {
			updateLocation()
		}
		task.addOnFailureListener { exception ->
			if (exception is ResolvableApiException) {
				try {
					exception.resolution.let {
						// Shows the system dialog for changing the settings; the answer comes back
						// to onActivityResult under resolutionRequestCode.
						startIntentSenderForResult(it.intentSender, resolutionRequestCode, null, 0, 0, 0, null)
					}
				} catch (sendEx: IntentSender.SendIntentException) {
					onActivityResult(resolutionRequestCode, Activity.RESULT_CANCELED, null)
				}
			} else {
				// A failure the user cannot resolve is handled like a declined settings change.
				onActivityResult(resolutionRequestCode, Activity.RESULT_CANCELED, null)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// This dispatches by request code: the settings resolution, the filter screen, the search
		// screen (1154) and the geolocalization screen.
		if (requestCode == resolutionRequestCode) {
			when (resultCode) {
				Activity.RESULT_OK -> {
					updateLocation()
				}
				Activity.RESULT_CANCELED -> {
					// A declined settings change leaves the map at the default point with the
					// location button off.
					googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoom))
					googleMap?.uiSettings?.isMyLocationButtonEnabled = false
					requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.GONE
				}
			}
		} else if (requestCode == filterRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// If the extra is missing or of another type, the list becomes null and
				// filterFacilities then keeps every facility.
				selectedFacilityTypes = data?.extras?.getSerializable("facilityTypeList") as? ArrayList<FacilityType>

				// The cached results are filtered again and redrawn; the returned bounds are
				// ignored, so the camera stays where it is.
				filterFacilities(selectedFacilityTypes, allFacilities)?.let { facilities ->
					addFacilityMarkers(facilities)
					showFacilityList(facilities)
				}
			}
		} else if (requestCode == 1154) {
			if (resultCode == Activity.RESULT_OK) {
				var city = data?.getSerializableExtra("city") as? City
				var province = data?.getSerializableExtra("province") as? Province
				// A city search needs both a city and a province; otherwise the current results
				// stay.
				if (city != null && province != null) {
					searchJob?.cancel()
					searchJob = searchByCity(province, city)
				}
			}
		} else if (requestCode == geolocationRequestCode) {
			// Runs for any result code, because the flag is read again from the session either
			// way.
			updateLocation()
		}
	}

	private fun updateLocation() {
		// The flag is read before the layer update, so the layer and the location request both
		// follow the current session.
		isGeolocalizationEnabled = isGeolocalizationEnabledInSession()
		updateMyLocationLayer()
		if (isGeolocalizationEnabled) {
			requestLocationUpdate()
		} else {
			showGeolocalizationDialog()
		}
	}

	private fun updateMyLocationLayer() {
		try {
			// Setting isMyLocationEnabled throws SecurityException without the location
			// permission; the catch below absorbs it.
			if (isGeolocalizationEnabled) {
				googleMap?.isMyLocationEnabled = true
				googleMap?.uiSettings?.isMyLocationButtonEnabled = true
			} else {
				googleMap?.isMyLocationEnabled = false
				googleMap?.uiSettings?.isMyLocationButtonEnabled = false
				// When geolocalization is off, the map shows the default point and the stale fix
				// is dropped, so the my-location listener has nothing to recentre on.
				googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoom))
				lastLocation = null
				requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.GONE
			}
		} catch (error: SecurityException) {
			error.message
		}
	}

	private fun requestLocationUpdate() {
		try {
			if (isGeolocalizationEnabled) {
				// The cached last location is asked for first so that the camera can move at once.
				mFusedLocationProviderClient.lastLocation?.addOnSuccessListener { location ->
					if (location != null) {
						lastLocation = location
						val latLng = LatLng(location.latitude, location.longitude)
						googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom))
					} else {
						googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoom))
						googleMap?.uiSettings?.isMyLocationButtonEnabled = false
						requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.GONE
					}
					// Runs whether or not a cached fix exists. The fresh fix arrives in
					// locationCallback, which draws the circle and starts the radius search. The
					// cached fix above only moves the camera.
					mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null)
				}
			}
		} catch (error: SecurityException) {
			error.message
		}
	}

	fun showRadiusAround(newLatLng: LatLng, animated: Boolean) {
		// The old circle is removed before a new one is added, so at most one circle is drawn by
		// this method; with no map the circle is null.
		val circle = googleMap?.let { map ->
			removeRadiusCircle()
			radiusCircle = map.addCircle(CircleOptions().apply {
				center(newLatLng)
				radius(radiusMeters.toDouble())
				strokeColor(Color.parseColor("#BB004BE2"))
				fillColor(Color.parseColor("#40004BE2"))
				visible(true)
			})
			radiusCircle
		}
		// Zoom level at which the whole circle fits on the map
		val zoomLevel = circle?.run {
			// Fits a view about 1.5 radii wide: for 3000 m, (3000 + 1500) / 500 = 9, log2(9) ≈
			// 3.17, giving zoom ≈ 12.83, and then 12.63 after the 0.2 below; for 1000 m, 16 −
			// log2(3) ≈ 14.42.
			16.0 - ln(((radius + radius / 2) / 500)) / ln(2.0)
		}?.toFloat() ?: defaultZoom
		// The extra 0.2 zooms out slightly for margin; without a map this gives 13 − 0.2 = 12.8.
		val cameraUpdate = CameraUpdateFactory.newLatLngZoom(newLatLng, zoomLevel - 0.2f)
		if (animated) {
			googleMap?.animateCamera(cameraUpdate)
		} else {
			googleMap?.moveCamera(cameraUpdate)
		}

		// The search starts even when no map exists yet; searchByRadius turns the metres back into
		// kilometres.
		searchJob?.cancel()
		searchJob = searchByRadius(newLatLng.latitude, newLatLng.longitude, radiusMeters.toDouble())
	}

	private fun addFacilityMarkers(facilities: ArrayList<Facility>?): LatLngBounds? {
		// The old markers go even when the new list is empty, so an empty result clears the map.
		markers.forEach {
			it.remove()
		}
		return if (facilities == null || facilities.isEmpty()) {
			null
		} else {
			val boundsBuilder = LatLngBounds.Builder()
			facilities.forEach {
				// Only facilities whose lat and lng both parse as numbers get a marker and widen
				// the bounds.
				val lat = it.lat?.toDoubleOrNull()
				val lng = it.lng?.toDoubleOrNull()
				if (lat != null && lng != null) {
					val marker = googleMap?.addMarker(MarkerOptions().apply {
						position(LatLng(lat, lng))
						title(it.name)
						icon(BitmapDescriptorFactory.defaultMarker())
					})?.apply {
						tag = it
					}
					marker?.let { markers.add(it) }
					boundsBuilder.include(marker?.position)
				}
			}
			// No bounds when no facility got a marker.
			runCatching { boundsBuilder.build() }.getOrNull()
		}
	}

	private fun showFacilityList(facilities: ArrayList<Facility>?) {
		// The rows are rebuilt from scratch on each call.
		requireView().findViewById<LinearLayout>(R.id.facility_bottom_sheet_container).removeAllViews()
		if (facilities != null && facilities.isNotEmpty()) {
			requireView().findViewById<TextView>(R.id.facility_bottom_sheet_list_title).visibility = View.VISIBLE
			requireView().findViewById<Button>(R.id.facility_show_bottom_sheet_button).visibility = View.VISIBLE

			val callback: (facility: Facility) -> Unit = {
				if (mIsInFacilitySelectionMode) {
					(activity as? FacilitySelectionListener)?.onFacilitySelected(it)
				} else {
					val intent = Intent(context, FacilityDetailActivity::class.java)
					startActivity(FacilityDetailActivity.putFacilityExtra(intent, it))
				}
			}
			val inflater = LayoutInflater.from(context)
			val listTitle: TextView = requireView().findViewById(R.id.facility_bottom_sheet_list_title)
			// The title shows the count, for example 12 facilities give the string formatted with
			// 12.
			listTitle.text = getString(R.string.facility_facilities, facilities.size)
			for (facility in facilities) {
				// The fragment root serves only for layout parameters; the row is attached to the
				// sheet container below.
				val view: View = inflater.inflate(R.layout.bottom_sheet_facility_list_item, this.view as ViewGroup, false)
				view.findViewById<TextView>(R.id.facility_item_title).text = facility.name
				view.findViewById<TextView>(R.id.facility_item_subtitle).text = facility.address
				view.setOnClickListener(FacilityItemClickListener(callback, facility))
				requireView().findViewById<LinearLayout>(R.id.facility_bottom_sheet_container).addView(view)
			}
			// Collapsing makes the sheet peek in every time a non-empty list is shown.
			bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
		} else {
			requireView().findViewById<TextView>(R.id.facility_bottom_sheet_list_title).visibility = View.GONE
			requireView().findViewById<Button>(R.id.facility_show_bottom_sheet_button).visibility = View.GONE
		}
	}

	// Counts the facilities of each type and keeps those of an active type or without types
	private fun filterFacilities(facilityTypeList: ArrayList<FacilityType>?, facilities: ArrayList<Facility>?): ArrayList<Facility>? {
		// Without a type list, nothing is filtered and the facilities come back as they are.
		facilityTypeList ?: return facilities
		facilities ?: return null

		val filteredFacilities = ArrayList<Facility>()
		val activeFacilityTypeIds = arrayListOf<Int>()

		// Example: with types A (active) and B (inactive) and facilities f1[A], f2[B], f3[A,B] and
		// f4 with null types, A.position = 2 and B.position = 2, and f1, f3 and f4 are kept.
		for (facilityType in facilityTypeList) {
			if (facilityType.active) {
				activeFacilityTypeIds.add(facilityType.id)
			}
			var position = 0
			for (facility in facilities) {
				if (facility.facilityTypeIds?.contains(facilityType.id) == true) {
					position++
				}
			}
			// position is overwritten with the count of facilities that have this type, which the
			// filter screen receives with the list.
			facilityType.position = position
		}

		for (facility in facilities) {
			// A facility with an empty, non-null type list matches no active type and is dropped,
			// whereas one with a null list is kept.
			if (facility.facilityTypeIds?.toSet()?.intersect(activeFacilityTypeIds.toSet())?.isEmpty() == false || facility.facilityTypeIds == null) {
				filteredFacilities.add(facility)
			}
		}

		return filteredFacilities
	}

	private fun removeRadiusCircle() {
		// The circle leaves the map, but radiusCircle still holds it, so the seekbar listener
		// still finds its center.
		radiusCircle?.remove()
	}

	/**
	 * The markers currently on the map, which addFacilityMarkers removes before adding new ones.
	 */
	private val markers = arrayListOf<Marker>()
	/**
	 * Runs once the facility types have loaded; bottomSheetBehavior is set before getMapAsync, so
	 * the map listeners that use it only run after it exists.
	 */
	private fun initBottomSheet() {
		bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.facility_bottom_sheet_frame_layout))
		bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
		requireView().findViewById<Button>(R.id.facility_show_bottom_sheet_button).setOnClickListener(SheetButtonClickListener(this))
		requireView().findViewById<Button>(R.id.facility_show_bottom_sheet_button).visibility = View.GONE

		requireView().findViewById<SeekBar>(R.id.facility_radius_seekbar).setOnSeekBarChangeListener(RadiusSeekBarListener(this))
		// The seekbar runs from 0 to 50 km and starts at 3 km.
		requireView().findViewById<SeekBar>(R.id.facility_radius_seekbar).max = maxRadius
		requireView().findViewById<SeekBar>(R.id.facility_radius_seekbar).progress = defaultRadius

		mMapView.getMapAsync(this)
	}

	class SheetButtonClickListener constructor(private val fragment: FacilityMapFragment) : View.OnClickListener {
		override fun onClick(view: View) {
			// Reopens the sheet in its collapsed, peeking state after a gesture has hidden it.
			fragment.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
		}
	}

	class RadiusSeekBarListener constructor(private val fragment: FacilityMapFragment) : SeekBar.OnSeekBarChangeListener {
		override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
			// A SeekBar cannot go below 0, so 0 is pushed back to 1; that change calls this
			// listener again, and the label is updated then.
			if (seekBar.progress < fragment.minRadius) {
				seekBar.progress = fragment.minRadius
			} else {
				fragment.requireView().findViewById<TextView>(R.id.facility_radius_value_label).text = fragment.getString(R.string.facility_radius_value, progress)
			}
		}

		override fun onStartTrackingTouch(seekBar: SeekBar) {

		}

		override fun onStopTrackingTouch(seekBar: SeekBar) {
			// The radius applies only on release and only once a circle exists, so moving the
			// seekbar before a fix changes nothing.
			fragment.radiusCircle?.let { circle ->
				val progress = seekBar.progress

				// For example, progress 7 gives 7000 m, and the circle is redrawn around its old
				// center with a new search.
				fragment.radiusMeters = progress * 1000
				val latLng = circle.center
				fragment.showRadiusAround(latLng, true)
			}
		}
	}

	private fun showFacilities(facilities: ArrayList<Facility>?, animated: Boolean) {
		// The raw result is kept so that a later filter change can work on it.
		allFacilities = facilities
		val filteredFacilities = filterFacilities(selectedFacilityTypes, facilities)
		val count: Int = filteredFacilities?.size ?: 0
		val bounds = addFacilityMarkers(filteredFacilities)

		// Only the city search animates to the results; a radius search keeps the camera on the
		// circle.
		if (animated && bounds != null) {
			googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding))
		}

		showFacilityList(filteredFacilities)

		// This covers both an empty response and a response whose facilities were all filtered
		// out.
		if (count == 0) {
			DialogUtils.showToast(context, getString(R.string.error_facility_no_facility_found))
			if (facilities != null && facilities.isNotEmpty()) {
				val builder = LatLngBounds.Builder()
				facilities.forEach {
					val lat = it.lat?.toDoubleOrNull()
					val lng = it.lng?.toDoubleOrNull()
					if (lat != null && lng != null) {
						builder.include(LatLng(lat, lng))
					}
				}
				// The camera then fits every result with valid coordinates, including those the
				// filter hides; when none parse, build throws and the camera stays put.
				runCatching { builder.build() }.getOrNull()?.let { bnds ->
					googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bnds, boundsPadding))
				}
			}
		}
	}

	/**
	 * A successful response with a type list stores it and sets up the sheet, which in turn
	 * requests the map; a successful response without the list does neither.
	 */
	class FacilityTypesCallback constructor(private val fragment: FacilityMapFragment) : (ApiResponse<FacilityTypesResponse>) -> Unit {
		override fun invoke(response: ApiResponse<FacilityTypesResponse>) {
			if (response.success) {
				response.data?.facilityTypeList?.let {
					fragment.selectedFacilityTypes = it
					fragment.initBottomSheet()
				}
			} else {
				// A failure shows a dialog whose dismiss action closes the activity.
				DialogUtils.showDialog(fragment.context, "", response.message, ErrorDismissAction(fragment))
			}
		}
	}

	/**
	 * Ends the host activity when a facility-type load error is dismissed, and does nothing if the
	 * fragment is detached.
	 */
	class ErrorDismissAction constructor(private val fragment: FacilityMapFragment) : () -> Unit {
		override fun invoke() {
			fragment.activity?.finish()
		}
	}

	private fun loadFacilityTypes(onFacilityTypesResultAvailable: (ApiResponse<FacilityTypesResponse>) -> Unit): Job {
		// The request runs on Dispatchers.Default and the result is handled on the main thread.
		return GlobalScope.launch(Dispatchers.Main) {
			showLoading()
			val request = WsManager.GetFacilityTypesRequest()
			val response = async(Dispatchers.Default) { WsManager.execute<FacilityTypesResponse>(request) }.await()
			hideLoading()

			// The loading indicator is hidden before this check, but the callback only runs while
			// the fragment is still added.
			if (!isAdded) return@launch

			onFacilityTypesResultAvailable(response)
		}
	}

	/**
	 * Binds one facility to the shared row callback, so each row reports its own facility.
	 */
	class FacilityItemClickListener constructor(private val callback: (Facility) -> Unit, private val facility: Facility) : View.OnClickListener {
		override fun onClick(view: View) {
			callback(facility)
		}
	}

	private fun searchByRadius(lat: Double, lng: Double, radius: Double): Job {
		return GlobalScope.launch(Dispatchers.Main) {
			// Radius searches show the radius controls that city searches hide.
			requireView().findViewById<RelativeLayout>(R.id.facility_settings_container).visibility = View.VISIBLE
			requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.VISIBLE

			// The radius goes to the server in whole kilometres: 3000 m gives 3, and 2500 m rounds
			// to 3.
			val request = WsManager.GetFacilitiesRequest(lat, lng, (radius / 1000f).roundToInt(), facilityTypeIds())
			val response = async(Dispatchers.Default) { WsManager.execute<FacilitiesResponse>(request) }.await()
			requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.GONE

			if (!isAdded) return@launch

			if (response.success) {
				showFacilities(response.data?.facilityList, false)
			} else {
				DialogUtils.showToast(context, response.message)
			}
		}
	}

	private fun searchByCity(province: Province, city: City): Job {
		// A city search drops the radius circle and animates to the bounds of the results it
		// finds.
		return GlobalScope.launch(Dispatchers.Main) {
			requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.VISIBLE
			requireView().findViewById<RelativeLayout>(R.id.facility_settings_container).visibility = View.GONE
			showLoading()

			val request = WsManager.GetFacilitiesRequest(city, province, facilityTypeIds())
			val response = async(Dispatchers.Default) { WsManager.execute<FacilitiesResponse>(request) }.await()
			requireView().findViewById<ProgressBar>(R.id.facility_map_progressbar).visibility = View.GONE
			removeRadiusCircle()
			hideLoading()

			if (!isAdded) return@launch

			if (response.success) {
				showFacilities(response.data?.facilityList, true)
			} else {
				DialogUtils.showToast(context, response.message)
			}
		}
	}

	/**
	 * The cancel button only dismisses the dialog.
	 */
	object NoOpDialogClickListener : DialogInterface.OnClickListener {
		override fun onClick(dialog: DialogInterface, which: Int) {

		}
	}

	/**
	 * Every loaded type is requested: the active ones are picked out by filterFacilities, which also
	 * counts the facilities of each type for the filter screen.
	 */
	private fun facilityTypeIds(): Array<Int> = selectedFacilityTypes.orEmpty().map { it.id }.toTypedArray()

	companion object {
		// Creates the fragment with the selection-mode flag that mIsInFacilitySelectionMode reads.
		fun newInstance(facilitySelectionMode: Boolean) = FacilityMapFragment().apply {
			arguments = Bundle().apply {
				putBoolean("facilitySelectionMode", facilitySelectionMode)
			}
		}
	}
}
