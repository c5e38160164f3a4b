/*
 * Shows a Google map whose marker items are fetched from a server and grouped with a
 * ClusterManager, together with a map-type picker, a collapsible filter bar and a find-me location
 * button. onCreate registers for filter URLs, shows a progress HUD and wires the views, then
 * starts the async map load and two OkHttp requests; onMapReady creates the ClusterManager and
 * fills it from geoMapIMarkerItems through setUpClusterManager. Location runs from
 * getLocationPermission, through an explanation dialog and the runtime permission result, to
 * getMyLocation, and the position found is stored both in SharedPreference and in
 * GlobalApplication. The flags resetOccurred and goToSettingsFlag are checked and cleared in
 * onResume, and onDestroy removes the observer, the stored filter and search values, and the
 * location callback.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem.GeoMapIClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem.GeoMapIClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Implements OnMapReadyCallback for the async map and the map-type dialog listener; state lives in
 * instance fields that helper listener and callback classes reach through the activity passed to
 * them.
 */
@Suppress("NAME_SHADOWING", "DEPRECATION")
class GeoMapIMainActivity : AppCompatActivity(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var clearFilterMode: Button
    private lateinit var filterActiveTitle: TextView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Set when the user taps the snackbar action that opens this app's settings page; onResume
     * clears it and checks the location permissions again, so a change made in settings is picked
     * up on return.
     */
    private var goToSettingsFlag = false
    lateinit var sharedPreference: SharedPreference
    private val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()
    internal lateinit var mLocationRequest: LocationRequest
    var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Shared by both fetches: connecting and writing each time out after 10 seconds and reading
     * after 30, and OkHttp retries certain connection failures on its own.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true).writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).build()
    /**
     * Holds one of STANDARD, SATELLITE or GROUNDS; the three dialog callbacks set it, and it is
     * passed to the dialog each time the dialog opens.
     */
    private var selectedTypeMapView = STANDARD
    var filterState = false
    var mMap: GoogleMap? = null
    var hud: KProgressHUD? = null
    /**
     * Becomes true only when both location checks pass or the permission result grants the first
     * permission; getMyLocation does nothing while it is false.
     */
    var mLocationPermissionsGranted = false
    private var mClusterManager: ClusterManager<GeoMapIClusterItem>? = null
    lateinit var searchIconImageView: ImageButton
    /**
     * Read by addClusters whenever the cluster manager is set up; an entry becomes a map item only
     * with a non-empty kategorienEntity and non-null data holding at least one coordinate.
     */
    var geoMapIMarkerItems: MutableList<GeoMapIItemsEntity> = ArrayList()
    var geoMapIFilterSelectedValueItems: MutableList<GeoMapIFilterSelectedDataModel> = ArrayList()
    val markerList: MutableList<MarkerOptions> = ArrayList()
    var filterUrlIn = ""
    /**
     * When true, onResume clears it, shows the HUD again and re-fetches the marker items from
     * config.geoMapIMarkersUrl.
     */
    var resetOccurred = false

    /**
     * Both objects hold this activity; the filter receiver is registered in onCreate and removed
     * in onDestroy, and mLocationCallback is what stopLocationUpdates unregisters.
     */
    private val geoMapIFilterResponseReceiver = GeoMapIFilterResponseReceiver(this)
    val mLocationCallback = MLocationCallback(this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_i_main_activity)


        // The portrait_only boolean resource decides the behaviour: when true the screen is locked
        // to portrait, otherwise every orientation is allowed.
        if (this.resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this::class.java.name)

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this::class.java.name)
        }


        // Receives the filter url passed back from the filter view
        NotificationCenter.addObserver(this, NotificationType.GeoMapIFilterUrlPass, geoMapIFilterResponseReceiver)
        // progressLoadingView must run before initView, because initView starts the marker fetch
        // whose notify block dismisses hud through a non-null assertion.
        sharedPreference = SharedPreference(this)
        progressLoadingView()
        initView()
    }

    private fun initView() {
        filterActiveTitle = findViewById(R.id.geo_map_i_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.geo_map_i_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.geo_map_i_filter_active_mode_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.geo_map_i_map_type_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_i_map_find_me_button_imageView)
        mainCoordinatorLayout = findViewById(R.id.geo_map_i_main_top_coordinator_layout)

        // searchIconImageView is looked up before toolBarView runs, since toolBarView attaches its
        // click listener; the button starts tinted gray and disabled.
        searchIconImageView = findViewById(R.id.geo_map_i_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        // initMap only starts the async load, so mMap stays null until onMapReady; the map-type
        // callbacks below use mMap!! and assume the map has loaded before the user taps.
        mLocationRequest = LocationRequest()
        toolBarView()
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")

            // The current selectedTypeMapView and the window position from MainConfig go to the
            // dialog, and the choice returns through onStandardClicked, onSatelliteClicked or
            // onGroundsClicked; the tag "dialog" is what dismissMapTypeDialog searches for.
            val myDialog = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY
            )
            // show can throw, for example once the fragment manager has saved its state; the
            // exception is only logged and no dialog appears.
            try {
                myDialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            // Each tap checks the permissions again rather than reading
            // mLocationPermissionsGranted, so a permission revoked in settings since the last tap
            // is noticed.
            getLocationPermission()
        }
        clearFilterMode.setOnClickListener(GeoMapIInitViewClickListener(this))
        // The markers and the filter items are fetched in parallel; markers that arrive before
        // the async map load has finished are put on the map by onMapReady.
        jsonFetchMarkerItems(config.geoMapIMarkersUrl)

        jsonFetchGeoMapIFilterItems()


        // The filter bar starts collapsed; filterModeViewShow expands it again.
        filterModeViewHide()
    }

    private fun toolBarView() {
        val toolbar: Toolbar = findViewById(R.id.geo_map_i_toolbar)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            // getChildAt(1) has to be the toolbar's title TextView; if the children are ordered
            // differently, the cast throws a ClassCastException.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            supportActionBar.title = getString(R.string.geo_map_i_title)
            (toolbar.getChildAt(1) as TextView).textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // For Back button Color change
        val upArrow = toolbar.navigationIcon
        // SRC_ATOP paints the tint only over the arrow's opaque pixels, so the arrow keeps its
        // shape and takes the colorDefaultTint colour.
        upArrow?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )


        searchIconImageView.setOnClickListener(ToolBarFilterClickListener(this))
    }

    /**
     * Stores a position string under USER_LOCATION and the flag "true", then copies both into
     * GlobalApplication. helper.userLocationReturn must return at least two numeric parts: a null
     * result or a part that is not a number throws here. From onLocationChanged the string has the
     * LatLng.toString() form, e.g. "lat/lng: (52.5,13.4)", and parts 0 and 1 must come back as
     * "52.5" and "13.4".
     */
    fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true
        val latLongArray = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = java.lang.Double.parseDouble(latLongArray!![0])
        GlobalApplication.userLongitude = java.lang.Double.parseDouble(latLongArray[1])
    }

    /**
     * Reverses locationSavedTrue: the stored position becomes an empty string, the flag becomes
     * "false" and the global coordinates become 0.0, 0.0; every path that denies or loses location
     * permission calls it.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.toDouble()
        GlobalApplication.userLongitude = 0.toDouble()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Loads the marker list from url. The DispatchGroup is entered once and handed, with this
     * activity, to GeoMapIMarkerItemsCallback; the block given to notify dismisses hud, which
     * progressLoadingView sets in onCreate and again in onResume before each call here.
     */
    fun jsonFetchMarkerItems(url: String) {
        Log.e("jsonFetchMarker log", "$url ")
        val mainGroup = DispatchGroup()
        mainGroup.enter()
        val request = Request.Builder().url(url).build()
        try {
            // enqueue is asynchronous: this method returns before any response arrives, and the
            // callback runs on an OkHttp worker thread, not the main thread.
            client.newCall(request).enqueue(GeoMapIMarkerItemsCallback(this,mainGroup))
        } catch (ignored: IllegalStateException) {
        }


        mainGroup.notify {
            hud!!.dismiss()
        }
    }

    /**
     * Fetches the filter options from config.geoMapIFilterUrl, and GeoMapIFilterItemsCallback
     * handles the result; this request joins no DispatchGroup, so nothing here ties the HUD to it.
     */
    fun jsonFetchGeoMapIFilterItems() {
        val geoMapIFilterUrl = config.geoMapIFilterUrl


        println("jsonFetchGeoMapIFilterItems  $geoMapIFilterUrl")

        val request = Request.Builder().url(geoMapIFilterUrl).build()
        client.newCall(request).enqueue(GeoMapIFilterItemsCallback(this))

    }

    /**
     * Creates and shows a new spinner HUD on each call and replaces the reference in hud; it dims
     * the screen by half and the user can cancel it.
     */
    fun progressLoadingView() {
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show()
    }

    /**
     * Collapses the filter bar: the title is cleared, the clear button gets height 0 and the bar
     * is set to GONE, so it takes no space in the layout.
     */
    fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * Expands the filter bar with fixed heights, 95 for the clear button and 120 for the bar;
     * LayoutParams heights are raw pixels, so the bar looks smaller on denser screens.
     */
    fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
    }

    /**
     * Same internet-error dialog and MainConfig texts as showInternetErrorDialog; only the Yes/No
     * listener differs, here InternetErrorForFilterDialogListener.
     */
    fun showInternetErrorForFilterDialog() {
        val myGPSDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )

        try {
            myGPSDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        myGPSDialog.setOnYesNoClick(InternetErrorForFilterDialogListener(this))
    }

    /**
     * Shows the internet-error dialog, with InternetErrorDialogListener receiving the Yes and No
     * taps.
     */
    fun showInternetErrorDialog() {
        val myGPSDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )

        try {
            myGPSDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        myGPSDialog.setOnYesNoClick(InternetErrorDialogListener(this))
    }

    /**
     * A long snackbar on the main coordinator layout with an empty action label; the message is
     * limited to one line, and NoMoreItemsSnackbarCallback receives its show and dismiss events.
     */
    fun noMoreItemsSnackBar() {
        val snackbar = Snackbar.make(
            mainCoordinatorLayout,
            mainConfig.noMarkersMapSnackBarMessage,
            Snackbar.LENGTH_LONG,
        ).setAction("", NoMoreItemsSnackbarClickListener)

        val textView =
            snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }

    /**
     * Animates the camera to the new position at zoom 18, then saves the position through
     * locationSavedTrue; mMap must already be set by onMapReady.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " $location")
        val latLng = LatLng(location.latitude, location.longitude)

        // Zoom to the current location.
        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(update)

        val msg = latLng.toString()

        locationSavedTrue(msg)
    }

    /**
     * Asks the fused provider for the last known position and turns on the map's my-location
     * layer; the result arrives later in GeoMapIMyLocationCompleteListener. It does nothing unless
     * mLocationPermissionsGranted is true, and a SecurityException thrown when the permission is
     * missing is swallowed.
     */
    @SuppressLint("MissingPermission")
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation

                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this, GeoMapIMyLocationCompleteListener(this))
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * mFusedLocationProviderClient is set in initView, so this works once onCreate has finished;
     * onDestroy calls it.
     */
    fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * STANDARD maps to MAP_TYPE_NORMAL, SATELLITE to MAP_TYPE_HYBRID (satellite imagery with roads
     * and labels) and GROUNDS to MAP_TYPE_TERRAIN.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Dismisses the dialog 50 ms later on the main looper instead of inside its own click
     * callback; the fragment is found by the same "dialog" tag used to show it, and nothing
     * happens if it is already gone.
     */
    private fun dismissMapTypeDialog() {
        val mainHandler = Handler()
        val myRunnable = Runnable {
            val fragmentDialog = supportFragmentManager.findFragmentByTag("dialog")
            if (fragmentDialog != null) (fragmentDialog as MapViewTypeCustomDialog).dismiss()
        }
        mainHandler.postDelayed(myRunnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * getMapAsync calls onMapReady on the main thread once the map is ready; without a
     * SupportMapFragment under geo_map_i_map, onMapReady is never called and mMap stays null.
     */
    private fun initMap() {
        println("Map initMap")
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.geo_map_i_map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        println("Map is Ready")
        mMap = googleMap
        googleMap.clear()


        // The starting view uses MainConfig's default coordinates and zoom, not the user's
        // position.
        val latLng = LatLng(
            mainConfig.defaultLatitude,
            mainConfig.defaultLongitude
        )

        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())

        mMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                mainConfig.defaultMapZoomLevel
            )
        )
        // The built-in my-location button and compass are hidden; location is requested through
        // the find-me image view instead. A bottom padding of 100 pixels moves the map's controls
        // and visual centre up.
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)


        googleMap.clear()
        // The cluster manager is created here, with the markers loaded so far; a later marker
        // response sets it up again.
        mClusterManager = ClusterManager(this, googleMap)
        setUpClusterManager()
    }

    fun setUpClusterManager() {
        // Runs from onMapReady and again once the marker items have been loaded; both mMap and
        // mClusterManager must already be set by onMapReady, or the !! calls throw.
        mClusterManager!!.renderer = GeoMapIClusterRenderer(this, mMap!!, mClusterManager!!)
        addClusters()
        // Sending camera-idle and marker-click events to the cluster manager lets it re-cluster
        // after each zoom or pan and handle taps on clusters and items; cluster() then draws the
        // current items straight away.
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)

        mClusterManager!!.cluster()
    }

    /**
     * Rebuilds every cluster item from geoMapIMarkerItems; clearItems runs first, so repeated
     * calls replace the items instead of adding duplicates.
     */
    private fun addClusters() {
        mClusterManager!!.clearItems()
        for (geoMapIMarkerItemsList in geoMapIMarkerItems) {
            if (geoMapIMarkerItemsList.kategorienEntity.isNotEmpty()) {

                // The popup URL and the first category's icon are joined with the separator "ÄÜ":
                // urlPopUp "p" and icon "i.png" give "pÄÜi.png", and a null icon gives "pÄÜ".
                val iconPopUPImage =
                    geoMapIMarkerItemsList.urlPopUp + "ÄÜ" + geoMapIMarkerItemsList.kategorienEntity.firstOrNull()?.icon.orEmpty()
                val geoMapIData = geoMapIMarkerItemsList.data
                if (geoMapIData != null && geoMapIData.coordsEntity.isNotEmpty()) {
                    Log.e("error", "success in geoMaoI")
                    // Only the first coordinate pair is used; entries with an empty coordsEntity
                    // list are skipped above.
                    val offsetItem = GeoMapIClusterItem(
                        geoMapIMarkerItemsList.bezeichnung,
                        LatLng(geoMapIData.coordsEntity[0].lat,
                            geoMapIData.coordsEntity[0].lng), iconPopUPImage
                    )
                    mClusterManager!!.addItem(offsetItem)
                } else {
                    Log.e("error", "no data in geoMaoI")
                }
            } else {
                Log.e("error", "Marker Kategories is empty geoMaoI")
            }
        }
    }


    /**
     * Fine and coarse location must both already be granted to go straight to getMyLocation; if
     * either is missing, the explanation dialog appears first, and its Yes button triggers the
     * system request.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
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

    private fun showCustomDialogForLocation() {
        val myGPSDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )

        try {
            myGPSDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        // Yes requests both permissions under LOCATION_PERMISSION_REQUEST_CODE, so the answer
        // comes back in onRequestPermissionsResult; No only logs and leaves the stored location
        // unchanged.
        myGPSDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                ActivityCompat.requestPermissions(
                    this@GeoMapIMainActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Three independent checks follow; each clears its flag before acting, so each runs once per
     * time its flag is set.
     */
    public override fun onResume() {
        super.onResume()
        println("onResume, geoMapI")
        // settingForLocationFlag is asserted non-null; when it is true and config.canGetLocation
        // passes, getMyLocation is posted to run 900 ms later on the main looper.
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                val mainHandler = Handler()
                val myRunnable = Runnable { getMyLocation() }
                mainHandler.postDelayed(myRunnable, 900)
            }
        }

        if (resetOccurred) {
            resetOccurred = false
            progressLoadingView()

            // The HUD shown just before is dismissed by the notify block inside
            // jsonFetchMarkerItems; the request is enqueued asynchronously in every case.
            DoAsync {
                val url = config.geoMapIMarkersUrl
                jsonFetchMarkerItems(url)
            }

        }

        // After a return from the settings page this runs the same fine-then-coarse checks as
        // getLocationPermission, but a missing permission clears the saved location instead of
        // showing the dialog again.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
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
     * Removes the stored filter model from the default SharedPreferences; apply writes the change
     * in the background.
     */
    fun clearFilterArray() {
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = mPrefs.edit()
        editor.remove("GEOMAPI_FILTER_MODEL_ITEMS")
        editor.apply()
    }

    /**
     * On teardown the stored filter model is removed from both the default preferences and the
     * SharedPreference wrapper, the search text is removed, the filter observer is unregistered
     * and location updates stop, so the next opening starts with no filter.
     */
    public override fun onDestroy() {
        super.onDestroy()
        println("geoMapI main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("GEOMAPI_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, geoMapIFilterResponseReceiver)
        sharedPreference.removeValue("GEOMAPI_SEARCH_TEXT")

        stopLocationUpdates()
    }

    /**
     * Only LOCATION_PERMISSION_REQUEST_CODE is handled. grantResults[0] belongs to the first
     * permission requested, fine location; an empty array means the request was cancelled, and
     * then only the flag is reset to false.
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

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                        // PermissionsResultRunnable is posted to the UI thread after getMyLocation
                        // has started the last-location request.
                        this.runOnUiThread(PermissionsResultRunnable)
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            // For each permission: if a rationale may still be shown, the user
                            // gave a plain denial; if not, and the permission is still not
                            // granted, the system will no longer ask. For example, fine location
                            // denied with "don't ask again" gives rationale false and not granted,
                            // so permissionForeverDenied becomes true.
                            var permissionForeverDenied = false
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        permission)
                                ) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this,
                                            permission
                                        ) != PackageManager.PERMISSION_GRANTED
                                    ) {
                                        println("set to never ask again  $permission")
                                        permissionForeverDenied = true
                                        locationSavedFalse()
                                    } else {
                                        println("allowed  $permission")
                                    }
                                }
                            }
                            // Only in that case does a snackbar offer the app's settings page. Its
                            // action sets goToSettingsFlag so onResume checks again, and NEW_TASK
                            // with EXCLUDE_FROM_RECENTS opens settings as a separate task that
                            // stays out of the recents list.
                            if (permissionForeverDenied) {
                                println("somePermissionsForeverDenied")
                                val snackbar = Snackbar.make(
                                    mainCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction(mainConfig.snackbarLocationBtnTitle,
                                        object : View.OnClickListener {
                                            override fun onClick(v: View) { // Open app settings window.
                                                goToSettingsFlag = true
                                                val intent = Intent(Intent.ACTION_VIEW)
                                                intent.action =
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                                val uri =
                                                    Uri.parse("package:" + packageName)
                                                intent.data = uri
                                                intent.flags =
                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
                                                startActivity(intent)
                                            }
                                        })
                                val snacktextView = snackbar.view.findViewById<View>(
                                    com.google.android.material.R.id.snackbar_text) as TextView
                                // The line limit comes from MainConfig.maxLinesSnackBar, unlike
                                // the fixed single line in noMoreItemsSnackBar.
                                snacktextView.maxLines =
                                    mainConfig.maxLinesSnackBar
                                snackbar.setCallback(PermissionSnackbarCallback())
                                snackbar.show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * GROUNDS, SATELLITE and STANDARD are the values held in selectedTypeMapView;
     * LOCATION_PERMISSION_REQUEST_CODE links the request in showCustomDialogForLocation to its
     * result.
     */
    companion object {
        const val GEOMAPI_FILTER_ITEMS = "GEOMAPI_FILTER_ITEMS"
        const val GROUNDS = "GROUNDS"
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
        const val GEOMAPI_ITEM = "GEOMAPI_ITEM"
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val DEFAULT_ZOOM = 15f
    }
}
