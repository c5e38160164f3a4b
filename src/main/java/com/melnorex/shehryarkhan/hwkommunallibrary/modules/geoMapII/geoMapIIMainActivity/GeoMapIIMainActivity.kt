/*
 * Shows a Google map of markers loaded from an HTTP JSON endpoint and grouped into clusters, with
 * a map-type picker, a find-me button that goes through runtime location permissions, and a banner
 * shown while a filter is active. onCreate shows a progress HUD and then initView, which starts
 * the map load and both HTTP requests together; the responses go to callback objects built with
 * this activity. addClusters turns geoMapIIMarkerItems into cluster items, and it needs mMap and
 * mClusterManager, which exist only after onMapReady. Filter results arrive through a
 * NotificationCenter observer that is added in onCreate and removed in onDestroy.
 * onLocationChanged moves the camera and stores the position in SharedPreference and
 * GlobalApplication, while onResume acts on flags set before the user left for settings or after a
 * reset.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.Manifest
import android.content.BroadcastReceiver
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem.GeoMapIIClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem.GeoMapIIClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Acts as the map's ready callback and as the listener for the map-type dialog; the three dialog
 * overrides switch the map type and record the choice in selectedTypeMapView.
 */
class GeoMapIIMainActivity : AppCompatActivity(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {
    /**
     * Greyed out and disabled in initView; its click listener is attached in toolBarView.
     */
    lateinit var searchIconImageView: ImageButton
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Created in initView. Read with !! in getMyLocation and stopLocationUpdates, so neither may
     * run before initView.
     */
    var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    internal lateinit var mLocationRequest: LocationRequest
    lateinit var sharedPreference: SharedPreference


    //map ii
    private var mClusterManager: ClusterManager<GeoMapIIClusterItem>? = null
    private val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Created by progressLoadingView in onCreate and again on a reset in onResume;
     * jsonFetchMarkerItems registers the dismissal with !!, so the HUD must exist before a fetch
     * starts.
     */
    var hud: KProgressHUD? = null
    var mLocationPermissionsGranted = false
    var mMap: GoogleMap? = null
    /**
     * When true, the next onResume clears it, shows the HUD again and fetches all markers anew.
     */
    var resetOccurred = false
    /**
     * One client serves both fetches: connect and write time out after 10 seconds, reads after 30,
     * and a failed connection is retried.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    /**
     * Takes one of the companion constants and is passed to the map-type dialog as selectedType,
     * so the dialog opens with the current choice marked.
     */
    private var selectedTypeMapView = "STANDARD"
    /**
     * Source list for addClusters; each entity becomes at most one cluster item.
     */
    var geoMapIIMarkerItems: MutableList<GeoMapIIItemsEntity> = ArrayList()
    var geoMapIIFilterSelectedValueItems: MutableList<GeoMapIIFilterSelectedDataModel> = ArrayList()
    val markerList: MutableList<MarkerOptions> = ArrayList()

    //geo map ii filter
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    var filterState = false
    var filterUrlIn = ""


    /**
     * Maps colour names to "#RRGGBB" strings; colorHashMap fills it and addClusters reads it.
     */
    private val colorMap = HashMap<String, String>()

    /**
     * The order of calls matters: the HUD is created before initView starts the marker fetch,
     * whose completion dismisses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_main_activity)

        // The boolean resource decides phone or tablet; only phones are locked to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }
        // The receiver property is declared lower in the class, but property initializers run
        // during construction, so it is already set here.
        NotificationCenter.addObserver(
            this,
            NotificationType.GeoMapIIFilterUrlPass,
            geoMapIIFilterResponseReceiver
        )
        sharedPreference = SharedPreference(this)
        // Must come before initView, because jsonFetchMarkerItems registers hud!!.dismiss().
        progressLoadingView()
        initView()
    }

    /**
     * Binds the views, sets up the toolbar, colours and map, wires the buttons, starts both
     * requests and hides the filter banner.
     */
    private fun initView() {
        filterActiveTitle = findViewById(R.id.geo_map_ii_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.geo_map_ii_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.geo_map_ii_filter_active_mode_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.geo_map_ii_map_type_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_ii_map_find_me_button_imageView)
        mainCoordinatorLayout = findViewById(R.id.geo_map_ii_main_top_coordinator_layout)
        searchIconImageView = findViewById(R.id.geo_map_ii_toolbar_search_imageView)

        // The search button starts greyed and disabled.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        // A LocationRequest with default settings.
        mLocationRequest = LocationRequest()
        // toolBarView attaches a listener to searchIconImageView, so the view lookups above must
        // run first.
        toolBarView()
        // Filled before any marker can reach addClusters, so colour lookups find their entries.
        colorHashMap()
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")
            // The dialog gets its titles and window position from MainConfig and the current map
            // type, so it can mark that type.
            val dialog = MapViewTypeCustomDialog.newInstance(
                title = mainConfig.mapTypeTitle,
                standardTitle = mainConfig.mapTypeStandardTitle,
                satelliteTitle = mainConfig.mapTypeSatelliteTitle,
                groundsTitle = mainConfig.mapTypeGroundsTitle,
                selectedType = selectedTypeMapView,
                windowPositionX = mainConfig.windowPositionX,
                windowPositionY = mainConfig.windowPositionY
            )
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }
        // Each tap checks the permissions again; only when both are granted does it go on to
        // getMyLocation.
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            getLocationPermission()
        }
        // ClearFilterClickListener gets the activity so it can act on the filter state.
        clearFilterMode.setOnClickListener(ClearFilterClickListener(this))

        // The marker and filter requests start right away, while the map may still be loading;
        // markers that arrive before the map is ready are put on it by onMapReady.
        jsonFetchMarkerItems(config.geoMapIIMarkersUrl)
        jsonFetchGeoMapIIFilterItems()
        filterModeViewHide()


    }

    /**
     * Sets the toolbar as the action bar with a back arrow and a black title of 18sp, tints the
     * navigation icon, and wires the search button.
     */
    private fun toolBarView() {
        val toolbar = findViewById<Toolbar>(R.id.geo_map_ii_toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            // show back button
            ab.setDisplayShowHomeEnabled(true)
        }
        // Up and the navigation icon both call onBackPressed; onSupportNavigateUp does the same.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)

            //To Give Back button in Toolbar
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)

            //To Give the black color to Title and Subtitle of the Toolbar
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = getString(R.string.geo_map_i_title)

            //to increase the title text size
            val view: Any = toolbar.getChildAt(1)
            (view as TextView).textSize =
                18f
        }
        //To implement the back to previous activity
        toolbar.setNavigationOnClickListener { onBackPressed() }

        //To Give the color to the navigation icon
        val navigationIcon = toolbar.navigationIcon
        // SRC_ATOP tints the icon's opaque pixels with colorDefaultTint and leaves its shape as it
        // is.
        navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )
        // The listener is attached while the button is still disabled, so it takes no taps until
        // the button is enabled.
        searchIconImageView.setOnClickListener(ToolBarViewClickListener(this))
    }

    /**
     * The keys are the colour names that a marker entity's icon.farbe may carry; an unlisted name
     * later yields an empty colour hex.
     */
    private fun colorHashMap() {
        colorMap["blue"] = "#0000FF"
        colorMap["blue-dark"] = "#00008B"
        colorMap["cyan"] = "#00FFFF"
        colorMap["red"] = "#FF0000"
        colorMap["yellow"] = "#FFFF00"
        colorMap["orange"] = "#FFA500"
        colorMap["orange-dark"] = "#FF4500"
        colorMap["green-dark"] = "#006400"
        colorMap["green"] = "#008000"
        colorMap["green-light"] = "#98FB98"
        colorMap["purple"] = "#800080"
        colorMap["violet"] = "#4B0082"
        colorMap["pink"] = "#FFC0CB"
        colorMap["black"] = "#000000"
        colorMap["white"] = "#FFFFFF"

    }

    /**
     * Stores a found position: the old key and flag are removed, then the location string is saved
     * and the flag is saved as "true", and the globals are updated.
     */
    fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true
        // helper.userLocationReturn must give at least two numeric parts, latitude at index 0 and
        // longitude at index 1; null, fewer parts or non-numbers throw here.
        val userLocationValue = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = userLocationValue!![0].toDouble()
        GlobalApplication.userLongitude = userLocationValue[1].toDouble()
    }

    /**
     * Mirrors locationSavedTrue for a denial: empty location, flag "false", and both global
     * coordinates reset to 0.0.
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
     * Returning true reports the Up action as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /*API calling for all markers*/
    fun jsonFetchMarkerItems(url: String) {
        // Each call builds a new DispatchGroup, enters it once and passes it to
        // MarkerItemsCallback together with the activity.
        Log.e("jsonFetchMarker log", url + " ")
        val group = DispatchGroup()
        group.enter()
        val request: Request = Request.Builder().url(url).build()
        try {
            client.newCall(request).enqueue(MarkerItemsCallback(this, group))
        } catch (ex: IllegalStateException) {
        }
        // The HUD dismissal is registered on the group right after the request is queued.
        group.notify { hud!!.dismiss() }
    }

    /**
     * Requests the filter items; GeoMapIIFilterItemsCallback handles the response. This request
     * has no DispatchGroup and does not touch the HUD.
     */
    fun jsonFetchGeoMapIIFilterItems() {
        val url = config.geoMapIIFilterUrl
        val test = "jsonFetchGeoMapIFilterItems  $url"
        println(test)
        val request: Request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(GeoMapIIFilterItemsCallback(this))
    }

    /**
     * Shows an indeterminate spinner over a background dimmed by half; the user can cancel it.
     */
    fun progressLoadingView() {
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true)
            .setAnimationSpeed(2).setDimAmount(.5f).show()
    }

    /* geo map ii filter layout */
    fun filterModeViewHide() {
        // Collapses the filter banner: the title is emptied, the clear button gets height 0, and
        // the banner is shrunk and set to GONE.
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    fun filterModeViewShow() {
        // Opens the banner with the active-filter title from MainConfig. The heights are in
        // pixels: 95 for the clear button and 120 for the banner.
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
     * Shows the same dialog as showInternetErrorDialog, but its buttons go to
     * InternetErrorFilterDialogListener.
     */
    fun showInternetErrorForFilterDialog() {
        val yesNoDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        // The button listener is set after show has been called.
        yesNoDialog.setOnYesNoClick(InternetErrorFilterDialogListener(this))

    }

    /**
     * Shows the connection-error dialog; its buttons go to InternetErrorDialogListener.
     */
    fun showInternetErrorDialog() {
        val yesNoDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(InternetErrorDialogListener(this))

    }

    /**
     * Action handler that does nothing, given to the no-markers snackbar.
     */
    private val NoMoreItemsSnackbarClick: (View) -> Unit = {
    }

    /**
     * Shows the no-markers message for a long duration, limited to one line. The action has an
     * empty label and a handler that does nothing.
     */
    fun noMoreItemsSnackBar() {
        val snackbar: Snackbar = Snackbar.make(
            mainCoordinatorLayout, mainConfig.noMarkersMapSnackBarMessage,
            Snackbar.LENGTH_LONG
        ).setAction("", NoMoreItemsSnackbarClick)
        // Looks up the Material snackbar's own text view by its library id to limit it to one
        // line.
        val snackText = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        snackText.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }

    //Location Services

    var mLocationCallback = GeoMapIIMainActivityLocationCallback(this)

    /**
     * Moves to a new position: the camera animates to it at zoom 18, then it is saved as the user
     * location.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " $location")
        val latLng = LatLng(location.latitude, location.longitude)
        val update = CameraUpdateFactory.newLatLngZoom(
            latLng, 18f
        )
        mMap!!.animateCamera(update)
        // The stored string is the LatLng's toString form, and locationSavedTrue parses it back
        // into two doubles.
        locationSavedTrue(latLng.toString())

    }

    /**
     * Does anything only while mLocationPermissionsGranted is true. It turns on the my-location
     * layer and hands the last-known-location task to MyLocationCompleteListener.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val locationResult = mFusedLocationProviderClient!!.lastLocation
                // The my-location layer and lastLocation both throw SecurityException without
                // permission; the catch below handles that case.
                mMap!!.isMyLocationEnabled = true
                locationResult.addOnCompleteListener(this, MyLocationCompleteListener(this))
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Removes mLocationCallback from the fused provider; onDestroy calls this.
     */
    fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /* mapView Type dialog */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        // STANDARD shows the normal road map.
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        // SATELLITE shows the hybrid type, which is satellite imagery with road and label
        // overlays.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Dismisses the map-type dialog 50 ms later on the main looper. It finds the dialog by the
     * "dialog" tag used when it was shown and does nothing if it is already gone.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        val runnable: Runnable = object : Runnable {
            override fun run() {
                val fragment = supportFragmentManager.findFragmentByTag("dialog")
                if (fragment != null) {
                    val customRateDialog: MapViewTypeCustomDialog = fragment as MapViewTypeCustomDialog
                    customRateDialog.dismiss()
                }
            }
        }
        // postDelayed with 50L means the dialog closes 50 milliseconds after the choice has been
        // applied.
        handler.postDelayed(runnable, 50L)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        // GROUNDS shows the terrain map type.
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /* map view controller */
    private fun initMap() {
        println("Map initMap")
        // getMapAsync calls onMapReady once the map is ready; if the layout has no map fragment,
        // that never happens.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.geo_map_ii_map) as SupportMapFragment?
        if (mapFragment != null) {
            mapFragment.getMapAsync(this)
        }
    }

    /**
     * Centres the camera on MainConfig's default position and zoom, turns off the built-in
     * my-location and compass buttons, and creates the cluster manager that setUpClusterManager
     * fills.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        println("Map is Ready")
        mMap = googleMap
        // Clears any markers or shapes left on the map before the clusters are added.
        mMap!!.clear()
        val center = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(center, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        // Bottom padding of 100 pixels keeps the map's controls and logo clear of the bottom edge.
        mMap!!.setPadding(0, 0, 0, 100)
        googleMap?.clear()
        // The cluster manager is bound to this map, so it is recreated whenever onMapReady runs.
        mClusterManager = ClusterManager<GeoMapIIClusterItem>(this, googleMap)
        setUpClusterManager()
    }

    /**
     * Needs mMap and mClusterManager, so it may run only after onMapReady. It sets the custom
     * renderer, reloads all items and clusters them once.
     */
    fun setUpClusterManager() {
        mClusterManager!!.setRenderer(
            GeoMapIIClusterRenderer(
                this,
                mMap!!,
                mClusterManager!!
            )
        )
        addClusters()
        // With the cluster manager as camera-idle listener, clusters are recomputed after each pan
        // or zoom; it also takes marker taps.
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()
    }

    /**
     * Rebuilds the cluster items from geoMapIIMarkerItems and removes the old ones first, so
     * repeated calls leave no duplicates.
     */
    private fun addClusters() {
        mClusterManager!!.clearItems()
        for (entity in geoMapIIMarkerItems) {
            // Only the first coordinate positions the item; an item without coordinates is skipped.
            if (entity.data.coordsEntity.isEmpty()) continue
            // Hyphens in the icon name become underscores, so "map-marker" turns into
            // "map_marker".
            var tempIcon = entity.icon.icon
            if (tempIcon.contains("-")) {
                println("tempIcon.contains")
                tempIcon = tempIcon.replace("-", "_")
            }
            val iconKey = entity.icon.farbe
            var tempColorHex = ""
            // Keys are unique, so at most one entry matches; an unlisted or empty farbe leaves the
            // hex empty. For example, "green-light" gives "#98FB98".
            for ((key, hex) in colorMap) {
                if (key == iconKey) {
                    Log.e("colorHex", hex)

                    tempColorHex = hex
                }
            }
            // popup url, icon name and color hex joined into the snippet
            val snippet = entity.urlPopUp + "\u00c4\u00dc" + tempIcon + "\u00c4\u00dc" + tempColorHex
            // The item carries the entity's bezeichnung as its title, the first coordinate as its
            // position, and the snippet, which joins the popup URL, icon name and hex with the
            // two-character separator. An entity with urlPopUp "u", icon "a-b" and farbe "red"
            // gives "u", then the separator, "a_b", the separator and "#FF0000".
            val offsetItem = GeoMapIIClusterItem(
                entity.bezeichnung,
                LatLng(entity.data.coordsEntity[0].lat, entity.data.coordsEntity[0].lng),
                snippet
            )
            // Items are only added here; they show up on the map when cluster() runs in
            // setUpClusterManager.
            mClusterManager!!.addItem(offsetItem)
        }
    }


    /* Mark: find me section, permission request section*/


    private fun getLocationPermission() {
        // Both fine and coarse location must be granted before getMyLocation runs. If either is
        // missing, an explanation dialog appears before any system prompt.
        println("getLocationPermission: called")

        if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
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

    /**
     * Shows the location explanation dialog. "Yes" asks the system for both permissions under
     * LOCATION_PERMISSION_REQUEST_CODE, "No" does nothing, and the answer comes back in
     * onRequestPermissionsResult.
     */
    private fun showCustomDialogForLocation() {
        val yesNoDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo, 2
        )
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val permissions = arrayOf(
                    FINE_LOCATION,
                    COURSE_LOCATION
                )
                // Asks for both permissions in one request; onRequestPermissionsResult reads the
                // result by the same request code.
                ActivityCompat.requestPermissions(
                    this@GeoMapIIMainActivity,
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
     * Set just before the app-details settings screen opens; the next onResume clears it and
     * checks the permissions again.
     */
    var goToSettingsFlag = false
    override fun onResume() {
        super.onResume()
        println("onResume, geoMapII")
        // The !! requires GlobalApplication.settingForLocationFlag to be non-null. The flag is
        // reset before acting, so each setting change is handled once.
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                // If location can now be read, getMyLocation runs 900 ms later on the main looper.
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        getMyLocation()
                    }
                }, 900L)
            }
        }


        if (resetOccurred) {
            resetOccurred = false
            progressLoadingView()

            // DoAsync only starts the request; the response still arrives in MarkerItemsCallback.
            DoAsync {
                val url = config.geoMapIIMarkersUrl
                jsonFetchMarkerItems(url)
            }
        }

        if (goToSettingsFlag) {
            goToSettingsFlag = false

            // On return from settings, both permissions are checked again. If they are granted,
            // the location is fetched; otherwise the stored location is cleared.
            if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION)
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
     * Removes the stored filter items from the default SharedPreferences; apply writes in the
     * background.
     */
    fun clearFilterArray() {
        val preference = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = preference.edit() //get the preferences editor

        editor.remove("GEOMAPII_FILTER_MODEL_ITEMS")
        editor.apply() //apply the editor
    }

    override fun onDestroy() {
        super.onDestroy()
        println("geoMapII main onDestroy")
        // Filter items and search text are cleared from both preference stores, so a new instance
        // starts without a filter.
        clearFilterArray()
        sharedPreference.removeValue("GEOMAPII_FILTER_MODEL_ITEMS")
        // Pairs with addObserver in onCreate, so the receiver stops getting filter URLs from this
        // activity.
        NotificationCenter.removeObserver(this, geoMapIIFilterResponseReceiver)
        sharedPreference.removeValue("GEOMAPII_SEARCH_TEXT")
        // Uses the client set in initView, so onDestroy depends on onCreate having completed.
        stopLocationUpdates()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Only LOCATION_PERMISSION_REQUEST_CODE is handled. The flag is cleared first and
                // set again only when the first result, the fine-location permission, is granted.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            println("onRequestPermissionsResult: permission granted")
                            mLocationPermissionsGranted = true
                            getMyLocation()
                            runOnUiThread(PermissionGrantedRunnable)
                        } else {
                            // On denial the stored location is cleared, then each requested
                            // permission is sorted: rationale shown means only denied this time;
                            // no rationale and still not granted means "never ask again".
                            locationSavedFalse()
                            mLocationPermissionsGranted = false
                            println("onRequestPermissionsResult: permission faffiled")
                            if (!mLocationPermissionsGranted) {
                                var somePermissionsForeverDenied = false
                                // One permanently denied permission is enough to set
                                // somePermissionsForeverDenied.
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
                                            println("allowed  $permission")
                                        } else {
                                            println("set to never ask again  $permission")
                                            locationSavedFalse()
                                            somePermissionsForeverDenied = true
                                        }
                                    }
                                }
                                // Because the system will not ask again, a snackbar offers to open
                                // this app's details screen in system settings.
                                if (somePermissionsForeverDenied) {
                                    println("somePermissionsForeverDenied")
                                    val snackBar: Snackbar = Snackbar.make(
                                        mainCoordinatorLayout, mainConfig.snackbarLocationMessage,
                                        Snackbar.LENGTH_LONG
                                    )
                                        .setAction(mainConfig.snackbarLocationBtnTitle) { //handle the case
                                            // The flag is set before the settings activity starts,
                                            // so onResume can check the permissions again on
                                            // return.
                                            goToSettingsFlag = true
                                            val intent = Intent()
                                            intent.action = Intent.ACTION_VIEW
                                            // The second assignment replaces ACTION_VIEW, and the
                                            // "package:" URI opens this app's details page.
                                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            val uri: Uri = Uri.parse("package:" + packageName)
                                            intent.data = uri
                                            // The settings screen opens in a new task that is kept
                                            // out of the recent-apps list.
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            startActivity(intent)
                                        }
                                    val snackBarText =
                                        snackBar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                    // MainConfig sets the snackbar text's line limit.
                                    snackBarText.maxLines = mainConfig.maxLinesSnackBar
                                    snackBar.setCallback(PermissionSnackbarCallback())
                                    snackBar.show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runnable with an empty body that the granted branch posts to the UI thread.
     */
    private val PermissionGrantedRunnable: Runnable = object : Runnable {
        override fun run() {
        }
    }


    /**
     * Passed to NotificationCenter for GeoMapIIFilterUrlPass in onCreate and removed in onDestroy.
     */
    private val geoMapIIFilterResponseReceiver: BroadcastReceiver = GeoMapIIFilterResponseReceiver(
        this
    )

    /**
     * STANDARD, SATELLITE and GROUNDS are the values selectedTypeMapView can take.
     */
    companion object {
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"

        // Marks the location permission request; onRequestPermissionsResult handles only this
        // code.
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val DEFAULT_ZOOM = 15f

        const val GEOMAPII_FILTER_ITEMS = "GEOMAPII_FILTER_ITEMS"
        const val GEOMAPII_ITEM = "GEOMAPII_ITEM"
    }
}
