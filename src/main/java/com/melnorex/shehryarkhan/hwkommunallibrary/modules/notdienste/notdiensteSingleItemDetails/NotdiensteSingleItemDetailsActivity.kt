/*
 * Shows the details of one Notdienste entry, passed in the intent, as a title, an address, a time
 * range and a phone number, with a map that marks the entry's position. onCreate reads the entry,
 * and latLngFetch decides from the longitude whether a map is shown at all. initView then fills
 * the texts, sizes the map area, sets up the toolbar, requests the map asynchronously and wires
 * the map buttons. mMap stays null until onMapReady runs, so every handler that dereferences it
 * assumes the map is ready. The find-me button runs getLocationPermission, then getMyLocation,
 * then locationSavedTrue, which writes the user's position to SharedPreference and
 * GlobalApplication; permission results and onResume either retry that path or clear the stored
 * position through locationSavedFalse.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.github.florent37.shapeofview.shapes.ArcView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Implements OnMapReadyCallback so initMap can pass itself to getMapAsync. Implements the dialog
 * listener so MapViewTypeCustomDialog can report the chosen map type back through the three
 * on...Clicked callbacks.
 */
class NotdiensteSingleItemDetailsActivity : AppCompatActivity(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {


    /**
     * Runs once the map fragment delivers its map after initMap's getMapAsync call, which happens
     * only when mapExistenceFlag is true. It stores the map in mMap, shows the configured default
     * position, then places the entry's marker and moves the camera there at DEFAULT_ZOOM.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        println("Map is Ready")
        mMap = googleMap


        // Any existing markers and overlays are removed first, so only this entry's marker
        // remains.
        googleMap!!.clear()

        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)

        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())

        // Centring on the configured default first means the map still has a defined view when the
        // coordinate parse below returns early without a marker.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false

        // 100 px of bottom padding is the normal state; the full-screen toggle switches between
        // this value and 200.
        mMap!!.setPadding(0, 0, 0, 100)

        // This only runs when initMap() requested the map, which means the longitude string was
        // non-empty. Both strings are parsed as decimal degrees; a blank or non-numeric one leaves
        // the map without a marker.
        val setlatLng = LatLng(notdiensteItem!!.lat.trim().toDoubleOrNull() ?: return,
            notdiensteItem!!.lng.trim().toDoubleOrNull() ?: return)

        // The marker's title is the street and its snippet is "plz ort". For example, plz "P" and
        // ort "O" give the snippet "P O". The info window itself comes from the adapter set below.
        mMap!!.addMarker(
            MarkerOptions().position(setlatLng).title(notdiensteItem!!.strasse)
                .snippet(notdiensteItem!!.plz + " " + notdiensteItem!!.ort)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        )
        // This replaces the default view with the marker's position at zoom 15.
        moveCamera(
            LatLng(setlatLng.latitude, setlatLng.longitude),
            DEFAULT_ZOOM
        )
        mMap!!.setInfoWindowAdapter(CustomMarkerInfoWindow(this))

    }

    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var curveView: ArcView
    private lateinit var locationTxtTextView: TextView
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var timeTextTextView: TextView
    private lateinit var timeTextLinearLayout: LinearLayout
    private lateinit var phoneTextTextView: TextView
    private lateinit var phoneTextLinearLayout: LinearLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var notdiensteMapCurveView: View
    private lateinit var telephoneBtnRelativeLayout: RelativeLayout
    private lateinit var scrollView: LockableNestedScrollView
    /**
     * Created in initView right after initMap. getMyLocation and stopLocationUpdates both
     * dereference it with !!.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Becomes true only after both location permissions are confirmed, or after the permission
     * result grants the first one. Until then getMyLocation only logs.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Set by the snackbar's settings action. onResume consumes it once to re-check the permissions
     * after the user comes back from the app settings page.
     */
    private var goToSettingsFlag = false
    /**
     * Pixel sizes filled by screenSize. Only screenHeight is read, by the full-screen toggle.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    private lateinit var titleTextView: TextView
    /**
     * Always one of STANDARD, SATELLITE or GROUNDS. It is passed to each new map type dialog and
     * updated by the dialog callbacks.
     */
    private var selectedTypeMapView = STANDARD
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * True while the map is enlarged. Each tap on the full-screen icon reads it and then flips it.
     */
    private var doubleTap = false
    private var mainTitleIn = ""
    private var locationString = ""
    private var telephoneString = ""

    /**
     * Assigned once in onCreate. Every helper dereferences it with !!, so it must be set before
     * latLngFetch and initView run.
     */
    private var notdiensteItem: NotdiensteItemsEntity? = null

    /**
     * Raw coordinate strings copied from the entry. Only longitude is consulted, and only to set
     * mapExistenceFlag.
     */
    private var latitude = ""
    private var longitude = ""

    /**
     * True when the entry's longitude string is non-empty. It decides whether initMap requests the
     * map and whether mapViewHeight shows or collapses the map area.
     */
    private var mapExistenceFlag = true
    private lateinit var sharedPreference: SharedPreference

    /**
     * The order of steps matters. The entry is read before latLngFetch, and latLngFetch runs
     * before initView, because initView's mapViewHeight and initMap read mapExistenceFlag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notdienste_single_item_details_activity)

        val intent  = intent
        // The launching intent must carry a NotdiensteItemsEntity under "NOTDIENSTE_ITEM". The
        // cast is non-null, so a missing extra throws here.
        notdiensteItem = intent.extras?.get("NOTDIENSTE_ITEM") as NotdiensteItemsEntity

        sharedPreference = SharedPreference(this)


        // The portrait_only resource locks the orientation to portrait. When it is false, the
        // orientation is left free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }

        latLngFetch()
        initView()



    }

    /**
     * Binds the views and then uses them. screenSize runs before the full-screen listener needs
     * screenHeight, and valueInitialization runs before telephoneTextView reads telephoneString.
     */
    private fun initView(){
        mainTopCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.notdienste_details_coordinator_layout)
        val mainToolbar = findViewById<Toolbar>(R.id.notdienste_details_toolbar)
        val mainTransparentView = findViewById<View>(R.id.notdienste_details_map_transparent_view)
        scrollView = findViewById<LockableNestedScrollView>(R.id.notdienste_details_nestedScrollView)

        notdiensteMapCurveView = findViewById<View>(R.id.notdienste_details_curve_view)
        mapMainRelativeLayout = findViewById<RelativeLayout>(R.id.notdienste_details_map_main_relativeLayout)
        mapTypeMenuIconImageView =
            findViewById<ImageView>(R.id.notdienste_details_map_type_button_imageView)
        mapFullScreenIconImageView =
            findViewById<ImageView>(R.id.notdienste_details_map_full_button_imageView)
        mapUserLocationIconImageView =
            findViewById<ImageView>(R.id.notdienste_details_map_find_me_button_imageView)

        titleTextView = findViewById<TextView>(R.id.notdienste_details_title_textView)

        telephoneBtnRelativeLayout =
            findViewById<RelativeLayout>(R.id.notdienste_details_contact_btn_relativeLayout)

        locationTxtLinearLayout =
            findViewById<LinearLayout>(R.id.notdienste_details_location_linearLayout)
        phoneTextLinearLayout =
            findViewById<LinearLayout>(R.id.notdienste_details_phone_linearLayout)
        timeTextLinearLayout =
            findViewById<LinearLayout>(R.id.notdienste_details_time_linearLayout)
        locationTxtTextView = findViewById<TextView>(R.id.notdienste_details_location_textView)
        timeTextTextView = findViewById<TextView>(R.id.notdienste_details_time_textView)
        phoneTextTextView = findViewById<TextView>(R.id.notdienste_details_phone_textView)



        curveView = findViewById<ArcView>(R.id.notdienste_details_map_curveView)

        // The string resource is parsed with toBoolean, so only "true" (in any case) gives the
        // curve a height of 40 dp; any other text collapses it to 0.
        if (getString(R.string.curve_view_details_top).toBoolean()) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
        }

        // mLocationRequest is created here. getMyLocation sets its priority and intervals only on
        // its fallback path.
        mLocationRequest = LocationRequest()

        screenSize()
        valueInitialization()
        titleTextView()
        locationTextView()
        telephoneTextView()
        timeTextView()

        mainTopCoordinatorLayout.setBackgroundColor(Color.WHITE)


        // The map area is sized only after mapMainRelativeLayout has been bound above.
        mapViewHeight()

        setSupportActionBar(mainToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(mainToolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }


        mainToolbar.setNavigationOnClickListener({ onBackPressed() })

        setSupportActionBar(mainToolbar)
        val actionBar2 = supportActionBar
        if (actionBar2 != null) {
            setSupportActionBar(mainToolbar)
            actionBar2.setDisplayHomeAsUpEnabled(true)
            actionBar2.setDisplayShowHomeEnabled(true)
            mainToolbar.setTitleTextColor(Color.BLACK)
            mainToolbar.setSubtitleTextColor(Color.BLACK)
            actionBar2.title = getString(R.string.notdienste_title)
            // The title's text size is set on the toolbar's first child, which the cast requires
            // to be a TextView.
            val title = mainToolbar.getChildAt(0) as TextView

            title.textSize = 18f
        }


        mainToolbar.setNavigationOnClickListener({ onBackPressed() })

        // Tints the up arrow with colorDefaultTint. SRC_ATOP keeps the arrow's shape and replaces
        // only its colour.
        val upArrow = mainToolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(
                mainToolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // The map is requested after mapExistenceFlag is known and the map area is sized. The
        // callback is asynchronous, so mMap is still null when initView returns.
        initMap()

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Each tap builds a new dialog from the configured titles, the current selectedTypeMapView
        // and the configured window position. It is shown under the tag "dialog", which
        // dismissMapTypeDialog looks up later.
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")


            val mapViewTypeCustomDialog: MapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY
            )

            // An exception from show is only printed, and the tap then has no effect.
            try {
                mapViewTypeCustomDialog.show(this.supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }

        // Toggles the map size. When not enlarged, the container becomes screenHeight - 120 px,
        // the fragment view becomes screenHeight, the bottom padding becomes 200 and page
        // scrolling is locked. For example, a 1920 px screen gives a 1800 px container. When
        // already enlarged, mapViewHeight restores the configured height and the padding goes back
        // to 100.
        mapFullScreenIconImageView.setOnClickListener { _ ->
            println("mapFullScreenIconImageView tapped")
            if (doubleTap) {

                mapViewHeight()
                doubleTap = false
                mMap!!.setPadding(0, 0, 0, 100)
            } else {
                // Click listeners already run on the main thread, so this block runs right away,
                // before doubleTap is set below.
                runOnUiThread {
                    mMap!!.setPadding(0, 0, 0, 200)

                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(
                        this@NotdiensteSingleItemDetailsActivity,
                        screenHeight - 120
                    )

                    mapMainRelativeLayout.layoutParams.height = screenHeight - 120

                    mapMainRelativeLayout.requestLayout()

                    val get_dps_to_pixel = screenHeight - 120

                    // The new params carry only MATCH_PARENT width and the given height. Any
                    // layout rules or margins the container had before are not kept.
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        get_dps_to_pixel
                    )
                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()

                    // The fragment's view is sized separately from its container. Here it gets the
                    // full screen height, 120 px more than the container.
                    val mapFragReports =
                        supportFragmentManager.findFragmentById(R.id.notdienste_details_map) as SupportMapFragment?

                    val x = mapFragReports!!.view!!.layoutParams
                    x.height = screenHeight
                    mapFragReports.view!!.layoutParams = x

                    // Scrolling is locked while the map is enlarged so drags reach the map.
                    // mapViewHeight enables it again.
                    scrollView.setScrollingEnabled(false)
                }
                doubleTap = true
            }
        }


        // Starts the location flow. getLocationPermission either continues to getMyLocation or
        // shows the permission dialog.
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")

            getLocationPermission()

        }

        mainTransparentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Keep the scroll view from taking over touches meant for the map
                return when (event.action) {
                    // Returning false leaves the down and move events unconsumed by this listener;
                    // only the up event is consumed.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    else -> true
                }
            }
        })


        // The phone row's click listener is wired last, after telephoneString has been filled by
        // valueInitialization.
        telephoneBtnActionContent()
    }

    /**
     * Reads the default display's metrics in pixels, not dp. The full-screen toggle subtracts 120
     * pixels from screenHeight.
     */
    private fun screenSize() {
        val mDisplayMetrics = DisplayMetrics()
        val mWindowManager = this.windowManager
        mWindowManager.defaultDisplay.getMetrics(mDisplayMetrics)
        screenHeight = mDisplayMetrics.heightPixels
        screenWidth = mDisplayMetrics.widthPixels

        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }

    /**
     * Only the longitude decides whether the map exists. An entry with a longitude but a blank
     * latitude gets a map area, but onMapReady returns before adding a marker.
     */
    private fun latLngFetch() {
        longitude = notdiensteItem!!.lng
        latitude = notdiensteItem!!.lat

        println("mapExist longitude enceFlag$longitude")

        mapExistenceFlag = longitude.isNotEmpty()

        println("mapExistenceFlag$mapExistenceFlag")
    }

    /**
     * telephoneString set here is what both telephoneTextView and callPhoneOnNumber use.
     * locationString is built again in locationTextView.
     */
    private fun valueInitialization() {
        telephoneString = notdiensteItem!!.telefon
        locationString = notdiensteItem!!.strasse + "\n" + notdiensteItem!!.plz + " " + notdiensteItem!!.ort

    }

    /**
     * The text is set in both branches. A non-empty title gets 12 dp of top padding; an empty one
     * gets none, so it takes no extra space.
     */
    private fun titleTextView() {
        mainTitleIn = notdiensteItem!!.bezeichnung


        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
    }

    private fun telephoneBtnActionContent() {
        println("telephoneString $telephoneString")

        telephoneBtnRelativeLayout.setOnClickListener {
            callPhoneOnNumber()
        }
    }

    /**
     * Builds the street on the first line and "plz ort" on the second. For example, strasse "S",
     * plz "P" and ort "O" give "S\nP O", shown with 10 dp of top padding.
     */
    private fun locationTextView() {
        locationString =
            notdiensteItem!!.strasse + "\n" + notdiensteItem!!.plz + " " + notdiensteItem!!.ort

        if (locationString.isNotEmpty()) {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            locationTxtLinearLayout.requestLayout()
        } else {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout.requestLayout()
        }
    }
    /**
     * The von and bis strings must both be numeric, because toLong throws on anything else. Each
     * is formatted by helper.getDate24HTime into "Von: … Uhr" and "Bis: … Uhr" lines.
     */
    private fun timeTextView() {
        val time = "Von: " + helper.getDate24HTime(notdiensteItem!!.von.toLong()) + " Uhr \n" + "Bis: " + helper.getDate24HTime(notdiensteItem!!.bis.toLong() ) + " Uhr"

        if (time.isNotEmpty()) {
            timeTextTextView.text = time
            timeTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            timeTextLinearLayout.requestLayout()
        } else {
            timeTextTextView.text = time
            timeTextLinearLayout.setPadding(0, 0, 0, 0)
            timeTextLinearLayout.requestLayout()
        }
    }

    /**
     * An empty number collapses the phone row's height and padding. Otherwise the number is shown
     * with 10 dp of top padding.
     */
    private fun telephoneTextView() {
        if (telephoneString.isNotEmpty()) {
            phoneTextTextView.text = telephoneString
            phoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            phoneTextLinearLayout.requestLayout()
        } else {
            phoneTextTextView.text = telephoneString
            phoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            phoneTextLinearLayout.setPadding(0, 0, 0, 0)
            phoneTextLinearLayout.requestLayout()
        }
    }

    /**
     * Called by mLocationCallback for each update. It animates the camera to the position at zoom
     * 18 and stores that position. Updates keep arriving until stopLocationUpdates runs in
     * onDestroy, so every update recentres the map.
     */
    fun onLocationChanged(location: Location) {

        Log.e("onLocationChanged()", " " + location)

        val latLng = LatLng(location.latitude, location.longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)

        mMap!!.animateCamera(cameraUpdate)
        locationSavedTrue(latLng.toString())

    }

    /**
     * Tries the last known location first. If that succeeds, the camera moves to it at zoom 18 and
     * it is saved. If there is no result and config reports that location cannot be obtained, a
     * dialog is shown. Otherwise high-accuracy updates are requested every 8 s (fastest every 6 s)
     * and delivered to mLocationCallback. Because of mMap!!, the map must already be ready.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation
                mMap!!.isMyLocationEnabled = true

                // The listener is bound to this activity, so the Play services task drops it when
                // the activity stops.
                location.addOnCompleteListener(this, OnCompleteListener<Location> { task ->


                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result

                        val latitude = currentLocation!!.latitude
                        val longitude = currentLocation.longitude

                        val latLng = LatLng(latitude, longitude)
                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                        mMap!!.animateCamera(cameraUpdate)


                        locationSavedTrue(latLng.toString())


                    } else if (!config.canGetLocation(this)) {
                        config.showCustomDialogForInnerLocation(this)

                        Log.e("toast reform", "nable to get current location")
                    } else {


                        // The request is configured only here, on the path where neither a last
                        // location nor a settings dialog applies.
                        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        mLocationRequest.interval = 8000
                        mLocationRequest.fastestInterval = 6000
                        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
                        val locationSettingsRequest = builder.build()

                        val settingsClient = LocationServices.getSettingsClient(this)
                        settingsClient.checkLocationSettings(locationSettingsRequest)

                        mFusedLocationProviderClient!!.requestLocationUpdates(
                            mLocationRequest,
                            mLocationCallback,
                            Looper.myLooper()
                        )

                        Log.e("result()", " " + mLocationPermissionsGranted)

                    }
                })
            } else {

                Log.e("mLocationGranted", "mLocationPermissionsGranted = false")
            }
        } catch (e: SecurityException) {
        }

    }

    /**
     * Called from onDestroy. It relies on the client created in initView.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Forwards the newest location in each result batch to onLocationChanged.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {

            Log.e("onLocationResult()", " " + locationResult.lastLocation)

            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Stores the position under "USER_LOCATION" as the text LatLng.toString produces, sets the
     * flag to "true", and mirrors both into GlobalApplication. helper.userLocationReturn must turn
     * that text back into at least two numeric parts, because index 0 is read as the latitude and
     * index 1 as the longitude.
     */
    private fun locationSavedTrue(latLng: String) {

        println("locationSavedTrue")
        // The old values are removed before the new ones are saved.
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")

        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true

        val userLocations = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = userLocations!![0].toDouble()
        GlobalApplication.userLongitude = userLocations[1].toDouble()

    }

    /**
     * Resets the stored position to an empty string, the flag to "false" and the global
     * coordinates to 0.0. Repeated calls write the same values, so the several calls on one denial
     * path leave the same state.
     */
    private fun locationSavedFalse() {


        println("locationSavedFalse")

        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }


    /**
     * STANDARD maps to the normal map type.
     */
    override fun onStandardClicked(mapViewTypeCustomDialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    /**
     * SATELLITE maps to the hybrid type, which is satellite imagery with labels.
     */
    override fun onSatelliteClicked(mapViewTypeCustomDialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Dismisses the dialog 50 ms later on the current thread's looper. It finds the dialog by its
     * "dialog" tag and does nothing if the dialog is already gone.
     */
    private fun dismissMapTypeDialog() {
        val runnable = Runnable {
            val mapViewTypeCustomDialog =
                this.supportFragmentManager.findFragmentByTag("dialog") as MapViewTypeCustomDialog?
            mapViewTypeCustomDialog?.dismiss()
        }
        Handler().postDelayed(runnable, 50)
    }

    /**
     * GROUNDS maps to the terrain type.
     */
    override fun onGroundsClicked(mapViewTypeCustomDialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * Assigned in initView. getMyLocation must not run before initView has assigned it.
     */
    internal lateinit var mLocationRequest: LocationRequest

    /**
     * Used at startup and when leaving full screen. When the map exists, the container and the
     * fragment view both get mainConfig.mapViewHeight converted from dp to pixels, and page
     * scrolling is turned back on. Otherwise the container is collapsed and made invisible.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(
                    this@NotdiensteSingleItemDetailsActivity,
                    mainConfig.mapViewHeight
                )
                mapMainRelativeLayout.requestLayout()

                val get_dps_to_pixel =
                    helper.dpsToPixels(this@NotdiensteSingleItemDetailsActivity, mainConfig.mapViewHeight)

                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    get_dps_to_pixel
                )
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()


                val mapFragReports =
                    supportFragmentManager.findFragmentById(R.id.notdienste_details_map) as SupportMapFragment?

                val x = mapFragReports!!.view!!.layoutParams
                x.height = helper.dpsToPixels(this@NotdiensteSingleItemDetailsActivity, mainConfig.mapViewHeight)
                mapFragReports.view!!.layoutParams = x

                scrollView.setScrollingEnabled(true)
            }
        } else {
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Without a map, getMapAsync is never called, so onMapReady never runs and mMap stays null.
     */
    private fun initMap() {
        println("Map initMap")
        if (mapExistenceFlag) {
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.notdienste_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    /**
     * Null until onMapReady assigns it. Every use below dereferences it with !!.
     */
    private var mMap: GoogleMap? = null

    private fun moveCamera(latLng: LatLng, zoom: Float) {

        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))

    }


    /**
     * Continues only when both FINE_LOCATION and COURSE_LOCATION are already granted. If either is
     * missing, the custom dialog is shown, and its yes button requests both.
     */
    private fun getLocationPermission() {

        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    COURSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                println("getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                println("getLocationPermission: called 4")

                showCustomDialogForLocation()
            }
        } else {
            println("getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    private fun callPhoneOnNumber() {
        // Any letter marks the text as labelled. The text is then split on runs of letters or
        // colons, and only the first non-blank piece is dialled. For example, "0123 456 Mobil: 0170" dials
        // "0123 456 ".
        val atLeastOneAlpha = telephoneString.matches(".*[a-zA-Z]+.*".toRegex())
        Log.e("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")
        val str: List<String>
        if (atLeastOneAlpha) {
            str = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
            val str2 = str.firstOrNull { it.isNotBlank() } ?: str[0]

            for (s in str) {
                Log.e("str", "str  $s")
            }
            // str2 is the first non-blank piece. If every piece is blank, it falls back to the
            // first piece.
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str2"))
            startActivity(dialIntent)
        } else {

            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString"))
            startActivity(dialIntent)
        }
    }

    /**
     * Handles two ways back into the activity. When GlobalApplication.settingForLocationFlag is
     * set, it is cleared and, if location can now be obtained, getMyLocation runs 1900 ms later.
     * When goToSettingsFlag is set, the permissions are checked again: both granted continues to
     * getMyLocation, and anything else clears the stored position.
     */
    override fun onResume() {
        super.onResume()

        println("onResume, notdienste")

        // The flag must not be null, because it is dereferenced with !!.
        if (GlobalApplication.settingForLocationFlag!!) {

            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false

            if (config.canGetLocation(this)) {

                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                val runnable = Runnable {
                    Log.e("Runnable()", " " + GlobalApplication.settingForLocationFlag)
                    getMyLocation()


                }
                Handler().postDelayed(runnable, 1900)
            }
        }


        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        this.applicationContext,
                        COURSE_LOCATION
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    println("getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()

                } else {
                    println("getLocationPermission: called 4")

                    locationSavedFalse()


                }
            } else {
                println("not changed any location perm")
                locationSavedFalse()
            }
        }

    }


    /**
     * Only request code 1234 is handled. The outcome depends on grantResults[0], the first
     * requested permission, which is fine location. An empty grantResults array leaves the
     * permission flag false and does nothing else.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()

                    } else {
                        locationSavedFalse()


                        mLocationPermissionsGranted = false

                        println("onRequestPermissionsResult: permission faffiled")

                        // Each requested permission is sorted in turn. If the system still shows a
                        // rationale, the permission counts as denied once. If it shows no
                        // rationale and the permission is not granted, it counts as permanently
                        // denied. For example, denying with "don't ask again" reaches that last
                        // branch and shows the snackbar.
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(
                                            this,
                                            permission
                                        ) == PackageManager.PERMISSION_GRANTED
                                    ) {
                                        //allowed
                                        println("allowed  $permission")
                                    } else {
                                        println("set to never ask again  $permission")
                                        locationSavedFalse()
                                        //set to never ask again
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                println("somePermissionsForeverDenied")
                                snackBarShow(true, false)
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * When the action is tapped, goSettings is stored in goToSettingsFlag so that onResume
     * re-checks the permissions on return. The intent then opens this package's app details
     * settings page in a new task that is excluded from recents.
     */
    private fun snackBarShow(goSettings: Boolean, goSettingsForContacts: Boolean) {

        val snack = Snackbar.make(
            mainTopCoordinatorLayout,
            mainConfig.snackbarContactMessage,
            Snackbar.LENGTH_LONG
        ).setAction(
            mainConfig.snackbarContactBtnTitle
        ) {
            run {
                goToSettingsFlag = goSettings
                val i = Intent()
                i.action = Intent.ACTION_VIEW
                i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                i.addCategory(Intent.CATEGORY_DEFAULT)
                i.data = Uri.parse("package:" + this.packageName)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                this.startActivity(i)
            }
        }

        val getView = snack.view
        val snackbarText = getView.findViewById<TextView>(
            com.google.android.material.R.id.snackbar_text
        )
        // The snackbar text's line limit comes from mainConfig.maxLinesSnackBar.
        snackbarText.maxLines = mainConfig.maxLinesSnackBar
        val snackCallback = object : Snackbar.Callback() {}
        snack.setCallback(snackCallback)
        snack.show()
    }

    /**
     * The dialog's title, message and both button labels come from mainConfig. Yes requests both
     * location permissions with LOCATION_PERMISSION_REQUEST_CODE, whose answer arrives in
     * onRequestPermissionsResult. No does nothing.
     */
    private fun showCustomDialogForLocation() {

        val customAlertDialog: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2
            )

        try {
            // The dialog is shown under the tag "yesNoAlert". An exception from show is only
            // printed.
            customAlertDialog.show(this.supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        customAlertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                ActivityCompat.requestPermissions(
                    this@NotdiensteSingleItemDetailsActivity,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                println("onNoClicked")

            }
        })


    }

    /**
     * The three type strings are the values selectedTypeMapView can hold. DEFAULT_ZOOM (15) is
     * used for the entry's marker, while the user's location is shown at zoom 18.
     */
    companion object {
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
        const val GROUNDS = "GROUNDS"

        /**
         * The request code links requestPermissions in the dialog to the when branch in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234

        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val DEFAULT_ZOOM = 15f
    }

    /**
     * Removes mLocationCallback, so location updates stop once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
    }
}
