/*
 * Shows the details of a single map item passed in through the intent: its title, category chips,
 * file links, HTML description, an image slider and a Google map with one custom marker. onCreate
 * reads the item, and latLngFetch decides whether a map is shown before initView fills each
 * section and sizes the map. Tapping a slider image opens a full screen Fresco viewer whose
 * overlay bottom sheet shows that image's title. The find-me button runs a permission check, then
 * getMyLocation, which uses the last known fix or starts location updates. Each fix moves the
 * camera and is written to SharedPreference and GlobalApplication; onStop, onResume and onDestroy
 * remove or re-register those updates.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTransparentTouchListener
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.github.florent37.shapeofview.shapes.ArcView
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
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
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.stfalcon.frescoimageviewer.ImageViewer

import java.lang.reflect.Field

/**
 * The interfaces tie the class to its callbacks: getMapAsync ends in onMapReady, the map type
 * dialog calls back into the three on...Clicked handlers, and the slider reports taps to
 * onSliderClick and page changes to onPageSelected.
 */
class GeoMapIISingleItemDetailsActivity : AppCompatActivity(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    // Layouts
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    internal lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout

    // Icons
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var cameraIconImageView: ImageView
    private lateinit var fullDetailsBtnImageView: ImageView

    // Views
    private lateinit var geoMapIIMapCurveView: View
    private lateinit var curveView: ArcView

    // Scroll Views
    internal lateinit var scrollView: LockableNestedScrollView

    // TextViews
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var imagesTitleTextView: TextView
    private lateinit var detailsFullScreenTextView: TextView

    // Slider Layout
    private lateinit var mSlider: SliderLayout

    // Recyclers & Webviews
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var dataRecyclerView: RecyclerView
    private var webView: WebView? = null

    // Main Config
    private val mainConfig = MainConfig()

    // GeoMap II Items
    private var geoMapIIItem: GeoMapIIItemsEntity? = null

    // Slider Images
    private var imageOnSliderSelected = 0

    // Shared Preferences
    private lateinit var sharedPreference: SharedPreference

    /**
     * STANDARD, SATELLITE and GROUNDS are the values held in selectedTypeMapView. They are also
     * handed to MapViewTypeCustomDialog, so the dialog can mark the map type that is currently
     * active.
     */
    companion object {
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"

        /**
         * Zoom used when the camera centres on the item's own marker in onMapReady. Jumps to the
         * user's position use 18 instead.
         */
        private const val DEFAULT_ZOOM = 15.0f

        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION

        /**
         * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
         * only reacts to this value.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234

        const val INDEX_OF_SELECTED_URL = "INDEX_OF_SELECTED_URL"
        const val IMAGES_URL_ARRAY = "IMAGES_URL_ARRAY"
        const val IMAGES_TITLES_ARRAY = "IMAGES_TITLES_ARRAY"
    }

    // App Config & Common Functions
    private val config = AppConfig()

    // Helper Class
    internal val helper = HelperDate()

    // Global Variables
    private var goToSettingsFlag = false
    /**
     * Starts at STANDARD and is changed only by the map type dialog callbacks. Its value is sent
     * back to the dialog the next time it opens.
     */
    private var selectedTypeMapView = STANDARD

    // Slider Images
    private val listImagesUrl = ArrayList<String>()
    /**
     * Filled together with listImagesUrl from the same bilderEntity list and in the same order, so
     * index i in both lists refers to the same image. That is why the slider page, the viewer
     * position and the title lookups can share one index.
     */
    private val listImageTitles = ArrayList<String>()
    /**
     * Assigned only at the end of showPicker. The overlay close button reads it, and that button
     * can only be tapped after the viewer has been shown.
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Assigned in showPicker. changeFullImageDetails uses it without a check, so it is only safe
     * once a viewer has been opened; the image change listener that calls it fires only then.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>

    private var mainTitleIn: String = ""
    private var detailsStringText: String = ""
    private var latitude: String = ""
    private var longitude: String = ""
    private var webHtmlString: String = ""
    /**
     * Set by latLngFetch before initView runs. It decides whether mapViewHeight gives the map its
     * configured height or collapses it, and whether initMap requests the map at all.
     */
    private var mapExistenceFlag = true
    /**
     * Maps a colour name to a hex string. colorHashMap fills it, and loadMarkerIcon looks it up by
     * exact key with the item's icon farbe value.
     */
    private val colorMap = HashMap<String, String>()

    // Device Dimensions
    private var screenWidth = 0

    /**
     * Pixel height of the display, filled in initView from DisplayMetrics.
     */
    internal var screenHeight = 0
    internal var doubleTap: Boolean = false

    // Variables for Map
    internal var mMap: GoogleMap? = null

    // System Location Service
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Created empty in initView. getMyLocation sets its priority and intervals just before the
     * first updates request, and startLocationUpdates later reuses the same configured object.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Set to true only after both fine and coarse location have been confirmed as granted.
     * getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Becomes true the first time getMyLocation falls back to live updates. onStop removes those
     * updates, and onResume uses this flag to register them again.
     */
    private var locationUpdatesRequested = false

    /**
     * Receives updates requested in getMyLocation or startLocationUpdates. It passes the newest
     * fix to onLocationChanged, which moves the camera and stores the position.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " " + locationResult.lastLocation)
            onLocationChanged(locationResult.lastLocation)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_single_item_details_activity)

        // Fetch the GeoMap II item passed with the intent
        geoMapIIItem = null
        // The item must be in the extras under GEOMAPII_ITEM. The cast is to a non-null type, so a
        // missing extra throws here. Every later reader uses !! on the item, and onDestroy sets it
        // back to null.
        geoMapIIItem = intent.extras?.get("GEOMAPII_ITEM") as GeoMapIIItemsEntity

        sharedPreference = SharedPreference(this@GeoMapIISingleItemDetailsActivity)

        // A boolean resource decides whether the screen is locked to portrait. When it is false,
        // the orientation follows the device.
        if(resources.getBoolean(R.bool.portrait_only)){
            Log.e("deviceInfo= Phone","256 "+ javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else{
            Log.e("deviceInfo= Tablet","256  " + javaClass.name)
        }


        // This must run before initView, because mapViewHeight and initMap inside initView read
        // the mapExistenceFlag it sets.
        latLngFetch()

        // init View Methods
        initView()
    }

    /**
     * Init View Method
     * */
    private fun initView() {

        // Start - Main TopCoordinate Layout
        mainTopCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.geo_map_ii_details_coordinator_layout)

        // Start - Toolbar Setups
        val toolbar = findViewById<Toolbar>(R.id.geo_map_ii_details_toolbar)

        // Order in initView matters. Views are looked up first, then each section is filled from
        // the item. Both image lists are filled before prepareImagesSliderView reads them. The
        // webView is assigned before webViewContentSettings uses it. The colour map is filled
        // before the map is requested, so the marker icon can find its colour once onMapReady
        // runs.
        val coordinateLayout: CoordinatorLayout = findViewById(R.id.geo_map_ii_details_coordinator_layout)
        val transparentView: View = findViewById(R.id.geo_map_ii_map_transparent_view)

        // Start - Custom Locking NestedScrollView Setups
        scrollView = findViewById(R.id.geo_map_ii_details_nestedScrollView) as LockableNestedScrollView

        geoMapIIMapCurveView = findViewById(R.id.geo_map_ii_details_curve_view)

        mapMainRelativeLayout = findViewById(R.id.geo_map_ii_details_map_main_relativeLayout)

        mapTypeMenuIconImageView = findViewById(R.id.geo_map_ii_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.geo_map_ii_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_ii_map_find_me_button_imageView)

        categoryRecyclerView = findViewById(R.id.geo_map_ii_details_category_recyclerView)
        dataRecyclerView = findViewById(R.id.geo_map_ii_details_data_pdf_recyclerView)

        titleTextView = findViewById(R.id.geo_map_ii_details_title_textView)
        detailsTextView = findViewById(R.id.geo_map_ii_details_detail_textView)

        mSlider = findViewById(R.id.geo_map_ii_details_images_slider) as SliderLayout
        cameraIconImageView = findViewById(R.id.geo_map_ii_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.geo_map_ii_details_images_titles_textView)

        sliderMainRelativeLayout = findViewById(R.id.geo_map_ii_details_slider_view_relativeLayout)
        sliderImagesTitlesLinearLayout = findViewById(R.id.geo_map_ii_details_images_title_linearLayout)
        curveView = findViewById(R.id.geo_map_ii_details_map_curveView)

        // The resource string is parsed with toBoolean, so only "true" (in any case) gives the arc
        // a 40 dp height. Any other value collapses it to 0.
        if (resources.getString(R.string.curve_view_details_top).toBoolean()) {
            curveView.layoutParams.height = helper.dpsToPixels(this@GeoMapIISingleItemDetailsActivity, 40)
        } else {
            curveView.layoutParams.height = 0
        }

        // init Location Service Request
        mLocationRequest = LocationRequest()

        // Background color for Geo Map II Curve View
        geoMapIIMapCurveView.setBackgroundColor(Color.WHITE)

        // Category RecyclerView
        categoryRecyclerView()

        // Data RecyclerView
        dataPdfRecyclerView()

        // Title TextView
        titleTextView()

        // Details TextView
        detailsTextViewSet()

        // Image Slider Images & Titles
        imagesUrlsFetchForSlider()
        // This also sets the title header under the slider from the first image title, or hides
        // the header when there is none.
        imagesTitlesFetchForSlider()

        // Init Webview & Settings
        webView = findViewById(R.id.geo_map_ii_details_webView)
        webViewContentSettings()

        // Set Dimensions Device
        val displayMetrics = DisplayMetrics()
        // Stores the display size in pixels in screenHeight and screenWidth. showPicker measures
        // the display again for its own bottom sheet height.
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels

        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")

        // Set Map View Height
        mapViewHeight()

        // Start - CoordinatorLayout Setups
        coordinateLayout.setBackgroundColor(Color.WHITE)

        // Start - Toolbar Setups
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Second toolbar pass, which sets black title and subtitle colours and the title string.
        // The text size is set through the toolbar's first child, which has to be a TextView for
        // the cast to succeed.
        setSupportActionBar(toolbar)
        var actionBar1 = supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(toolbar)
            actionBar1.setDisplayHomeAsUpEnabled(true)
            actionBar1.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar1.title = getString(R.string.geo_map_i_title)
            (toolbar.getChildAt(0) as TextView).textSize = 18f
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Tints the back arrow with colorDefaultTint so it stays visible on the white background
        // set above.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

        // For Colors
        colorHashMap()

        // Init Map here
        initMap()

        // Slider Setup
        prepareImagesSliderView()

        // init System location Service Request
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Map ICONS CLICK LISTENER

        mapTypeMenuIconImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                println("mapTypeMenuIconImageView tapped")
                // The dialog receives the current selectedTypeMapView so it can show which type is
                // active. It is shown with the tag "dialog", which dismissMapTypeDialog uses to
                // find it again.
                val mapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle, mainConfig.mapTypeGroundsTitle, selectedTypeMapView,mainConfig.windowPositionX,mainConfig.windowPositionY)
                try {
                    mapViewTypeCustomDialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }
            }
        })

        // Map Full Screen Listener
        mapFullScreenIconImageView.setOnClickListener(MapFullScreenClickListener(this))

        mapUserLocationIconImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                println("mapUserLocationIconImageView tapped")
                // Starts the location chain: permission check, then getMyLocation, then a camera
                // move and a stored position.
                getLocationPermission()
            }
        })

        // Map Transparent Overlay Touch Listener
        transparentView.setOnTouchListener(MapTransparentTouchListener())
    }

    /**
     * Reads only the first coordinate entry, so an item with an empty coordsEntity list throws
     * here. The map is treated as present whenever the longitude string is non-empty.
     */
    private fun latLngFetch() {
        longitude = geoMapIIItem!!.data.coordsEntity[0].lng.toString()

        latitude = geoMapIIItem!!.data.coordsEntity[0].lat.toString()

        println("mapExist longitude enceFlag"+longitude)
        mapExistenceFlag = longitude.isNotEmpty()
        println("mapExistenceFlag"+mapExistenceFlag)


    }

    /**
     * Keys must match the farbe strings on the item's icon exactly. A value with no key here gives
     * no colour, and the marker then falls back to its green and black default.
     */
    private fun colorHashMap() {
        colorMap.put("blue", "#0000FF")
        colorMap.put("blue-dark", "#00008B")
        colorMap.put("cyan", "#00FFFF")
        colorMap.put("red", "#FF0000")
        colorMap.put("yellow", "#FFFF00")
        colorMap.put("orange", "#FFA500")
        colorMap.put("orange-dark", "#FF4500")
        colorMap.put("green-dark", "#006400")
        colorMap.put("green", "#008000")
        colorMap.put("green-light", "#98FB98")
        colorMap.put("purple", "#800080")
        colorMap.put("violet", "#4B0082")
        colorMap.put("pink", "#FFC0CB")
        colorMap.put("black", "#000000")
        colorMap.put("white", "#FFFFFF")
    }

    /******************************************************
     *             Category RecyclerView
     ******************************************************/
    private fun categoryRecyclerView(){
        // The FlexboxLayoutManager puts category items in rows from the left and wraps them onto
        // new lines when a row is full, instead of scrolling sideways.
        categoryRecyclerView = findViewById(R.id.geo_map_ii_details_category_recyclerView)
        categoryRecyclerView.setPadding(0,0,0,0)

        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH

        println("Picasso geo_map_ii.geo_map_ii"+ geoMapIIItem!!.kategorienEntity.size)

        categoryRecyclerView.adapter = GeoMapIICategoryItemAdapter(geoMapIIItem!!.kategorienEntity)
        categoryRecyclerView.layoutManager = layoutManager
    }

    /******************************************************
     *             Data RecyclerView
     ******************************************************/
    private fun dataPdfRecyclerView(){

        // Handles three cases of the item's file list. A null list collapses the view with a
        // negative top padding. An empty list collapses it with zero padding. A filled list gets
        // an adapter, where tapping row i opens dateien[i].url in a Custom Tab.
        dataRecyclerView = findViewById(R.id.geo_map_ii_details_data_pdf_recyclerView)

        val dataArrayItem = geoMapIIItem!!.dateien
        Log.e("dataArrayItem",dataArrayItem?.size.toString())
        if (dataArrayItem != null) {
            Log.e("dataArrayItem","null")
            if(dataArrayItem.isEmpty()){
                dataRecyclerView.layoutParams.height = mainConfig.zeroFloat
                dataRecyclerView.setPadding(0,0,0,0)
                dataRecyclerView.requestLayout()
            }else{

                // The position passed to onItemClick indexes dataArrayItem, the same list given to
                // the adapter, so rows and URLs line up.
                dataRecyclerView.addOnItemTouchListener(
                    DashboardRecyclerItemClickListener(this, dataRecyclerView, object: DashboardRecyclerItemClickListener.OnItemClickListener{
                        override fun onItemClick(view: View, position: Int) {
                            var builder = CustomTabsIntent.Builder()
                            var customTabsIntent = builder.build()
                            // The Custom Tab is launched as a new task and kept out of the recents
                            // list.
                            customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            customTabsIntent.launchUrl(this@GeoMapIISingleItemDetailsActivity, Uri.parse(dataArrayItem[position].url))
                        }

                        override fun onItemLongClick(view: View?, position: Int) {
                            print("LongClick")
                        }

                    })
                )
                dataRecyclerView.adapter = GeoMapIIDataItemAdapter(dataArrayItem)
                dataRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
                dataRecyclerView.setPadding(0,0,0,helper.dpsToPixels( this@GeoMapIISingleItemDetailsActivity, 10))
                dataRecyclerView.requestLayout()


            }
        }
        else{
            Log.e("iioio","zihunjj")

            dataRecyclerView.layoutParams.height = mainConfig.zeroFloat

            dataRecyclerView.setPadding(0,-59,0,0)
            dataRecyclerView.requestLayout()
        }
    }

    /**
     * A non-empty title gets 12 dp of top padding. An empty title is still assigned but takes up
     * no padding.
     */
    private fun titleTextView(){
        mainTitleIn = this.geoMapIIItem!!.bezeichnung
        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0,helper.dpsToPixels( this@GeoMapIISingleItemDetailsActivity, 12),0,0)
            titleTextView.requestLayout()
        }else{
            titleTextView.text = mainTitleIn

            titleTextView.setPadding(0,0,0,0)
            titleTextView.requestLayout()
        }
    }

    private fun detailsTextViewSet(){
        // detailsStringText is reset to an empty string here, so the else branch runs. It clears
        // the text and sets a -10 dp bottom padding with font padding turned off.
        detailsStringText = ""
        if (detailsStringText.isNotEmpty()) {
            detailsTextView.text = detailsStringText

            detailsTextView.setPadding(0,0,0,0)
            detailsTextView.requestLayout()
            detailsTextView.includeFontPadding = false

        }else{
            detailsTextView.text = detailsStringText

            detailsTextView.setPadding(0,0,0,helper.dpsToPixels(this@GeoMapIISingleItemDetailsActivity, -10))
            detailsTextView.includeFontPadding = false

            detailsTextView.requestLayout()
        }
    }

    private fun webViewContentSettings() {
        // The description is treated as HTML and loaded with a null base URL, with JavaScript and
        // script-opened windows allowed. An empty description gives the WebView height 0 and makes
        // it invisible, so it takes no space.
        webHtmlString = this.geoMapIIItem!!.beschreibung
        if (webHtmlString.isNotEmpty()) {
            this@GeoMapIISingleItemDetailsActivity.webView?.setVisibility(View.VISIBLE)
            this@GeoMapIISingleItemDetailsActivity.webView?.settings?.javaScriptEnabled = true
            this@GeoMapIISingleItemDetailsActivity.webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            this@GeoMapIISingleItemDetailsActivity.webView?.setWebViewClient(CustomWebViewClient(this@GeoMapIISingleItemDetailsActivity,
                this@GeoMapIISingleItemDetailsActivity.webView!!))
            this@GeoMapIISingleItemDetailsActivity.webView?.setWebChromeClient(CustomWebChromeClient(this@GeoMapIISingleItemDetailsActivity))

            this@GeoMapIISingleItemDetailsActivity.webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            this@GeoMapIISingleItemDetailsActivity.webView?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            this@GeoMapIISingleItemDetailsActivity.webView?.layoutParams?.height = 0
            this@GeoMapIISingleItemDetailsActivity.webView?.setVisibility(View.INVISIBLE)
            this@GeoMapIISingleItemDetailsActivity.webView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun imagesUrlsFetchForSlider() {
        // A null bilderEntity leaves listImagesUrl empty, and prepareImagesSliderView then hides
        // the slider.
        geoMapIIItem!!.bilderEntity?.let { images ->
            for (eachImageUrl in 0 until images.size) {
                listImagesUrl.add(images[eachImageUrl].url)
            }
        }
    }

    private fun imagesTitlesFetchForSlider() {
        geoMapIIItem!!.bilderEntity?.let { images ->
            for (eachImageUrl in 0 until images.size) {
                listImageTitles.add(images[eachImageUrl].bezeichnung)
            }

            if (listImageTitles.isNotEmpty()) {
                Log.e("listImageTitles()"," "+listImageTitles.size)
                imagesTitleTextView.text = listImageTitles[0]

                // Hides the header when the first title is empty, even if later images have
                // titles. onPageSelected shows it again when a page with a title is selected.
                if (imagesTitleTextView.text == "") {
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0

                    sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                Log.e("listImageTitles else()"," "+ "empty")
                sliderImagesTitlesLinearLayout.layoutParams.height = 0

                sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
    }

    // Slide View Helper
    private fun prepareImagesSliderView() {
        // Builds one DefaultSliderView per image URL, centre-cropped through Glide RequestOptions,
        // with this activity as the click listener. Auto cycling is stopped, and the page listener
        // keeps imageOnSliderSelected and the title header in step with the visible page.
        if (listImagesUrl.isNotEmpty()) {
            sliderMainRelativeLayout.setPadding(0,helper.dpsToPixels(this@GeoMapIISingleItemDetailsActivity,-9),0,0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE
            //prepare images slider
            val requestOption = RequestOptions()
            requestOption.centerCrop()

            for (tempPosition in 0 until listImagesUrl.size) {
                //initialize a slider view
                val sliderView = DefaultSliderView(this@GeoMapIISingleItemDetailsActivity)
                sliderView
                    .image(listImagesUrl[tempPosition])
                    .setRequestOption(requestOption)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)

                //add your extra information
                sliderView.bundle(Bundle())
                // Each slide's bundle keeps its own URL under the key "extra".
                sliderView.getBundle().putString("extra", listImagesUrl[tempPosition])
                mSlider.addSlider(sliderView)
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.setCustomIndicator(findViewById<View>(R.id.geo_map_ii_details_slider_custom_indicator) as PagerIndicator)
            mSlider.setCurrentPosition(0)
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)

            //Stop auto scrolling
            mSlider.stopAutoCycle()

            // With a single image, a PagerTransformer is set with reverse drawing off, in place of
            // the Default preset chosen above.
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                mSlider.setPagerTransformer(false, PagerTransformer())
            }
        } else {
            // No images: the slider container is shrunk, pulled up by -9 dp and set to GONE.
            sliderMainRelativeLayout.layoutParams.height = -15

            sliderMainRelativeLayout.setPadding(0,helper.dpsToPixels( this@GeoMapIISingleItemDetailsActivity, -9),0,0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Opens the full screen viewer at the given index. Fresco is initialised each time before
     * ImageViewer is built. A new overlay supplies the close button, the title text, the bottom
     * sheet and its toggle icon. The overlay's title and toggle views are stored in fields so that
     * changeFullImageDetails can update them when the user swipes.
     */
    private fun showPicker(position: Int) {
        //Calculate screen height and width for one time
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels

        Log.e("showPicker()"," zubi")
        // Full Screen Image Viewer for the item images
        Fresco.initialize(this@GeoMapIISingleItemDetailsActivity,
            ImagePipelineConfig.newBuilder(this@GeoMapIISingleItemDetailsActivity)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build())

        val builder = ImageViewer.Builder(this@GeoMapIISingleItemDetailsActivity, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener(object : ImageViewer.OnImageChangeListener {
                // Swiping in the viewer moves the slider underneath to the same index and updates
                // the overlay's title and bottom sheet state.
                override fun onImageChange(tempPos: Int) {
                    mSlider.setCurrentPosition(tempPos)
                    changeFullImageDetails(tempPos)
                }
            })
        .setOverlayView(ImageViewerOverlay(this@GeoMapIISingleItemDetailsActivity))

        val gmiiImageViewerOverlay = ImageViewerOverlay(this@GeoMapIISingleItemDetailsActivity)
        detailsFullScreenTextView = gmiiImageViewerOverlay.findViewById(R.id.upon_image_view_text)
        fullDetailsBtnImageView = gmiiImageViewerOverlay.findViewById(R.id.text_segment_imageView)

        val closeButton = gmiiImageViewerOverlay.findViewById<ImageView>(R.id.close_btn)
        closeButton.setOnClickListener(View.OnClickListener {
            // imageViewer is assigned when show() returns at the end of this method, so it is set
            // before the close button can be tapped.
            imageViewer?.onDismiss()
        })

        // Titles are shown only when an entry exists for this index.
        if(position < listImageTitles.size){
            gmiiImageViewerOverlay.findViewById<TextView>(R.id.upon_image_view_text).setText(listImageTitles[position])
        }

        gmiiImageViewerOverlay.findViewById<TextView>(R.id.upon_image_view_text).movementMethod = ScrollingMovementMethod()
        // The bottom sheet height is the screen height in pixels minus 110 dp, converted with
        // helper.dpsToPixels, so the sheet never covers the whole image.
        bottomSheetBehavior = BottomSheetBehavior.from<NestedScrollView>(gmiiImageViewerOverlay.findViewById(R.id.bottom_sheet))

        // Bottom sheet height: screen height minus 110dp
        gmiiImageViewerOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height = screenHeight - helper.dpsToPixels(
            this@GeoMapIISingleItemDetailsActivity,110)
        gmiiImageViewerOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()

        bottomSheetBehavior.apply {
            val fullDetailsImageView = gmiiImageViewerOverlay.findViewById<ImageView>(R.id.text_segment_imageView)
            // Toggles between expanded and collapsed. Any state other than expanded, including
            // hidden, goes to expanded.
            fullDetailsImageView.setOnClickListener {
                if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }

        // Dismiss Listener
        imageViewer = builder.setOverlayView(gmiiImageViewerOverlay)
            .setOnDismissListener(object: ImageViewer.OnDismissListener{
                override fun onDismiss() {
                    Log.e("listGaso()", "setOnDismissListener")
                    // Restores the white status bar that onSliderClick turned black when the
                    // viewer opened.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.statusBarColor = resources.getColor(R.color.colorWhite)
                    }
                }
            }).show()
    }

    /**
     * For an index that has a non-empty title, this shows the toggle icon and the collapsed sheet
     * with that title. A missing or empty title hides both the icon and the sheet. This relies on
     * showPicker having assigned bottomSheetBehavior and the overlay views.
     */
    private fun changeFullImageDetails(tempPos: Int) {
        if (!listImageTitles.isEmpty()) {
            if(tempPos < listImageTitles.size){
                if (listImageTitles[tempPos].isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = listImageTitles[tempPos]
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }else{
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun onSliderClick(slider: BaseSliderView?) {
        println( "onSliderClick ")
        // The status bar turns black while the viewer is open, and the dismiss listener in
        // showPicker turns it white again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorBlack)
        }

        // The viewer opens at the index last reported by onPageSelected, not at an index read from
        // the tapped slider.
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  $state")
    }

    override fun onPageSelected(position: Int) {
        println("onPageSelected  $position")
        // imageOnSliderSelected records the visible page, so a later tap opens the viewer at this
        // image. The title header gets wrap-content height and 10 dp top padding when the page has
        // a title, and collapses to GONE otherwise. If the title list is empty, the header is left
        // as it is.
        imageOnSliderSelected = position
        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                imagesTitleTextView.text = listImageTitles[position]

                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                    sliderImagesTitlesLinearLayout.setPadding(0,helper.dpsToPixels( this@GeoMapIISingleItemDetailsActivity,10),0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView.text = ""
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0

                    sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height = 0

                sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
        Log.e("toast reform", "eeee $position")
    }

    /******************************************************
     *             Map CallBacks and Methods Start
     ******************************************************/
    fun onLocationChanged(location: Location) {
        // The camera animates to the fix at zoom 18, and mMap must already be set by onMapReady.
        // The LatLng is stored through locationSavedTrue in its string form, which
        // helper.userLocationReturn then parses back.
        Log.e("onLocationChanged()"," "+location)
        val loc = LatLng(location.latitude, location.longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(loc, 18.toFloat())
        mMap!!.animateCamera(cameraUpdate)
        // Save Location to SP
        locationSavedTrue(loc.toString())
    }

    /**
     * Requires the permission flag and a ready map, and otherwise returns without doing anything.
     * It turns on the my-location layer and asks for the last known fix. A fix moves the camera
     * and is stored. With no fix and location services off, the services dialog is shown. With
     * services on, it asks for high accuracy updates every 8 s, at most every 6 s, and marks them
     * so onResume can register them again. A SecurityException is caught and ignored.
     */
    @SuppressLint("MissingPermission")
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted && mMap != null) {
                    val location = mFusedLocationProviderClient!!.lastLocation
                    mMap!!.isMyLocationEnabled = true
                    location.addOnCompleteListener(this, object: OnCompleteListener<Location> {
                        override fun onComplete(task: Task<Location>) {
                            if (task.isSuccessful && task.result != null) {
                                val currentLocation = task.result
                                val latitude = currentLocation!!.latitude
                                val longitude = currentLocation.longitude
                                val loc = LatLng(latitude, longitude)
                                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(loc, 18.toFloat())
                                mMap!!.animateCamera(cameraUpdate)
                                locationSavedTrue(loc.toString())

                            } else {
                                // Location Services Enable Dialog
                                if(!config.canGetLocation(this@GeoMapIISingleItemDetailsActivity)){
                                    config.showCustomDialogForInnerLocation(this@GeoMapIISingleItemDetailsActivity)
                                    Log.e("toast reform", "nable to get current location")
                                }else{
                                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    mLocationRequest.setInterval(8000)
                                    mLocationRequest.setFastestInterval(6000)
                                    val builder = LocationSettingsRequest.Builder()
                                    builder.addLocationRequest(mLocationRequest)
                                    val locationSettingsRequest = builder.build()
                                    val settingsClient = LocationServices.getSettingsClient(this@GeoMapIISingleItemDetailsActivity)
                                    settingsClient.checkLocationSettings(locationSettingsRequest)
                                    // Request location updates when no last location is available
                                    locationUpdatesRequested = true
                                    mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest,mLocationCallback,Looper.myLooper())
                                    Log.e("result()", " " + mLocationPermissionsGranted)
                                }

                            }
                        }
                    })

            }
        } catch (e: SecurityException) {
        }

    }

    /**
     * Removes the shared callback. It is called from both onStop and onDestroy, and relies on the
     * client created in initView.
     */
    private fun stopLocationUpdates(){
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Registers the same callback again with the request set up in getMyLocation, on the calling
     * thread's looper.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        try {
            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
        } catch (e: SecurityException) {
        }
    }

    /**
     * Replaces the stored position, saving the LatLng string under USER_LOCATION and "true" under
     * USER_LOCATION_FLAG. It then mirrors the position into GlobalApplication, taking elements 0
     * and 1 of the parsed string as latitude and longitude.
     */
    private fun locationSavedTrue(latLng: String){
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")

        sharedPreference.save("USER_LOCATION",latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true

        val userLatLng = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = userLatLng!![0].toDouble()
        GlobalApplication.userLongitude = userLatLng[1].toDouble()

    }

    /**
     * Clears the stored position: an empty string, a "false" flag, and 0.0 for both
     * GlobalApplication coordinates.
     */
    private fun locationSavedFalse(){
        println("locationSavedFalse")
        sharedPreference.save("USER_LOCATION","")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * Stops the slider from cycling and removes location updates while the screen is hidden.
     * onResume registers the updates again if they had been requested.
     */
    override fun onStop() {
        super.onStop()

        // Stop the slider auto cycle
        mSlider!!.stopAutoCycle()

        // Location updates are paused while the screen is not visible
        stopLocationUpdates()
    }

    /**
     * The three handlers store the choice and switch the map to NORMAL, HYBRID or TERRAIN. Because
     * they use mMap?, nothing changes on the map before onMapReady has run.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
        dismissMapTypeDialog()
    }

    /**
     * Waits 50 ms before looking up the dialog by its "dialog" tag and dismissing it. If the
     * fragment is already gone, nothing happens.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        handler.postDelayed(
            {
                val fragment = supportFragmentManager.findFragmentByTag("dialog") as MapViewTypeCustomDialog?
                if (fragment != null) {
                    fragment.dismiss()
                }
            },50
        )
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap?.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
        dismissMapTypeDialog()
    }

    /******************************************************
     *             Map Height Start
     ******************************************************/
    internal fun mapViewHeight(){
        // With a map present, the container and the map fragment's view both get
        // mainConfig.mapViewHeight converted to pixels, and the container gets new full-width
        // RelativeLayout params. Scrolling of the lockable scroll view is also turned on. The map
        // fragment view is read with !!, so the fragment must exist in the layout. Without a map,
        // the container collapses and becomes invisible.
        if (mapExistenceFlag) {
            runOnUiThread(Runnable {
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this@GeoMapIISingleItemDetailsActivity, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()

                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this@GeoMapIISingleItemDetailsActivity, mainConfig.mapViewHeight)
                )
                mapMainRelativeLayout.setLayoutParams(params)
                mapMainRelativeLayout.requestLayout()

                val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.geo_map_ii_details_map) as SupportMapFragment?

                val mLayoutParams = mapFragment?.view!!.layoutParams
                mLayoutParams.height = helper.dpsToPixels(this@GeoMapIISingleItemDetailsActivity, mainConfig.mapViewHeight)
                mapFragment?.view!!.setLayoutParams(mLayoutParams)

                // Allow scrolling of the NestedScrollView
                scrollView.setScrollingEnabled(true)
            })

        } else {
            // Map Main Relative Layout
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * When a map is shown, getMapAsync is called and onMapReady runs later with the map. With no
     * map, mMap stays null, so the map type and location code have nothing to act on.
     */
    private fun initMap() {
        println("Map initMap")
        if(mapExistenceFlag){
            val mapFragment = supportFragmentManager.findFragmentById(R.id.geo_map_ii_details_map) as SupportMapFragment?

            if(mapFragment != null){
                mapFragment?.let { mapFragment ->
                    mapFragment.getMapAsync(this@GeoMapIISingleItemDetailsActivity)
                }
            }
        }
    }

    /**
     * Clears the map and first moves to the configured default centre and zoom. It hides the
     * built-in my-location button and the compass, and adds 100 px of bottom padding. It then
     * places one marker at the item's first coordinate, titled with the item name, and centres on
     * it at DEFAULT_ZOOM. Info windows use CustomMarkerInfoWindow.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        println("Map is Ready")
        mMap = googleMap


        googleMap!!.clear()
        val loc = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, mainConfig.defaultMapZoomLevel))

        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)


        val myLoc = LatLng(geoMapIIItem!!.data.coordsEntity[0].lat, geoMapIIItem!!.data.coordsEntity[0].lng)
        val customMRK = mMap!!.addMarker(MarkerOptions().position(myLoc).title(geoMapIIItem!!.bezeichnung).snippet(""))
        loadMarkerIcon(customMRK!!)
        moveCamera(myLoc, DEFAULT_ZOOM)

        val customMarkerInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customMarkerInfoWindow)
    }

    /**
     * Builds the marker icon from a layout with two text views: a background glyph tinted with the
     * item colour, and a top glyph holding the icon character. The character comes from a string
     * resource found by reflection on R.string. An empty icon name gives the default azure marker
     * instead.
     */
    private fun loadMarkerIcon(customMRK: Marker) {
        Log.e("icon", geoMapIIItem!!.icon.icon)
        for (kategorienEntity in geoMapIIItem!!.kategorienEntity){
            Log.e("iconFor",kategorienEntity.icon)
        }
        var tempIcon = geoMapIIItem!!.icon.icon

        // Hyphens become underscores so the name can match a resource field. For example,
        // "map-marker-alt" becomes "map_marker_alt".
        if(tempIcon.contains("-")){
            println("tempIcon.contains")
            tempIcon = tempIcon.replace("-", "_")
        }

        val colorIcon = geoMapIIItem!!.icon.farbe

        // Scans the map for a key equal to farbe. This is the same as colorMap[colorIcon], with an
        // empty string when no key matches.
        var finalColor = ""
        for ((k, v) in colorMap) {
            if(k == colorIcon){
                Log.e("colorHex", v)
                finalColor = v
            }
        }

        if(tempIcon.length > 0){
            try {
                val markerView: View = LayoutInflater.from(this@GeoMapIISingleItemDetailsActivity).inflate(R.layout.gep_map_ii_custom_color_marker, null)
                val textView = markerView.findViewById(R.id.geo_map_ii_marker_font_awesome) as TextView
                val textTopView = markerView.findViewById(R.id.geo_map_ii_marker_top_font_awesome) as TextView
                // Icon glyph is looked up by name in R.string, trying several name variants
                try {
                    val res: Int
                    val idField: Field
                    // First try: names containing "fa" get only "_solid" added, and other names
                    // also get the "fa_" prefix. For "map_marker_alt" this looks up
                    // fa_map_marker_alt_solid.
                    if(tempIcon.contains("fa")){
                        idField = R.string::class.java.getDeclaredField(tempIcon + "_solid")
                        // The field is a static int, so getInt ignores the object passed in and
                        // returns the resource id.
                        res = idField.getInt(idField)
                    }else{
                        idField = R.string::class.java.getDeclaredField("fa_"+ tempIcon +"_solid")
                        res = idField.getInt(idField)
                    }
                    val unicode = getString(res)

                    // A known colour other than white tints the background glyph with that colour
                    // and draws the top glyph in white. No colour, or white, gives a green
                    // background glyph with a black top glyph.
                    if(finalColor.isNotEmpty() && finalColor != "#FFFFFF"){
                        textView.setTextColor(Color.parseColor(finalColor))
                        textTopView.setTextColor(Color.parseColor("#FFFFFF"))
                    }else{
                        textView.setTextColor(Color.parseColor("#008000"))
                        textTopView.setTextColor(Color.parseColor("#000000"))

                    }
                    textTopView.setText(unicode)
                    textTopView.includeFontPadding = false
                    textTopView.requestLayout()
                }catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("icon","nor found error")
                    try {
                        val res: Int
                        val idField: Field

                        // Second try: the same name without "_solid". For the example this is
                        // fa_map_marker_alt.
                        if(tempIcon.contains("fa")){
                            idField = R.string::class.java.getDeclaredField(tempIcon)
                            res = idField.getInt(idField)
                        }else{
                            idField = R.string::class.java.getDeclaredField("fa_"+tempIcon)
                            res = idField.getInt(idField)
                        }
                        val unicode = getString(res)

                        if(finalColor.isNotEmpty() && finalColor != "#FFFFFF"){
                            textView.setTextColor(Color.parseColor(finalColor))
                            textTopView.setTextColor(Color.parseColor("#FFFFFF"))
                        }else{
                            textView.setTextColor(Color.parseColor("#008000"))
                            textTopView.setTextColor(Color.parseColor("#000000"))

                        }
                        textTopView.setText(unicode)
                        textTopView.includeFontPadding = false
                        textTopView.requestLayout()
                    }catch (e: Exception){
                        e.printStackTrace()
                        Log.e("iconAgain","againNotFound error")
                        try{
                            val res: Int
                            val idField: Field
                            // Third try: "_alt" is removed and "_solid" added back. For the
                            // example this is fa_map_marker_solid. If this also fails, the marker
                            // is still drawn from the layout, but with no glyph text set.
                            if(tempIcon.contains("_alt")){
                                System.out.println("alt.contains")
                                tempIcon =  tempIcon.replace("_alt","")
                            }
                            if(tempIcon.contains("fa")){
                                idField = R.string::class.java.getDeclaredField(tempIcon + "_solid")
                                res = idField.getInt(idField)
                            }else{
                                idField = R.string::class.java.getDeclaredField("fa_"+ tempIcon+ "_solid")
                                res = idField.getInt(idField)
                            }
                            val unicode = getString(res)


                            if(finalColor.isNotEmpty() && finalColor != "#FFFFFF"){
                                textView.setTextColor(Color.parseColor(finalColor))
                                textTopView.setTextColor(Color.parseColor("#FFFFFF"))
                            }else{
                                textView.setTextColor(Color.parseColor("#008000"))
                                textTopView.setTextColor(Color.parseColor("#000000"))

                            }
                            textTopView.setText(unicode)
                            textTopView.includeFontPadding = false
                            textTopView.requestLayout()
                        }catch (e: Exception){
                            e.printStackTrace()
                            Log.e("iconFin","nor found error")
                        }
                    }
                }
                // The inflated layout is turned into a bitmap and used as the marker icon. Any
                // failure while inflating or drawing leaves the default marker in place.
                customMRK.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this@GeoMapIISingleItemDetailsActivity,markerView)))
            }catch (e: Exception){
                Log.e("map",e.toString())
            }
        }else{
            customMRK.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        }
    }

    /**
     * Renders a view that is not attached to a window into a bitmap. The plain pixel counts passed
     * to measure carry mode bits of zero, which means UNSPECIFIED, so the view takes its natural
     * wrap-content size. The bitmap is created at that measured size and the view is drawn onto
     * it.
     */
    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        // Moves the camera at once, without animation, unlike the user-location jumps.
        this.mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }


    /******************************************************
     *             Permission for Location Start
     ******************************************************/
    private fun getLocationPermission() {
        // Both fine and coarse location must already be granted before getMyLocation runs. If
        // either is missing, the app's own dialog is shown first, and the system permission
        // request comes only when the user taps yes.
        println("getLocationPermission: called")
        if(ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED){
            println("getLocationPermission: called 2")
            if(ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
                println("getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            }else{
                println("getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        }else {
            println("getLocationPermission: called 5")
            showCustomDialogForLocation()
        }

    }

    private fun showCustomDialogForLocation() {
        // The dialog is shown under the tag "yesNoAlert". Its listener is attached after show, and
        // it sends both permissions to the system request.
        val customAlert =  CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle, mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne, mainConfig.locationServicesActionTitleTwo, 2)
        try {
            customAlert.show(supportFragmentManager,"yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        customAlert.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val permissions = arrayOf(
                    FINE_LOCATION,
                    COURSE_LOCATION
                )

                // The result arrives in onRequestPermissionsResult under
                // LOCATION_PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(
                    this@GeoMapIISingleItemDetailsActivity,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        })

    }

    /******************************************************
     *              onResume & onDestroy
     ******************************************************/
    override fun onResume() {
        super.onResume()

        // Registers again the updates that onStop removed, but only if getMyLocation had started
        // them.
        if (locationUpdatesRequested) {
            startLocationUpdates()
        }

        // The global flag is read with !!, so it must be non-null. When it is true, it is cleared
        // first so the retry runs once, and the location is fetched again if location services can
        // now be used.
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()"," "+GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if(config.canGetLocation(this)){
                Log.e("canGetLocation()"," "+GlobalApplication.settingForLocationFlag)
                getMyLocation()
            }
        }

        // Re-check permissions after returning from the app settings
        if(goToSettingsFlag){
            // After a return from the app settings screen opened by the snackbar, the permissions
            // are checked again. Both granted leads to fetching the location; otherwise the stored
            // position is cleared.
            goToSettingsFlag = false
            if(ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
                println("getLocationPermission: called 2")
                if(ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){
                    println("getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                }else{
                    println("getLocationPermission: called 4")
                    locationSavedFalse()
                }
            }else {
                println("not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes location updates and drops the item. Any later callback that reads geoMapIIItem
        // with !! would throw.
        stopLocationUpdates()
        geoMapIIItem = null

    }


    /******************************************************
     *              onPermissionsResult
     ******************************************************/


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result, which is fine location, decides success. On denial the
        // stored position is cleared, and each permission is sorted into one of three cases. If a
        // rationale can be shown, it was simply denied. If it is now granted, the location is
        // fetched. If neither, it is treated as never-ask-again, which brings up a snackbar
        // leading to the app settings.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when(requestCode) {

            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if(grantResults.isNotEmpty()) {

                    if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        locationSavedFalse()

                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")

                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied: Boolean = false

                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, permission)
                                        == PackageManager.PERMISSION_GRANTED) {
                                        println("allowed  $permission")
                                        getMyLocation()
                                    } else {
                                        somePermissionsForeverDenied = true
                                        println("set to never ask again  $permission")
                                        locationSavedFalse()
                                    }
                                }
                            }

                            if (somePermissionsForeverDenied) {
                                println("somePermissionsForeverDenied")

                                val snackbar = Snackbar
                                    .make(mainTopCoordinatorLayout, mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG)
                                    .setAction(mainConfig.snackbarLocationBtnTitle) {
                                        // This flag makes onResume check the permissions again
                                        // once the user comes back from the settings screen.
                                        goToSettingsFlag = true
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // The package URI opens this app's own details page in the
                                        // system settings.
                                        intent.data = Uri.parse("package:" + packageName)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        startActivity(intent)
                                    }
                                val snackbarView: View = snackbar.getView()
                                val textView: TextView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                                // Sets a maximum line count on the snackbar text, taken from
                                // mainConfig, so the location message is not cut to the default.
                                textView.setMaxLines(mainConfig.maxLinesSnackBar)
                                snackbar.setCallback(SnackbarCallback())
                                snackbar.show()
                            }
                        }
                    }
                }
            }


        }
    }
}
