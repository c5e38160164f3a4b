package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTransparentTouchListener
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.github.florent37.shapeofview.shapes.ArcView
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIBilderEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.stfalcon.frescoimageviewer.ImageViewer

import java.util.ArrayList

/**
 * The activity itself is the listener for the map-ready callback, the map-type dialog buttons,
 * slider taps and slider page changes, so all of them update the same fields below.
 */
class GeoMapISingleItemDetailsActivity : AppCompatActivity(),
    OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * helper converts dp values to pixels through dpsToPixels for every padding and height set in
     * code, and parses the saved location string in locationSavedTrue.
     */
    internal val helper = HelperDate()

    /**
     * Its scrolling is switched on by mapViewHeight once the map has been sized.
     */
    internal lateinit var scrollView: LockableNestedScrollView
    private lateinit var curveView: ArcView
    private lateinit var geoMapIMapCurveView: View
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    internal lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mSlider: SliderLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var cameraIconImageView: ImageView
    private lateinit var imagesTitleTextView: TextView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Set once in onCreate from the intent; every fill method and onMapReady read from it, so it
     * must be assigned before initView runs.
     */
    private lateinit var geoMapIItem: GeoMapIItemsEntity
    private lateinit var sharedPreference: SharedPreference
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var dataRecyclerView: RecyclerView
    private lateinit var imageViewer: ImageViewer
    /**
     * This and the two fields below are bound only inside showPicker, and changeFullImageDetails
     * runs only from the viewer's change listener created there, so it always finds them set.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView

    /**
     * Holds one of the companion keys STANDARD, SATELLITE or GROUNDS; it is handed to the map type
     * dialog so the dialog can mark the current choice, and it starts as STANDARD.
     */
    private var selectedTypeMapView = STANDARD
    /**
     * Both lists are filled in the same order from bilderEntity, so index i of one belongs to
     * index i of the other and to slider page i; they are only appended to, never cleared.
     */
    private var listImagesUrl = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()

    private var webView: WebView? = null

    private var mainTitleIn = ""

    private var detailsStringText = ""
    private var latitude = ""
    private var longitude = ""

    private var webHtmlString = ""

    /**
     * Last page reported by onPageSelected; onSliderClick opens the full-screen viewer at this
     * index, and it stays 0 until the user swipes.
     */
    private var imageOnSliderSelected = 0

    internal var doubleTap = false

    internal var mMap: GoogleMap? = null

    /**
     * Screen size in pixels, captured in initView from the default display.
     */
    private var screenWidth: Int = 0
    internal var screenHeight: Int = 0
    /**
     * Decided in latLngFetch before initView; when false, mapViewHeight collapses the map
     * container and initMap never requests the map, so onMapReady never runs.
     */
    private var mapExistenceFlag = true

    /**
     * Created with default values in initView and given priority and intervals only in the
     * fallback branch of getMyLocation.
     */
    internal lateinit var mLocationRequest: LocationRequest

    /**
     * Becomes true only after both location permissions are found granted or a request result
     * grants fine location; getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Set when the user opens the app's system settings from the snackbar; onResume consumes it
     * once to re-read the permissions.
     */
    private var goToSettingsFlag = false

    /**
     * Registered by getMyLocation through requestLocationUpdates and removed in onDestroy through
     * stopLocationUpdates; until then every batch of results moves the camera and overwrites the
     * saved location via onLocationChanged.
     */
    private val mLocationCallback = object : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()"," " +locationResult.lastLocation)
            onLocationChanged(locationResult.lastLocation)
            return
        }
    }
    /**
     * Order matters here: the item must be read before latLngFetch, and latLngFetch must run
     * before initView, which reads mapExistenceFlag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_i_single_item_details_activity)
        val extras = intent.extras
        // The extra is cast to a non-null type, so an intent without a GeoMapIItemsEntity under
        // this key makes the cast throw and the screen cannot open.
        geoMapIItem = extras?.get("GEOMAPI_ITEM") as GeoMapIItemsEntity
        sharedPreference = SharedPreference(this)

        // The portrait_only resource locks the screen to portrait when true; when it is false the
        // orientation is left to the system.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= " + "Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= " + "Tablet", "256  " + this.javaClass.name)
        }
        latLngFetch()

        initView()
    }

    /**
     * Binds the views, fills the content sections from geoMapIItem, sizes the map, sets up the
     * toolbar, requests the map, builds the slider, creates the location client and wires the
     * three map buttons. The slider build must follow the two fetch methods because it reads
     * listImagesUrl, and the location client must exist before the locate button or onDestroy uses
     * it.
     */
    private fun initView() {
        mainTopCoordinatorLayout = findViewById(R.id.geo_map_i_details_coordinator_layout)
        val toolbar: Toolbar = findViewById(R.id.geo_map_i_details_toolbar)
        val mainTopCoordinatorLayout: CoordinatorLayout =
            findViewById(R.id.geo_map_i_details_coordinator_layout)
        val mapTransparentView: View = findViewById(R.id.geo_map_i_map_transparent_view)
        scrollView = findViewById(R.id.geo_map_i_details_nestedScrollView)

        geoMapIMapCurveView = findViewById(R.id.geo_map_i_details_curve_view)

        mapMainRelativeLayout = findViewById(R.id.geo_map_i_details_map_main_relativeLayout)

        mapTypeMenuIconImageView = findViewById(R.id.geo_map_i_map_type_button_imageView)

        mapFullScreenIconImageView = findViewById(R.id.geo_map_i_map_full_button_imageView)

        mapUserLocationIconImageView = findViewById(R.id.geo_map_i_map_find_me_button_imageView)

        categoryRecyclerView=findViewById(R.id.geo_map_i_details_category_recyclerView)
        dataRecyclerView=findViewById(R.id.geo_map_i_details_data_pdf_recyclerView)

        titleTextView = findViewById(R.id.geo_map_i_details_title_textView)
        detailsTextView = findViewById(R.id.geo_map_i_details_detail_textView)

        //For Sliders Initialization
        mSlider = findViewById(R.id.geo_map_i_details_images_slider)
        cameraIconImageView = findViewById(R.id.geo_map_i_details_images_titles_camera_imageView)

        imagesTitleTextView = findViewById(R.id.geo_map_i_details_images_titles_textView)
        sliderMainRelativeLayout = findViewById(R.id.geo_map_i_details_slider_view_relativeLayout)
        sliderImagesTitlesLinearLayout =
            findViewById(R.id.geo_map_i_details_images_title_linearLayout)

        //curveView at top
        curveView = findViewById(R.id.geo_map_i_details_map_curveView)
        // String.toBoolean is true only for "true" in any letter case, which gives the top curve a
        // 40dp height; any other value collapses it to zero height.
        if (getString(R.string.curve_view_details_top).toBoolean()) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
        }

        // Left at its defaults here; getMyLocation sets priority and intervals just before
        // requesting updates.
        mLocationRequest = LocationRequest()

        geoMapIMapCurveView.setBackgroundColor(Color.WHITE)
        //DetailsUrl Methods
        categoryRecyclerView()
        dataPdfRecyclerView()

        titleTextView()
        detailsTextViewSet()

        // These must run before prepareImagesSliderView further down, which builds one page per
        // collected URL; the title fetch also sets the first title and may hide the title row.
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()


        //For WebView Initialization
        webView = findViewById(R.id.geo_map_i_details_webView)
        //ContentSettings of WebView
        webViewContentSettings()


        //getting screen width & height
        val displayMetrics = DisplayMetrics()
        // Pixel sizes of the default display, kept in screenWidth and screenHeight.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")


        // Runs after latLngFetch has set mapExistenceFlag, which picks between sizing the map and
        // collapsing it.
        mapViewHeight()

        mainTopCoordinatorLayout.setBackgroundColor(Color.WHITE)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (null != actionBar) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        val actionBar2 = supportActionBar
        if (null != actionBar2) {
            setSupportActionBar(toolbar)
            actionBar2.setDisplayHomeAsUpEnabled(true)
            actionBar2.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setSubtitleTextColor(Color.BLACK);
            // get the textview to change the font size
            actionBar2.setTitle(getString(R.string.geo_map_i_title))
            val toolBarTitle = toolbar.getChildAt(0) as TextView
            // change the font size
            toolBarTitle.textSize = 18f
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        //changing the color of the back button inside the toolbar.
        val upArrow: Drawable? = toolbar.navigationIcon
        // navigationIcon is null when the toolbar shows no up button; otherwise the arrow is
        // tinted with colorDefaultTint, which SRC_ATOP paints only over the icon's own pixels.
        if (upArrow != null) {
            upArrow.setColorFilter(
                toolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // The map arrives later through onMapReady; nothing that needs mMap can work before that
        // callback.
        initMap()

        // Reads listImagesUrl, filled by imagesUrlsFetchForSlider above.
        prepareImagesSliderView()

        // Needed by getMyLocation and by stopLocationUpdates in onDestroy.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)


        //MapType Button Click Listener
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")
            // The dialog receives the stored selectedTypeMapView and a window position from
            // mainConfig; the user's choice returns through onStandardClicked, onSatelliteClicked
            // or onGroundsClicked, and the "dialog" tag is how dismissMapTypeDialog finds it
            // again.
            val newDialogInstance = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY
            )
            // If showing the dialog throws, the stack trace is logged and the tap has no visible
            // effect.
            try {
                newDialogInstance.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }

        }

        mapFullScreenIconImageView.setOnClickListener(MapFullScreenClickListener(this))

        // Starts the permission chain; the camera only moves once getMyLocation runs with
        // permission and a ready map.
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            getLocationPermission()
        }


        // A transparent view sits over the map and receives the touches. MapTransparentTouchListener decides
        // how touches reach the map and the scroll view.
        mapTransparentView.setOnTouchListener(MapTransparentTouchListener())
    }

    /**
     * Reads the first entry of coordsEntity, so the item needs non-null data with at least one
     * coordinate or this throws; mapExistenceFlag then follows whether the longitude string is
     * non-empty.
     */
    private fun latLngFetch(){
        longitude = geoMapIItem.data!!.coordsEntity[0].lng.toString()
        latitude = geoMapIItem.data!!.coordsEntity[0].lat.toString()

        println("mapExist longitude enceFlag" + longitude)

        mapExistenceFlag =  if (longitude.isNotEmpty()){
            true
        }else{
            false

        }
        println("mapExistenceFlag" + mapExistenceFlag)

    }
    /**
     *
     *
     * category recycler View with bubbles
     */
    private fun categoryRecyclerView(){

        // Bubbles are laid out by a flexbox manager: rows run left to right from the start edge
        // and wrap to a new line when full, and each bubble is stretched to its line's height.
        categoryRecyclerView=findViewById(R.id.geo_map_i_details_category_recyclerView)
        categoryRecyclerView.setPadding(0,0,0,0)

        val manger = FlexboxLayoutManager(this)

        manger.setFlexWrap(FlexWrap.WRAP)
        manger.setFlexDirection(FlexDirection.ROW)
        manger.setJustifyContent(JustifyContent.FLEX_START)
        manger.setAlignItems(AlignItems.STRETCH)
        println("Picasso geo_map_i.geo_map_i" + geoMapIItem.kategorienEntity.size)


        // One bubble per kategorienEntity entry; loadMarkerIcon also uses the first of these
        // entries for the pin icon.
        categoryRecyclerView.adapter = GeoMapICategoryItemAdapter(geoMapIItem.kategorienEntity)
        categoryRecyclerView.layoutManager=manger

    }

    /**
     * Builds the list of files from dateien. An empty list shrinks the view to
     * mainConfig.zeroFloat height; otherwise each row is tappable and opens its url, and the list
     * gets a 10dp bottom padding.
     */
    private fun dataPdfRecyclerView() {

        dataRecyclerView=findViewById(R.id.geo_map_i_details_data_pdf_recyclerView)


        val dataArrayItem: List<GeoMapIBilderEntity> = geoMapIItem.dateien

        Log.e("dataArrayItem", dataArrayItem.size.toString())


        if (dataArrayItem == null) {

            Log.e("iioio", "zihunjj")

            dataRecyclerView.layoutParams.height = mainConfig.zeroFloat
            dataRecyclerView.setPadding(0, -59, 0, 0)

            dataRecyclerView.requestLayout()

        } else {
            Log.e("dataArrayItem", "null")


            // An empty list gets zero height and no padding so it leaves no visible gap.
            if (dataArrayItem.isEmpty()) {

                dataRecyclerView.layoutParams.height = mainConfig.zeroFloat
                dataRecyclerView.setPadding(0, 0, 0, 0)

                dataRecyclerView.requestLayout()
            } else {


                // The tap position indexes dataArrayItem directly, which holds because the adapter
                // below is built from the same list in the same order.
                dataRecyclerView.addOnItemTouchListener(
                    DashboardRecyclerItemClickListener(
                        this, dataRecyclerView,
                        object : DashboardRecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                val builder = CustomTabsIntent.Builder()

                                // The URL opens in a Custom Tab as a new task kept out of the
                                // recents screen; a long press only prints.
                                val customTabsIntent = builder.build()
                                // launching url
                                customTabsIntent.intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                customTabsIntent.launchUrl(
                                    this@GeoMapISingleItemDetailsActivity,
                                    Uri.parse(dataArrayItem[position].url)
                                )
                            }

                            override fun onItemLongClick(view: View?, position: Int) {
                                print("LongClick")
                            }
                        })
                )
                dataRecyclerView.adapter = GeoMapIDataItemAdapter(dataArrayItem)
                dataRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
                dataRecyclerView.setPadding(0, 0, 0, helper.dpsToPixels(this, 10))
                dataRecyclerView.requestLayout()
            }
        }


    }

    /**
     *Title TextView Implementation
     */
    private fun titleTextView() {
        // bezeichnung becomes the heading; a non-empty one gets 12dp of top padding, an empty one
        // gets none so the blank view takes no extra space.
        mainTitleIn = geoMapIItem.bezeichnung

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

    /**
     *Details TextView Implementation
     */
    private fun detailsTextViewSet() {
        detailsStringText = ""
        if (detailsStringText.isNotEmpty()) {

            detailsTextView.text = detailsStringText
            detailsTextView.setPadding(0, 0, 0, 0)
            detailsTextView.requestLayout()

            detailsTextView.setIncludeFontPadding(false)

        } else {
            // detailsStringText is cleared just above, so the text view is emptied and given a
            // negative 10dp bottom padding with font padding off, pulling the following content
            // up.
            detailsTextView.text = detailsStringText
            detailsTextView.setPadding(0, 0, 0, helper.dpsToPixels(this, -10))
            detailsTextView.setIncludeFontPadding(false)

            detailsTextView.requestLayout()

        }

    }


    /**
     * WebContentSettings Implementation
     */
    private fun webViewContentSettings() {
        // beschreibung is shown as HTML text loaded with no base URL, with JavaScript and
        // automatic window opening enabled and callbacks going to CustomWebViewClient and
        // CustomWebChromeClient. An empty value collapses the WebView to zero height and makes it
        // invisible.
        webHtmlString = geoMapIItem.beschreibung
        if (webHtmlString.isNotEmpty()) {
            webView?.visibility = View.VISIBLE
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            // The transparent background lets the white coordinator background show through.
            webView?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            webView?.layoutParams?.height = 0
            webView?.visibility = View.INVISIBLE
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    /**
     * Images Url Fetch
     */
    private fun imagesUrlsFetchForSlider() {
        // Appends the url of each bilderEntity entry in order; it runs once from initView, since a
        // second call would add every URL again.
        val dataArrayItem: List<GeoMapIBilderEntity> = geoMapIItem.bilderEntity
        dataArrayItem?.let {
            for (i in dataArrayItem.indices) {
                listImagesUrl.add(dataArrayItem[i].url)
            }
        }
    }

    /**
     * Images Title Fetch
     */
    private fun imagesTitlesFetchForSlider() {
        // Appends each image's bezeichnung in the same order as the URLs, then shows the first
        // title under the slider. The title row is collapsed and hidden when there are no images
        // or the first title is empty; onPageSelected reopens it for later pages that have a
        // title.
        val dataArrayItem: List<GeoMapIBilderEntity> = geoMapIItem.bilderEntity
        dataArrayItem?.let {
            for (i in dataArrayItem.indices) {
                listImageTitles.add(dataArrayItem[i].bezeichnung)
            }
            if (listImageTitles.isNotEmpty()) {
                Log.e("listImageTitles()", " " + listImageTitles.size)
                imagesTitleTextView.text = listImageTitles[0]
                if (imagesTitleTextView.text == "") {
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                Log.e("listImageTitles else()", " empty")
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
    }

    /**
     * With at least one URL, adds one DefaultSliderView per URL, center-cropped with a progress
     * bar while loading and with taps sent to onSliderClick; each page also carries its URL in its
     * bundle under "extra". Auto-cycling is stopped so the slider does not advance on its own, and
     * a single image gets SliderTransformer as its pager transformer. Without URLs the slider
     * container is collapsed and hidden.
     */
    private fun prepareImagesSliderView() {
        if (listImagesUrl.isNotEmpty()) {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE
            val requestOptions = RequestOptions()
            requestOptions.centerCrop()
            for (i in listImagesUrl.indices) {
                val sliderView = DefaultSliderView(this)
                sliderView
                    .image(listImagesUrl[i])
                    .setRequestOption(requestOptions)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)

                sliderView.bundle(Bundle())
                sliderView.bundle.putString("extra", listImagesUrl[i])

                mSlider.addSlider(sliderView)
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            // The page indicator is a separate view in the layout, found by its own id.
            mSlider.setCustomIndicator(this.findViewById(R.id.geo_map_i_details_slider_custom_indicator))
            // Starts at page 0, matching the initial imageOnSliderSelected and the first title set
            // in imagesTitlesFetchForSlider.
            mSlider.setCurrentPosition(0)
            mSlider.clearAnimation()

            //updates the image title when the page changes
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                mSlider.setPagerTransformer(false, SliderTransformer())
            }
        } else {
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Opens the full-screen viewer over listImagesUrl starting at position. Fresco is initialised
     * with progressive JPEG decoding, network resize and rotate, and downsampling before the
     * viewer is built. The overlay carries the title text, a button toggling a bottom sheet with
     * that text, and a close button; swiping in the viewer moves the slider to the same page and
     * refreshes the overlay through changeFullImageDetails.
     */
    private fun showPicker(position: Int) {
        // Get the screen size
        val displayMetrics2 = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics2)
        val screenHeightDialog = displayMetrics2.heightPixels
        val screenWidthDialog = displayMetrics2.widthPixels
        Log.e("showPicker()", " zubi")
        val context = this
        //initialization of Frescoimage library
        val config = ImagePipelineConfig.newBuilder(context)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()
        Fresco.initialize(context, config)

        val builder: ImageViewer.Builder<String> = ImageViewer.Builder<String>(context, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener(object : ImageViewer.OnImageChangeListener {
                override fun onImageChange(position: Int) {
                    // Keeps the slider in step, so closing the viewer leaves the slider on the
                    // image last shown.
                    mSlider.currentPosition = position
                    //change image details after swipe image view
                    changeFullImageDetails(position)
                }
            })
            .setOverlayView(ImageViewerOverlay(context))

        val overlay = ImageViewerOverlay(context)
        // These overlay views are stored in fields because changeFullImageDetails changes them on
        // every swipe.
        detailsFullScreenTextView = overlay.findViewById(R.id.upon_image_view_text)
        fullDetailsBtnImageView = overlay.findViewById(R.id.text_segment_imageView)

        overlay.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            // imageViewer is assigned further down by show(); the close button can only be tapped
            // after that, so the lateinit field is set by then.
            imageViewer.onDismiss()
        }

        // The starting title is set only when this position has one; otherwise the text keeps
        // whatever the overlay layout gives it.
        if (position < listImageTitles.size) {
            overlay.findViewById<TextView>(R.id.upon_image_view_text).text =
                listImageTitles[position]
        }
        // Lets a long title scroll inside its TextView.
        overlay.findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
            ScrollingMovementMethod()


        bottomSheetBehavior =
            BottomSheetBehavior.from(overlay.findViewById<View>(R.id.bottom_sheet) as NestedScrollView)
        // The sheet is made 110dp shorter than the screen; for example, if helper.dpsToPixels
        // turns 110dp into 330 pixels on a 1920-pixel-high screen, the sheet is 1590 pixels high.
        overlay.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
            screenHeightDialog - helper.dpsToPixels(this, 110)
        overlay.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
        // The button expands the sheet from any other state and collapses it when it is already
        // expanded.
        overlay.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        imageViewer = builder.setOverlayView(overlay)
            .setOnDismissListener(object : ImageViewer.OnDismissListener {
                // Restores the white status bar that onSliderClick turned black; Android M and
                // later resolve the colour against the current theme, Lollipop uses the older
                // call, and earlier versions change nothing because they have no status bar colour
                // setting.
                override fun onDismiss() {
                    Log.e("listGaso()", "setOnDismissListener");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(
                            R.color.colorWhite,
                            theme
                        )
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.statusBarColor = resources.getColor(
                            R.color.colorWhite
                        )
                    }
                }
            })
            .show()
    }

    /**
     * Updates the overlay for the image at position. Example with titles ["Pool", ""]: position 0
     * shows the button, puts "Pool" in the text and collapses the sheet; position 1 hides the
     * button, clears the text and hides the sheet. A position past the end of the titles, or an
     * empty title list, also hides the button and the sheet.
     */
    private fun changeFullImageDetails(position: Int) {
        //check weather listDetails is empty or not
        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                val title = listImageTitles[position]
                //For handling visibility  button with details title
                if (title.isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE

                    bottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = title
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_HIDDEN
                }
            } else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * The viewer opens at imageOnSliderSelected, the page last stored by onPageSelected, rather
     * than reading the tapped slider. The status bar turns black to match the viewer and is set
     * back to white in the viewer's dismiss listener.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        println("onSliderClick ")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(
                R.color.colorBlack,
                theme
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(
                R.color.colorBlack
            )
        }
        showPicker(imageOnSliderSelected)

    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  $state")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {


    }

    /**
     * Stores the page for onSliderClick and shows its title: a non-empty title reopens the row
     * with wrap-content height and 10dp top padding, an empty one collapses and hides it, and a
     * page past the end of the titles clears the text and hides the row. With no titles at all
     * nothing changes, the row having been hidden already by imagesTitlesFetchForSlider.
     */
    override fun onPageSelected(position: Int) {
        println("onPageSelected  $position")

        imageOnSliderSelected = position
        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                //setting imageslider title
                imagesTitleTextView.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(0,helper.dpsToPixels(this,10), 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView.text = listImageTitles[position]
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
        Log.e("toast reform", "eeee")

    }

    /**
     * Needs mMap from onMapReady; getMyLocation only registers the callback that reaches here once
     * mMap is non-null. The camera animates to zoom 18 and the position is saved through
     * locationSavedTrue.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " " + location)
        //Getting latitude and longitude of user current location
        val latLng = LatLng(location.latitude, location.longitude)
        //Moving map to user current location.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(cameraUpdate)

        //Saving user location to call API
        locationSavedTrue(latLng.toString())
    }

    /**
     * Does nothing until permission is granted and the map is ready. It turns on the map's own
     * location layer, asks for the last known location and, if one exists, animates there at zoom
     * 18 and saves it. With no last location, it shows config's location dialog when
     * config.canGetLocation is false, and otherwise requests high-accuracy updates every 8
     * seconds, at most every 6, which arrive through mLocationCallback.
     */
    private fun getMyLocation() {

        try {

            if (mLocationPermissionsGranted && mMap != null) {
                val location = mFusedLocationProviderClient.lastLocation
                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this, object : OnCompleteListener<Location> {
                    override fun onComplete(task: Task<Location>) {
                        if (task.isSuccessful && task.result != null) {

                            //Getting latitude and longitude of user current location
                            val locationResult = task.result!!
                            val latitude = locationResult.latitude
                            val longitude = locationResult.longitude
                            val latLng = LatLng(latitude, longitude)
                            //Moving map to user current location.
                            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                            mMap!!.animateCamera(cameraUpdate)

                            //Saving user location to call API
                            locationSavedTrue(latLng.toString())

                        } else {
                            if (!config.canGetLocation(this@GeoMapISingleItemDetailsActivity)) {
                                config.showCustomDialogForInnerLocation(this@GeoMapISingleItemDetailsActivity)
                                Log.e("toast reform", "unable to get current location")
                            } else {
                                mLocationRequest.priority =
                                    LocationRequest.PRIORITY_HIGH_ACCURACY
                                mLocationRequest.interval = 8000L
                                mLocationRequest.fastestInterval = 6000L

                                //Create LocationSettingsRequest object using location request
                                val builder1 = LocationSettingsRequest.Builder()
                                builder1.addLocationRequest(mLocationRequest)
                                val locationSettingsRequest = builder1.build()

                                val settingsClient =
                                    LocationServices.getSettingsClient(
                                        this@GeoMapISingleItemDetailsActivity
                                    )
                                settingsClient.checkLocationSettings(locationSettingsRequest)

                                // The completion listener registered with the activity runs on the
                                // main thread, so Looper.myLooper() delivers the updates on the
                                // main looper, where the map may be touched.
                                mFusedLocationProviderClient.requestLocationUpdates(
                                    mLocationRequest, mLocationCallback,
                                    Looper.myLooper()
                                )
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
     * Called from onDestroy so updates requested in getMyLocation end with the activity.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback)
    }


    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")

        // Old values are removed before the new ones are written.
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())

        //updating global locationFlag variable and lat lng
        GlobalApplication.userLocationFlag = true
        val list = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = list!![0].toDouble()
        GlobalApplication.userLongitude = list[1].toDouble()
    }

    /**
     * Reverses locationSavedTrue: empty stored location, flag "false", and both global coordinates
     * set to 0.0.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")

        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())

        //updating global locationFlag variable
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }


    /**
     * Stops the slider's auto cycle when the screen leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()

    }

    /**
     * Each choice stores its key for the next dialog, switches the map type and closes the dialog;
     * mMap?. makes the type change a no-op before the map is ready, while the key is still stored.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()


    }

    /**
     * SATELLITE maps to the hybrid type, satellite imagery with roads and labels.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()

    }

    /**
     * Looks up the dialog by its "dialog" tag 50 ms later on this thread's looper instead of
     * within the click callback; if no such fragment remains, nothing happens.
     */
    private fun dismissMapTypeDialog() {


        val run = Runnable {
            val fragment = supportFragmentManager.findFragmentByTag("dialog")
            if (fragment != null) {
                val dialog = fragment as MapViewTypeCustomDialog
                dialog.dismiss()
            }
        }
        Handler().postDelayed(run, 50)
    }

    /**
     * GROUNDS maps to the terrain type.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * When the map exists, sets the map container and the SupportMapFragment's view to
     * mainConfig.mapViewHeight dp and enables scrolling of the outer scroll view; otherwise the
     * container gets zero height and is made invisible. The fragment with id geo_map_i_details_map
     * must be in the layout, since its view is read with !!.
     */
    internal fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {

                var layoutParams = mapMainRelativeLayout.layoutParams
                layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()


                // The container's layout params are replaced with full-width RelativeLayout params
                // of the same height.
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )

                mapMainRelativeLayout.layoutParams = lp
                mapMainRelativeLayout.requestLayout()

                val mapFragment =
                    supportFragmentManager.findFragmentById(R.id.geo_map_i_details_map) as SupportMapFragment?
                layoutParams = mapFragment?.view!!.layoutParams
                layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapFragment.view!!.layoutParams = layoutParams
                //enable nestedScroll view scrolling
                scrollView.isScrollingEnabled = true
            }
        } else {
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE

        }
    }

    private fun initMap() {
        println("Map initMap")
        if (mapExistenceFlag) {
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.geo_map_i_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }


    override fun onMapReady(googleMap: GoogleMap?) {
        println("Map is Ready")
        mMap = googleMap
        // Starts from an empty map before the item's pin is added.
        mMap!!.clear()

        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        // The camera first jumps to mainConfig's default position and zoom; moveCamera below then
        // moves it to the item at DEFAULT_ZOOM.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel))

        //hide the findMe button inside the map
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        //hide the compass button inside the map
        mMap!!.uiSettings.isCompassEnabled = false
        //for fixxing google button on left bottom corner padding
        mMap!!.setPadding(0, 0, 0, 100)

        // Uses the same first coordinate as latLngFetch; the pin's title is bezeichnung with an
        // empty snippet, and CustomMarkerInfoWindow set below renders its info window.
        val geoRequest = LatLng( geoMapIItem.data!!.coordsEntity[0].lat,geoMapIItem.data!!.coordsEntity[0].lng)
        val markerOpt= MarkerOptions().position(geoRequest)
        val marker =  mMap!!.addMarker(markerOpt.title(geoMapIItem.bezeichnung).snippet(""))

        loadMarkerIcon(marker)

        moveCamera(geoRequest, DEFAULT_ZOOM)

        //Map info window adapter
        val customMarkerInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customMarkerInfoWindow)




    }

    /**
     *load Pin icon from network
     * or use the default marker when the category has no icon
     */
    private fun loadMarkerIcon(marker: Marker) {

        // The icon comes from the first category. An empty category list gives no icon.
        val data = geoMapIItem.kategorienEntity.firstOrNull()?.icon ?: ""


        // A non-empty icon URL is loaded by Glide as a bitmap and handed to MarkerIconTarget with
        // this marker, so until then the marker keeps the map's default pin. Without one, the pin
        // is the default marker tinted azure.
        if (data.isNotEmpty()) {
            Glide.with(this)
                .asBitmap()
                .load(data)
                .apply(MarkerIconRequestOptions())
                .into(MarkerIconTarget(marker))
        } else {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            }

    }

    /**
     * Jumps without animation, unlike the location methods, which animate.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Both fine and coarse permission must already be granted to go straight to getMyLocation; if
     * either is missing, the explanatory dialog is shown first instead of the system prompt.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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

        // The explanatory dialog takes its title, message and button texts from mainConfig and is
        // shown under the tag "yesNoAlert".
        val newDialogInstance = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )

                try {
                    newDialogInstance.show(supportFragmentManager, "yesNoAlert")
                }catch (e: Exception){
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }
        // The listener is attached after show; Yes asks the system for both permissions with
        // LOCATION_PERMISSION_REQUEST_CODE, whose answer arrives in onRequestPermissionsResult,
        // and No leaves everything as it is.
        newDialogInstance.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {
                println("onYesClicked")
                ActivityCompat.requestPermissions(
                    this@GeoMapISingleItemDetailsActivity,
                    arrayOf(FINE_LOCATION, COURSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Two re-entry checks run each time the screen returns. If
     * GlobalApplication.settingForLocationFlag is set, it is cleared and getMyLocation retried
     * when config.canGetLocation allows it. If the user went to the app settings from the
     * snackbar, both permissions are read again: granted means locating now, anything else clears
     * the saved location.
     */
    override fun onResume() {
        super.onResume()

        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                getMyLocation()
            }
        }

        if (goToSettingsFlag) {
            goToSettingsFlag = false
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
                    locationSavedFalse()
                }
            } else {
                println("not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
    }


    /**
     * Only grantResults[0], the fine location answer since FINE_LOCATION is first in the request
     * array, decides success. On a denial the saved location is cleared and each requested
     * permission is classified: a rationale still to show means a plain denial, a granted one
     * triggers getMyLocation, and any other means the user chose not to be asked again. In that
     * last case a snackbar offers a shortcut to the app's settings page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Reset first so a failed or cancelled request leaves the flag false.
                mLocationPermissionsGranted = false
                // An empty grantResults, as when the request is interrupted, leaves everything
                // else unchanged.
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        println("onRequestPermissionsResult: permission granted")

                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        locationSavedFalse()

                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")
                        var someUserPermissionDeniedForever = false

                        if (!mLocationPermissionsGranted) {
                            val currentPermissions =
                                permissions
                            for (permission in currentPermissions) {
                                val showRationale =
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        this@GeoMapISingleItemDetailsActivity, permission
                                    )
                                // shouldShowRequestPermissionRationale returns true after a plain
                                // denial; false for a permission that is not granted means the
                                // system will no longer show the prompt.
                                if (showRationale) {
                                    println("denied  $permission")
                                    locationSavedFalse()

                                } else if (ActivityCompat.checkSelfPermission(
                                        this@GeoMapISingleItemDetailsActivity, permission
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {

                                    println("allowed  $permission")
                                    getMyLocation()
                                } else {
                                    println("set to never ask again  $permission")
                                    locationSavedFalse()

                                    someUserPermissionDeniedForever = true
                                }
                            }

                            if (someUserPermissionDeniedForever) {
                                println("somePermissionsForeverDenied")

                                val snackbar = Snackbar
                                    .make(
                                        mainTopCoordinatorLayout,
                                        mainConfig.snackbarLocationMessage,
                                        Snackbar.LENGTH_LONG
                                    )
                                    .setAction(
                                        mainConfig.snackbarLocationBtnTitle,
                                        object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                // Set before leaving so onResume re-checks the
                                                // permissions when the user comes back.
                                                goToSettingsFlag = true
                                                val intent = Intent(Intent.ACTION_VIEW)
                                                intent.action =
                                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                                // A package URI for this app opens its details
                                                // screen in the system settings.
                                                val uri = Uri.parse("package:$packageName")
                                                intent.data = uri
                                                intent.flags =
                                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                                startActivity(intent)
                                            }
                                        })

                                // Allow more lines for the message text
                                val sbView = snackbar.view
                                val textView =
                                    sbView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                                textView.maxLines = mainConfig.maxLinesSnackBar
                                snackbar.setCallback(SnackbarCallback())
                                snackbar.show()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Zoom used when centering on the item in onMapReady.
         */
        private const val DEFAULT_ZOOM = 15f
        /**
         * Links the request made in showCustomDialogForLocation to its branch in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        /**
         * COURSE_LOCATION holds the coarse location permission string and is checked together with
         * FINE_LOCATION.
         */
        private const val COURSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"

        const val INDEX_OF_SELECTED_URL = "INDEX_OF_SELECTED_URL"
        const val IMAGES_URL_ARRAY = "IMAGES_URL_ARRAY"
        const val IMAGES_TITLES_ARRAY = "IMAGES_TITLES_ARRAY"

        /**
         * Keys kept in selectedTypeMapView and handed to MapViewTypeCustomDialog.
         */
        const val GROUNDS = "GROUNDS"
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
    }
}
